package fenrelia.icongenerator.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for a category's icon, as the client's CategoryIconConfig writes it.
 */
public class CategoryConfig extends AbstractConfig {
    private String categoryName;

    /**
     * Only code in this package can build one. A json without categoryName fails in load, because
     * getString throws for a missing key.
     */
    CategoryConfig(JSONObject json) {
        load(json);
    }

    @Override
    protected JSONObject makeConfigInternal(JSONObject json) {
        try {
            json.put(Meta.CATEGORY_NAME, categoryName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    protected void loadInternal(JSONObject json) throws JSONException {
        categoryName = json.getString(Meta.CATEGORY_NAME);
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String fileName() {
        // The decimal hash of super's name joined to the category, so equal requests share a file.
        // The name can be negative.
        return String.valueOf(String.format("%s%s", super.fileName(), categoryName).hashCode());
    }

    protected static class Meta extends AbstractConfig.Meta {
        static final String CATEGORY_NAME = "categoryName";
    }
}
