package fenrelia.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityUtils {

    /** @return the activity behind the context, unwrapping context wrappers, or null */
    public static Activity get(Context context) {
        // An Activity is itself a ContextWrapper, so it is caught inside the loop. A context that
        // is not a wrapper ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static AppCompatActivity getAppCompat(Context context) {
        // Null stays null, and an activity of another class makes the cast throw.
        return (AppCompatActivity) get(context);
    }
}
