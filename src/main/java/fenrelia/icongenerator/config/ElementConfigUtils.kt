package fenrelia.icongenerator.config

import android.graphics.Color

fun isFillVisible(fillOption: ElementConfig.FillOption): Boolean {
    val alpha = when (fillOption.type.get()) {
        // A solid fill uses one color; a gradient is visible if either of its two colors has any alpha.
        ElementConfig.FillOption.TYPE_SOLID -> Color.alpha(fillOption.color1.color.get()).toFloat() / 255f
        ElementConfig.FillOption.TYPE_GRADIENT -> Math.max(Color.alpha(fillOption.color1.color.get()).toFloat() / 255f,
                Color.alpha(fillOption.color2.color.get()).toFloat() / 255f)
        else -> throw RuntimeException("Not implemented yet")
    }
    // Both the option opacity and the color alpha must be above zero for the fill to show.
    return fillOption.opacity.get() > 0f && alpha > 0f
}
