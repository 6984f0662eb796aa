/*
 * Defines the option groups that make up an element's style settings. Each nested class bundles
 * named attributes, each built with a key string and a default, and returns a fixed name from
 * getName. Options that can be switched off extend DisableableOption, which adds an "enabled" flag
 * that starts false unless a constructor passes true. Options that apply to chosen layers also
 * expose a TargetAttribute whose default is a bitwise OR of TargetAttribute flags. Colour settings
 * nest: StrokeOption holds a FillOption, which holds two ColorOption instances, each with its own
 * source, strategy, colour and filter. Getters hand out the live attribute objects, so callers
 * edit settings in place.
 */
package fenrelia.icongenerator.config;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import fenrelia.icongenerator.library.tool;

public abstract class ElementConfig extends AutoJsonSerializable {

    /**
     * Stroke settings: the caller's enabled flag, a thickness kept under the key "width", and a
     * FillOption describing the stroke colour.
     */
    public static class StrokeOption extends DisableableOption {
        final FloatAttribute thickness;
        final FillOption fillOption;

        StrokeOption(boolean enabled, int color, float thickness) {
            super(enabled);
            this.thickness = new FloatAttribute("width", thickness);
            // Both colours of the new FillOption start as the given colour, so color1 equals
            // color2 until one is edited.
            fillOption = new FillOption(color);
        }

        public FillOption getFillOption() {
            return fillOption;
        }

        public FloatAttribute getSize() {
            return thickness;
        }

        @Override
        public String getName() {
            return "stroke";
        }
    }

    /**
     * Shape settings, enabled from construction, unlike the options that use the no-argument
     * DisableableOption constructor. The defaults are 4 sides, radius 0.4 and control point 0.5.
     */
    public static class ShapeOption extends DisableableOption {
        final IntAttribute sides = new IntAttribute("sides", 4);
        final RadiusAttribute radius = new RadiusAttribute(0.4f);
        final FloatAttribute controlPoints = new FloatAttribute("controlPoint", 0.5f);

        ShapeOption() {
            super(true);
        }


        public RadiusAttribute getRadius() {
            return radius;
        }

        public FloatAttribute getControlPoints() {
            return controlPoints;
        }

        /**
         * getSides and setSides read and write the wrapped int directly, while getSidesAttribute
         * hands out the attribute object itself.
         */
        public int getSides() {
            return sides.get();
        }

        public IntAttribute getSidesAttribute() {
            return sides;
        }

        public void setSides(int sides) {
            this.sides.set(sides);
        }

        @Override
        public String getName() {
            return "shape";
        }
    }

    /**
     * Long shadow settings whose opacity, radius and angle defaults come from the creator; super()
     * picks the no-argument DisableableOption constructor, so it starts disabled.
     */
    public static class LongShadowOption extends DisableableOption {
        final OpacityAttribute opacity;
        final RadiusAttribute radius;
         final AngleAttribute angle;

        LongShadowOption(float opacity, float radius, float angle) {
            super();
            this.opacity = new OpacityAttribute(opacity);
            this.radius = new RadiusAttribute(radius);
            this.angle = new AngleAttribute(angle);
        }

        public RadiusAttribute getRadius() {
            return radius;
        }

        public AngleAttribute getAngle() {
            return angle;
        }

        public OpacityAttribute getOpacity() {
            return opacity;
        }

        @Override
        public String getName() {
            return "longShadow";
        }
    }

    /**
     * The colour defaults to opaque red (0xFFFF0000). The target, the logo alone, differs from the
     * logo and background used by the glow, texture and bezel options.
     */
    public static class ChromaticAberrationOption extends DisableableOption implements TargetableOption {
        /**
         * Like every ColorOption, the colour's source and strategy start at 0, which is
         * SOURCE_CUSTOM and STRATEGY_DOMINANT.
         */
        final ColorOption colorOption = new ColorOption("color", 0xFFFF0000);
        /**
         * Not final, so the TargetAttribute can be replaced as a whole as well as edited through
         * getTarget.
         */
        TargetAttribute targetableOption = new TargetAttribute(TargetAttribute.TARGET_LOGO);
        /**
         * The default offsets are 0.6 horizontally and 0.5 vertically, whereas GlowOption starts
         * with zero offsets.
         */
        final FloatAttribute offsetX = new FloatAttribute("offsetX", .6f);
        final FloatAttribute offsetY = new FloatAttribute("offsetY", .5f);

