/*
 * Application subclass that stores a static reference to itself in its constructor and lazily
 * builds a single FirebaseJobDispatcher backed by Google Play.
 */
package fenrelia.slwidget.clock;

import android.app.Application;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

public class App extends Application {
    private static App self;
    private FirebaseJobDispatcher firebaseJobDispatcher;

    public App() {
        self = this;
    }

    public FirebaseJobDispatcher getFirebaseJobDispatcher() {
        // Locking on the instance makes concurrent first callers share one dispatcher.
        synchronized (this) {
            if (firebaseJobDispatcher == null) {
                firebaseJobDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
            }
        }
        return firebaseJobDispatcher;
    }

    public static App get() {
        return self;
    }
}
