/*
 * Builds a short, non-unique name for an icon pack by joining a colour word with a shape word or a
 * logo-kind word. When the background fill is visible, both words come from the background: its
 * first fill colour and its shape. Otherwise they come from the logo: its fill colour and its
 * design source. Custom colours are bucketed through HSV. Low saturation gives White, Grey or
 * Black by brightness, and otherwise the hue range picks the colour. Wallpaper and app colour
 * sources map to fixed words.
 */
package fenrelia.icongenerator;

import android.graphics.Color;

import fenrelia.icongenerator.FXs.Geometry;
import fenrelia.icongenerator.config.BackgroundConfig;
import fenrelia.icongenerator.config.ElementConfig.ColorOption;
import fenrelia.icongenerator.config.ElementConfig.LogoDesign;
import fenrelia.icongenerator.config.ElementConfigUtilsKt;
import fenrelia.icongenerator.config.IconPackConfig;
import fenrelia.icongenerator.config.LogoConfig;

/**
 * Utility class to build descriptive names for icon packs
 */

public class IconPackConfigUtils {

    /**
     * return a descriptive name for your icon pack, built from its colors and shape.
     * be warned it's not unique at all
     * @param config the config of the icon pack
     * @return the descriptive name of the icon pack
     */
    public static String getJeromeName(IconPackConfig config) {
        BackgroundConfig backConf = config.getBackground();
        LogoConfig logoConf = config.getLogo();

        String shape = "";
        String color = "";
        String logoDesignKind = "";

        // The background wins whenever its fill is visible; the logo is named only for packs
        // without a visible background.
        if (ElementConfigUtilsKt.isFillVisible(backConf.getFill())) {
            switch (backConf.getFill().getColor1().getSource()) {
                case ColorOption.SOURCE_CUSTOM:
                    float[] hsv = new float[3];
                    int colorInt = backConf.getFill().getColor1().getColor().get();
                    Color.colorToHSV(colorInt, hsv);
                    // Saturation below 0.1 counts as achromatic, for example 0xFF808080 has
                    // saturation 0 and value about 0.5, giving "Grey".
                    if (hsv[1] < 0.1f) {
                        if (hsv[2] > .8) {
                            color = "White";
                        } else if (hsv[2] > .25) {
                            color = "Grey";
                        } else {
                            color = "Black";
                        }
                    } else {
                        // Hue is in degrees from 0 to 360, for example pure blue 0xFF0000FF has
                        // hue 240 and gives "Blue".
                        if(hsv[0]>195 && hsv[0]<=256){
                            color ="Blue";
                        } else if(hsv[0]>256 && hsv[0]<=325){
                            color="Violet";
                        } else if(hsv[0]>325 && hsv[0]<=340){
                            color ="Magenta";
                        } else if ((hsv[0]> 340) || (hsv[0] <= 15)){
                            color= "Red";
                        } else if (hsv[0]> 15 && hsv[0]<=38) {
                            // Dark orange hues become Brown, for example hue 30 with value 0.5.
                            if (hsv[2] < .7) {
                                color = "Brown";
                            } else {
                                color = "Orange";
                            }
                        } else if (hsv[0] >38 && hsv[0]<=65) {
                            color="Yellow";
                        } else if ((hsv[0]>65 && hsv[0]<=150) || (hsv[0]>74 && hsv[0]<=175) ) {
                            color = "Green";
                        } else if (hsv[0]>175 && hsv[0]<=195){
                            color = "Cyan";
                        }

                    }
                    break;
                case ColorOption.SOURCE_WALLPAPER:
                    color = "Chameleon";
                    break;
                case ColorOption.SOURCE_APP:
                    color = "Colorful";
                    break;
                default:
                    // An unrecognised colour source contributes no colour word, so the name is the
                    // shape alone.
                    color = "";
            }
            int sides = backConf.getShape().getSides();
            switch (sides){
                case Geometry.SHAPE_SQUARE:
                    // A square counts as a squircle whenever its control point is not exactly 0.5;
                    // otherwise width and height differing by more than 0.1 (for example 1.0 and
                    // 0.8) give "Rect".
                    if (backConf.getShape().getControlPoints().get() != .5f) {
                        shape = "Squircle";
                    } else if (Math.abs(backConf.getWidth().get()-backConf.getHeight().get())>0.1){
                        shape = "Rect";
                    } else {
                        shape = "Square";
                    }
                    break;
                default:
                    // A radius above 0.95 reads as a circle for any side count other than the
                    // square.
                    if(sides == Geometry.SHAPE_CIRCLE || backConf.getShape().getRadius().get()>.95f){
                        shape = "Circle";
                    } else if (sides == 5) {
                        shape = "Pentagon";
                    } else if (sides == Geometry.SHAPE_HEX) {
                        shape = "Exagon";
                    } else {
                        shape = "Polygon";
                    }
            }
            // For example a custom blue square yields "BlueSquare".
            return color + shape;
        } else {
            // Same bucketing as the background, except the logo table has no Magenta: Violet
            // extends to 330 and Red starts above 330.
            switch (logoConf.getFill().getColor1().getSource()) {
                case ColorOption.SOURCE_CUSTOM:
                    float[] hsv = new float[3];
                    int colorInt = logoConf.getFill().getColor1().getColor().get();
                    Color.colorToHSV(colorInt, hsv);
                    if (hsv[1] < 0.1f) {
                        if (hsv[2] > .8) {
                            color = "White";
                        } else if (hsv[2] > .25) {
                            color = "Grey";
                        } else {
                            color = "Black";
                        }
                    } else {
                        if(hsv[0]>195 && hsv[0]<=256){
                            color ="Blue";
                        } else if(hsv[0]>256 && hsv[0]<=330){
                            color="Violet";
                        } else if ((hsv[0]> 330) || (hsv[0] <= 15)){
                            color = "Red";
                        } else if (hsv[0]> 15 && hsv[0]<=38) {
                            if (hsv[2] < .7) {
                                color = "Brown";
                            } else {
                                color = "Orange";
                            }
                        } else if (hsv[0] >38 && hsv[0]<=65) {
                            color="Yellow";
                        } else if ((hsv[0]>65 && hsv[0]<=150) || (hsv[0]>74 && hsv[0]<=175) ) {
                            color = "Green";
                        } else if (hsv[0]>175 && hsv[0]<=195){
                            color = "Cyan";
                        }

                    }
                    break;
                case ColorOption.SOURCE_WALLPAPER:
                    color = "Chameleon";
                    break;
                case ColorOption.SOURCE_APP:
                    color = "Colorful";
                    break;
                default:
                    color = "";
            }
            // Design sources other than logo and label leave the kind word empty.
            switch (logoConf.getDesign().getSource()){
                case LogoDesign.SOURCE_LOGO:
                    logoDesignKind = "Logo";
                    break;
                case LogoDesign.SOURCE_LABEL:
                    logoDesignKind = "Text";
                    break;
            }
            // For example a wallpaper-coloured text logo yields "ChameleonText".
            return color + logoDesignKind;

        }


    }
}
