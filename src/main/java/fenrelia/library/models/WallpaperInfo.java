package fenrelia.library.models;

import androidx.palette.graphics.Palette;

import fenrelia.library.utils.tool;

/**
 * Colour and brightness summary of a wallpaper that can be stored as a single string through
 * flattenToString() and parse().
 */
public class WallpaperInfo {
    private static final String COLOR_DOMINANT = "dominant";
    private static final String COLOR_VIBRANT = "vibrant";
    private static final String COLOR_DARK_VIBRANT = "darkVibrant";
    private static final String COLOR_LIGHT_VIBRANT = "lightVibrant";
    private static final String COLOR_MUTED = "muted";
    private static final String COLOR_DARK_MUTED = "darkMuted";
    private static final String COLOR_LIGHT_MUTED = "lightMuted";
    private static final String READABILITY_SCORE = "readabilityScore";
    private static final String AVERAGE_LUMINANCE = "averageLuminance";
    private static final String IS_BLUR_AVAILABLE = "isBlurAv";
    private static final String TOP_AVERAGE_COLOR = "topAverageColor";
    private static final String BOT_AVERAGE_COLOR = "bottomAverageColor";
    private static final String WALLPAPER_ID = "wallpaperId";
    /**
     * Marks a WallpaperInfo that has not been tied to a wallpaper yet; it is the same value
     * wallpaperId starts with.
     */
    public static final int NO_WALLPAPER_ID = -1;
    private static final int DARK_WALLPAPER_AVERAGE_LUMINANCE = 10;
    private static final int WALLPAPER_READABLE_AREA_LIMIT = 90;
    private int dominantColor = 0;
    private int vibrantColor = 0;
    private int darkVibrantColor = 0;
    private int lightVibrantColor = 0;
    private int mutedColor = 0;
    private int darkMutedColor = 0;
    private int lightMutedColor = 0;
    /**
     * Readability score and luminance both start at 50, the middle value that the light and dark
     * checks below compare against.
     */
    private int readabilityScore = 50;
    private int averageLuminance = 50;
    /**
     * Mid grey at full alpha, so getAverageColor() returns that same grey until real colours are
     * set.
     */
    private int topAverageColor = 0xFF888888;
    private int bottomAverageColor = 0xFF888888;
    private int wallpaperId = -1;
    public Boolean isBlurAvailable = false;

    public int getDominantColor() {
        return dominantColor;
    }

    public void setDominantColor(int dominantColor) {
        this.dominantColor = dominantColor;
    }

    public int getVibrantColor() {
        return vibrantColor;
    }

    public void setVibrantColor(int vibrantColor) {
        this.vibrantColor = vibrantColor;
    }

    public int getDarkVibrantColor() {
        return darkVibrantColor;
    }

    public void setDarkVibrantColor(int darkVibrantColor) {
        this.darkVibrantColor = darkVibrantColor;
    }

    public int getLightVibrantColor() {
        return lightVibrantColor;
    }

    public void setLightVibrantColor(int lightVibrantColor) {
        this.lightVibrantColor = lightVibrantColor;
    }

    public int getMutedColor() {
        return mutedColor;
    }

    public void setMutedColor(int mutedColor) {
        this.mutedColor = mutedColor;
    }

    public int getDarkMutedColor() {
        return darkMutedColor;
    }

    public void setDarkMutedColor(int darkMutedColor) {
        this.darkMutedColor = darkMutedColor;
    }

    public int getLightMutedColor() {
        return lightMutedColor;
    }

    public void setLightMutedColor(int lightMutedColor) {
        this.lightMutedColor = lightMutedColor;
    }

    public void setIsBlurAvailable(boolean bool) {
        this.isBlurAvailable = bool;
    }

    /**
     * Any swatch the palette lacks is stored as 0, a fully transparent black, not left at its
     * earlier value.
     */
    public void setPalette(Palette p) {
        dominantColor = p.getDominantColor(0);
        vibrantColor = p.getVibrantColor(0);
        darkVibrantColor = p.getDarkVibrantColor(0);
        lightVibrantColor = p.getLightVibrantColor(0);
        mutedColor = p.getMutedColor(0);
        darkMutedColor = p.getDarkMutedColor(0);
        lightMutedColor = p.getLightMutedColor(0);
    }

    public void setReadabilityScore(int readabilityScore) {
        this.readabilityScore = readabilityScore;
    }

    public int getReadabilityScore() {
        return readabilityScore;
    }

    /**
     * The score has to be strictly above 90, so a score of exactly 90 still reports white text as
     * not readable.
     */
    public boolean isWhiteTextReadable() {
        return (readabilityScore > WALLPAPER_READABLE_AREA_LIMIT);
    }

    public int getAverageLuminance() {
        return averageLuminance;
    }

    public void setAverageLuminance(int averageLuminance) {
        this.averageLuminance = averageLuminance;
    }

