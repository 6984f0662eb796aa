/*
 * Checks IconPackConfig under Robolectric: a JSON save and reload, the upgrade of version 7 and 8
 * layouts, the refusal of newer or unversioned JSON, the name built from colour and shape, and the
 * filter for config names. Each test starts from a fresh default IconPackConfig and changes
 * options only through their setters, so tests share no state.
 */
package fenrelia.icongenerator

import android.graphics.Color
import android.text.SpannableString
import fenrelia.icongenerator.config.ConfigNameInputFilter
import fenrelia.icongenerator.config.ElementConfig
import fenrelia.icongenerator.config.IconPackConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IconPackConfigTest {

    @Test
    fun savedConfigLoadsBackTheSame() {
        val config = IconPackConfig()
        config.setTitle("Mine")
        config.global.glossy.setEnabled(true)
        config.background.shape.sidesAttribute.set(6)
        config.logo.fill.color1.setColor(Color.RED)
        val loaded = IconPackConfig(JSONObject(config.toJson().toString()))
        assertEquals("Mine", loaded.title)
        assertTrue(loaded.global.glossy.isEnabled)
        assertEquals(6, loaded.background.shape.sides)
        assertEquals(Color.RED, loaded.logo.fill.color1.color.get())
        // Comparing the two JSON texts also requires that saving a loaded config gives the same
        // keys in the same order, not only the four values checked above.
        assertEquals(config.toJson().toString(), loaded.toJson().toString())
    }

    @Test
    fun olderVersionIsUpgraded() {
        val json = IconPackConfig().toJson()
        json.put("version", 8)
        // Builds the older layout from a current save: the texture moves from global to
        // background, loses its inverted and color keys, and gets its opacity as a string; when
        // global has no texture an empty object is used.
        val texture = json.getJSONObject("global").remove("texture") as JSONObject? ?: JSONObject()
        texture.remove("inverted")
        texture.remove("color")
        texture.put("opacity", "-0.5")
        json.getJSONObject("background").put("texture", texture)
        val loaded = IconPackConfig(json)
        // The negative opacity is expected to become the inverted flag, and its size 0.5 to become
        // alpha 127, half of 255 rounded down.
        assertTrue(loaded.global.texture.invertedTexture.get())
        assertEquals(127, Color.alpha(loaded.global.texture.colorOption.color.get()))

        // A faint texture and shadow keep their alpha through the upgrade from version 7.
        json.put("version", 7)
        texture.put("opacity", "0.03")
        json.getJSONObject("background").put("texture", texture)
        json.getJSONObject("logo").put("shadow", JSONObject().put("opacity", "0.03"))
        val faint = IconPackConfig(json)
        // 0.03 × 255 = 7.65, so alpha 7 shows the small fraction is truncated rather than lost to
        // zero.
        assertEquals(7, Color.alpha(faint.global.texture.colorOption.color.get()))
        assertEquals(7, Color.alpha(faint.logo.shadow.colorOption.color.get()))
    }

    @Test
    fun newerOrUnversionedConfigIsRefused() {
        val newer = IconPackConfig().toJson().put("version", IconPackConfig.getParserVersion() + 1)
        try {
            // The AssertionError thrown on success is an Error, not an Exception, so the catch
            // below cannot swallow it.
            IconPackConfig.checkCompatibility(newer)
            throw AssertionError("a newer config was taken")
        } catch (e: IconPackConfig.InvalidIPSVersion) {
            assertEquals(IconPackConfig.getParserVersion() + 1, e.fileVersion)
        }
        try {
            IconPackConfig(newer)
            throw AssertionError("a newer config was loaded")
        } catch (expected: RuntimeException) {
        }
        try {
            // A JSON object with no version key is reported as version -1.
            IconPackConfig.checkCompatibility(JSONObject())
            throw AssertionError("a config without version was taken")
        } catch (e: IconPackConfig.InvalidIPSVersion) {
            assertEquals(-1, e.fileVersion)
        }
    }

    @Test
    fun nameDescribesColourAndShape() {
        val config = IconPackConfig()
        config.background.fill.color1.setColor(Color.BLUE)
        config.background.shape.sidesAttribute.set(6)
        assertEquals("BlueExagon", IconPackConfigUtils.getJeromeName(config))
        config.background.fill.color1.setSource(ElementConfig.ColorOption.SOURCE_WALLPAPER)
        config.background.shape.sidesAttribute.set(-1)
        assertEquals("ChameleonCircle", IconPackConfigUtils.getJeromeName(config))
    }

    @Test
    fun configNamesTakeLettersAndDigitsOnly() {
        val filter = ConfigNameInputFilter()
        // Under Android's InputFilter contract, null keeps the typed text and an empty string
        // drops it, so the one space refuses the whole insertion "ab c".
        assertNull(filter.filter("abc12", 0, 5, SpannableString(""), 0, 0))
        assertEquals("", filter.filter("ab c", 0, 4, SpannableString(""), 0, 0))
    }
}
