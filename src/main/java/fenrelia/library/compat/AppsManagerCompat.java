package fenrelia.library.compat;

import android.content.Context;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

/**
 * Maps the user ids that models carry to the platform's user handles.
 */
public class AppsManagerCompat {
    /** The id of a model that names no user: the current one. */
    public static final int USERID_NOTPROVIDED = -1;

    /** The id of the user this process runs as; a UserHandle's hash code is its id. */
    public static int getUserHandleId() {
        return Process.myUserHandle().hashCode();
    }

    /**
     * @return the handle of the profile with this id, the current user's for USERID_NOTPROVIDED,
     * or null when no profile of this user has it
     */
    public static UserHandle resolveUserHandle(Context context, int userId) {
        // The context is not used on this path.
        if (userId == USERID_NOTPROVIDED) {
            return Process.myUserHandle();
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Only the calling user's own profiles are listed, so another user's id gives null.
        for (UserHandle handle : userManager.getUserProfiles()) {
            if (handle.hashCode() == userId) {
                return handle;
            }
        }
        return null;
    }
}
