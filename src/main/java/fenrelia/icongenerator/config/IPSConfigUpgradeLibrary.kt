/*
 * Migrates a parsed config JSON in place from one schema version to the next, with one function
 * per step and nothing returned. Each function takes the structure of the version before it, so
 * reaching v9 from a v6 object means calling the three in ascending order. Fill colors gain
 * gradient fields, strokes gain an enabled flag, and shadow and texture opacities become black
 * colors whose alpha carries the old opacity.
 */
package fenrelia.icongenerator.config

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList

/**
 * Upgrade a [JSONObject] from v6 to v7 config structure.
 */
fun updateToVersion7(v6Configuration: JSONObject) {
    val tagSource = "source"
    val tagEqualizer = "equalizerCode"
    val tagColor = "color"
    // each item of the list is a fill option
    val itemsToUpdate = LinkedList<JSONObject>()

    // Turns a single-color fill into the v7 two-color form: source, equalizerCode and color are
    // removed and copied into two identical color objects, where equalizerCode is renamed filter
    // and color is renamed hexCode. A missing key or one of another type makes its cast throw,
    // leaving the object partly changed.
    fun upgradeFillOption(fillOptionV1: JSONObject) {
        val source = fillOptionV1.remove(tagSource) as Int
        val colorMapChoice = fillOptionV1.remove(tagEqualizer) as Int
        val hexCode = fillOptionV1.remove(tagColor) as String
        val newColor1 = JSONObject().also {
            it.put(tagSource, source)
            it.put("filter", colorMapChoice)
            it.put("hexCode", hexCode)
        }
        // This is a separate object rather than newColor1 reused, so the two colors are not the
        // same JSONObject instance.
        val newColor2 = JSONObject().also {
            it.put(tagSource, source)
            it.put("filter", colorMapChoice)
            it.put("hexCode", hexCode)
        }
        // add new fields
        fillOptionV1.put("type", 0)
        fillOptionV1.put("color_1", newColor1)
        fillOptionV1.put("color_2", newColor2)
        // The gradient defaults are start points 0 and 1 and angle 0, all stored as strings.
        fillOptionV1.put("startPoint1", "0")
        fillOptionV1.put("startPoint2", "1")
        fillOptionV1.put("angle", "0")
    }

    // Does the same renaming as the color objects above, but on the option itself; source is
    // removed and re-added unchanged.
    fun renameOptionKeys(option: JSONObject) {
        val source = option.remove(tagSource) as Int
        val colorMapChoice = option.remove(tagEqualizer) as Int
        val hexCode = option.remove(tagColor) as String
        option.put(tagSource, source)
        option.put("filter", colorMapChoice)
        option.put("hexCode", hexCode)
    }

    fun setStrokeEnabled(strokeOption: JSONObject) {
        val width = "width"
        // The width may be a number or a string, so it goes through toString before parsing. For
        // example, "2.5" gives enabled true, while 0 or "0.0" gives false. A non-numeric width
        // throws NumberFormatException.
        strokeOption.put("enabled", strokeOption.get(width).toString().toFloat() != 0f)
    }

    // fill
    itemsToUpdate.add(v6Configuration.getJSONObject("background").getJSONObject("fill"))
    // All four paths use getJSONObject, so a missing background, logo or stroke section throws
    // JSONException before anything is upgraded.
    itemsToUpdate.add(v6Configuration.getJSONObject("background").getJSONObject("stroke").getJSONObject("fill"))
    itemsToUpdate.add(v6Configuration.getJSONObject("logo").getJSONObject("fill"))
    itemsToUpdate.add(v6Configuration.getJSONObject("logo").getJSONObject("stroke").getJSONObject("fill"))
    itemsToUpdate.forEach {
        upgradeFillOption(it)
    }

    // strokes - add enabled field
    val backgroundStroke = v6Configuration.getJSONObject("background").getJSONObject("stroke")
    setStrokeEnabled(backgroundStroke)
    val logoStroke = v6Configuration.getJSONObject("logo").getJSONObject("stroke")
    setStrokeEnabled(logoStroke)

    // glow
    v6Configuration.getJSONObject("global").optJSONObject("glow")?.let {
        // Glow is optional; when present, its fill is renamed in place and moved from the fill key
        // to color.
        val fill = it.remove("fill") as JSONObject
        renameOptionKeys(fill)
        it.put("color", fill)
    }

    // chromatic aberration
    v6Configuration.getJSONObject("global").optJSONObject("chromaticAberration")?.let {
        val fill = it.remove("fill") as JSONObject
        renameOptionKeys(fill)
        it.put("color", fill)
    }
}

/**
 * Upgrade a [JSONObject] from v7 to v8 config structure.
 */
fun updateToVersion8(v7Configuration: JSONObject) {
    val itemsToUpdate = LinkedList<JSONObject>()

    // Replaces the opacity string with a black color whose alpha is opacity times 255, truncated.
    // For example, "0.5" gives alpha 127 and "#7f000000". An opacity outside 0..1 gives an alpha
    // that setAlphaComponent rejects.
    fun convertShadowOpacity(shadowOption: JSONObject) {
        val opacity: Float = shadowOption.getString("opacity").toFloat()
        val color = JSONObject().also {
            it.put("source", 0)
            it.put("hexCode", "#%08x".format(ColorUtils.setAlphaComponent(Color.BLACK, (opacity * 255).toInt())))
        }
        shadowOption.remove("opacity")
        shadowOption.put("color", color)
    }

    // A missing section or shadow makes getJSONObject throw, and the exception is swallowed, so
    // only the shadows that exist are converted.
    try {
        itemsToUpdate.add(v7Configuration.getJSONObject("background").getJSONObject("innerShadow"))
    } catch (e: JSONException) {
    }
    try {
        itemsToUpdate.add(v7Configuration.getJSONObject("background").getJSONObject("shadow"))
    } catch (e: JSONException) {
    }
    try {
        itemsToUpdate.add(v7Configuration.getJSONObject("logo").getJSONObject("innerShadow"))
    } catch (e: JSONException) {
    }
    try {
        itemsToUpdate.add(v7Configuration.getJSONObject("logo").getJSONObject("shadow"))
    } catch (e: JSONException) {
    }

    itemsToUpdate.forEach {
        convertShadowOpacity(it)
    }
}

/**
 * Moves the background texture to global.texture. Its signed opacity becomes an inverted flag plus
 * a black color with alpha |opacity| times 255; for example, "-0.4" gives inverted true and
 * "#66000000". Without a background texture, nothing changes.
 */
fun updateToVersion9(v8Configuration: JSONObject) {
    if (v8Configuration.getJSONObject("background").has("texture")) {
        // save texture and remove it from bg
        val texture = v8Configuration.getJSONObject("background").getJSONObject("texture")
        v8Configuration.getJSONObject("background").remove("texture")

        // migrate texture opacity to texture color
        val opacity: Float = (texture.remove("opacity") as String).toFloat()
        texture.put("inverted", opacity < 0f)
        val color = JSONObject().also {
            it.put("source", 0)
            it.put(
                "hexCode",
                "#%08x".format(ColorUtils.setAlphaComponent(Color.BLACK, (kotlin.math.abs(opacity) * 255).toInt()))
            )
        }
        texture.put("color", color)
        // add as global
        v8Configuration.getJSONObject("global").put("texture", texture)
    }
}