        ChromaticAberrationOption() {
            super();
        }

        public FloatAttribute getOffsetX() {
            return offsetX;
        }

        public FloatAttribute getOffsetY() {
            return offsetY;
        }

        public ColorOption getColorOption() {
            return colorOption;
        }

        @Override
        public TargetAttribute getTarget() {
            return targetableOption;
        }

        @Override
        public String getName() {
            return "chromaticAberration";
        }
    }

    /**
     * Glow settings: a caller-chosen colour, radius 0.4, zero offsets, and a target that ORs
     * TARGET_LOGO with TARGET_BG so both flags are set.
     */
    public static class GlowOption extends DisableableOption implements TargetableOption {
        final ColorOption colorOption;
        final RadiusAttribute radius;
        TargetAttribute targetableOption;
        final FloatAttribute offsetY;
        final FloatAttribute offsetX;

        /**
         * No super call is written, so Java inserts the no-argument DisableableOption constructor
         * and the glow starts disabled.
         */
        GlowOption(int color) {
            colorOption = new ColorOption("color", color);
            radius = new RadiusAttribute(0.4f);

            targetableOption = new TargetAttribute(TargetAttribute.TARGET_LOGO | TargetAttribute.TARGET_BG);
            offsetY = new FloatAttribute("offsetY",0f);
            offsetX = new FloatAttribute("offsetX",0f);
        }

        /**
         * Returns FloatAttribute although the field is a RadiusAttribute, so callers see only the
         * wider type; AbstractShadowOption, AmbientLightOption and GlossyOption do the same for
         * their radius.
         */
        public FloatAttribute getRadius() {
            return radius;
        }

        public ColorOption getColorOption() {
            return colorOption;
        }

        @Override
        public TargetAttribute getTarget() {
            return targetableOption;
        }

        public FloatAttribute getOffsetX() {
            return offsetX;
        }

        public FloatAttribute getOffsetY() {
            return offsetY;
        }

        @Override
        public String getName() {
            return "glow";
        }
    }

    /**
     * Inner shadow defaults: radius 0.2, black at alpha 0.4 (0.4 × 255 = 102, giving 0x66000000),
     * offsetX 0 and offsetY 0.01.
     */
    public static class InnerShadowOption extends AbstractShadowOption {

        InnerShadowOption() {
            super(0.2f, 0.4f, 0, 0.01f);
        }

        @Override
        public String getName() {
            return "innerShadow";
        }
    }

    /**
     * Drop shadow defaults: radius 0.02, black at alpha 0.2 (0.2 × 255 = 51, giving 0x33000000),
     * offsetX 0 and offsetY 0.02.
     */
    public static class ShadowOption extends AbstractShadowOption {

        ShadowOption() {
            super(0.02f, 0.2f, 0, 0.02f);
        }

        @Override
        public String getName() {
            return "shadow";
        }
    }

    /**
     * Shared base for both shadow kinds, holding a radius, two offsets and a black colour with a
     * chosen alpha; it starts disabled.
     */
    public static class AbstractShadowOption extends DisableableOption {
        final RadiusAttribute radius;
        final FloatAttribute offsetX;
        final FloatAttribute offsetY;
        final ColorOption colorOption;

        AbstractShadowOption(float radius, float colorAlpha, float offsetX, float offsetY) {
            this.radius = new RadiusAttribute(radius);
            this.offsetX = new FloatAttribute("offsetX", offsetX);
            this.offsetY = new FloatAttribute("offsetY", offsetY);
            // colorAlpha is scaled to 0–255 and truncated by the int cast, so 0.5 gives 127.5 and
            // then 127. A value outside 0..1 yields an alpha outside 0..255, which
            // ColorUtils.setAlphaComponent rejects with an IllegalArgumentException.
            colorOption = new ColorOption("color",
                    ColorUtils.setAlphaComponent(Color.BLACK, (int) (colorAlpha * 255)));
        }

