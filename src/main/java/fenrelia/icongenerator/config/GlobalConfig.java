/*
 * Holds the global effect options of a design, each created once with fixed defaults and handed
 * out through getters as live objects.
 */
package fenrelia.icongenerator.config;

import android.graphics.Color;

import fenrelia.icongenerator.library.tool;

/**
 * Each effect here extends DisableableOption through the no-argument constructor, so all start
 * disabled. The texture's colorAlpha of 0.2 is positive, so its inverted flag starts false.
 */
public class GlobalConfig extends ElementConfig {

    /**
     * Global light effect
     */
    private GlossyOption glossy = new GlossyOption(0.2f,
            -0.5f,
            -0.45f);

    /**
     * Ambient light effect
     */
    private AmbientLightOption finish = new AmbientLightOption(0.2f,
            0.0f,
            -0.45f);

    /**
     * A custom bezel
     */
    private BezelOption materialEdge = new BezelOption(0.2f, 0.04f);

    /**
     * Color grading
     */
    private LUTOption lutOption = new LUTOption();

    /**
     * Coloured glow
     */
    private GlowOption glow = new GlowOption(tool.Companion.changeColorAlpha(0.4f, Color.CYAN));

    /**
     * Photographic effect
     */
    private ChromaticAberrationOption chromaticAberration = new ChromaticAberrationOption();

    /**
     * Texture overlay
     */
    private TextureOption texture = new TextureOption(0.2f, 0f, -0.45f);

    /**
     * Options used for debugging purposes
     */
    DebugOptions debugOptions = new DebugOptions();

    class DebugOptions {
    }

    public GlossyOption getGlossy() {
        return glossy;
    }

    public AmbientLightOption getFinish() {
        return finish;
    }

    public BezelOption getMaterialEdges() {
        return materialEdge;
    }

    public GlowOption getGlow() {
        return glow;
    }

    public ElementConfig.ChromaticAberrationOption getChromaticAberration() {
        return chromaticAberration;
    }

    public LUTOption getLutOption() {
        return lutOption;
    }

    public TextureOption getTexture() {
        return texture;
    }

    @Override
    public String getName() {
        // "global" is the key under which IconPackConfig writes this config's JSON and later reads
        // it back.
        return "global";
    }
}
