package fenrelia.icongenerator.config

import android.graphics.Color

fun isFillVisible(fillOption: ElementConfig.FillOption): Boolean {
    val alpha = when (fillOption.type.get()) {
        // Type 0 uses one color; type 1 is visible if either of its two colors has any alpha.
        0 -> Color.alpha(fillOption.color1.color.get()).toFloat() / 255f
        1 -> Math.max(Color.alpha(fillOption.color1.color.get()).toFloat() / 255f,
                Color.alpha(fillOption.color2.color.get()).toFloat() / 255f)
        else -> throw RuntimeException("Not implemented yet")
    }
    // Both the option opacity and the color alpha must be above zero for the fill to show.
    return fillOption.opacity.get() > 0f && alpha > 0f
}
