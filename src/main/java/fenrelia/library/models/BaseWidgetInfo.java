package fenrelia.library.models;

import android.os.UserHandle;

/**
 * Read-only view of a placed widget: its id, a provider string and the user profile it belongs to.
 */
public interface BaseWidgetInfo {
    int getAppWidgetId();
    String getProviderInfo();
    UserHandle getUserHandle();
}
