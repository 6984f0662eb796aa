/*
 * Serializes an object by reflecting over its fields. A field takes part if it is non-static,
 * non-transient and holds a JsonSerializable, whether declared in this class or a superclass.
 * Attributes write their keys straight into the parent object, while other serializables are
 * nested under their getName(). fromJson follows the same split.
 */
package fenrelia.icongenerator.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that automatically serializes its subclass's attributes using reflection.
 */

abstract class AutoJsonSerializable implements JsonSerializable {
    @Override
    public final JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            for (JsonSerializable s : getSerializableFields()) {
                // fromJson has no matching check, so a disabled option is still loaded if its key
                // is present.
                if (s instanceof ElementConfig.DisableableOption && !((ElementConfig.DisableableOption) s).shouldBeSerialized()) {
                    continue; // Don't serialize if the class is disabled.
                }

                if (s instanceof AttributeInterface) {
                    // merge builds a new object. Keys already in o are added after the attribute's
                    // keys, so they win on a clash.
                    o = merge(s.toJson(), o);
                } else {
                    o.put(s.getName(), s.toJson());
                }
            }
        } catch (JSONException ignore) {
        }
        return o;
    }

    @Override
    public final void fromJson(JSONObject json) throws JSONException {
        for (JsonSerializable s : getSerializableFields()) {
            if (s instanceof AttributeInterface) {
                // Each attribute reads its own keys from the shared object. A nested option whose
                // key is absent keeps its current values.
                s.fromJson(json);
            } else {
                if (json.has(s.getName())) {
                    s.fromJson(json.getJSONObject(s.getName()));
                }
            }
        }
    }

    private List<JsonSerializable> getSerializableFields() {
        List<JsonSerializable> result = new ArrayList<>();
        List<Field> fields = new LinkedList<>();
        // Fields are collected subclass first and then up the superclass chain. Java reflection
        // gives no fixed order within a single class.
        getAllFields(fields, this.getClass());
        for (Field f : fields) {
            f.setAccessible(true);
            try {
                int modifiers = f.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
                    Object obj = f.get(this);
                    // Null field values fail the instanceof test and are skipped. this$0, the
                    // hidden outer-instance reference of an inner class, is excluded so the
                    // enclosing object is not serialized again.
                    if (obj instanceof JsonSerializable && !"this$0".equals(f.getName())) {
                        result.add((JsonSerializable) obj);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static List<Field> getAllFields(List<Field> fields, Class<?> type) {
        fields.addAll(Arrays.asList(type.getDeclaredFields()));

        if (type.getSuperclass() != null) {
            getAllFields(fields, type.getSuperclass());
        }

        return fields;
    }

    /**
     * Keys from later arguments overwrite the same keys from earlier ones.
     */
    private static JSONObject merge(JSONObject... jsonObjects) throws JSONException {
        JSONObject merged = new JSONObject();
        for (JSONObject object : jsonObjects) {
            Iterator it = object.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                merged.put(key, object.get(key));
            }
        }
        return merged;
    }
}
