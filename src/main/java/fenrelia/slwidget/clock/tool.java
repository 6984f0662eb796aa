package fenrelia.slwidget.clock;

/**
 * Pixel conversions for the clock widget.
 */
public class tool {

    /** dp to whole pixels at the screen's density; the icon engine's helper does the work. */
    public static int dpToPx(float dp) {
        // Delegates so the clock and the icon engine always produce the same pixel count for a
        // given dp.
        return fenrelia.icongenerator.library.tool.Companion.dpToPx(dp);
    }
}
