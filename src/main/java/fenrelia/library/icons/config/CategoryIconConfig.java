/*
 * Icon configuration for a named category: it stores categoryName under its own key inside the
 * config object and folds it into fileName().
 */
package fenrelia.library.icons.config;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryIconConfig extends IconConfig {
    public static final String MODEL_NAME = "CategoryConfig";
    public static final String TAG = "CategoryIconConfig";
    private String categoryName;

    /**
     * Sets only modelName; every other field keeps the base class defaults.
     */
    private CategoryIconConfig() {
        super(MODEL_NAME);
    }

    CategoryIconConfig(JSONObject json) {
        load(json);
    }

    public CategoryIconConfig(String categoryName, int userId, float size) {
        super(MODEL_NAME, userId, size);
        this.categoryName = categoryName;
    }

    @Override
    protected JSONObject makeConfigInternal(JSONObject configuration) {
        try {
            configuration.put(CategoryIconConfig.Meta.CATEGORY_NAME, categoryName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return configuration;
    }

    @Override
    protected void loadInternal(JSONObject configuration) {
        try {
            // A missing key prints the stack trace and leaves categoryName unchanged, which is
            // null for an instance built from JSON.
            categoryName = configuration.getString(Meta.CATEGORY_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }


    @Override
    public String fileName() {
        // Hash of the base hash string followed by categoryName; a null name contributes the text
        // "null".
        return String.valueOf(String.format("%s%s", super.fileName(), categoryName).hashCode());
    }

    @SuppressWarnings("WeakerAccess")
    protected static class Meta extends IconConfig.Meta {
        static final String CATEGORY_NAME = "categoryName";
    }
}
