package fenrelia.icongenerator.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for a shortcut's or a folder's icon, as the client's ShortcutIconConfig writes it.
 */
public class ShortcutConfig extends AbstractConfig {
    private String intent;

    ShortcutConfig(JSONObject json) {
        load(json);
    }

    @Override
    protected JSONObject makeConfigInternal(JSONObject json) {
        try {
            json.put(Meta.INTENT, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void loadInternal(JSONObject json) throws JSONException {
        // getString throws when intent is missing, so such a request does not load.
        intent = json.getString(Meta.INTENT);
    }

    public String getIntent() {
        return intent;
    }

    @Override
    public String fileName() {
        // A decimal hash, possibly negative, of super's name joined to the intent string. Equal
        // intents give equal names.
        return String.valueOf(String.format("%s%s", super.fileName(), intent).hashCode());
    }

    protected static class Meta extends AbstractConfig.Meta {
        static final String INTENT = "intent";
    }
}
