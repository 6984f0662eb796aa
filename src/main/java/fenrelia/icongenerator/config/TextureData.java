/*
 * Describes one selectable texture: its code, label, icon resources, usage time and drawing flags,
 * with chainable setters that return the same instance for builder-style setup.
 */
package fenrelia.icongenerator.config;

/**
 * Texture entry; sorts by most recent use first, then by code.
 */
public class TextureData implements Comparable<TextureData> {
    float defaultOpacity = 0.2f;
    public int iconResId;
    public int iconResIdInverted;
    public int code;
    public String label;
    public long lastUsed;
    public boolean selected;
    public boolean shouldBeCentered = false;
    public boolean filterable;
    public float multiplier = 1f;
    public boolean canBeRadnomizable;


    public TextureData(int code,
                       String label,
                       int iconResId,
                       int iconResIdInverted) {
        this.code = code;
        this.label = label;
        this.iconResId = iconResId;
        this.iconResIdInverted = iconResIdInverted;
        // Both constructors stamp the current time as lastUsed, so a new entry sorts ahead of
        // older ones until lastUsed is changed.
        this.lastUsed = System.currentTimeMillis();
        this.selected = false;
    }

    /**
     * This form leaves iconResIdInverted at 0.
     */
    public TextureData(int code, int iconResId, String label) {
        this.code = code;
        this.iconResId = iconResId;
        this.label = label;
        this.lastUsed = System.currentTimeMillis();
        this.selected = false;
    }

    public TextureData setFilterable() {
        this.filterable = true;
        return this;
    }

    public TextureData setMutliplier(float multiplier) {
        this.multiplier = multiplier;
        return this;
    }

    public TextureData setDefaultOpacity(float defaultOpacity) {
        this.defaultOpacity = defaultOpacity;
        return this;
    }

    @Override
    public int compareTo(TextureData o) {
        int compLastUsed = Long.compare(o.lastUsed, lastUsed);
        // The tie-break orders codes ascending, since -(o.code - code) equals code - o.code, e.g.
        // codes 3 and 5 give -2 and 3 comes first.
        return compLastUsed != 0 ? compLastUsed : -(o.code - code);
    }

    public TextureData setCenter() {
        shouldBeCentered = true;
        return this;
    }

    public float getDefaultOpacity() {
        return defaultOpacity;
    }
}
