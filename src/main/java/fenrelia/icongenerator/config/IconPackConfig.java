/*
 * Ties the background, logo and global configs into one document with a title, a format version
 * and an optional first-author id, and converts it to and from JSON. Writing puts each sub-config
 * under its own getName key. Reading settles the version first, upgrading older data in place
 * through the IPSConfigUpgradeLibraryKt steps. Only then does each sub-config parse its section,
 * so it reads data that has passed every upgrade step. checkCompatibility can be run on raw JSON
 * beforehand to reject files from a newer format.
 */
package fenrelia.icongenerator.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backgrounds & logos common settings
 */
public class IconPackConfig implements JsonSerializable {
    private static final int CURRENT_VERSION = 10;
    private static final String TAG = "IconPackConfig";

    private static final String NAME_TITLE = "title";
    private static final String NAME_CURRENT_VERSION = "version";
    private static final String NAME_FIRST_AUTHOR_UID = "firstAuthorUid";
    String title;
    private String name = "ipconfig";
    private final BackgroundConfig backgroundConfig;
    private final LogoConfig logoConfig;
    private final GlobalConfig globalConfig;
    public String firstAuthorUid = null;
    private int ipcVersion = CURRENT_VERSION;

    public IconPackConfig() {
        backgroundConfig = new BackgroundConfig();
        logoConfig = new LogoConfig();
        globalConfig = new GlobalConfig();
    }

    /**
     * Builds the three sub-configs with defaults before calling fromJson, because fromJson fills
     * them in place rather than creating them.
     */
    public IconPackConfig(JSONObject jsonObject) throws JSONException, InvalidIPSVersion {
        backgroundConfig = new BackgroundConfig();
        logoConfig = new LogoConfig();
        globalConfig = new GlobalConfig();
        fromJson(jsonObject);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        // fromJson turns a missing title into an empty string, never null. "Unnamed" therefore
        // shows only for a config built without JSON and never given a title.
        return title == null ? "Unnamed" : title;
    }

    public LogoConfig getLogo() {
        return logoConfig;
    }

    public BackgroundConfig getBackground() {
        return backgroundConfig;
    }

    public GlobalConfig getGlobal() {
        return globalConfig;
    }

    public boolean isLinkedToWallpaperColors() {
        boolean isLinked = false;
        // Only color1 of each of the four fills is checked, so a wallpaper source set on color2
        // does not count; the loop stops at the first match.
        for (ElementConfig.FillOption fillOption : new ElementConfig.FillOption[]{
                backgroundConfig.getFill(),
                backgroundConfig.getStroke().getFillOption(),
                logoConfig.getFill(),
                logoConfig.getStroke().getFillOption()}) {

            if (fillOption.getColor1().getSource() == ElementConfig.ColorOption.SOURCE_WALLPAPER) {
                isLinked = true;
                break;
            }
        }

        return isLinked;
    }

    @Override
    public String toString() {
        // Unlike getTitle, this falls back to Object.toString when the title is null.
        return (title == null ? super.toString() : title);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        // A JSONException is caught and printed, so the caller may get a partly filled object with
        // no error raised.
        try {
            o.put(NAME_TITLE, getTitle());
            // Writes ipcVersion, which starts at CURRENT_VERSION, rather than the version read in
            // fromJson, which is held only in a local there.
            o.put(NAME_CURRENT_VERSION, ipcVersion);

            if (firstAuthorUid != null) {
                o.put(NAME_FIRST_AUTHOR_UID, firstAuthorUid);
            }
            o.put(backgroundConfig.getName(), backgroundConfig.toJson());
            o.put(logoConfig.getName(), logoConfig.toJson());
            o.put(globalConfig.getName(), globalConfig.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    public static boolean checkCompatibility(JSONObject newData) throws InvalidIPSVersion {
        int version;
        try {
            // getInt throws JSONException when the key is missing or not a number, and that case
            // is reported as file version -1. Versions at or below CURRENT_VERSION pass, including
            // ones below 4 that fromJson refuses.
            version = newData.getInt(NAME_CURRENT_VERSION);

            if (version > CURRENT_VERSION) {
                throw new InvalidIPSVersion(version, CURRENT_VERSION);
            }
        } catch (JSONException e) {
            throw new InvalidIPSVersion(-1, CURRENT_VERSION);
        }
        return true;
    }

    /**
     * Parse data from the original JSON object
     *
     * @param data an iconPackStyle object
     * @throws JSONException
     */
    @Override
    public void fromJson(JSONObject data) throws JSONException {
        if (data.isNull(NAME_TITLE)) {
            title = "";
        } else {
            title = data.getString(NAME_TITLE);
        }
        int version;

        // A missing version becomes -1, which onUpgrade rejects, so such data ends in the
        // RuntimeException below.
        if (data.isNull(NAME_CURRENT_VERSION)) {
            version = -1;
        } else {
            version = data.getInt(NAME_CURRENT_VERSION);
        }

        if (!data.isNull(NAME_FIRST_AUTHOR_UID)) {
            firstAuthorUid = data.getString(NAME_FIRST_AUTHOR_UID);
        }

        if (version == CURRENT_VERSION) {
            // current version
        } else if (onUpgrade(version, data)) {
            // upgraded to the current version
        } else {
            // Thrown as an unchecked RuntimeException rather than InvalidIPSVersion. For example,
            // version 3 or 11 ends here, since onUpgrade returns false for both.
            throw new RuntimeException("Current version: " + CURRENT_VERSION + " file version " + version);
        }

        // Runs after any upgrade so each sub-config parses the upgraded section. getJSONObject
        // throws JSONException if a section is missing.
        backgroundConfig.fromJson(data.getJSONObject(backgroundConfig.getName()));
        logoConfig.fromJson(data.getJSONObject(logoConfig.getName()));
        globalConfig.fromJson(data.getJSONObject(globalConfig.getName()));
    }

    private boolean onUpgrade(int version, JSONObject data) {
        // Accepts versions 4 through CURRENT_VERSION. For example, version 5 enters at case 5 and
        // runs the updates to versions 7, 8 and 9 in order, while version 9 matches no case and
        // returns true with data unchanged.
        if (version > CURRENT_VERSION || version < 4) {
            return false;
        }
        // Each step falls through to the following ones
        switch (version) {
            case 4:
            case 5:
            case 6:
                IPSConfigUpgradeLibraryKt.updateToVersion7(data);
            case 7:
                IPSConfigUpgradeLibraryKt.updateToVersion8(data);
            case 8:
                IPSConfigUpgradeLibraryKt.updateToVersion9(data);
        }

        return true;
    }

    public static int getParserVersion() {
        return CURRENT_VERSION;
    }

    /**
     * Carries the file version and the parser version; fileVersion is -1 when checkCompatibility
     * could not read a version.
     */
    public static class InvalidIPSVersion extends Exception {
        public int fileVersion;
        public int currentVersion;

        public InvalidIPSVersion(int fileVersion, int currentVersion) {
            this.fileVersion = fileVersion;
            this.currentVersion = currentVersion;
        }

        @Override
        public String getMessage() {
            return "Current version: " + currentVersion + " file version " + fileVersion;
        }
    }

}