        public FloatAttribute getRadius() {
            return radius;
        }

        public FloatAttribute getOffsetY() {
            return offsetY;
        }

        public FloatAttribute getOffsetX() {
            return offsetX;
        }

        public ColorOption getColorOption() {
            return colorOption;
        }

        @Override
        public String getName() {
            return "shadow";
        }
    }

    /**
     * Texture overlay settings that target logo and background by default. The colour is black
     * with the caller's alpha, and the texture is picked by an integer code that starts at 0.
     */
    public static class TextureOption extends DisableableOption implements TargetableOption {

        final FloatAttribute scale;
        final IntAttribute textureCode;
        TargetAttribute targetableOption;
        ColorOption colorOption;
        public BooleanAttribute invertedTexture;

        // A negative colorAlpha selects the inverted texture
        TextureOption(float colorAlpha, float scale, float angle) {
            super();
            this.scale = new FloatAttribute("scale", scale);
            textureCode = new IntAttribute("textureCode", 0);
            this.targetableOption = new TargetAttribute(TargetAttribute.TARGET_LOGO | TargetAttribute.TARGET_BG);
            // Math.abs strips the sign that requests inversion. For example, -0.3 gives an alpha
            // of 0.3 here and sets invertedTexture to true on the next line.
            this.colorOption = new ColorOption("color",
                    tool.Companion.changeColorAlpha(Math.abs(colorAlpha), Color.BLACK));
            invertedTexture = new BooleanAttribute("inverted", colorAlpha < 0);
        }

        public ColorOption getColorOption() {
            return colorOption;
        }

        /**
         * getTextureCode and setTextureCode unwrap the IntAttribute; no getter here returns the
         * attribute object itself.
         */
        public int getTextureCode() {
            return textureCode.get();
        }

        public void setTextureCode(int code) {
            this.textureCode.set(code);
        }

        public FloatAttribute getScale() {
            return scale;
        }

        @Override
        public TargetAttribute getTarget() {
            return targetableOption;
        }

        @Override
        public String getName() {
            return "texture";
        }
    }

    /**
     * Ambient light settings that start disabled. Opacity, radius and angle come from the creator,
     * and gradientType starts at GRADIENT_RADIAL (0) rather than GRADIENT_LINEAR (1).
     */
    public static class AmbientLightOption extends DisableableOption {
        final OpacityAttribute opacity;
        final RadiusAttribute radius;
         final AngleAttribute angle;
         final IntAttribute gradientType;
         public static final int GRADIENT_RADIAL = 0;
         public static final int GRADIENT_LINEAR = 1;

        AmbientLightOption(float opacity, float radius, float angle) {
            this.opacity = new OpacityAttribute(opacity);
            this.radius = new RadiusAttribute(radius);
            this.angle = new AngleAttribute(angle);
            this.gradientType = new IntAttribute("gradientType", GRADIENT_RADIAL);
        }

        /**
         * Returns FloatAttribute although the field is an OpacityAttribute, unlike BezelOption and
         * GlossyOption, which return OpacityAttribute.
         */
        public FloatAttribute getOpacity() {
            return opacity;
        }

        public FloatAttribute getRadius() {
            return radius;
        }

        public AngleAttribute getAngle() {
            return angle;
        }

        public IntAttribute getGradientType() {
            return gradientType;
        }

        @Override
        public String getName() {
            return "ambientLight";
        }
    }

    /**
     * Bezel settings: an opacity and a thickness stored under "width", targeting logo and
     * background. It starts disabled.
     */
    public static class BezelOption extends DisableableOption implements TargetableOption {
        final OpacityAttribute opacity;
        final FloatAttribute size;
        final TargetAttribute target;

