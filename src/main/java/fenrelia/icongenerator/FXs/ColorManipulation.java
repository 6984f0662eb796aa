/*
 * Recolours a packed ARGB int in HSV space using a colour-filter preset, leaving hue untouched.
 * The ColorOption overload looks up the preset by its id. The sat and st pair then blends
 * saturation toward a target, and the val and lt pair blends brightness toward a target.
 */
package fenrelia.icongenerator.FXs;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import fenrelia.icongenerator.config.ColorFilterPresets;
import fenrelia.icongenerator.config.ElementConfig;
import fenrelia.icongenerator.library.tool;

public class ColorManipulation
{
    public static int adjustColor (int color, ElementConfig.ColorOption colorOption) {
        return adjustColor(color, ColorFilterPresets.getPreset(colorOption.getColorFilter()));
    }

    public static int adjustColor (int color, ColorFilterPresets filterPresets) {
        float[] colorHSV = new float[3];
        Color.colorToHSV(color, colorHSV);
        // Near-grey colours, with saturation of 0.1 or less, keep their saturation. Otherwise the
        // new saturation is a mix weighted by st: the current value, and sat minus a tenth of the
        // luminance of the fully saturated hue, bounded by tool.Companion.between to 0..1.
        if (colorHSV[1] > 0.1f) {
            colorHSV[1] = colorHSV[1] * (1 - filterPresets.st) + tool.Companion.between(0f,
                    (filterPresets.sat - (float) (0.10f * ColorUtils.calculateLuminance(Color.HSVToColor(new float[]{colorHSV[0], 1.0f, 1.0f})))), 1f) * filterPresets.st;
        }

        // The brightness target is val shifted by a sine of the hue with amplitude 0.05. With lt
        // 0, as in UNALTERED, brightness is kept; with lt 1, as in NEON, it is replaced by the
        // target.
        colorHSV[2] = colorHSV[2] * (1 - filterPresets.lt)
                + tool.Companion.between(0f, filterPresets.val + (float) (-0.05f * Math.sin(-0.2 + ((colorHSV[0] / 180f) * Math.PI))), 1f) * filterPresets.lt;

        return Color.HSVToColor(colorHSV);
    }
}
