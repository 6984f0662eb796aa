package fenrelia.icongenerator.config;

import android.graphics.Color;

/**
 * Holds every option that shapes the logo layer; each field is created in the constructor, so the
 * getters never return null.
 */
public class LogoConfig extends ElementConfig {
    private FillOption fill;
    private PerspectiveOption perspective;
    private LongShadowOption dropShadow;
    private StrokeOption stroke;
    private ShadowOption shadow;
    private InnerShadowOption innerShadow;
    private OffsetOption offsetOption;
    private Option.FloatAttribute size;
    /**
     * Rotation starts at 0 and, unlike the other options, is fixed at construction and never
     * replaced.
     */
    final Option.FloatAttribute rotation = new Option.FloatAttribute("rotation",0f);

    private LogoDesign logoDesign;
    public AdjustmentOption adjustmentOption;

    public LogoConfig() {
        perspective = new PerspectiveOption();
        dropShadow = new LongShadowOption(0.2f,1f,0.45f);
        fill = new FillOption(Color.WHITE);
        shadow = new ShadowOption();
        innerShadow = new InnerShadowOption();
        stroke = new StrokeOption(false,Color.WHITE,0.1f);
        logoDesign = new LogoDesign();
        offsetOption  = new OffsetOption(0f,0f);
        adjustmentOption = new AdjustmentOption();
        // Size defaults to 0.7; the value stays as given, with no range check here.
        size = new Option.FloatAttribute("size",0.7f);
    }


    /**
     * For the not-adaptive app source a fresh white fill comes back on every call, so edits to it are thrown away and
     * the stored fill is left as it was.
     */
    public FillOption getFill() {
        // logos taken from that source are always drawn with a plain white fill
        if (logoDesign.getSource() == LogoDesign.SOURCE_APP_NOT_ADAPTIVE) {
            return new FillOption(Color.WHITE);
        } else {
            return fill;
        }
    }

    public PerspectiveOption getPerspective() {
        return perspective;
    }

    public Option.FloatAttribute getSize() {
        return size;
    }

    public Option.FloatAttribute getRotation() {
        return rotation;
    }

    public LongShadowOption getDropShadow() {
        return dropShadow;
    }

    public ShadowOption getShadow() {
        return shadow;
    }

    public InnerShadowOption getInnerShadow() {
        return innerShadow;
    }

    public StrokeOption getStroke() {
        return stroke;
    }

    public LogoDesign getDesign() {
        return logoDesign;
    }

    @Override
    public String getName() {
        return "logo";
    }

    public OffsetOption getOffsetOption() {
        return offsetOption;
    }
}