        BezelOption(float opacity, float size) {
            this.opacity = new OpacityAttribute(opacity);
            this.size = new FloatAttribute("width", size);
            target = new TargetAttribute(TargetAttribute.TARGET_LOGO | TargetAttribute.TARGET_BG);
        }

        @Override
        public TargetAttribute getTarget() {
            return target;
        }

        public OpacityAttribute getOpacity() {
            return opacity;
        }

        public FloatAttribute getSize() {
            return size;
        }
        @Override
        public String getName() {
            return "bezel";
        }
    }

    /**
     * The target, all layers, is shared only with LUTOption.
     */
    public static class GlossyOption extends DisableableOption implements TargetableOption {
        /**
         * Opacity, radius and angle come from the creator, and the no-argument base constructor
         * leaves the option disabled.
         */
        final OpacityAttribute opacity;
        final RadiusAttribute radius;
        final AngleAttribute angle;
        final TargetAttribute target;

        GlossyOption(float opacity, float radius, float angle) {
            this.opacity = new OpacityAttribute(opacity);
            this.radius = new RadiusAttribute(radius);
            this.angle = new AngleAttribute(angle);
            this.target = new TargetAttribute(TargetAttribute.TARGET_ALL);
        }

        @Override
        public TargetAttribute getTarget() {
            return target;
        }

        public OpacityAttribute getOpacity() {
            return opacity;
        }

        public FloatAttribute getRadius() {
            return radius;
        }

        public AngleAttribute getAngle() {
            return angle;
        }

        @Override
        public String getName() {
            return "glossy";
        }
    }

    /**
     * Colour grading picked by an integer code stored under "lutcode" and starting at 0; the
     * option starts disabled.
     */
    public static class LUTOption extends DisableableOption implements TargetableOption {
        final IntAttribute lutCode;
        final TargetAttribute target;

        LUTOption() {
            lutCode = new IntAttribute("lutcode", 0);
            target = new TargetAttribute(TargetAttribute.TARGET_ALL);
        }

        @Override
        public TargetAttribute getTarget() {
            return target;
        }

        public IntAttribute getLutCode() {
            return lutCode;
        }

        @Override
        public String getName() {
            return "lutFilter";
        }
    }

    /**
     * The hue, sat and value attributes (the last keyed "val") all start at 0 and are public
     * fields reached without getters. The option starts disabled.
     */
    public static class AdjustmentOption extends DisableableOption {
        public FloatAttribute hue;
        public FloatAttribute sat;
        public FloatAttribute value;

        AdjustmentOption() {
            hue = new FloatAttribute("hue", 0);
            sat = new FloatAttribute("sat", 0);
            value = new FloatAttribute("val", 0);
        }

        @Override
        public String getName() {
            return "adjustment";
        }
    }

    /**
     * A position shift stored under "dX" and "dY". It extends Option rather than
     * DisableableOption, so it carries no "enabled" attribute from that class.
     */
    public static class OffsetOption extends Option {
        final FloatAttribute x;
        final FloatAttribute y;

        OffsetOption(float x, float y) {
            this.x = new FloatAttribute("dX", x);
            this.y = new FloatAttribute("dY", y);
        }

        public FloatAttribute getX() {
            return x;
        }

        public FloatAttribute getY() {
            return y;
        }

        @Override
        public String getName() {
            return "offset";
        }
    }

    /**
     * A single thickness value under the key "width", while the option's own name is "thickness".
     */
    public static class SizeOption extends Option {
        final FloatAttribute thickness;

        SizeOption(float width) {
            thickness = new FloatAttribute("width", width);
        }

        public FloatAttribute get() {
            return thickness;
        }

        @Override
        public String getName() {
            return "thickness";
        }
    }

    /**
     * Rotation around X and Y, both starting at 0. By default it targets only the background, and
     * it starts disabled.
     */
    public static class PerspectiveOption extends DisableableOption implements TargetableOption {
        final FloatAttribute rotationX;
        final FloatAttribute rotationY;
        final TargetAttribute target;

        public PerspectiveOption() {
            rotationX = new FloatAttribute("rotationX", 0);
            rotationY = new FloatAttribute("rotationY", 0);
            target = new TargetAttribute(TargetAttribute.TARGET_BG);
        }

