/*
 * Contract for settings that write themselves to a JSONObject, read themselves back from one, and
 * name the key they are stored under.
 */
package fenrelia.icongenerator.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialization interface for an autoJsonSerializable object
 */
@SuppressWarnings("UnusedReturnValue")
interface JsonSerializable {

    String getName();

    JSONObject toJson();

    void fromJson(JSONObject json) throws JSONException;
}
