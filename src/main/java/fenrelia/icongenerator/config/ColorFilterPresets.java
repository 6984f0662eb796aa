package fenrelia.icongenerator.config;

/**
 * Each preset blends saturation toward sat with weight st and brightness toward val with weight
 * lt; see ColorManipulation.
 */
public class ColorFilterPresets
{
    public static final int UNALTERED = 0;
    public static final int FLAT = 1;
    public static final int NEON = 2;
    public static final int VIVID = 3;
    public static final int WASHED_OUT = 4;
    public static final int DARKER_COLOR = 5;
    /**
     * Ids are not in table order, and 8 comes after 5, so look presets up by id, never by index.
     */
    public static final int LIGHTER_COLOR = 8;
    public static final int LIGHT_COLOR = 6;
    public static final int DARK_COLOR = 7;
    public float sat;
    public float  st;
    public float  val;
    public float  lt;
    private int id;

    //               ID , sat, st, val, lt
    private static ColorFilterPresets[] PRESETS = new ColorFilterPresets[] {
            new ColorFilterPresets(UNALTERED,    0,    0,    0.0f, 0),
            new ColorFilterPresets(FLAT,         0.5f, 0.3f, 1.0f, 0.3f),
            new ColorFilterPresets(VIVID,        1.0f, 0.5f, 1.0f, 0.5f),
            new ColorFilterPresets(NEON,         1.0f, 1.0f, 1.0f, 1.0f),
            new ColorFilterPresets(WASHED_OUT,   0.25f, 0.8f, 0, 0),
            new ColorFilterPresets(DARKER_COLOR, 0, 0, 0, 0.5f),
            new ColorFilterPresets(DARK_COLOR, 0, 0, 0, 0.20f),
            new ColorFilterPresets(LIGHT_COLOR, 0, 0.25f, 1.0f, 0.25f),
            new ColorFilterPresets(LIGHTER_COLOR, 0, 0.5f, 1.0f, 0.5f),
    };

    private ColorFilterPresets(int id, float sat, float st, float val, float lt) {
        this.id = id;
        this.sat = sat;
        this.st = st;
        this.val = val;
        this.lt = lt;
    }

    /**
     * Doesn't check if the preset exists; this
     * operation should be robust and not throw exceptions.
     * @param presetId the id of the preset to be returned
     * @return the preset, or the unaltered preset if the id isn't found.
     */
    public static ColorFilterPresets getPreset(int presetId) {
        for (ColorFilterPresets fp : PRESETS) {
            if (fp.id == presetId)
                return fp;
        }
        // Recursion ends because UNALTERED is in the table; removing it would loop forever.
        return getPreset(UNALTERED);
    }

    /**
     * Codes come back in table order, not sorted by id.
     */
    public static int[] getAllPresetsCode() {
        int[] codes = new int[PRESETS.length];
        for (int i = 0; i < PRESETS.length; i++) {
            codes[i] = PRESETS[i].id;
        }
        return codes;
    }
}
