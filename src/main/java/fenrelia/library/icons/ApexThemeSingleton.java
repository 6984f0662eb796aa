/*
 * Loads an installed icon-pack package's resources, maps launcher component strings to the pack's
 * drawables, and produces themed icons as drawables or bitmaps. One cached instance, tied to one
 * package, is built through getInstance; its constructor reads the optional shader xml and then
 * the appfilter xml (first as a resource, then from assets) through collectInfo and parseXML.
 * Those steps fill itemMap and the scale, background, mask, overlay and adaptive settings. Lookups
 * go through getThemedDrawableOrNull, which resolves a component string to a pack drawable and can
 * fall back to skinning or wrapping the app's original icon; getIcon then rasterizes the result.
 * The static parseAll methods work apart from any instance and list the pack's item drawables.
 */
package fenrelia.library.icons;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import fenrelia.library.compat.AdaptiveIconCompat;
import fenrelia.library.models.ActionModel;
import fenrelia.library.models.AppModel;
import fenrelia.library.utils.tool;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ApexThemeSingleton {
    private static final String TAG = "ApexThemeSingleton";
    /**
     * Passed as the elaborateFallback argument by the seven-argument getIcon, so that overload
     * does try the fallback path.
     */
    private static final boolean RETURN_NULL_IF_NOT_FOUND = true;
    /**
     * Tag and attribute names read from the pack's xml files. TAG_DRAWABLE and TYPE_DRAWABLE share
     * a value, but the first names an item attribute and the second names a resource type for
     * getIdentifier.
     */
    private static final String TAG_ITEM = "item";
    private static final String TYPE_DRAWABLE = "drawable";
    private static final String TAG_COMPONENT = "component";
    private static final String TAG_DRAWABLE = "drawable";
    private static final String APPFILTER = "appfilter";
    private static final String TAG_SCALE = "scale";
    private static final String TAG_ICONBACK = "iconback";
    private static final String TAG_ICONMASK = "iconmask";
    private static final String TAG_ICONUPON = "iconupon";
    private static final String SHADER = "shader";
    private static final String TAG_CONFIG = "config";
    private static final String TAG_ADAPTIVE = "adaptive";
    /**
     * The cached instance and its theme flag. isAnApexTheme is static, so it holds the result of
     * whichever instance was constructed last, and getIcon reads it from there.
     */
    private static ApexThemeSingleton apexThemeSingleton;
    private static boolean isAnApexTheme;
    /**
     * Holds a non-Activity context, because the constructor throws for an Activity.
     */
    private Context mContext;

    /**
     * Scale factor of the custom apex icon
     */
    private float scaleFactor = 0.75f;

    /**
     * Resources of the pack package, obtained from PackageManager. Every getIdentifier lookup
     * pairs them with themePackage.
     */
    private Resources themeResources;
    private String themePackage = "";
    /**
     * Maps a component string, as written in appfilter (for example ComponentInfo{pkg/activity}),
     * to a drawable name. An item lacking either attribute stores a null key or a null value.
     */
    private Map<String, String> itemMap = new HashMap<>();
    /**
     * Resource ids from the <iconback> attributes. A name that does not resolve is still added as
     * 0.
     */
    private ArrayList<Integer> iconBackgrounds;
    /**
     * Drawable ids from <iconmask> and <iconupon>, or 0 when the tags are absent.
     */
    private int iconMask, iconOverlay;
    /**
     * Null when the pack has no shader xml or parsing it failed.
     */
    private IconShader.CompiledIconShader iconShader;
    /**
     * Set true either by a <config adaptive="true"> attribute or by the sampling in
     * checkIfIsAdaptive.
     */
    private boolean isAdaptiveIconPack;

    /**
     * Any exception while resolving the package's resources, or escaping collectInfo, is logged
     * and leaves the theme marked as not loaded. themeResources may then stay null.
     */
    private ApexThemeSingleton(Context context, String themePackage) {
        if (context instanceof Activity) {
            throw new RuntimeException("This could cause leaks! use app context");
        }

        Log.i(TAG, "Initialing new theme " + themePackage);
        mContext = context;
        this.themePackage = themePackage;

        try {
            themeResources = context.getPackageManager().getResourcesForApplication(themePackage);
            isAnApexTheme = collectInfo();
        } catch (Exception ex) {
            Log.w(TAG, "No resources for package " + themePackage);

            isAnApexTheme = false;
        }
    }

    /**
     * Returns a parser for res/xml/shader of the pack, or null when the pack has no such file.
     * collectInfo hands the result straight to IconShader.parseXml and only logs a failure.
     */
    private XmlResourceParser getXmlResourceParser() {
        XmlResourceParser xmlResourceParser = null;
        int xmlCompleteID = themeResources.getIdentifier(SHADER, "xml", themePackage);

        if (xmlCompleteID != 0) {
            xmlResourceParser = themeResources.getXml(xmlCompleteID);
        }
        return xmlResourceParser;
    }

    /**
     * The cached instance is reused only while it belongs to the same package. A different package
     * builds and parses a fresh instance, replacing the old one. The context is ignored on a cache
     * hit, and a null themePackage throws from equals.
     */
    public static synchronized ApexThemeSingleton getInstance(Context context, String themePackage) {
        if (apexThemeSingleton == null || !themePackage.equals(apexThemeSingleton.themePackage)) {
            apexThemeSingleton = new ApexThemeSingleton(context, themePackage);
        }

        return apexThemeSingleton;
    }

    /**
     * This does nothing unless the cached instance belongs to the given package. Like getInstance,
     * it is synchronized.
     */
    public static synchronized void clearThemeInfo(String themePackage) {
        if (apexThemeSingleton != null) {
            if (apexThemeSingleton.themePackage.equals(themePackage)) {
                // The next getInstance call for this package constructs the instance and parses
                // the pack again.
                apexThemeSingleton = null;
            }
        }
    }

    /**
     * Defaults to reading the pack's own assets when the xml resource is missing.
     */
    private static ArrayList<IconInfo> parseAll(
            Context context,
            Resources themeResources,
            String themePackage,
            String tag) throws XmlPullParserException, IOException {
        return parseAll(context, themeResources, themePackage, tag, false);
    }

    /**
     * Uses res/xml/<tag> from the pack if it exists. Otherwise it opens drawable.xml from assets
     * for any tag: this app's assets when useInternalResource is true, else the pack's. A missing
     * asset is rethrown, while other setup errors return null.
     */
    private static ArrayList<IconInfo> parseAll(
            Context context,
            Resources themeResources,
            String themePackage,
            String tag,
            boolean useInternalResource) throws XmlPullParserException, IOException {

        XmlPullParser parser = null;
        ArrayList<IconInfo> ril = new ArrayList<>();
        int id = themeResources.getIdentifier(tag, "xml", themePackage);

        if (id != 0) {
            parser = themeResources.getXml(id);
        } else {
            try {
                InputStream inputStream;

                if (useInternalResource) {
                    inputStream = context.getResources().getAssets().open(TYPE_DRAWABLE + ".xml");
                } else {
                    inputStream = themeResources.getAssets().open(TYPE_DRAWABLE + ".xml");
                }

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(inputStream, "UTF-8");
            } catch (FileNotFoundException ex) {
                // Rethrown so the public parseAll can treat a missing file silently and move on to
                // its next source.
                throw ex;
            } catch (XmlPullParserException ex) {
                Log.e(TAG, "parseAll: error 201", ex);
                // A Toast is shown only on the main looper. Off it, the error is just logged, and
                // null is returned in both cases.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(context, "Error 201", Toast.LENGTH_SHORT).show();
                }

                return null;
            } catch (Exception ex) {
                Log.e(TAG, "Can't parse theme " + themePackage, ex);
                return null;
            }
        }

        // Keeps only <item> start tags whose drawable attribute resolves to a non-zero id.
        // adaptive goes through Boolean.parseBoolean, so a missing value gives false. For example,
        // <item drawable="ic_a" adaptive="TRUE"/> becomes IconInfo("ic_a", id, true) when ic_a
        // exists.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals(TAG_ITEM)) {
                String drawable = parser.getAttributeValue(null, TAG_DRAWABLE);
                String isAdaptiveString = parser.getAttributeValue(null, TAG_ADAPTIVE);

                Log.d(TAG, TAG_DRAWABLE + ": " + drawable);

                if (drawable != null) {
                    int rid = themeResources.getIdentifier(drawable, TYPE_DRAWABLE, themePackage);
                    boolean isAdaptive = Boolean.parseBoolean(isAdaptiveString);

                    if (rid != 0) {
                        ril.add(new IconInfo(drawable, rid, isAdaptive));
                    }
                }
            }

            eventType = parser.next();
        }

        return ril;
    }

    /**
     * Parses the theme's drawable or appfilter file looking for <item> tags and returns the list of the icons found
     *
     * @return a list of icons of the theme, or null if an error occurs
     */
    public static List<IconInfo> parseAll(Context context, Resources themeResources, String themePackage) {
        // Tries three sources in order: the pack's xml/drawable, the pack's xml/appfilter (each
        // falling back to the pack's assets drawable.xml), then this app's assets drawable.xml. It
        // stops at the first non-null list, so an empty list also ends the search. Errors while
        // walking the xml are logged and lead to the next source.
        ArrayList<IconInfo> ril = null;
        try {
            ril = parseAll(context, themeResources, themePackage, TYPE_DRAWABLE);
        } catch (FileNotFoundException fnfe) {
        } catch (Exception ex) {
            Log.e(TAG, "Can't parse " + themePackage, ex.fillInStackTrace());
        }

        if (ril != null) {
            return ril;
        }

        try {
            ril = parseAll(context, themeResources, themePackage, APPFILTER);
        } catch (FileNotFoundException fnfe) {
        } catch (Exception ex) {
            Log.e(TAG, "Can't parse " + themePackage, ex.fillInStackTrace());
        }

        if (ril != null) {
            return ril;
        }

        try {
            ril = parseAll(context, themeResources, themePackage, TYPE_DRAWABLE, true);
        } catch (FileNotFoundException fnfe) {
        } catch (Exception ex) {
            Log.e(TAG, "Can't parse " + themePackage, ex.fillInStackTrace());
        }

        return ril;
    }

    @Deprecated
    public Bitmap getIcon(
            ActionModel actionInfo,
            IconAppearanceInfo iconAppearanceInfo,
            boolean applyShadow,
            boolean useSwipeUpTint,
            boolean useLongPressTint,
            int desiredSize) {
        // Builds the same ComponentInfo{package/activity} form that appfilter keys use. Non-app
        // actions get an empty string, which matches only an item whose component is "".
        String componentName = "";
        if (actionInfo instanceof AppModel) {
            AppModel appInfo = (AppModel) actionInfo;
            componentName = "ComponentInfo{" + appInfo.getPackageName() + "/" + appInfo.getActivityName() + "}";
        }

        return getIcon(componentName,
                actionInfo,
                iconAppearanceInfo,
                applyShadow,
                useSwipeUpTint,
                useLongPressTint,
                desiredSize);
    }

    public Bitmap getIcon(
            String componentName,
            ActionModel actionInfo,
            IconAppearanceInfo iconAppearanceInfo,
            boolean applyShadow,
            boolean useSwipeUpTint,
            boolean useLongPressTint,
            int desiredSize) {
        // Always requests the fallback path through RETURN_NULL_IF_NOT_FOUND.
        return getIcon(componentName,
                actionInfo,
                iconAppearanceInfo,
                applyShadow,
                useSwipeUpTint,
                useLongPressTint,
                desiredSize,
                RETURN_NULL_IF_NOT_FOUND);
    }

    public Bitmap getIcon(
            String componentName,
            ActionModel actionInfo,
            IconAppearanceInfo iconAppearanceInfo,
            boolean applyShadow,
            boolean useSwipeUpTint,
            boolean useLongPressTint,
            int desiredSize,
            boolean elaborateFallback) {
        // Returns null until a pack has loaded; any instance sees the static flag.
        if (!isAnApexTheme) {
            return null;
        }

        Bitmap finalIcon;
        // With elaborateFallback false, only an explicit appfilter mapping yields an icon.
        Drawable themedDrawable = getThemedDrawableOrNull(componentName, actionInfo, elaborateFallback);
        if (themedDrawable != null) {
            finalIcon = rasterizeThemeIcon(themedDrawable,
                    iconAppearanceInfo,
                    applyShadow,
                    useSwipeUpTint,
                    useLongPressTint,
                    desiredSize);
            return finalIcon;
        }
        return null;
    }

    private Bitmap rasterizeThemeIcon(Drawable themedDrawable,
                                      IconAppearanceInfo iconAppearanceInfo,
                                      boolean applyShadow,
                                      boolean useSwipeUpTint,
                                      boolean useLongPressTint,
                                      int desiredSize) {
        Bitmap finalIcon;
        // Adaptive drawables, whether compat, platform (O and up), or any drawable when the pack
        // is adaptive, go through IconRasterizer with the appearance and tint options. For the
        // adaptive pack case, the drawable is combined with a fully transparent ColorDrawable.
        if (themedDrawable instanceof AdaptiveIconCompat) {
            AdaptiveIconCompat adaptiveIcon = (AdaptiveIconCompat) themedDrawable;
            finalIcon = new IconRasterizer(mContext, adaptiveIcon).rasterize(desiredSize, iconAppearanceInfo, applyShadow, useSwipeUpTint, useLongPressTint);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && themedDrawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable androidDrawable = (AdaptiveIconDrawable) themedDrawable;
            AdaptiveIconCompat adaptiveIcon = new AdaptiveIconCompat(androidDrawable);
            finalIcon = new IconRasterizer(mContext, adaptiveIcon).rasterize(desiredSize, iconAppearanceInfo, applyShadow, useSwipeUpTint, useLongPressTint);
        } else if (isAdaptiveIconPack) {
            AdaptiveIconCompat adaptiveIcon = new AdaptiveIconCompat(themedDrawable, new ColorDrawable(0));
            finalIcon = new IconRasterizer(mContext, adaptiveIcon).rasterize(desiredSize, iconAppearanceInfo, applyShadow, useSwipeUpTint, useLongPressTint);

        } else {
            // Plain drawables are stretched over a square bitmap. The side is at least the pixel
            // size that tool.INSTANCE.dpToDiscretePx gives for 8dp. The appearance, shadow and
            // tint arguments are not applied in this branch.
            desiredSize = Math.max(desiredSize, tool.INSTANCE.dpToDiscretePx(8.0F));
            finalIcon = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
            Canvas iconCanvas = new Canvas(finalIcon);

            themedDrawable.setBounds(0, 0, desiredSize, desiredSize);
            themedDrawable.draw(iconCanvas);
        }
        return finalIcon;
    }

    /**
     * Public entry that builds the component string the same way as the deprecated getIcon, then
     * uses the fallback path.
     */
    public Drawable getThemedDrawableOrNull(ActionModel actionInfo) {
        String componentName = "";
        if (actionInfo instanceof AppModel) {
            AppModel appInfo = (AppModel) actionInfo;
            componentName = "ComponentInfo{" + appInfo.getPackageName() + "/" + appInfo.getActivityName() + "}";
        }

        return getThemedDrawableOrNull(componentName, actionInfo);
    }

    /**
     * Get the Drawable of the action from the active theme
     *
     * @return the action's drawable from the theme or its fallback, or null if neither can be found
     */
    private Drawable getThemedDrawableOrNull(
            String componentName,
            ActionModel actionInfo) {
        return getThemedDrawableOrNull(componentName, actionInfo, true);
    }

    /**
     * Get the Drawable of the action from the active theme
     *
     * @param elaborateFallback if false, it will return null if the drawable isn't found
     * @return the action's drawable from the theme, or null if it can't be found
     */
    private Drawable getThemedDrawableOrNull(
            String componentName,
            ActionModel actionInfo,
            boolean elaborateFallback) {

        // rid stays 0 when componentName is null, has no mapping, or maps to a name the pack
        // lacks. A null componentName is skipped even though itemMap can hold a null key.
        int rid = 0;

        if (componentName != null) {
            String drawableName = itemMap.get(componentName);

            if (drawableName != null) {
                rid = themeResources.getIdentifier(drawableName, TYPE_DRAWABLE, themePackage);
            }
        }

        Drawable drawable = null;

        if (rid != 0) {
            try {
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                // Asks for twice the device density to get a sharper source. For example, a 420dpi
                // screen requests the 840dpi variant. Any failure here falls through to the
                // default-density load below.
                drawable = themeResources.getDrawableForDensity(rid, dm.densityDpi * 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (drawable == null) {
                try {
                    drawable = themeResources.getDrawable(rid);
                } catch (Resources.NotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        }

        // A platform adaptive icon is wrapped and returned at once, before any fallback is
        // considered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && drawable instanceof AdaptiveIconDrawable) {
            AdaptiveIconDrawable androidDrawable = (AdaptiveIconDrawable) drawable;
            return new AdaptiveIconCompat(androidDrawable);
        }

        // Reached with null when there was no mapping or both loads failed.
        if (drawable == null && elaborateFallback) {
            drawable = elaborateFallback(actionInfo);
        }

        return drawable;
    }

    /**
     * Skinning takes priority whenever the pack defines a background, mask or overlay, and it
     * applies to any action type. Without skinning, only AppModel actions get the original icon,
     * and other actions return null.
     */
    private Drawable elaborateFallback(ActionModel actionInfo) {
        Drawable drawable = null;

        /**
         * Fallback to the skinned icons, if supported
         */
        if (isIconSkinningSupported()) {
            drawable = getSkinnedIconDrawable(actionInfo);
        } else if (actionInfo instanceof AppModel) {
            /**
             * If icon pack is adaptive, we apply the fallback automatically setting
             * the original drawable as foreground of an AdaptiveIconCompat
             */
            if (!isAdaptiveIconPack) {
                drawable = IconUtils.getOriginalIcon(mContext, actionInfo, false);
            } else {
                drawable = IconUtils.getOriginalIcon(mContext, actionInfo, true);
                if (drawable instanceof BitmapDrawable) {
                    AdaptiveIconCompat adaptiveIcon;
                    InsetDrawable insetDrawable;

                    float scaleFactor = 0.25F;

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // On O and up, the fractional constructor insets 25% of the bounds on each
                        // side. Below O, a fixed pixel inset comes from the intrinsic width; a
                        // 192px bitmap gives 48px.
                        insetDrawable = new InsetDrawable(drawable, scaleFactor);
                    } else {
                        insetDrawable = new InsetDrawable(drawable, (int) (drawable.getIntrinsicWidth() * scaleFactor));
                    }
                    // Only bitmap originals are wrapped; other original drawables are returned
                    // unchanged.
                    adaptiveIcon = new AdaptiveIconCompat(new ColorDrawable(Color.WHITE), insetDrawable);

                    drawable = adaptiveIcon;
                }
            }
        }

        return drawable;
    }

    private Drawable getSkinnedIconDrawable(ActionModel actionInfo) {
        // The original icon goes through rasterizing if adaptive, then shading, then composition
        // with a background, mask and overlay. SkinnedIconDrawable performs the composition using
        // scaleFactor.
        Drawable fallbackDrawable = IconUtils.getOriginalIcon(mContext, actionInfo, true);

        /**
         * Adaptive icons are rasterized into a plain bitmap drawable before being skinned
         */
        if (fallbackDrawable instanceof AdaptiveIconCompat) {
            Bitmap rasterizedBitmap = ImageUtils.adaptiveIconToBitmap(mContext,
                    fallbackDrawable.getIntrinsicWidth(),
                    (AdaptiveIconCompat) fallbackDrawable);
            fallbackDrawable = new BitmapDrawable(mContext.getResources(), rasterizedBitmap);
        }

        if (fallbackDrawable == null) {
            return null;
        }

        if (iconShader != null) {
            try {
                // If the shader returns null, the unshaded icon is kept. An OutOfMemoryError
                // leaves the icon unshaded instead of failing the lookup.
                Drawable shadedDrawable = IconShader.processIcon(fallbackDrawable, iconShader);
                fallbackDrawable = shadedDrawable == null ? fallbackDrawable : shadedDrawable;
            } catch (OutOfMemoryError error) {
                error.fillInStackTrace();
            }
        }

        // The background is chosen from the action's hashCode, so it stays the same for a given
        // hash. Math.abs of the remainder keeps the index in range for negative hashes: a hash of
        // -7 with 3 backgrounds gives -1, and so index 1. If that resource is missing, the next
        // index is tried with wraparound, so index 2 falls back to 0.
        int rand = actionInfo.hashCode();
        Drawable back = null;

        if (iconBackgrounds != null && iconBackgrounds.size() != 0) {
            int iconBackgroundId = Math.abs(rand % iconBackgrounds.size());
            try {
                back = themeResources.getDrawable(iconBackgrounds.get(iconBackgroundId));
            } catch (Resources.NotFoundException nfe) {
                try {
                    back = themeResources.getDrawable(iconBackgrounds.get((iconBackgroundId + 1) % iconBackgrounds.size()));
                } catch (Resources.NotFoundException nfe2) {
                }
            }
        }

        Drawable iconMask = null;
        if (this.iconMask != 0) {
            iconMask = themeResources.getDrawable(this.iconMask);
        }

        Drawable iconOverlay = null;
        if (this.iconOverlay != 0) {
            iconOverlay = themeResources.getDrawable(this.iconOverlay);
        }

        return new SkinnedIconDrawable(fallbackDrawable, back, iconOverlay, iconMask, scaleFactor);
    }

    /**
     * Unlike isIconSkinningSupported, this ignores the overlay and tests the mask for non-zero
     * rather than positive.
     */
    private boolean hasSkinnable() {
        return !(iconBackgrounds == null || iconBackgrounds.size() == 0) || iconMask != 0;
    }

    /**
     * Any one of backgrounds, mask or overlay is enough to make elaborateFallback choose skinning.
     */
    public boolean isIconSkinningSupported() {
        boolean hasBackgrounds = iconBackgrounds != null && iconBackgrounds.size() != 0;
        boolean hasMask = iconMask > 0;
        boolean hasOverlay = iconOverlay > 0;
        return hasBackgrounds || hasMask || hasOverlay;
    }

    public Bitmap getSkinnedIcon(int desiredSize, int backID, Drawable fallbackDrawable) {
        // Uses the pack's scaleFactor, parsed from <scale> or left at 0.75.
        return getSkinnedIcon(desiredSize, fallbackDrawable, backID, scaleFactor);
    }

    /**
     * Draws layers onto one square bitmap in this order: the background at full size, then the
     * scaled original icon with the mask applied, then the overlay at full size. The side has the
     * same 8dp minimum as in rasterizeThemeIcon.
     */
    public Bitmap getSkinnedIcon(int desiredSize, Drawable fallbackDrawable, int backID, float scaleFactor) {
        Bitmap finalIcon;
        Drawable back = null;

        desiredSize = Math.max(desiredSize, tool.INSTANCE.dpToDiscretePx(8.0F));
        finalIcon = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(finalIcon);

        if (iconBackgrounds != null && iconBackgrounds.size() != 0) {
            // Background selection matches getSkinnedIconDrawable, but the index comes from
            // backID. A missing first choice tries the next index with wraparound.
            int iconBackgroundId = Math.abs(backID % iconBackgrounds.size());
            try {
                back = themeResources.getDrawable(iconBackgrounds.get(iconBackgroundId));
            } catch (Resources.NotFoundException nfe) {
                try {
                    back = themeResources.getDrawable(iconBackgrounds.get((iconBackgroundId + 1) % iconBackgrounds.size()));
                } catch (Resources.NotFoundException nfe2) {
                }
            }

            if (back != null) {
                back.setBounds(0, 0, desiredSize, desiredSize);
                back.draw(mCanvas);
            }
        }

        if (fallbackDrawable != null) {
            // The icon gets its own layer so the DST_OUT mask erases only icon pixels and not the
            // background already on mCanvas.
            Bitmap fg = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
            Canvas fgCanvas = new Canvas(fg);
            Drawable fallbackDrawableFinal = fallbackDrawable;

            if (fallbackDrawable instanceof AdaptiveIconCompat) {
                Bitmap rasterizedBitmap = ImageUtils.adaptiveIconToBitmap(mContext,
                        desiredSize,
                        (AdaptiveIconCompat) fallbackDrawable);
                fallbackDrawableFinal = new BitmapDrawable(mContext.getResources(), rasterizedBitmap);
            }

            // The icon is centred and scaled about the middle. With a 192px side and scale 0.75,
            // the half is 96, the delta is 72, and the bounds run from 24 to 168, giving a 144px
            // icon.
            float fallbackIconSize = desiredSize / 2.0F;

            float scaledDelta = (fallbackIconSize * scaleFactor);

            int left = (int) (fallbackIconSize - scaledDelta);
            int right = (int) (fallbackIconSize + scaledDelta);

            fallbackDrawableFinal.setBounds(left, left, right, right);
            fallbackDrawableFinal.draw(fgCanvas);

            if (iconMask != 0) {
                Drawable mask = themeResources.getDrawable(iconMask);

                // Only bitmap masks are applied; a mask of another drawable type is ignored.
                // DST_OUT clears icon pixels wherever the mask is opaque.
                if (mask instanceof BitmapDrawable) {
                    Bitmap b = ImageUtils.getBitmapFromDrawable(mask, desiredSize);
                    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                    fgCanvas.drawBitmap(b, null, new Rect(0, 0, desiredSize, desiredSize), p);
                }
            }

            mCanvas.drawBitmap(fg, null, new Rect(0, 0, desiredSize, desiredSize), null);
        }

        // The overlay is drawn last, over the background and the icon. It is drawn even when
        // fallbackDrawable is null.
        if (iconOverlay != 0) {
            Drawable iconUpon = themeResources.getDrawable(iconOverlay);
            iconUpon.setBounds(0, 0, desiredSize, desiredSize);
            iconUpon.draw(mCanvas);
        }

        return finalIcon;
    }

    /**
     * Reads the shader first; its failure is only logged and does not stop loading. Then appfilter
     * is read from res/xml, or else from assets/appfilter.xml. A missing or unreadable appfilter
     * means the pack is not treated as a theme. A successful parse returns true even if no items
     * were found.
     */
    private boolean collectInfo() {
        try {
            iconShader = IconShader.parseXml(getXmlResourceParser());
        } catch (Exception ex) {
            Log.w(TAG, "Icon shader available but unreadable", ex);
        }

        int xmlCompleteID = themeResources.getIdentifier(APPFILTER, "xml", themePackage);
        XmlPullParser xrp = null;

        if (xmlCompleteID == 0) {
            try {
                InputStream inputStream = themeResources.getAssets().open(APPFILTER + ".xml");

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                xrp = factory.newPullParser();
                xrp.setInput(inputStream, "UTF-8");

            } catch (FileNotFoundException ex) {
                return false;
            } catch (Exception ex) {
                Log.e(TAG, "collectInfo:  error while accessing appfilter.xml", ex);
                return false;
            }

        } else {
            xrp = themeResources.getXml(xmlCompleteID);
        }

        try {
            parseXML(xrp);
        } catch (Exception ex) {
            Log.e(TAG, "collectInfo: error while trying parsing appfilter.xml", ex);
            return false;
        } finally {
            // Only resource parsers are closed here; the asset-based parser is a plain
            // XmlPullParser.
            if (xrp instanceof XmlResourceParser) {
                ((XmlResourceParser) xrp).close();
            }
        }

        // Runs after parsing, and it can only set the flag to true. So a <config adaptive="true">
        // setting survives, and sampling can still mark a pack adaptive when config says false.
        checkIfIsAdaptive();

        return true;
    }

    public boolean isAdaptiveIconPack() {
        return isAdaptiveIconPack;
    }

    /**
     * Returns the static flag, so it reflects the most recently constructed instance.
     */
    public boolean isIsAnApexTheme() {
        return isAnApexTheme;
    }

    /**
     * Samples at most the first five map entries in HashMap iteration order, which need not match
     * file order. Entries with a null name or an unresolved id still count toward the five. Only
     * the drawable's type is inspected, so the low-density variant is enough. One platform
     * adaptive icon on O or later marks the whole pack adaptive.
     */
    private void checkIfIsAdaptive() {
        int count = 0;

        Iterator<String> componentIterator = itemMap.keySet().iterator();

        while (componentIterator.hasNext() && count < 5) {
            count++;
            String componentName = componentIterator.next();
            String drawableName = itemMap.get(componentName);
            Drawable drawable;

            if (drawableName == null) {
                continue;
            }

            int rid = themeResources.getIdentifier(drawableName, TYPE_DRAWABLE, themePackage);

            if (rid == 0) {
                continue;
            }

            drawable = themeResources.getDrawableForDensity(rid, DisplayMetrics.DENSITY_LOW);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
                    && drawable instanceof AdaptiveIconDrawable) {
                isAdaptiveIconPack = true;
                break;
            }
        }
    }

    private void parseXML(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {

            // Only start tags with at least one attribute are examined. Tag names are compared
            // case-insensitively, while attribute names are case-sensitive.
            if (eventType == XmlPullParser.START_TAG && xpp.getAttributeCount() > 0) {

                String componentName = null;
                String drawableName = null;

                if (xpp.getName().equalsIgnoreCase(TAG_ITEM)) {
                    for (int i = 0; i < xpp.getAttributeCount(); i++) {

                        String attr = xpp.getAttributeName(i);
                        if (attr.equals(TAG_COMPONENT)) {
                            componentName = xpp.getAttributeValue(i);
                        } else if (attr.equals(TAG_DRAWABLE)) {
                            drawableName = xpp.getAttributeValue(i);
                        }
                    }

                    // Stored even when one or both attributes are missing. A later item with the
                    // same component overwrites the earlier one.
                    itemMap.put(componentName, drawableName);
                }

                if (xpp.getName().equalsIgnoreCase(TAG_SCALE)) {

                    // Takes the first attribute, whatever its name. A value that is not a number
                    // throws, and collectInfo then reports the pack as not loaded, keeping
                    // whatever items were already mapped.
                    scaleFactor = Float.parseFloat(xpp.getAttributeValue(0));
                }

                if (xpp.getName().equalsIgnoreCase(TAG_CONFIG)) {
                    for (int i = 0; i < xpp.getAttributeCount(); i++) {

                        String attr = xpp.getAttributeName(i);
                        if (attr.equals(TAG_ADAPTIVE)) {
                            isAdaptiveIconPack = Boolean.parseBoolean(xpp.getAttributeValue(i));
                        }
                    }
                }

                if (xpp.getName().equalsIgnoreCase(TAG_ICONBACK)) {

                    // Each <iconback> tag replaces the list. Every attribute value, whatever its
                    // name, is treated as a drawable name.
                    iconBackgrounds = new ArrayList<>();

                    for (int i = 0; i < xpp.getAttributeCount(); i++) {

                        String resourceName = xpp.getAttributeValue(i);

                        if (resourceName != null) {

                            int rid = themeResources.getIdentifier(resourceName, TYPE_DRAWABLE, themePackage);

                            iconBackgrounds.add(rid);
                        }

                    }
                }

                if (xpp.getName().equalsIgnoreCase(TAG_ICONMASK)) {

                    // Only the first attribute is read for the mask, and likewise for the overlay
                    // below.
                    String resourceName = xpp.getAttributeValue(0);

                    if (resourceName != null) {
                        iconMask = themeResources.getIdentifier(resourceName, TYPE_DRAWABLE, themePackage);
                    }
                }

                if (xpp.getName().equalsIgnoreCase(TAG_ICONUPON)) {

                    String resourceName = xpp.getAttributeValue(0);

                    if (resourceName != null) {
                        iconOverlay = themeResources.getIdentifier(resourceName, TYPE_DRAWABLE, themePackage);
                    }
                }
            }

            eventType = xpp.next();
        }
    }

    /**
     * One <item> entry from parseAll: its drawable name, its resolved id (never 0), and its
     * adaptive attribute.
     */
    public static class IconInfo {
        public String resName;
        public int resid;
        public boolean adaptive;

        IconInfo(String resName, int resid, boolean adaptive) {
            this.resName = resName;
            this.resid = resid;
            this.adaptive = adaptive;
        }
    }
}
