/*
 * Base for serializable icon descriptions. serialize() goes through makeConfig(), which writes
 * version and modelName at the top level and the shared fields inside a nested config object
 * before a subclass's makeConfigInternal adds its own keys. getInstanceFromJson reverses this by
 * choosing the subclass from modelName; that subclass's JSON constructor calls load(), which reads
 * the shared fields and then loadInternal. fileName() hashes the shared fields into a decimal
 * string that subclasses extend with their own values, and the input file name is derived from it.
 */
package fenrelia.library.icons.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable description of an icon to draw: its model, user, size, placement,
 * layout and action.
 */

public abstract class IconConfig {
    public static final String ACTION_READY_FOR_UPDATE = "fenrelia.icongenerator.igReadyForUpdatedIcons";
    public static final String ACTION_QUICKSTART_LAYOUT_CHANGED = "fenrelia.smartlauncher.quickstartLayoutChanged";
    public static final String ACTION_ASK_FOR_UPDATE = "fenrelia.icongenerator.igRequiresUpdate";
    public static final String ACTION_AUTHORIZED_TO_UPDATE = "fenrelia.icongenerator.igAuthorizedToUpdate";
    public static final String ACTION_NOTAUTHORIZED_TO_UPDATE = "fenrelia.icongenerator.igNotAuthorizedToUpdate";
    public static final String EXTRA_REQUESTER = "requester";
    public static final String EXTRA_PLACEMENT = "placement";
    /**
     * Written on every serialize; load() only requires the key to be present.
     */
    protected static final String VERSION = "1.0";
    protected float size;
    /**
     * The empty placement and the -1 layout and action are the values kept when nothing sets them.
     */
    protected String placement = "";
    protected int layout = -1;
    protected int userid;
    protected boolean isBubble = false;
    protected String modelName;
    protected int action = -1;
    private String inputFileName;

    protected IconConfig() {
    }

    protected IconConfig(String modelName) {
        this.modelName = modelName;
    }

    protected IconConfig(String modelName, int userid, float size) {
        this.modelName = modelName;
        this.userid = userid;
        this.size = size;
    }

    protected IconConfig(String modelName, int userid, float size, String placement, int layout) {
        this.modelName = modelName;
        this.userid = userid;
        this.size = size;
        this.placement = placement;
        this.layout = layout;
    }

    /**
     * Returns null for unparsable text, a missing modelName key or an unknown model name. Errors
     * in the remaining fields of a known model are not seen here, because load() catches its own
     * exceptions.
     */
    public static IconConfig getInstanceFromJson(String jsonConfiguration) {
        try {
            JSONObject json = new JSONObject(jsonConfiguration);

            switch (json.getString(IconConfig.Meta.MODEL_NAME)) {
                case AppIconConfig.MODEL_NAME:
                    return new AppIconConfig(json);

                case ShortcutIconConfig.MODEL_NAME:
                    return new ShortcutIconConfig(json);

                case CategoryIconConfig.MODEL_NAME:
                    return new CategoryIconConfig(json);

                default:
                    return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected abstract JSONObject makeConfigInternal(JSONObject configuration);

    public String serialize() {
        return makeConfig().toString();
    }

    /**
     * Final, so the outer JSON layout is the same for every subclass.
     */
    protected final JSONObject makeConfig() {
        JSONObject result = new JSONObject();
        try {
            result.put(IconConfig.Meta.VERSION, VERSION);
            result.put(IconConfig.Meta.MODEL_NAME, modelName);
            JSONObject configuration = new JSONObject();
            configuration.put(IconConfig.Meta.USER_ID, userid);
            configuration.put(IconConfig.Meta.SIZE, size);
            configuration.put(IconConfig.Meta.ACTION, action);
            configuration.put(IconConfig.Meta.IS_BUBBLE, isBubble);
            configuration.put(IconConfig.Meta.PLACEMENT, placement);
            configuration.put(IconConfig.Meta.LAYOUT, layout);
            // The real layout goes under the layout2 key; this separate layout key always holds 0
            // and load() never reads it.
            configuration.put("layout", 0);
            // Calls the overridable fileName(), so the stored name depends on the subclass fields
            // as they are when serializing.
            configuration.put(IconConfig.Meta.INPUT_FILE_NAME, getInputFileName());
            result.put(Meta.CONFIG, makeConfigInternal(configuration));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected abstract void loadInternal(JSONObject configuration) throws JSONException;

    /**
     * Reads keys in order and stops at the first missing or mistyped one: fields read before it
     * keep their new values, later ones keep their old values, and loadInternal runs only when
     * every shared key parsed.
     */
    protected final void load(JSONObject json) {
        try {
            // The version is not used, but it must be present
            json.getString(IconConfig.Meta.VERSION);

            modelName = json.getString(IconConfig.Meta.MODEL_NAME);

            JSONObject configuration = json.getJSONObject(IconConfig.Meta.CONFIG);
            userid = configuration.getInt(IconConfig.Meta.USER_ID);
            // JSON numbers come back as double and are narrowed to float, matching the float that
            // makeConfig wrote.
            size = (float) configuration.getDouble(IconConfig.Meta.SIZE);
            action = configuration.getInt(IconConfig.Meta.ACTION);
            isBubble = configuration.getBoolean(IconConfig.Meta.IS_BUBBLE);
            placement = configuration.getString(IconConfig.Meta.PLACEMENT);
            layout = configuration.getInt(IconConfig.Meta.LAYOUT);
            inputFileName = configuration.getString(IconConfig.Meta.INPUT_FILE_NAME);
            loadInternal(configuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }


    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    /**
     * A bubble always uses homescreen placement, so any placement set earlier is overwritten.
     */
    public void setBubble() {
        this.isBubble = true;
        this.placement = Placement.HOMESCREEN;
    }

    public boolean isBubble() {
        return isBubble;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Prefixes whatever the overridden fileName() returns, e.g. a fileName() of 123 gives
     * input123.
     */
    public String getInputFileName() {
        return "input" + this.fileName();
    }

    /**
     * @return an String containing the file name for this icon,
     * without the extension.
     */
    public String fileName() {
        // The fields are joined as text: modelName AppConfig, userid 0, size 48.0, empty
        // placement, layout -1, isBubble false and action -1 give AppConfig048.0-1false-1, whose
        // hashCode is returned as a decimal string that can be negative.
        return String.valueOf((modelName +
                userid +
                size +
                placement +
                layout +
                isBubble +
                action).hashCode());
    }

    @SuppressWarnings("WeakerAccess")
    protected static class Meta {
        static final String VERSION = "version";
        static final String MODEL_NAME = "modelName";
        static final String CONFIG = "config";
        static final String USER_ID = "userid";
        static final String SIZE = "size";
        /**
         * Key name is layout2, not layout; see makeConfig for the separate layout key.
         */
        static final String LAYOUT = "layout2";
        static final String PLACEMENT = "placement";
        static final String INPUT_FILE_NAME = "inputFileName";
        static final String IS_BUBBLE = "isBubble";
        static final String ACTION = "action";
    }

    /**
     * Named layout values; the layout field defaults to -1, which matches none of them.
     */
    public static class Layout {
        public static final int FLOWER = 0;
        public static final int GRID = 1;
        public static final int RING = 2;
        public static final int HONEYCOMB = 3;
    }

    public static class Placement {
        public static final String DRAWER = "drawer";
        public static final String HOMESCREEN = "homescreen";
    }
}
