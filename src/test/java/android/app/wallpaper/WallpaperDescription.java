package android.app.wallpaper;

/**
 * Robolectric's WallpaperManager shadow names this Android 16 type in its method signatures;
 * android-all 15 lacks it, so the shadow cannot load without this empty stand-in.
 */
public final class WallpaperDescription {
}
