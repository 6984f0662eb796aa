package fenrelia.icongenerator.makers;

/**
 * The provider's default category maker: it holds the background colour of category icons.
 */
public class CategoryMakerDefault {
    /**
     * 0 until set, which as an ARGB int is transparent black.
     */
    private int backgroundColor;

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
