/*
 * Supplies the typed value holders that configuration settings are kept in, nested inside the
 * abstract Option base. Each holder keeps a JSON key name, a default and a current value that
 * starts equal to the default. toJson writes a one-key object mapping that name to the value, and
 * fromJson reads the same key back. The angle, radius and opacity holders only fix the key, while
 * ColorAttribute and TargetAttribute reuse the integer holder, one with a hex text form and the
 * other with bit-flag queries.
 */
package fenrelia.icongenerator.config;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Option extends AutoJsonSerializable {
    public static class AngleAttribute extends FloatAttribute {
        AngleAttribute(float defaultValue) {
            super("angle", defaultValue);
        }
    }

    /**
     * Exposes Float through the generic interface but stores a primitive, so values are unboxed on
     * set and boxed on get; set does no range check.
     */
    public static class FloatAttribute extends AttributeInterface<Float> {
        float value;
        float defaultValue;
        String name;
        FloatAttribute(String name, float defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }
        @Override
        public String getName() {
            return name;
        }

        @Override
        public Float getDefault() {
            return defaultValue;
        }

        @Override
        public Float get() {
            return value;
        }

        @Override
        public void set(Float value) {
            this.value = value;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // The float is written as its decimal text, e.g. 0.7f becomes "0.7", and fromJson
                // parses that text back with Float.valueOf.
                json.put(getName(), String.valueOf(value));
            } catch (JSONException ignored) {
            }
            return json;
        }

        @Override
        public void fromJson(JSONObject json) {
            try {
                // isNull is true both for a missing key and for an explicit JSON null, so an
                // object lacking this key resets the attribute to its default instead of keeping
                // the current value.
                if (json.isNull(getName())) value = defaultValue;
                else value = Float.valueOf(json.getString(getName()));

            } catch (JSONException e) {
                // A read error also falls back to the default.
                value = defaultValue;
                e.printStackTrace();
            }
        }
    }

    public static class RadiusAttribute extends FloatAttribute {
        RadiusAttribute(float defaultValue) {
            super("radius", defaultValue);
        }
    }

    public static class StringAttribute extends AttributeInterface<String> {
        String defaultValue;
        String name;
        String value;

        StringAttribute(String name, String defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDefault() {
            return defaultValue;
        }

        @Override
        public String get() {
            return value;
        }

        @Override
        public void set(String value) {
            this.value = value;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(getName(), value);
            } catch (JSONException ignored) {
            }
            return json;
        }

        @Override
        public void fromJson(JSONObject json) {
            try {
                if (json.isNull(getName())) value = defaultValue;
                else value = json.getString(getName());
            } catch (JSONException e) {
                value = defaultValue;
                e.printStackTrace();
            }
        }
    }

    public static class ColorAttribute extends IntAttribute {
        ColorAttribute(String name, Integer defaultValue) {
            super(name, defaultValue);
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // %08X prints all 32 bits as eight uppercase hex digits in AARRGGBB order, so
                // negative ints from opaque colours come out whole, e.g. Color.WHITE (-1) becomes
                // "#FFFFFFFF", which Color.parseColor reads back as the same int.
                String colorToSerialize = String.format("#%08X", value);
                json.put(getName(), colorToSerialize);
            } catch (JSONException ignored) {
            }
            return json;
        }

        @Override
        public void fromJson(JSONObject json) {
            try {
                if (json.isNull(getName())) value = defaultValue;
                else {
                    String colorJson = json.getString(getName());
                    // A string that parseColor rejects is only logged, and the value keeps
                    // whatever it held before this call, not the default.
                    try {
                        value = Color.parseColor(colorJson);
                    } catch (Exception e) {
                        Log.e("ColorAttribute", "fromJson: unable to loading the color " + colorJson, e);
                    }

                }

            } catch (JSONException e) {
                value = defaultValue;
                e.printStackTrace();
            }
        }
    }

    public static class BooleanAttribute extends AttributeInterface<Boolean> {
        boolean defaultValue;
        String name;
        boolean value;

        BooleanAttribute(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Boolean getDefault() {
            return defaultValue;
        }

        @Override
        public Boolean get() {
            return value;
        }

        @Override
        public void set(Boolean value) {
            this.value = value;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(getName(), value);
            } catch (JSONException ignored) {
            }
            return json;
        }


        @Override
        public void fromJson(JSONObject json) {
            try {
                // The test is the reverse of the other holders' but the outcome matches: a present
                // key is read with getBoolean, and a missing or null one gives the default.
                if (!json.isNull(getName())) value = json.getBoolean(getName());
                else value = defaultValue;
            } catch (JSONException e) {
                value = defaultValue;
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other holders this class is not static, so creating one needs an enclosing Option
     * instance.
     */
    public class OpacityAttribute extends FloatAttribute {
        OpacityAttribute(float defaultValue) {
            super("opacity", defaultValue);
        }
    }

    public static class IntAttribute extends AttributeInterface<Integer> {
        int defaultValue;
        String name;
        int value;

        IntAttribute(String name, int defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Integer getDefault() {
            return defaultValue;
        }

        @Override
        public Integer get() {
            return value;
        }

        @Override
        public void set(Integer value) {
            this.value = value;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put(getName(), value);
            } catch (JSONException ignored) {
            }
            return json;
        }

        @Override
        public void fromJson(JSONObject json) {
            try {
                // ColorAttribute overrides this read because its stored form is a hex string, not
                // a number.
                if (json.isNull(getName())) value = defaultValue;
                else value = json.getInt(getName());

            } catch (JSONException e) {
                value = defaultValue;
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the int as a flag set with one hex digit per target, so targets combine with |, e.g.
     * TARGET_LOGO | TARGET_BG is 0x101.
     */
    public static class TargetAttribute extends IntAttribute {
        static final int TARGET_ALL = 0x111;
        public static final int TARGET_STROKE = 0x010;
        public static final int TARGET_BG = 0x001;
        public static final int TARGET_LOGO = 0x100;


        TargetAttribute(int defaultValue) {
            super("target", defaultValue);
        }

        public boolean doesApplyOnLogo() {
            return (get() & TARGET_LOGO) != 0;
        }

        public boolean doesApplyOnBg() {
            return (get() & TARGET_BG) != 0;
        }

        public boolean doesApplyOnStroke() {
            return (get() & TARGET_STROKE) != 0;
        }

        /**
         * True only when the logo flag is set and the value is not exactly TARGET_ALL, e.g. 0x101
         * gives true and 0x111 gives false; the Bg and Stroke variants below follow the same rule.
         */
        public boolean doesApplyOnLogoSeparately() {
            return get() != TARGET_ALL && doesApplyOnLogo();
        }

        public boolean doesApplyOnBgSeparately() {
            return get() != TARGET_ALL && doesApplyOnBg();
        }

        public boolean doesApplyOnStrokeSeparately() {
            return get() != TARGET_ALL && doesApplyOnStroke();
        }

        /**
         * Needs an exact match with 0x111, so any other combination counts as separate targets.
         */
        public boolean doesApplyGlobaly() {
            return get() == TARGET_ALL;
        }
    }
}