    public boolean isExtremelyDarkWallpaper() {
        return (averageLuminance < DARK_WALLPAPER_AVERAGE_LUMINANCE);
    }

    public boolean isVeryDarkWallpaper() {
        return (averageLuminance < 25);
    }

    /**
     * Both light checks also require a readability score below 50, so a bright wallpaper that
     * scores high for white text never counts as light.
     */
    public boolean isVeryLightWallpaper() {
        return (readabilityScore < 50 && averageLuminance > 50);
    }

    public boolean isExtremelyLightWallpaper() {
        return (readabilityScore < 50 && averageLuminance > 70);
    }

    public void setAverageColors(int top, int bottom) {
        topAverageColor = top;
        bottomAverageColor = bottom;
    }

    public int getTopAverageColor() {
        return topAverageColor;
    }

    public int getBottomAverageColor() {
        return bottomAverageColor;
    }

    public int getAverageColor() {
        // Blends top and bottom at a 0.5 ratio, the midpoint between the two.
        return tool.INSTANCE.mediumColor(0.5F, topAverageColor, bottomAverageColor);
    }

    public int getWallpaperId() {
        return wallpaperId;
    }

    public void setWallpaperId(int wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    /**
     * Produces "key:value" pairs joined by ';' with no trailing ';'. Keys must not contain ':' or
     * ';', and every value is written as a plain int or boolean, which is the only form parse()
     * can read back.
     */
    public String flattenToString() {
        String f = "";
        f += COLOR_DOMINANT + ":" + dominantColor + ";";
        f += COLOR_VIBRANT + ":" + vibrantColor + ";";
        f += COLOR_DARK_VIBRANT + ":" + darkVibrantColor + ";";
        f += COLOR_LIGHT_VIBRANT + ":" + lightVibrantColor + ";";
        f += COLOR_MUTED + ":" + mutedColor + ";";
        f += COLOR_DARK_MUTED + ":" + darkMutedColor + ";";
        f += COLOR_LIGHT_MUTED + ":" + lightMutedColor + ";";
        f += AVERAGE_LUMINANCE + ":" + averageLuminance + ";";
        f += READABILITY_SCORE + ":" + readabilityScore + ";";
        f += TOP_AVERAGE_COLOR + ":" + topAverageColor + ";";
        f += BOT_AVERAGE_COLOR + ":" + bottomAverageColor + ";";
        f += IS_BLUR_AVAILABLE + ":" + isBlurAvailable + ";";
        f += WALLPAPER_ID + ":" + wallpaperId;
        return f;
    }

    /**
     * Fields whose keys are missing keep their current values, and unknown keys are skipped. A
     * pair with no ':' makes s[1] throw ArrayIndexOutOfBoundsException, and a value that is not a
     * number throws NumberFormatException.
     */
    public void parse(String flattenedString) {
        String[] result = flattenedString.split(";");

        for (String line : result) {
            String[] s = line.split(":");
            if (s[0].equals(COLOR_DOMINANT))
                dominantColor = Integer.parseInt(s[1]);
            else if (s[0].equals(COLOR_VIBRANT))
                vibrantColor = Integer.parseInt(s[1]);
            else if (s[0].equals(COLOR_DARK_VIBRANT))
                darkVibrantColor = Integer.parseInt(s[1]);
            else if (s[0].equals(COLOR_LIGHT_VIBRANT))
                lightVibrantColor = Integer.parseInt(s[1]);
            else if (s[0].equals(COLOR_MUTED))
                mutedColor = Integer.parseInt(s[1]);
            else if (s[0].equals(COLOR_DARK_MUTED))
                darkMutedColor = Integer.parseInt(s[1]);
            else if (s[0].equals(COLOR_LIGHT_MUTED))
                lightMutedColor = Integer.parseInt(s[1]);
            else if (s[0].equals(AVERAGE_LUMINANCE))
                averageLuminance = Integer.parseInt(s[1]);
            else if (s[0].equals(READABILITY_SCORE))
                readabilityScore = Integer.parseInt(s[1]);
            else if (s[0].equals(TOP_AVERAGE_COLOR))
                topAverageColor = Integer.parseInt(s[1]);
            else if (s[0].equals(BOT_AVERAGE_COLOR))
                bottomAverageColor = Integer.parseInt(s[1]);
            else if (s[0].equals(IS_BLUR_AVAILABLE))
                isBlurAvailable = Boolean.parseBoolean(s[1]);
            else if (s[0].equals(WALLPAPER_ID))
                wallpaperId = Integer.parseInt(s[1]);
        }
    }

    /**
     * Copies by making a round trip through the string form, so any field that flattenToString()
     * does not write is not copied.
     */
    public WallpaperInfo createCopy() {
        WallpaperInfo wi = new WallpaperInfo();
        wi.parse(flattenToString());
        return wi;
    }
}
