/*
 * Holds the settings that decide how an icon is drawn: whether adaptive rendering is preferred, a
 * numeric shape, the path data for the mask and an icon pack. parse and flattenToString convert
 * these to and from a "key:value;key:value" string, and createCopy clones an instance by running
 * one through the other. isAdaptivePreferred combines the stored flag with an overridable support
 * check.
 */
package fenrelia.library.icons;

import android.content.Context;
import android.graphics.Path;

import fenrelia.library.PathUtils;
import fenrelia.library.graphic.PolygonDrawer;
import fenrelia.library.models.IconPack;

public class IconAppearanceInfo {
    private static final String KEY_PREFER_ADAPTIVE = "prAd";
    private static final String KEY_SHAPE = "AdSh";
    private static final String KEY_PATH = "path";
    private static final String KEY_ICON_PACK = "icPk";
    /**
     * These defaults stay in place until parse or a setter replaces them; the path data starts as
     * the generated squircle preset.
     */
    private int mShape = 4;
    private String pathData = PolygonDrawer.PRESET_SQUIRCLE.generate();
    private boolean mPreferAdaptive = true;
    private IconPack iconPack = new IconPack("");
    private boolean isMutable = false;

    /**
     * Override this method
     */
    public boolean doesIconPackSupportAdaptiveIcons() {
        // Returning true makes isAdaptivePreferred equal to the stored flag; a subclass that
        // returns false turns adaptive rendering off whatever the flag says.
        return true;
    }

    public IconAppearanceInfo() {
    }


    public void parse(String flattened) {
        // Entries without a colon and keys not matched below are skipped. Only the text between
        // the first and second colon is used, so values must not contain ';' or ':'. For example,
        // "prAd:false;AdSh:2" sets the flag to false and the shape to 2, and leaves the path and
        // the icon pack as they were.
        String[] entries = flattened.split(";");
        for (String flat : entries) {
            String[] keyValue = flat.split(":");
            if (keyValue.length > 1) {
                switch (keyValue[0]) {
                    case KEY_PREFER_ADAPTIVE:
                        // Boolean.parseBoolean gives false for anything other than a
                        // case-insensitive "true".
                        setAdaptivePreferred(Boolean.parseBoolean(keyValue[1]));
                        break;

                    case KEY_PATH:
                        setPath(keyValue[1]);
                        break;

                    case KEY_SHAPE:
                        // A non-numeric shape throws NumberFormatException, which stops the parse
                        // with the earlier entries already applied.
                        setShape(Integer.parseInt(keyValue[1]));
                        break;

                    case KEY_ICON_PACK:
                        setIconPack(keyValue[1]);
                        break;
                }
            }
        }
    }

    public String flattenToString() {
        // Writes the format that parse reads. The icon pack goes through its serialize method, and
        // setIconPack(String) rebuilds it with fromString.
        return KEY_PREFER_ADAPTIVE + ":" + mPreferAdaptive + ";" +
                KEY_SHAPE + ":" + mShape + ";" +
                KEY_PATH + ":" + pathData + ";" +
                KEY_ICON_PACK + ":" + iconPack.serialize();
    }

    @Override
    public String toString() {
        return "KEY_PREFER_ADAPTIVE: " + mPreferAdaptive + ";" +
                "KEY_SHAPE:" + mShape + ";" +
                "KEY_PATH:" + pathData + ";" +
                "KEY_ICONPACK:" + iconPack;
    }

    @Deprecated
    public void setShape(int shape) {
        this.mShape = shape;
    }

    public void setAdaptivePreferred(boolean preferAdaptive) {
        this.mPreferAdaptive = preferAdaptive;
    }

    public boolean isDefaultIconPack(Context c) {
        // An absent pack, an empty package name or this app's own package all count as the default
        // pack.
        return iconPack == null || iconPack.getPackageName().length() == 0 || iconPack.getPackageName().equals(c.getPackageName());
    }

    public Path getPath() {
        return PathUtils.createPathFromPathData(pathData);
    }

    public boolean isAdaptivePreferred() {
        return mPreferAdaptive && doesIconPackSupportAdaptiveIcons();
    }

    public IconPack getIconPack() {
        return iconPack;
    }


    public void setIconPack(String iconPack) {
        setIconPack(IconPack.Companion.fromString(iconPack));
    }

    public void setIconPack(IconPack iconPack) {
        this.iconPack = iconPack;
    }

    public IconAppearanceInfo createCopy() {
        IconAppearanceInfo copy = new IconAppearanceInfo();
        // The copy goes through the string form, so its icon pack is rebuilt from the serialized
        // text. isMutable is not part of that string, so the copy keeps false.
        copy.parse(flattenToString());
        return copy;
    }

    public void setPath(String pathData) {
        this.pathData = pathData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IconAppearanceInfo that = (IconAppearanceInfo) o;

        if (mShape != that.mShape) return false;
        if (mPreferAdaptive != that.mPreferAdaptive) return false;
        if (isMutable != that.isMutable) return false;
        if (pathData != null ? !pathData.equals(that.pathData) : that.pathData != null) return false;
        return iconPack != null ? iconPack.equals(that.iconPack) : that.iconPack == null;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, so equal objects get equal hashes.
        int result = mShape;
        result = 31 * result + (pathData != null ? pathData.hashCode() : 0);
        result = 31 * result + (mPreferAdaptive ? 1 : 0);
        result = 31 * result + (iconPack != null ? iconPack.hashCode() : 0);
        return result;
    }
}