        public FloatAttribute getRotationX() {
            return rotationX;
        }

        public FloatAttribute getRotationY() {
            return rotationY;
        }

        @Override
        public TargetAttribute getTarget() {
            return target;
        }

        @Override
        public String getName() {
            return "perspective";
        }
    }

    /**
     * Logo content and blending. source (key "type") takes a SOURCE_* code and starts at
     * SOURCE_LOGO; blendMode takes a BLEND_MODE_* code and starts at BLEND_MODE_NORMAL. maxLetters
     * starts at 2 and iconPack at an empty string.
     */
    public static class LogoDesign extends Option implements SourceSettable {
        public static final int BLEND_MODE_NORMAL = 0;
        public static final int BLEND_MODE_PAINTED = 1;
        public static final int BLEND_MODE_ENGRAVED = 2;
        public static final int BLEND_MODE_OVERLAY = 3;
        public static final int BLEND_MODE_MULTIPLY = 4;

        public static final int SOURCE_LOGO = 0;
        public static final int SOURCE_LABEL = 1;
        public static final int SOURCE_APP_NOT_ADAPTIVE = 2;
        public static final int SOURCE_ADAPTIVE = 3;
        public static final int SOURCE_URI = 4;
        public static final int SOURCE_ICONPACK = 5;


        final IntAttribute source;
        final IntAttribute maxLetters;
        final IntAttribute blendMode;
        final StringAttribute iconPack;

        LogoDesign() {
            source = new IntAttribute("type", SOURCE_LOGO);
            maxLetters = new IntAttribute("maxLetters", 2);
            blendMode = new IntAttribute("blendMode", BLEND_MODE_NORMAL);
            iconPack = new StringAttribute("iconPack", "");
        }

        public IntAttribute getMaxLetters() {
            return maxLetters;
        }

        @Override
        public int getSource() {
            return source.get();
        }

        @Override
        public void setSource(int source) {
            this.source.set(source);
        }

        public IntAttribute getBlendMode() {
            return blendMode;
        }

        public void setBlendMode(int blendMode) {
            this.blendMode.set(blendMode);
        }

        public StringAttribute getIconPack() {
            return iconPack;
        }

        /**
         * Assigns the attribute's value field directly instead of calling set as the int setters
         * do, so the string is stored as given, null included.
         */
        public void setIconPack(String pack) {
            this.iconPack.value = pack;
        }

        @Override
        public String getName() {
            return "design";
        }

    }

    /**
     * Lets callers read and change the source code of a LogoDesign or a ColorOption through one
     * type. The codes differ per class (LogoDesign.SOURCE_* against ColorOption.SOURCE_*), so a
     * value only has meaning for the class that defines it.
     */
    public interface SourceSettable {
        int getSource();

        void setSource(int source);
    }

    /**
     * Colour setting whose source takes one of SOURCE_CUSTOM, SOURCE_WALLPAPER or SOURCE_APP and
     * whose strategy takes one of the STRATEGY_* codes 0–6; both start at 0. The colour itself is
     * kept under "hexCode", and the filter starts at 0.
     */
    public static class ColorOption extends Option implements SourceSettable {
        public static final int SOURCE_CUSTOM = 0;
        public static final int SOURCE_WALLPAPER = 1;
        public static final int SOURCE_APP = 2;

        public static final int STRATEGY_DOMINANT = 0;
        public static final int STRATEGY_PRIMARY = 1;
        public static final int STRATEGY_SECONDARY = 2;
        public static final int STRATEGY_VIBRANT = 3;
        public static final int STRATEGY_MUTED = 4;
        public static final int STRATEGY_VIBRANT_FOREGROUND = 5;
        public static final int STRATEGY_DOMINANT_FOREGROUND = 6;

        private final String name;
        final IntAttribute source;
        final IntAttribute strategy;
        private final ColorAttribute color;
        final IntAttribute colorFilter;

