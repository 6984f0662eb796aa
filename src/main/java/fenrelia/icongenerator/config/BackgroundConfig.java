/*
 * Holds the settings for an icon's background: fill, perspective, outer and inner shadow, shape,
 * stroke, width, height, rotation and offset. Each is exposed through a getter that returns the
 * live object, so callers change settings by mutating what they get back.
 */
package fenrelia.icongenerator.config;

import android.graphics.Color;

public class BackgroundConfig extends ElementConfig {
    private FillOption fill;
    private PerspectiveOption perspective;
    private ShadowOption shadow;
    private InnerShadowOption innerShadowOption;
    private ShapeOption shape;
    private StrokeOption stroke;
    /**
     * Width and height default to 0.94 and rotation to 0. These fields are final, so only their
     * values change, never the attribute objects themselves.
     */
    private final Option.FloatAttribute width = new Option.FloatAttribute("width", 0.94f);
    private final Option.FloatAttribute height = new Option.FloatAttribute("height", 0.94f);
    private final Option.FloatAttribute rotation = new Option.FloatAttribute("rotation", 0f);
    private OffsetOption offsetOption;

    public BackgroundConfig() {
        super();
        // The fill starts with alpha ff, so it is fully opaque. The options here are created in
        // the constructor rather than at their declarations.
        fill = new FillOption(0xff6c8690);
        perspective = new PerspectiveOption();
        shadow = new ShadowOption();
        innerShadowOption = new InnerShadowOption();
        shape = new ShapeOption();
        stroke = new StrokeOption(false, Color.WHITE, 0.1f);
        offsetOption = new OffsetOption(0f, 0f);
    }

    public PerspectiveOption getPerspective() {
        return perspective;
    }

    public FillOption getFill() {
        return fill;
    }

    public ShadowOption getShadow() {
        return shadow;
    }

    public ShapeOption getShape() {
        return shape;
    }

    public Option.FloatAttribute getWidth() {
        return width;
    }

    public Option.FloatAttribute getHeight() {
        return height;
    }

    public Option.FloatAttribute getRotation() {
        return rotation;
    }

    public StrokeOption getStroke() {
        return stroke;
    }

    public InnerShadowOption getInnerShadowOption() {
        return innerShadowOption;
    }

    public OffsetOption getOffsetOption() {
        return offsetOption;
    }

    @Override
    public String getName() {
        return "background";
    }
}
