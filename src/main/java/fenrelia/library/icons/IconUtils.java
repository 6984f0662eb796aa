/*
 * Resolves launcher icons for apps, file-based shortcuts and deep shortcuts by trying several
 * sources in a fixed order and returning the first that yields one. resolveIcon walks from the
 * chosen icon pack's generator, to a drawable named after the activity in that pack, to
 * ApexThemeSingleton, and finally to the system icon, which IconRasterizer turns into a bitmap.
 * getFromSystem picks between an adaptive loader, a legacy non-adaptive lookup, LauncherApps and
 * direct decoding of manifest resources, then wraps adaptive results in AdaptiveIconCompat.
 * getIconFromPackageManager, getAdaptiveIcon and getNotAdaptiveIcon all synchronize on the
 * ICON_RETRIEVING string, so no lookup runs while getNotAdaptiveIcon has an app's resources set to
 * a lowered SDK level.
 */
package fenrelia.library.icons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.UserHandle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import fenrelia.library.PathUtils;
import fenrelia.library.compat.AdaptiveIconCompat;
import fenrelia.library.compat.AppCompatIconLoader;
import fenrelia.library.compat.AppsManagerCompat;
import fenrelia.library.graphic.PolygonDrawer;
import fenrelia.library.models.ActionModel;
import fenrelia.library.models.AppModel;
import fenrelia.library.models.DeepShortcutModel;
import fenrelia.library.models.ShortcutModel;
import fenrelia.library.shortcuts.DeepShortcutManager;
import fenrelia.library.utils.FileUtils;
import fenrelia.library.utils.PlatformUtils;
import fenrelia.library.utils.tool;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.Locale;

/**
 * Utility class for icons.
 *
 */

public class IconUtils {
    /**
     * With FLAG_DEFAULT on Android O and later, and not on Huawei, getFromSystem skips both
     * adaptive and legacy loaders and goes straight to LauncherApps.
     */
    public static final int FLAG_DEFAULT = 0;
    public static final int FLAG_PREFER_ADAPTIVE = 1;
    public static final int FLAG_PREFER_NOT_ADAPTIVE = 2;
    private static final String TAG = "IconUtility";
    /**
     * Used only as a shared monitor object for the icon loaders, never as text.
     */
    private static final String ICON_RETRIEVING = "retriving";
    private static final boolean FORCE_NOT_ADAPTIVE = true;
    /**
     * Holds the client from the most recent getFromIconGenerator call; each call replaces it
     * before using it.
     */
    private static IconGeneratorClient mIconGeneratorClient;

    /**
     * A null return means the pack has no generator client, which resolveIcon treats as "try the
     * next source".
     */
    public static Bitmap getFromIconGenerator(Context c, String compatiblePackage, AppModel appModel, int size) {
        mIconGeneratorClient = IconGeneratorClient.getInstance(c, compatiblePackage);
        if (mIconGeneratorClient == null) {
            return null;
        }

        return mIconGeneratorClient.getAppIcon(appModel, size);
    }

    /**
     * Loads a shortcut icon through the icon generator of the given icon pack.
     */
    public static Bitmap getFromIconGenerator(Context c, String compatiblePackage, Intent shortcutIntent, Bitmap fallbackIcon, int width, int height) {
        // Fetches the client for this pack and stores it in the shared field before use; a null
        // client makes the whole call return null.
        mIconGeneratorClient = IconGeneratorClient.getInstance(c, compatiblePackage);
        if (mIconGeneratorClient == null) {
            return null;
        }

        return mIconGeneratorClient.getShortcutIcon(shortcutIntent, fallbackIcon, width, height);
    }

    /**
     * Tries to get the system icon corresponding to an appmodel
     *
     * @return the icon, or null
     */
    public static Drawable getFromSystem(Context c, AppModel appModel) {
        return getFromSystem(c, appModel, FLAG_DEFAULT);
    }

    /**
     * Tries to get the system icon corresponding to an appmodel
     *
     * @param preferAdaptive true to preferr an Adaptive Icon (if found)
     * @return the icon, or null
     */
    public static Drawable getFromSystem(Context c, AppModel appModel, boolean preferAdaptive) {
        // true maps to FLAG_PREFER_ADAPTIVE and false to FLAG_PREFER_NOT_ADAPTIVE, so FLAG_DEFAULT
        // is never reached through this overload.
        return getFromSystem(c, appModel, preferAdaptive ? FLAG_PREFER_ADAPTIVE : FLAG_PREFER_NOT_ADAPTIVE);
    }

