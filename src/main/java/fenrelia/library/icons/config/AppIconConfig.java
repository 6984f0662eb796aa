/*
 * Icon configuration for one app activity, identified by package name, activity name and user. It
 * adds those two names to the JSON written and read by IconConfig, and mixes them into fileName(),
 * so each activity gets its own file name on top of the shared fields.
 */
package fenrelia.library.icons.config;

import fenrelia.library.models.AppModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIconConfig extends IconConfig {
    public static final String MODEL_NAME = "AppConfig";
    public static final String TAG = "AppIconConfig";
    protected String packageName;
    protected String activityName;

    public AppIconConfig(AppModel app, int size) {
        // The int size is widened into the base class's float size field.
        super(MODEL_NAME, app.getUserId(), size);
        packageName = app.getPackageName();
        activityName = app.getActivityName();
    }

    /**
     * Used by IconConfig.getInstanceFromJson; no model name is passed to a super constructor, so
     * modelName comes from the JSON through load().
     */
    AppIconConfig(JSONObject json) {
        load(json);
    }

    public AppIconConfig(String packageName, String activityName, int userId, float size, String placement, int layout) {
        super(MODEL_NAME, userId, size, placement, layout);
        this.packageName = packageName;
        this.activityName = activityName;
    }

    @Override
    protected JSONObject makeConfigInternal(JSONObject configuration) {
        // Adds to and returns the same object makeConfig() passes in, which is then stored under
        // the config key.
        try {
            configuration.put(Meta.ACTIVITY_NAME, activityName);
            configuration.put(Meta.PACKAGE_NAME, packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configuration;
    }

    @Override
    protected void loadInternal(JSONObject configuration) {
        // activityName is read first; if it is missing, the JSONException skips packageName too,
        // and both keep their earlier values.
        try {
            activityName = configuration.getString(Meta.ACTIVITY_NAME);
            packageName = configuration.getString(Meta.PACKAGE_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    /**
     * @return an String containing the file name for the input icon,
     * without the extension. This value is deterministic, based on the app's package name and
     * activity name
     */
    @Override
    public String fileName() {
        // Rehashes the base hash string followed by both names, so the result is a decimal int,
        // possibly negative, that changes when any shared field or either name changes.
        return String.valueOf(String.format("%s%s%s", super.fileName(), packageName, activityName).hashCode());
    }

    @SuppressWarnings("WeakerAccess")
    protected static class Meta extends IconConfig.Meta {
        static final String PACKAGE_NAME = "packageName";
        static final String ACTIVITY_NAME = "activityName";
    }
}
