/*
 * Icon configuration for a shortcut, keyed by an intent in string form and an action given at
 * construction; the intent is stored under its own key and mixed into fileName().
 */
package fenrelia.library.icons.config;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutIconConfig extends IconConfig {
    public static final String MODEL_NAME = "ShortcutConfig";
    public static final String TAG = "ShortcutIconConfig";

    private String intent;

    ShortcutIconConfig(JSONObject json) {
        load(json);
    }

    public ShortcutIconConfig(int action, String intent, int userId, float size) {
        super(MODEL_NAME, userId, size);
        this.intent = intent;
        // Set through the setter, replacing the base default action of -1.
        this.setAction(action);
    }


    public ShortcutIconConfig(int action, Intent intent, int userId, float size) {
        super(MODEL_NAME, userId, size);
        // Stores the Intent's toString() text, or the text "null" when intent is null; it is not
        // turned back into an Intent here.
        this.intent = String.valueOf(intent);
        this.setAction(action);
    }

    @Override
    protected JSONObject makeConfigInternal(JSONObject configuration) {
        try {
            configuration.put(Meta.INTENT, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configuration;
    }

    @Override
    protected void loadInternal(JSONObject jsonObject) throws JSONException {
        intent = jsonObject.getString(Meta.INTENT);
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    @Override
    public String fileName() {
        // Rehash of the base hash string followed by the intent text, so shortcuts differing only
        // by intent get different names.
        return String.valueOf(String.format("%s%s", super.fileName(), intent).hashCode());
    }

    @SuppressWarnings("WeakerAccess")
    private static class Meta extends IconConfig.Meta {
        private static final String INTENT = "intent";
    }
}
