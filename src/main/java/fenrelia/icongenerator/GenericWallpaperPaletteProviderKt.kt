package fenrelia.icongenerator

/**
 * Log tag for the palette provider, whose calls resolve to it within this file.
 */
private const val TAG = "GenericWallpaperPaletteProvider"
