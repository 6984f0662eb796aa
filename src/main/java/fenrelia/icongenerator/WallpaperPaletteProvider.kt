/*
 * Supplies a wallpaper-derived color chosen by an integer seed.
 */
package fenrelia.icongenerator

interface WallpaperPaletteProvider {
    fun getColorFromWallpaperPalette(seed: Int): Int
}
