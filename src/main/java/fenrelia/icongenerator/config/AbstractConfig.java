/*
 * Base for icon-generation configs that round-trip through two-level JSON. The top level holds the
 * version, the model name and a nested config object. The shared fields go into that config
 * object, and subclasses add their own keys through makeConfigInternal and loadInternal.
 * getInstanceFromJson picks the concrete class from the model name, and fileName derives a name by
 * hashing the shared fields.
 */
package fenrelia.icongenerator.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Quick and dirty implementation of a Json generic setting parser.
 *
 */
public abstract class AbstractConfig {
    public static final String ACTION_READY_FOR_UPDATE = "fenrelia.icongenerator.igReadyForUpdatedIcons";
    public static final String ACTION_QUICKSTART_LAYOUT_CHANGED = "fenrelia.smartlauncher.quickstartLayoutChanged";
    public static final String ACTION_ASK_FOR_UPDATE = "fenrelia.icongenerator.igRequiresUpdate";
    public static final String ACTION_AUTHORIZED_TO_UPDATE = "fenrelia.icongenerator.igAuthorizedToUpdate";

    public static final String EXTRA_REQUESTER = "requester";
    public static final String EXTRA_PLACEMENT = "placement";

    // The config protocol version
    protected static final String VERSION = "1.0";

    /**
     * Set only by load. Serialization ignores this field and writes a freshly computed
     * getInputFileName instead.
     */
    private String inputFileName;

    protected String modelName;

    protected int userid;
    protected float size;
    protected String placement = "";
    /**
     * A value of -1 in layout and action means unset, and placement starts as an empty string
     * rather than null.
     */
    protected int layout = -1;
    protected boolean isBubble = false;
    protected int action = -1;

    public static class Layout {
        public static final int FLOWER = 0;
        public static final int GRID = 1;
        public static final int RING = 2;
        public static final int HONEYCOMB = 3;
    }


    public static class Placement {
        public static final String HOMESCREEN = "homescreen";
        public static final String DRAWER = "drawer";
    }

    protected static class Meta {
        static final String VERSION = "version";
        static final String MODEL_NAME = "modelName";

        static final String CONFIG = "config";

        static final String USER_ID = "userid";
        static final String SIZE = "size";
        static final String PLACEMENT = "placement";
        /**
         * The JSON key is "layout2", which differs from the field name.
         */
        static final String LAYOUT = "layout2";
        static final String IS_BUBBLE = "isBubble";
        static final String ACTION = "action";

        static final String INPUT_FILE_NAME = "inputFileName";
    }

    protected AbstractConfig() {

    }

    protected AbstractConfig(String modelName) {
        this.modelName = modelName;
    }

    protected AbstractConfig(String modelName, int userid, float size) {
        this(modelName);
        this.userid = userid;
        this.size = size;
    }

    protected AbstractConfig(String modelName, int userid, float size, String placement, int layout) {
        this(modelName);
        this.userid = userid;
        this.size = size;
        this.placement = placement;
        this.layout = layout;
    }

    /**
     * Returns null when the JSON is malformed or has no modelName, but throws RuntimeException for
     * an unrecognised model name. Each subclass constructor receives the whole parsed object, not
     * just its config part.
     */
    public static AbstractConfig getInstanceFromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String modelName = jsonObject.getString(Meta.MODEL_NAME);
            switch (modelName) {
                case "CategoryConfig":
                    return new CategoryConfig(jsonObject);
                case "ShortcutConfig":
                    return new ShortcutConfig(jsonObject);
                case "AppConfig":
                    return new AppConfig(jsonObject);
                default:
                    throw new RuntimeException("Unexpected model name: " + modelName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String serialize() {
        return makeConfig().toString();
    }

    abstract protected JSONObject makeConfigInternal(JSONObject json);

    /**
     * A final template method: it writes the shared fields, lets the subclass extend the inner
     * object, and nests the result under "config". On a JSONException it prints the error and
     * returns whatever was added up to that point.
     */
    protected final JSONObject makeConfig() {
        JSONObject parentJson = new JSONObject();
        try {
            parentJson.put(Meta.VERSION, VERSION);
            parentJson.put(Meta.MODEL_NAME, modelName);

            JSONObject jConfig = new JSONObject();
            jConfig.put(Meta.USER_ID, userid);
            jConfig.put(Meta.SIZE, size);
            jConfig.put(Meta.ACTION, action);
            jConfig.put(Meta.IS_BUBBLE, isBubble);
            jConfig.put(Meta.PLACEMENT, placement);
            jConfig.put(Meta.LAYOUT, layout);
            jConfig.put(Meta.INPUT_FILE_NAME, getInputFileName());
            // The subclass gets the inner object already filled with the shared keys, so a
            // subclass key with the same name replaces them.
            parentJson.put(Meta.CONFIG, makeConfigInternal(jConfig));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parentJson;
    }

    abstract protected void loadInternal(JSONObject json) throws JSONException;

    /**
     * Fields are read in order, and the first missing or mistyped key stops the load. Later fields
     * and loadInternal are then left unchanged, and the exception is only printed.
     */
    protected final void load(JSONObject json) {
        try {
            // The version is read only to require that it exists; its value is never compared with
            // VERSION.
            json.getString(Meta.VERSION);

            modelName = json.getString(Meta.MODEL_NAME);

            JSONObject jsonConfig = json.getJSONObject(Meta.CONFIG);
            userid = jsonConfig.getInt(Meta.USER_ID);
            size = (float)jsonConfig.getDouble(Meta.SIZE);
            action = jsonConfig.getInt(Meta.ACTION);
            isBubble = jsonConfig.getBoolean(Meta.IS_BUBBLE);
            placement = jsonConfig.getString(Meta.PLACEMENT);
            layout = jsonConfig.getInt(Meta.LAYOUT);
            inputFileName = jsonConfig.getString(Meta.INPUT_FILE_NAME);
            loadInternal(jsonConfig);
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

    /**
     * @return "homescreen" or "drawer"
     */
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
     * Setting the bubble flag also forces homescreen placement. No method in this class clears the
     * flag again.
     */
    public void setBubble() {
        this.isBubble = true;
        placement = Placement.HOMESCREEN;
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

    public String getInputFileName() {
        return "input" + fileName();
    }

    /**
     * Joins the shared fields into one string and returns its hashCode as text, which can be
     * negative. For example, AppConfig with userid 0, size 1, empty placement, layout -1, not a
     * bubble and action -1 hashes "AppConfig01.0-1false-1". Subclass options don't affect the
     * result.
     */
    public String fileName() {
        return String.valueOf((modelName+userid+size+placement+layout+isBubble+action).hashCode());
    }
}
