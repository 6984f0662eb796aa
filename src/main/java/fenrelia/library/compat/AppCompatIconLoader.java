package fenrelia.library.compat;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;

/**
 * Loads an activity's icon as an {@link AdaptiveIconCompat}.
 */
public class AppCompatIconLoader {
    /**
     * Null until with() is called, and load needs it set first.
     */
    private Context context;

    /**
     * The icon resource the manifest gives the activity, or its application's when it has none.
     */
    public static int extractIconName(AssetManager assets, ActivityInfo info) {
        return info.getIconResource();
    }

    /**
     * Returns this for chaining. The last context given is the one load uses.
     */
    public AppCompatIconLoader with(Context context) {
        this.context = context;
        return this;
    }

    /**
     * @return the activity's icon, or null when it is not an adaptive icon
     */
    public AdaptiveIconCompat load(ActivityInfo info) {
        Drawable icon = info.loadIcon(context.getPackageManager());
        // Icons that are not adaptive give null rather than being wrapped.
        return icon instanceof AdaptiveIconDrawable ? new AdaptiveIconCompat((AdaptiveIconDrawable) icon) : null;
    }
}
