package fenrelia.library.shortcuts;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;

import fenrelia.library.compat.AppsManagerCompat;

import java.util.Collections;
import java.util.List;

/**
 * Reads the pinned and dynamic shortcuts of apps through {@link LauncherApps}.
 */
public class DeepShortcutManager {
    /**
     * One instance per process, created on the first call.
     */
    private static DeepShortcutManager instance;
    private final LauncherApps launcherApps;

    private DeepShortcutManager(Context context) {
        launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized DeepShortcutManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity.
            instance = new DeepShortcutManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @param activity the activity the shortcut belongs to, or null for any
     * @param badged   true to badge the icon for a work profile
     * @return the shortcut's icon, or null when the shortcut is not found
     */
    public Drawable getShortcutIconDrawable(Context context, String packageName, ComponentName activity,
                                            String shortcutId, int userId, boolean badged) {
        // Besides dynamic and pinned shortcuts, the flags match those the manifest declares. A
        // null activity matches any.
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                .setPackage(packageName)
                .setActivity(activity)
                .setShortcutIds(Collections.singletonList(shortcutId))
                .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED
                        | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
        // LauncherApps throws SecurityException unless this app may act as a shortcut host, such
        // as the default launcher.
        List<ShortcutInfo> shortcuts = launcherApps.getShortcuts(query, AppsManagerCompat.resolveUserHandle(context, userId));
        if (shortcuts == null || shortcuts.isEmpty()) {
            return null;
        }
        // Icons come at the display's density, so they stay sharp at its size.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        // Shortcut ids are unique within a package, so the first match is the one asked for.
        return badged ? launcherApps.getShortcutBadgedIconDrawable(shortcuts.get(0), density)
                : launcherApps.getShortcutIconDrawable(shortcuts.get(0), density);
    }
}