    /**
     * Tries to get the system icon corresponding to an appmodel
     *
     * @param flag can be one of FLAG_PREFER_ADAPTIVE, FLAG_PREFER_NOT_ADAPTIVE, FLAG_DEFAULT
     * @return the icon, or null
     */
    public static Drawable getFromSystem(Context c, AppModel appModel, int flag) {
        Drawable result = null;

        /**
         * For the current user, try to load the icon straight from the app resources
         */
        boolean isCurrentUser = (appModel.getUserId() == AppsManagerCompat.USERID_NOTPROVIDED
                || appModel.getUserId() == AppsManagerCompat.getUserHandleId());

        // On O and later the legacy loader runs only for FLAG_PREFER_NOT_ADAPTIVE, and on Huawei
        // the adaptive loader runs for either other flag; below O the adaptive loader runs only
        // for FLAG_PREFER_ADAPTIVE.
        if (isCurrentUser) {
            if (tool.INSTANCE.atLeast(Build.VERSION_CODES.O)) {
                if (flag == FLAG_PREFER_NOT_ADAPTIVE) {
                    result = getNotAdaptiveIcon(c, new ComponentName(appModel.getPackageName(), appModel.getActivityName()));
                } else if (PlatformUtils.isHuawei(c)) {
                    result = getAdaptiveIcon(c, appModel);
                }
            } else if (flag == FLAG_PREFER_ADAPTIVE) {
                result = getAdaptiveIcon(c, appModel);
            }
        }
        // On Huawei the LauncherApps lookup is held back here and first tried by the width check
        // below, after manifest decoding.
        boolean isHuawei = PlatformUtils.isHuawei(c);
        if (result == null && !isHuawei) {
            result = getIconFromPackageManager(c, appModel, result);
        }

        /**
         * Not very precise attempt to get an icon even if the Launcher API failed
         */
        if (result == null) {

            // get activity icon
            try {
                // Builds a BitmapDrawable even when decodeResource returns null, for example for
                // an XML icon, so result becomes non-null; the width check below is then what can
                // still send it back to the package manager.
                ActivityInfo aInfo = c.getPackageManager().getActivityInfo(
                        new ComponentName(appModel.getPackageName(), appModel.getActivityName()), 0);

                int icon = aInfo.getIconResource();
                final Resources resources = c.getPackageManager().getResourcesForApplication(aInfo.packageName);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                result = new BitmapDrawable(BitmapFactory.decodeResource(resources, icon, bmOptions));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception | OutOfMemoryError e) {
                Log.e(TAG, "getActivityIcon", e.fillInStackTrace());
            }

            // get service icon
            try {
                // Runs even when the activity lookup succeeded, and replaces that result if the
                // same component name also resolves as a service.
                ServiceInfo aInfo = c.getPackageManager().getServiceInfo(
                        new ComponentName(appModel.getPackageName(), appModel.getActivityName()), 0);

                int icon = aInfo.getIconResource();
                final Resources resources = c.getPackageManager().getResourcesForApplication(aInfo.packageName);
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                result = new BitmapDrawable(BitmapFactory.decodeResource(resources, icon, bmOptions));

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception | OutOfMemoryError e) {
                Log.e(TAG, "getActivityIcon", e.fillInStackTrace());
            }
        }

        // Catches tiny placeholders: a 1-pixel-wide drawable gives 1 < 10 and is retried; the
        // current result is passed in so it is kept if the retry throws.
        if (result == null || result.getIntrinsicWidth() < 10) {
            result = getIconFromPackageManager(c, appModel, result);
        }

        // Wrapping happens before the flag test below, so that test sees every adaptive drawable
        // as AdaptiveIconCompat.
        if (tool.INSTANCE.atLeast(Build.VERSION_CODES.O) && result instanceof AdaptiveIconDrawable) {
            result = new AdaptiveIconCompat((AdaptiveIconDrawable) result);
        }
        /**
         * Disable adaptive icons
         */
        if (result instanceof AdaptiveIconCompat && flag == FLAG_PREFER_NOT_ADAPTIVE) {
            // Only for FLAG_PREFER_NOT_ADAPTIVE; the other flags return the adaptive icon still
            // wrapped.
            result = adaptiveIconDrawableToBitmapDrawable(c, (AdaptiveIconCompat) result);
        }
        return result;
    }