        ColorOption(String name, int color) {
            // The name passed in becomes getName's result, so one parent can hold several
            // instances under different keys, such as "color_1" and "color_2" in FillOption.
            this.name = name;
            source = new IntAttribute("source", SOURCE_CUSTOM);
            strategy = new IntAttribute("strategy", STRATEGY_DOMINANT);
            this.color = new ColorAttribute("hexCode", color);
            colorFilter = new IntAttribute("filter", 0);
        }


        public ColorAttribute getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color.set(color);
        }

        @Override
        public int getSource() {
            return source.get();
        }

        public int getStrategy() {
            return strategy.get();
        }

        @Override
        public void setSource(int source) {
            this.source.set(source);
        }

        public void setStrategy(int strategy) {
            this.strategy.set(strategy);
        }

        public int getColorFilter() {
            return colorFilter.get();
        }

        public void setColorFilter(int filter) {
            this.colorFilter.set(filter);
        }

        @Override
        public String getName() {
            return name;
        }


        /**
         * Color.alpha takes the top byte of the stored ARGB int, and dividing by 255f maps 0..255
         * to 0..1. For example, 0xFFFF0000 gives 1.0 and 0x33000000 gives 51 / 255 = 0.2. Only the
         * stored colour is read, whatever the source.
         */
        public float getOpacity() {
            return Color.alpha(color.get()) / 255f;
        }
    }

    /**
     * Fill settings: type is TYPE_SOLID (0) or TYPE_GRADIENT (1) and starts solid. It also holds
     * two colours, start points defaulting to 0 and 1, opacity 1 and angle 0.
     */
    public static class FillOption extends Option {
        public static final int TYPE_SOLID = 0;
        public static final int TYPE_GRADIENT = 1;

        private IntAttribute type = new IntAttribute("type", TYPE_SOLID);
        private FloatAttribute startPoint1 = new FloatAttribute("startPoint1", 0f);
        private FloatAttribute startPoint2 = new FloatAttribute("startPoint2", 1f);
        private FloatAttribute opacity = new FloatAttribute("opacity", 1f);
        private ColorOption color1;
        private ColorOption color2;

        private AngleAttribute angle;

        /**
         * color1 and color2 start as the same colour, so a fresh gradient fill has identical ends
         * until one is changed.
         */
        FillOption(int color) {
            color1 = new ColorOption("color_1", color);
            color2 = new ColorOption("color_2", color);
            angle = new AngleAttribute(0f);
        }

        public ColorOption getColor1() {
            return color1;
        }

        public ColorOption getColor2() {
            return color2;
        }

        public IntAttribute getType() {
            return type;
        }

        public AngleAttribute getAngle() {
            return angle;
        }

        public FloatAttribute getStartPoint1() {
            return startPoint1;
        }

        public FloatAttribute getStartPoint2() {
            return startPoint2;
        }

        public FloatAttribute getOpacity() {
            return opacity;
        }

        @Override
        public String getName() {
            return "fill";
        }
    }

    /**
     * Base for options with an on/off switch stored under "enabled". The no-argument constructor
     * sets it to false, so every subclass that does not pass true starts disabled.
     */
    public static abstract class DisableableOption extends Option {
        final BooleanAttribute isEnabled;

        DisableableOption(boolean enabledAtStart) {
            super();
            isEnabled = new BooleanAttribute("enabled", enabledAtStart);
        }

        DisableableOption() {
            super();
            isEnabled = new BooleanAttribute("enabled", false);
        }

        public final boolean isEnabled() {
            return isEnabled.get();
        }

        /**
         * Returns false only when both the attribute's value and its defaultValue are false.
         * Because it reads the value field rather than get(), it reflects the raw stored flag.
         */
        public Boolean shouldBeSerialized() {
            return isEnabled.value || isEnabled.defaultValue;
        }

        public final void setEnabled(boolean val) {
            isEnabled.set(val);
        }
    }

    /**
     * Implemented by options that apply to selected layers. getTarget returns the option's own
     * TargetAttribute field, so changes made to it alter the option.
     */
    public interface TargetableOption {
        Option.TargetAttribute getTarget();
    }

}
