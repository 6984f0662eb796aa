package fenrelia.icongenerator.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for an app's icon, as the client's AppIconConfig writes it.
 */
public class AppConfig extends AbstractConfig {
    private String packageName;
    private String activityName;

    /**
     * Only code in this package can build one. load runs in the constructor body, after the field
     * initializers, so the values it sets are kept.
     */
    AppConfig(JSONObject json) {
        load(json);
    }

    @Override
    protected JSONObject makeConfigInternal(JSONObject json) {
        try {
            json.put(Meta.ACTIVITY_NAME, activityName);
            json.put(Meta.PACKAGE_NAME, packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void loadInternal(JSONObject json) throws JSONException {
        // getString throws when a key is missing, so a request needs both names. activityName is
        // read first.
        activityName = json.getString(Meta.ACTIVITY_NAME);
        packageName = json.getString(Meta.PACKAGE_NAME);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public String fileName() {
        // The decimal hash of the joined strings, so the same request always gives the same name.
        // The name may start with "-".
        return String.valueOf(String.format("%s%s%s", super.fileName(), packageName, activityName).hashCode());
    }

    protected static class Meta extends AbstractConfig.Meta {
        static final String PACKAGE_NAME = "packageName";
        static final String ACTIVITY_NAME = "activityName";
    }
}