    // Rasterizes an adaptive icon into a circular bitmap
    private static Drawable adaptiveIconDrawableToBitmapDrawable(Context c, AdaptiveIconCompat adaptiveIconDrawable) {
        // The mask comes from the circle preset, so the flattened icon is clipped to a circle
        // whatever shape the platform uses.
        Path maskShape = PathUtils.createPathFromPathData(PolygonDrawer.PRESET_CIRCLE.generate());
        IconRasterizer iconRasterizer = new IconRasterizer(c, adaptiveIconDrawable);
        // A fixed 128 dp size converted to whole pixels, independent of the size any caller later
        // wants.
        int size = tool.INSTANCE.dpToDiscretePx(128.0F);
        Bitmap bm = iconRasterizer.rasterize(size, true, true, maskShape, true, false);
        return new BitmapDrawable(bm);
    }

    /**
     * Returns the incoming result unchanged whenever the lookup throws, so a caller's earlier
     * candidate survives a failed retry.
     */
    private static Drawable getIconFromPackageManager(Context c, AppModel appModel, Drawable result) {
        // Guarded by ICON_RETRIEVING so a lookup cannot run while getNotAdaptiveIcon has the
        // resources reconfigured.
        synchronized (ICON_RETRIEVING) {
            try {
                PackageManager pManager = c.getPackageManager();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // DENSITY_XXXHIGH is passed as the density argument of
                    // LauncherActivityInfo.getIcon, asking for the highest-density variant.
                    int size = DisplayMetrics.DENSITY_XXXHIGH;
                    // If resolveActivity finds nothing, the NullPointerException inside
                    // findIconForUser lands in the generic catch and the incoming result is
                    // returned.
                    result = findIconForUser(c, appModel, size);
                } else {

                    ActivityInfo aInfo = pManager.getActivityInfo(
                            new ComponentName(appModel.getPackageName(), appModel.getActivityName()), 0);
                    Log.i(TAG, "getFromSystem: " + aInfo.applicationInfo.targetSdkVersion);
                    final Resources resources = c.getPackageManager().getResourcesForApplication(aInfo.packageName);
                    // Pre-Lollipop path: reads the manifest icon id directly and loads it at
                    // xxxhdpi from the app's own resources.
                    result = resources.getDrawableForDensity(aInfo.getIconResource(), DisplayMetrics.DENSITY_XXXHIGH);
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "getIconFromPackageManager: ", e.fillInStackTrace());
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "getIconFromPackageManager thrown NameNotFoundException on " + appModel);
            } catch (Exception e) {
                Log.w(TAG, "getIconFromPackageManager: error on  appModel = [" + appModel + "], retVal = [" + result + "]", e.fillInStackTrace());
            }
        }
        return result;
    }

    /**
     * Gets the icon resource id through AppCompatIconLoader.extractIconName, then resolves it with
     * getValue and resolveRefs set to true, so an icon declared as a reference yields the id of
     * the resource it finally points to.
     */
    private static int findAdaptiveIconFromManifest(ActivityInfo aInfo, Resources res) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        int icon;
        icon = AppCompatIconLoader.extractIconName(res.getAssets(), aInfo);

        final TypedValue value = new TypedValue();
        res.getValue(icon, value, true);
        Log.i(TAG, "findAdaptiveIconFromManifest: " + value);
        icon = value.resourceId;
        return icon;
    }

    /**
     * This method issues a call to {@link Resources#getDrawableForDensity(int, int)}
     * while the target SDK version of the app resources is temporarily overridden.
     *
     * @return the requested icon if available, null otherwise.
     */
    public synchronized static Drawable getNotAdaptiveIcon(Context c, ComponentName legacyName) {
        // Shares the ICON_RETRIEVING lock with the other loaders so no concurrent lookup sees the
        // temporarily altered configuration.
        synchronized (ICON_RETRIEVING) {
            // This method also holds the IconUtils class lock, which serialises it with
            // applyWorkspaceBadge.
            final PackageManager packageManager = c.getPackageManager();
            Resources res;
            try {
                res = packageManager.getResourcesForApplication(legacyName.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // Returns before the configuration is changed, so no restore is needed on this
                // path.
                return null;
            }
            try {
                // Lowered before both the icon id lookup and the drawable load, so each resolves
                // resources as for an ICE_CREAM_SANDWICH device.
                tool.INSTANCE.setFakeConfig(res, Build.VERSION_CODES.ICE_CREAM_SANDWICH);
                int icon = findAdaptiveIconFromManifest(packageManager.getActivityInfo(legacyName, 0), res);
                // The drawable is fully loaded before the finally block runs, so the returned icon
                // reflects the lowered configuration even though it is restored right after.
                return res.getDrawableForDensity(icon, DisplayMetrics.DENSITY_XXXHIGH);
            } catch (PackageManager.NameNotFoundException | InvocationTargetException | IllegalAccessException | NoSuchMethodException | Resources.NotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    // Runs on every exit after the change, including the return above and each
                    // caught exception; a failure while restoring is swallowed so it cannot
                    // replace the return value.
                    tool.INSTANCE.setFakeConfig(res, Build.VERSION.SDK_INT);
                } catch (Exception e) {
                }
            }
        }
    }

    private static Drawable findIconForUser(Context c, AppModel appModel, int size) {
        final LauncherApps mLauncher = (LauncherApps) c.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        // Maps the model's numeric user id to a UserHandle, so icons of work-profile apps come
        // from that profile.
        UserHandle userHandle = AppsManagerCompat.resolveUserHandle(c, appModel.getUserId());
        LauncherActivityInfo availableActivities = mLauncher.resolveActivity(
                new Intent().setClassName(appModel.getPackageName(), appModel.getActivityName()),
                userHandle);
        return availableActivities.getIcon(size);
    }

    /**
     * Adds a badge to a bitmap representing a user, if necessary.
     *
     * @param bitmap
     * @param userId
     * @return
     */
    public synchronized static Bitmap applyWorkspaceBadge(Context c, Bitmap bitmap, int userId) {
        // A null bitmap or a model without a user id is returned as is, with no badge.
        if (bitmap == null || userId == AppsManagerCompat.USERID_NOTPROVIDED)
            return bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final PackageManager pacman = c.getPackageManager();
            final UserHandle userHandle = AppsManagerCompat.resolveUserHandle(c, userId);
            if (userHandle != null) {
                // The platform decides whether a badge applies for this user and returns the
                // drawable to draw.
                Drawable badgedDrawable = pacman.getUserBadgedIcon(new BitmapDrawable(c.getResources(), bitmap), userHandle);

                // Rasterized with the input bitmap's width as the size.
                return ImageUtils.rasterize(badgedDrawable, bitmap.getWidth());
            }
        }
        return bitmap;
    }

    public static Bitmap getFromAdwTheme(Context c, String compatiblePackage, AppModel appModel, int size) {
        Resources res;

        try {
            res = c.getPackageManager().getResourcesForApplication(compatiblePackage);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        // Convert model name to icon name format
        String iconKey = appModel.getActivityName().toLowerCase(Locale.getDefault())
                .replace("-", "_")
                .replace(".", "_")
                .replace("$", "_");

        // getIdentifier returns 0 when the pack has no drawable with that name, which leads to the
        // null return below.
        int iconResourceId = res.getIdentifier(iconKey, "drawable", compatiblePackage);

        if (iconResourceId != 0) {
            Drawable icon = res.getDrawable(iconResourceId);
            return ImageUtils.createIconBitmap(icon, c, size);
        }

        return null;
    }

    public static Bitmap normalize(Context context, Bitmap bitmap) {
        // A new Normalizer is created on every call; nothing is shared between calls.
        return new Normalizer().normalize(context, bitmap);
    }

    public static Bitmap normalize(Context context, Drawable drawable, int size) {
        return new Normalizer().normalize(context, drawable, size);
    }

    /**
     * Tries to pick an icon for the given {@link AppModel}: first from the icon pack, then from the
     * corresponding {@link ApexThemeSingleton}, then from the system.
     *
     * @param c
     * @param appModel           the target {@link AppModel}
     * @param info
     * @param cacheOnFlash
     * @param processIcon
     * @param cacheOnLowResource
     * @param size               the size for the icon
     */
    public static Bitmap resolveIcon(Context c, AppModel appModel,
                                     IconAppearanceInfo info, boolean cacheOnFlash, boolean processIcon, boolean cacheOnLowResource, int size) {
        // An empty package name means no third-party pack is set, which skips the generator and
        // drawable-name branches below.
        String compatiblePackage = info.getIconPack().getPackageName();

        // Normalization applies only to the default pack and only when processIcon is set.
        boolean normalize = info.isDefaultIconPack(c) && processIcon;

        Bitmap retVal = null;
        /**
         * ADW Adapter: use native ADW support for 3rd part icon themes,
         * if a third part icon pack is set.
         */
        if (!compatiblePackage.equals("")) {
            // The pack's generator is tried before its drawable lookup; the first non-null bitmap
            // is returned, optionally normalized.
            retVal = IconUtils.getFromIconGenerator(c, compatiblePackage, appModel, size);
            if (retVal != null) {
                return normalize ? normalize(c, retVal) : retVal;
            }
            retVal = IconUtils.getFromAdwTheme(c, compatiblePackage, appModel, size);
            if (retVal != null) {
                return normalize ? normalize(c, retVal) : retVal;
            }
        }

        /**
         * Apex Icons
         */
        if (retVal == null) {

            // Receives the pack package name even when it is empty.
            retVal = ApexThemeSingleton.getInstance(c, compatiblePackage).getIcon(appModel, info, processIcon, cacheOnLowResource, cacheOnFlash, size);
        }

        /**
         * System icon
         */
        if (retVal == null) {

            Drawable draw = getFromSystem(c, appModel, info.isAdaptivePreferred());
            // A null system drawable leaves retVal null, so the caller gets null when every source
            // fails.
            retVal = draw == null ? retVal : new IconRasterizer(c, draw).rasterize(size, info, processIcon, cacheOnLowResource, cacheOnFlash);
        }

        return retVal;
    }

    public static AdaptiveIconCompat getAdaptiveIcon(Context ctx, AppModel app) {
        synchronized (ICON_RETRIEVING) {
            try {
                ActivityInfo aInfo = ctx.getPackageManager().getActivityInfo(
                        new ComponentName(app.getPackageName(), app.getActivityName()), 0);
                // Lookups run under ICON_RETRIEVING so they never see the lowered configuration
                // applied by getNotAdaptiveIcon.
                return new AppCompatIconLoader().with(ctx).load(aInfo);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Looks for the original icon of the given action.
     *
     * @param actionModel
     * @return
     */
    public static Drawable getOriginalIcon(Context c, ActionModel actionModel, boolean preferAdaptive) {
        Drawable drawable;

        if (actionModel instanceof AppModel) {
            // Goes through the boolean overload, so FLAG_DEFAULT is never used here.
            drawable = getFromSystem(c, (AppModel) actionModel, preferAdaptive);
        } else if (actionModel instanceof ShortcutModel) {
            String originalIconUri = ((ShortcutModel) actionModel).getOriginalIconUri();
            // The stored string must be an absolute file: URI; otherwise URI.create or the File
            // constructor throws IllegalArgumentException.
            File file = new File(URI.create(originalIconUri));
            Bitmap bitmap = FileUtils.readBitmapFromFile(c, file);
            drawable = new BitmapDrawable(bitmap);
        } else if (actionModel instanceof DeepShortcutModel) {
            DeepShortcutManager deepShortcutManager = DeepShortcutManager.getInstance(c);
            DeepShortcutModel model = (DeepShortcutModel) actionModel;
            drawable = deepShortcutManager.getShortcutIconDrawable(c, model.getPackageName(), null, model.getShortcutId(), model.getUserId(), true);
        } else {
            // Any ActionModel that is not an app, shortcut or deep shortcut makes this method
            // throw.
            throw new RuntimeException("Not implemented yet");
        }

        return drawable;
    }
}
