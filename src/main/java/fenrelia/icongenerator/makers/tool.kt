/*
 * Static helpers for the icon tools: package and permission checks, a themed dialog builder, cache
 * cleanup, density and dp conversions, bitmap file reading and writing, clamping, title trimming
 * and colour alpha edits. None of the helpers hold state except the mutable WHITE field. Both
 * bitmap writers follow one flow: create parent folders and open a buffered stream, compress into
 * it, then close it through closeStream. Each failure is logged and turned into a false or null
 * result rather than thrown.
 */
package fenrelia.icongenerator.makers

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log

import androidx.core.content.ContextCompat

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

val TAG = "tool"

class tool {

    companion object {

        /**
         * Any exception from the lookup, not only a missing package, makes the result false.
         */
        fun isInstalled(context: Context, packagename: String): Boolean {
            try {
                context.packageManager.getApplicationInfo(packagename, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: Exception) {
                return false
            }
        }

        fun createBuilder(context: Context): AlertDialog.Builder {
            // The device default light theme is only asked for from Lollipop on; older builds get
            // the default dialog theme.
            return if (atLeast(Build.VERSION_CODES.LOLLIPOP)) {
                AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            } else {
                AlertDialog.Builder(context)
            }
        }

        /**
         * Only the direct entries of cacheDir/icons are deleted, because File.delete does not
         * recurse into a non-empty folder; a missing folder makes listFiles return null and the
         * method return at once.
         */
        fun deleteCacheFiles(context: Context) {
            val dir = File(context.cacheDir, "icons")
            for (file in dir.listFiles() ?: return)
                file.delete()

        }

        /**
         * The density factor times 160 gives the dpi, truncated; for example 2.75 gives 440.
         */
        fun getDpi(context: Context): Int {
            val resources = context.resources
            val metrics = resources.displayMetrics

            return (metrics.density * DisplayMetrics.DENSITY_DEFAULT).toInt()
        }

        /**
         * Falls back to "unknow" both when versionName is null and when this app's own package
         * cannot be found.
         */
        fun getVersion(context: Context): String {
            try {
                val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val version = pInfo.versionName
                return version ?: "unknow"
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return "unknow"
            }

        }

        /**
         * Uses the system resources' density, not a context's; the result is truncated, so 10 dp
         * at 2.625 gives 26.25 and then 26.
         */
        fun dpToPx(dp: Float): Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        fun dpToPxFloat(dp: Float): Float {
            return dp * Resources.getSystem().displayMetrics.density
        }

        /**
         * use closes the stream even when decoding throws; decodeStream returns null for data it
         * cannot decode, so null can come back without the log line.
         */
        fun readBitmapFromFile(src: File): Bitmap? {
            try {
                return FileInputStream(src).use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                Log.e(TAG, "readBitmapFromFile: " + src.name + " not found")
                return null
            }

        }

        /**
         * Returns false if the stream cannot be opened or compress fails or throws; the finally
         * block closes the stream even when compress returns false.
         */
        fun writeBitmapToPNGFile(dest: File, src: Bitmap): Boolean {
            val stream: OutputStream
            try {
                dest.parentFile.mkdirs()
                stream = BufferedOutputStream(FileOutputStream(dest))
            } catch (e: Exception) {
                Log.e(TAG, "writeBitmapToFile: Error")
                return false
            }

            try {
                if (!src.compress(Bitmap.CompressFormat.PNG, 100, stream)) return false
            } catch (e: Exception) {
                Log.e(TAG, "writeBitmapToFile: Error")
                return false
            } finally {
                closeStream(stream)
            }

            return true
        }

        /**
         * Same flow as the PNG writer, but the path is resolved under filesDir, so name may
         * include subfolders, and the output is JPEG at quality 100.
         */
        fun writeBitmapToFile(ctx: Context, name: String, bitmap: Bitmap): Boolean {
            val stream: OutputStream
            try {
                val file = File(ctx.filesDir, name)
                file.parentFile.mkdirs()
                stream = BufferedOutputStream(FileOutputStream(file))
            } catch (e: Exception) {
                Log.e(TAG, "writeBitmapToFile: Error")
                return false
            }

            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)) return false
            } catch (e: Exception) {
                Log.e(TAG, "writeBitmapToFile: Error")
                return false
            } finally {
                closeStream(stream)
            }

            return true
        }

        /**
         * Flushes before closing; an IOException is only printed, so it never changes a writer's
         * result.
         */
        private fun closeStream(stream: OutputStream) {
            try {
                stream.flush()
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        fun atLeast(version: Int): Boolean {
            return Build.VERSION.SDK_INT >= version
        }
        @Deprecated("")
        fun e(text: String) {
            Log.e(text, "$text.")
        }

        // A BitmapDrawable gives its own bitmap, not a copy; any other drawable is drawn at its
        // intrinsic size, or at 1 px when it has none.
        fun drawableToBitmap(drawable: Drawable?): Bitmap? =
            fenrelia.icongenerator.library.tool.drawableToBitmap(drawable)

        /**
         * Clamps n into [min, max], so between(0, 1.5, 1) gives 1; if min exceeds max the result
         * is max.
         */
        fun between(min: Float, n: Float, max: Float): Float {
            return Math.min(max, Math.max(n, min))
        }

        /**
         * Cuts at the first "(" only when it is not the first character: "Maps (Beta)" gives "Maps
         * " with its trailing space, while "(x)" is returned unchanged.
         */
        fun trimAppName(title: String): String {
            val i = title.indexOf("(")
            if (i > 0)
                return title.substring(0, i)
            else
                return title
        }

        /**
         * The permission is only checked on API 27 and later; earlier versions always report true.
         */
        fun checkWallpaperPermission(context: Context): Boolean {
            if (atLeast(Build.VERSION_CODES.O_MR1)) {
                return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            } else {
                return true
            }
        }

        var WHITE = 1
        /**
         * newAlpha runs from 0 to 1 and is scaled and truncated, so 0.5 becomes 127 (0x7F) in the
         * top byte, while the mask keeps the RGB bytes.
         */
        fun changeColorAlpha(newAlpha: Float, color: Int): Int {
            return (newAlpha * 255).toInt() shl 24 or (color and 0x00ffffff)
        }

        /**
         * newAlpha is taken as 0 to 255; bits above the lowest eight are shifted out of the Int.
         */
        fun changeColorAlpha(newAlpha: Int, color: Int): Int {
            return newAlpha shl 24 or (color and 0x00ffffff)
        }
    }
}
