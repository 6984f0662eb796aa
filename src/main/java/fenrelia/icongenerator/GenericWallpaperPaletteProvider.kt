/*
 * Keeps a list of colors taken from the current wallpaper and hands out one color per seed. Colors
 * are extracted with Palette, saved to shared preferences under six fixed keys, and then read back
 * into completePalette, skipping keys whose value is zero. A single instance is shared through
 * getInstance.
 */
package fenrelia.icongenerator

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.Log

import androidx.core.graphics.drawable.toDrawable
import androidx.palette.graphics.Palette

import java.util.ArrayList
import java.util.Random

private const val TAG = "GenericWallpaperPaletteProvider"

class GenericWallpaperPaletteProvider private constructor(context: Context) : WallpaperPaletteProvider {
    /**
     * Single-entry fallback, used when updatePalette cannot extract a palette.
     */
    private val DEFAULT_PALETTE = arrayListOf(0xFF222222.toInt())
    var completePalette: List<Int> = DEFAULT_PALETTE
    val completePaletteAsArray
        get() = completePalette.toTypedArray()

    /**
     * On success, completePalette becomes the colors read back from preferences rather than the
     * Palette object itself. If extraction yields nothing, it falls back to DEFAULT_PALETTE.
     */
    fun updatePalette(context: Context) {
        extractPalette(context)?.let { palette ->
            writePaletteToPref(context, palette)
            readWallpaperFromPreferences(context)
        } ?: run {
            completePalette = DEFAULT_PALETTE
        }

    }

    private fun extractPalette(context: Context): Palette? {
        try {
            // A null wallpaperInfo means a static wallpaper, which is read directly. Otherwise the
            // live wallpaper's thumbnail is used.
            val currentWallpaper = if(WallpaperManager.getInstance(context).wallpaperInfo == null) {
                try{
                    context.wallpaper
                } catch (e : RuntimeException) {
                    Log.i(TAG, "The wallpaper manager could be not running")
                    // Substitutes a blank 10x10 bitmap, so extraction can go on without a
                    // wallpaper.
                    Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).toDrawable(context.resources)
                }
            } else {
                WallpaperManager.getInstance(context).wallpaperInfo.loadThumbnail(context.packageManager)
            }
            // Any drawable that is not a BitmapDrawable, or whose bitmap is missing or recycled,
            // produces null.
            if (currentWallpaper is BitmapDrawable) {
                if (currentWallpaper.bitmap != null && !currentWallpaper.bitmap.isRecycled)
                    return Palette.from(currentWallpaper.bitmap).generate()
            }
        } catch (secEx : SecurityException){
            Log.e(TAG, "extractPalette: ", secEx)
        }
        return null
    }

    /**
     * Save the colors of the given palette to preferences
     */
    fun writePaletteToPref(context: Context, palette: Palette) {
        try {
            // A missing swatch is stored as 0, which readWallpaperFromPreferences then skips.
            val vibrant = palette.getVibrantColor(0)
            val vibrantLight = palette.getLightVibrantColor(0)
            val vibrantDark = palette.getDarkVibrantColor(0)

            val muted = palette.getMutedColor(0)
            val mutedLight = palette.getLightMutedColor(0)
            val mutedDark = palette.getDarkMutedColor(0)

            // save values
            val sharedPref = context.getSharedPreferences(
                    WALL_PALETTE, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putInt("vibrant", vibrant)
            Log.i("ExtractWallpaper", "vibrant: " + Integer.toHexString(vibrant))
            editor.putInt("vibrantLight", vibrantLight)
            Log.i("ExtractWallpaper", "vibrantLight: " + Integer.toHexString(vibrantLight))
            editor.putInt("vibrantDark", vibrantDark)
            Log.i("ExtractWallpaper", "vibrantDark: " + Integer.toHexString(vibrantDark))
            editor.putInt("muted", muted)
            Log.i("ExtractWallpaper", "muted: " + Integer.toHexString(muted))
            editor.putInt("mutedLight", mutedLight)
            Log.i("ExtractWallpaper", "mutedLight: " + Integer.toHexString(mutedLight))
            editor.putInt("mutedDark", mutedDark)
            Log.i("ExtractWallpaper", "mutedDark: " + Integer.toHexString(mutedDark))
            editor.apply()
        } catch (secEx : SecurityException){
            Log.e(TAG, "writePaletteToPref: ", secEx)
        }
    }

    /**
     * Load the stored palette from preferences
     * @param context calling context
     */
    private fun readWallpaperFromPreferences(context: Context) {
        val sharedPref = context.getSharedPreferences(WALL_PALETTE, Context.MODE_PRIVATE)
        val colorNames = arrayOf("vibrant",
                "vibrantLight",
                "vibrantDark",
                "muted",
                "mutedLight",
                "mutedDark"
        )
        val completePalette = ArrayList<Int>()
        colorNames.forEach { name ->
            val color = sharedPref.getInt(name, 0)
            // Zero values are dropped, so the list can hold anywhere from zero to six colors.
            if (color != 0) //if color = 0, it is transparent
                completePalette.add(color)
        }
        Log.i("ExtractWallpaper", "Colors found: ${completePalette.size}")
        this.completePalette = completePalette
    }

    /**
     * The same seed always picks the same index for a given palette. For example, with six colors
     * the index is Random(seed).nextInt(6), so an icon keyed by a stable seed keeps its color.
     */
    override fun getColorFromWallpaperPalette(seed: Int) : Int{
        return  if (completePalette.isNotEmpty()) {
            completePalette[Random(seed.toLong()).nextInt(completePalette.size)]
        } else {
            // This branch is reached only when every stored color was zero or absent.
            Color.GRAY
        }
    }

    companion object {
        private var instance: GenericWallpaperPaletteProvider? = null

        /**
         * The context is used only on the first call. Later calls return the existing instance and
         * ignore the argument.
         */
        fun getInstance(context: Context): GenericWallpaperPaletteProvider {
            if(instance == null){
                instance = GenericWallpaperPaletteProvider(context)
            }
            return instance!!
        }
        const val WALL_PALETTE = "wall_palette"
    }

    /**
     * The palette extracted here is not saved, so the starting colors come from whatever an
     * earlier writePaletteToPref stored. With no stored values, completePalette starts empty.
     */
    init {
        extractPalette(context)
        readWallpaperFromPreferences(context)
    }
}
