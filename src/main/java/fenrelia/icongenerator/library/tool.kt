/*
 * Gathers helper functions for the app's other code: decoding, rotating, sampling, merging and
 * saving bitmaps in the app's files directory; pixel and density conversions; colour arithmetic;
 * and package, theme and launcher lookups. Most helpers sit in the companion object, keep no state
 * and choose version-dependent calls through atLeast. File helpers resolve plain names against the
 * app's files or cache directory. The nested SimpleDisplayMetric measures a display in each
 * refresh call and keeps the results in public fields until the next one. The instance methods
 * greyScale and setFont change the bitmap or view tree passed to them in place.
 */
package fenrelia.icongenerator.library

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.Log
import android.util.Patterns
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BitmapCompat

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Collections
import java.util.Hashtable
import java.util.Locale

class tool {
    /**
     * Overwrites each pixel with white and turns its brightness into alpha, scaled by the old
     * alpha. For example, an opaque pixel with red 90, green 120 and blue 150 averages to 120 and
     * becomes white at alpha 120, while a half-transparent pixel of the same colour gets alpha 60.
     * setPixel needs a mutable bitmap.
     */
    internal fun greyScale(cs: Bitmap) {
        for (x in 0 until cs.width) {
            for (y in 0 until cs.height) {
                val c = cs.getPixel(x, y)
                cs.setPixel(x, y, Color.argb(((Color.blue(c) + Color.red(c) + Color.green(c)) / 3 * (Color.alpha(c) / 255.0f)).toInt(), 255, 255, 255))
            }
        }
    }

    /**
     * Walks the view tree recursively and sets the typeface on every text view it finds. EditText
     * and Button both extend TextView, so the single cast below covers all three checks.
     */
    fun setFont(group: ViewGroup, font: Typeface) {
        val count = group.childCount
        var v: View
        for (i in 0 until count) {
            v = group.getChildAt(i)
            if (v is TextView || v is EditText || v is Button) {
                (v as TextView).typeface = font
            } else if (v is ViewGroup) {
                setFont(v, font)
            }
        }
    }

    /**
     * Holds pixel sizes of one display: the real size including system bars, the usable size the
     * app gets, and the bar sizes taken from the difference between the two. Every constructor
     * calls refresh, so the fields are filled as soon as the object exists.
     */
    class SimpleDisplayMetric {
        var realWidth = 0
        var realHeight = 0
        var usableWidth = 0
        var usableHeight = 0
        var statusBarHeight = 0
        var softBarHeightPortrait = 0
        var softBarWidthLandscape = 0
        private var mContext: Context? = null
        private var mDisplay: Display?

        protected var realMetricAvailable = false

        constructor(ctx: Context) {
            mContext = ctx
            val wM = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            mDisplay = wM.defaultDisplay

            refresh()
        }

        constructor(ctx: Context, pWindowManager: WindowManager) {
            mContext = ctx
            mDisplay = pWindowManager.defaultDisplay

            refresh()
        }

        constructor(ctx: Context, pDisplay: Display) {
            mContext = ctx
            mDisplay = pDisplay

            refresh()
        }

        /**
         * Measures the display again. The order matters: the real size is read first, because the
         * soft bar sizes are worked out from it at the end.
         */
        fun refresh() {
            if (atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
                val metrics = DisplayMetrics()
                mDisplay!!.getRealMetrics(metrics)
                realWidth = metrics.widthPixels
                realHeight = metrics.heightPixels
                // getRealMetrics can report 0 by 0, which counts as no real size, so the older
                // display size is used later instead.
                realMetricAvailable = realWidth != 0 || realHeight != 0
            } else if (atLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
                try {
                    // On API 14 to 16 the raw size is only reached through the methods
                    // getRawHeight and getRawWidth, looked up by reflection. Any failure there
                    // leaves realMetricAvailable false.
                    val mGetRawH = Display::class.java.getMethod("getRawHeight")
                    val mGetRawW = Display::class.java.getMethod("getRawWidth")

                    realWidth = mGetRawW.invoke(mDisplay) as Int
                    realHeight = mGetRawH.invoke(mDisplay) as Int

                    realMetricAvailable = true
                } catch (e: NoSuchMethodException) {
                    Log.w(TAG, "getRealDisplayMetrics: Api 14 without raw methods!")
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    Log.w(TAG, "getRealDisplayMetrics: Api 14 without raw methods!")
                    e.printStackTrace()
                } catch (e: IllegalArgumentException) {
                    Log.w(TAG, "getRealDisplayMetrics: Api 14 without raw methods!")
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    Log.w(TAG, "getRealDisplayMetrics: Api 14 without raw methods!")
                    e.printStackTrace()
                }

            }

            // Reads the platform's status bar height dimension by name. When the id is 0, the
            // fixed fallback of 75 px is used.
            val resourceId = mContext!!.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = mContext!!.resources.getDimensionPixelSize(resourceId)
            } else {
                statusBarHeight = FALLBACK_STATUS_BAR_HEIGHT
            }

            // Without a real size, the display's own width and height are used and the usable and
            // soft bar fields are not written.
            if (!realMetricAvailable) {
                realWidth = mDisplay!!.width
                realHeight = mDisplay!!.height
            } else {
                val usableMetric = DisplayMetrics()
                mDisplay!!.getMetrics(usableMetric)
                usableHeight = usableMetric.heightPixels
                usableWidth = usableMetric.widthPixels

                val res = mContext!!.resources
                // Only the bar along the current orientation's long side is computed. For example,
                // in portrait with a real height of 1920 and a usable height of 1794,
                // softBarHeightPortrait becomes 126. The other bar field keeps its previous value.
                if (res.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    softBarHeightPortrait = realHeight - usableHeight
                } else {
                    softBarWidthLandscape = realWidth - usableWidth
                }
            }

            Log.d(TAG, toString())
        }

        /**
         * Lists usable and real sizes, status bar and portrait soft bar heights;
         * softBarWidthLandscape is not included.
         */
        override fun toString(): String {
            return "Width: " + usableWidth +
                    "px (usable) " + realWidth +
                    "px (real)\nHeight:" + usableHeight +
                    "px (usable) " + realHeight +
                    "px (real)\nStatusBarHeight: " + statusBarHeight +
                    "px\nSoftBarHeight: " + softBarHeightPortrait + " px\n"
        }

        companion object {
            protected val TAG = "SimpleDisplayMetric"
            val FALLBACK_STATUS_BAR_HEIGHT = 75
        }
    }

    companion object {
        private val TAG = "fenrelia.icongenerator.makers.tool"

        var WHITE = 1


        /**
         * Any exception from the lookup, not only a missing package, gives false.
         */
        fun isInstalled(context: Context, packagename: String): Boolean {
            try {
                context.packageManager.getApplicationInfo(packagename, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: Exception) {
                return false
            }

        }

        /**
         * Lollipop and later get the device default light theme; older versions use the context's
         * own theme.
         */
        fun createBuilder(context: Context): AlertDialog.Builder {
            return if (atLeast(Build.VERSION_CODES.LOLLIPOP)) {
                AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            } else {
                AlertDialog.Builder(context)
            }
        }

        /**
         * Looks the font up by name in the app's private files directory and returns null when no
         * such file exists there.
         */
        fun getFontFromFile(context: Context, fontname: String): Typeface? {
            return if (!context.getFileStreamPath(fontname).exists()) {
                null
            } else Typeface.createFromFile(context.getFileStreamPath(fontname))

        }

        /**
         * Deletes only the direct entries of the files directory. File.delete fails on a directory
         * that is not empty, so nested folders with contents stay.
         */
        fun deleteFiles(context: Context) {

            val dir = File(context.filesDir, "")
            val filearray = dir.listFiles()

            if (filearray != null) {

                for (file in filearray) {
                    file.delete()
                }
            }
        }

        /**
         * Clears the icons folder under the cache directory. When the folder is missing, listFiles
         * returns null and nothing happens.
         */
        fun deleteCacheFiles(context: Context) {

            val dir = File(context.cacheDir, "icons")
            val filearray = dir.listFiles()

            if (filearray != null) {
                for (file in filearray) {
                    file.delete()
                }
            }

        }

        /**
         * Scales the baseline density of 160 by the density factor. For example, a factor of 2.625
         * gives 420.
         */
        fun getDpi(context: Context): Int {
            val res = context.resources
            val density = res.displayMetrics.density
            return (DisplayMetrics.DENSITY_DEFAULT * density).toInt()
        }

        /**
         * Returns null when the package is not installed, so callers must handle a missing theme.
         */
        fun getThemeResources(context: Context, currenttheme: String): Resources? {
            return try {
                context.packageManager.getResourcesForApplication(currenttheme)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        /**
         * Reads the theme package name from the app's private preferences under key, and falls
         * back to this app's own package. It looks the resource up there as a drawable. Any
         * failure, or a name that is not found (id 0), returns null.
         */
        fun getExternalResId(resourcename: String, key: String, context: Context): Drawable? {

            var iconId = 0
            val currenttheme = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).getString(key, context.packageName)
            var packageResources: Resources? = null
            try {
                packageResources = context.packageManager.getResourcesForApplication(currenttheme)
                iconId = packageResources!!.getIdentifier(resourcename, "drawable", currenttheme)
            } catch (e: Exception) {
            }

            if (iconId > 0) {
                return packageResources!!.getDrawable(iconId)
            }

            return null
        }

        /**
         * Falls back to the string "unknow" both when no version name is set and when the lookup
         * fails.
         */
        fun getVersion(context: Context): String {
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                        context.packageName, 0)
                return packageInfo!!.versionName ?: "unknow"
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                return "unknow"
            }
        }


        /**
         * Converts a value in px into dp, using the system display density.
         */
        fun pxToDp(px: Int): Int {
            // The result is cut toward zero, not rounded. For example, 100 px at a density of
            // 2.625 gives 38.
            return (px / Resources.getSystem().displayMetrics.density).toInt()
        }

        /**
         * Converts a value in dp into px, depending on the system display density.
         */
        fun dpToPx(dp: Float): Int {
            // The result is cut toward zero. For example, 10 dp at 2.625 gives 26.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        /**
         * Converts a value in dp into px, depending on the system display density, without rounding.
         */
        fun dpToPxFloat(dp: Float): Float {
            val metrics = Resources.getSystem().displayMetrics
            return dp * metrics.density
        }

        /**
         * Uses the context's resources, so the value follows the current orientation and excludes
         * any area the system keeps for itself.
         */
        fun getScreenWidthPixel(context: Context): Int {
            val res = context.resources

            return res.displayMetrics.widthPixels
        }

        fun getScreenHeightPixel(context: Context): Int {
            val res = context.resources
            return res.displayMetrics.heightPixels
        }

        fun readBitmapFromFile(ctx: Context, name: String): Bitmap? {
            val file = File(ctx.filesDir, name)
            return readBitmapFromFile(file)
        }

        /**
         * A missing file and an unreadable one both end in null, with the same log message. The
         * stream is closed by use either way.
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
         * Reads outWidth and outHeight, so the options must come from a decode with
         * inJustDecodeBounds set. For example, 4000x3000 with a request of 500x500 gives halves of
         * 2000x1500. The loop doubles to 2 and then to 4, and stops when 2000/4 = 500 is no longer
         * above 500. The result, 4, decodes to 1000x750.
         */
        fun calculateInSampleSize(
                options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize > reqHeight
                        && halfWidth / inSampleSize > reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Decodes twice with one options object: the first pass only fills the bounds, and the
         * second decodes pixels at the computed sample size.
         */
        fun decodeSampledBitmapFromResource(res: Resources, resId: Int,
                                            reqWidth: Int, reqHeight: Int): Bitmap {

            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(res, resId, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            return BitmapFactory.decodeResource(res, resId, options)
        }

        /**
         * Saves as JPEG at quality 100, which drops any transparency. The name may contain
         * folders, because missing parent folders are created first.
         */
        fun writeBitmapToFile(ctx: Context, name: String, bitmap: Bitmap): Boolean {
            var out: OutputStream? = null
            try {
                val file = File(ctx.filesDir, name)
                file.parentFile.mkdirs()
                out = BufferedOutputStream(FileOutputStream(file))
                // The stream is flushed and closed in the finally block. A failure there is only
                // printed, and the method still returns true.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                return true
            } catch (e: Exception) {
                Log.e(TAG, "writeBitmapToFile: Error")
                return false
            } finally {
                if (out != null) {
                    try {
                        out.flush()
                        out.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }

        }

        fun writeBitmapToPNGFile(ctx: Context, name: String, src: Bitmap): Boolean {
            val file = File(ctx.filesDir, name)
            return writeBitmapToPNGFile(file, src)
        }


        /**
         * Works like the JPEG writer but keeps alpha. The result is true once compress has been
         * called, whatever compress returns.
         */
        fun writeBitmapToPNGFile(dest: File, src: Bitmap): Boolean {
            var out: OutputStream? = null
            try {
                dest.parentFile.mkdirs()
                out = BufferedOutputStream(FileOutputStream(dest))
                src.compress(Bitmap.CompressFormat.PNG, 100, out)
                return true
            } catch (e: Exception) {
                Log.e(TAG, "writeBitmapToFile: Error")
                return false
            } finally {
                if (out != null) {
                    try {
                        out.flush()
                        out.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }

        /**
         * For a directory, only its direct children are deleted and the directory itself remains.
         * Otherwise the single file is removed.
         */
        fun deleteFile(ctx: Context, name: String) {
            val file = File(ctx.filesDir, name)

            if (file.isDirectory) {
                for (child in file.list()) {
                    File(file, child).delete()
                }
            } else {
                file.delete()
            }

        }

        /**
         * Averages each colour channel and forces full opacity. For example, red 200 and red 100
         * give 150; the input alphas are ignored.
         */
        fun mergeColors(newcolor: Int, palettecolor: Int): Int {
            return Color.argb(255, (Color.red(newcolor) + Color.red(palettecolor)) / 2,
                    (Color.green(newcolor) + Color.green(palettecolor)) / 2,
                    (Color.blue(newcolor) + Color.blue(palettecolor)) / 2)
        }

        /**
         * Draws up to four bitmaps onto a 144x144 tile as a 2x2 grid of 72 px cells, in the order
         * top left, top right, bottom left, bottom right. Each source is scaled to fill its cell;
         * bitmaps past the fourth are ignored, and with fewer the other cells stay transparent.
         */
        fun mergeBitmaps(context: Context, b: Array<Bitmap>): Bitmap {
            val NICONS = Math.min(4, b.size)
            val src = arrayOfNulls<Rect>(4)

            src[0] = Rect(0, 0, 72, 72)
            src[1] = Rect(72, 0, 144, 72)
            src[2] = Rect(0, 72, 72, 144)
            src[3] = Rect(72, 72, 144, 144)

            val c = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(c)
            for (i in 0 until NICONS) {
                if (b[i] != null)
                    canvas.drawBitmap(b[i], null, src[i], null)
            }

            canvas.save()
            return c
        }

        /**
         * True only when a file with this name exists at the root of external storage.
         */
        val isTheBoss: Boolean
            get() {
                val f = File(Environment.getExternalStorageDirectory(),
                        "itsmetheboss")
                return f.exists()
            }

        fun isPhone(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }



        fun atLeast(version: Int): Boolean {
            return Build.VERSION.SDK_INT >= version
        }


        @Deprecated("")
        fun e(text: String) {
            Log.e(text, text + ".")
        }


        /**
         * Returns the first index holding value, or 0 when it is absent, which callers cannot tell
         * from a match at index 0.
         */
        fun getIndex(array: IntArray, value: Int): Int {
            val len = array.size

            for (i in 0 until len) {
                if (array[i] == value) {
                    return i
                }
            }

            return 0
        }


        /**
         * Picks a View field name from the system shared libraries; when several match, the last
         * match wins. It reads that static int field by reflection and returns 0 when no library
         * matches or the field cannot be read.
         */
        internal fun resolveTransparentStatusBarFlag(ctx: Context): Int {
            var statusBarFlag = 0
            var fieldName: String? = null

            val sharedLibraries = ctx.packageManager.systemSharedLibraryNames
            if (sharedLibraries == null) {
                return 0
            }

            for (name in sharedLibraries) {
                if (name == "touchwiz") {
                    fieldName = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND"
                } else if (name.startsWith("com.sonyericsson.navigationbar")) {
                    fieldName = "SYSTEM_UI_FLAG_TRANSPARENT"
                }
            }

            if (fieldName == null) {
                return 0
            }

            try {
                val f = View::class.java.getField(fieldName)
                if (f.type === Integer.TYPE) {
                    statusBarFlag = f.getInt(null)
                }
            } catch (e: Exception) {

            }

            return statusBarFlag
        }

        /**
         * Empty input is rejected before the platform email pattern is tried.
         */
        fun isValidEmail(target: CharSequence): Boolean {
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }

        /**
         * A BitmapDrawable gives back its own bitmap rather than a new one, so changing the result
         * changes the drawable.
         */
        fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null)
                return null
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }

            // Non-bitmap drawables are rasterized at their intrinsic size; a size of 0 or less, as
            // with solid color drawables, is drawn at 1 px instead.
            val bitmap = Bitmap.createBitmap(Math.max(1, drawable.intrinsicWidth), Math.max(1, drawable.intrinsicHeight), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)

            return bitmap
        }

        /**
         * Clamps n into the range from min to max. For example, between(0f, 1.4f, 1f) gives 1f.
         */
        fun between(min: Float, n: Float, max: Float): Float {
            return Math.min(max, Math.max(n, min))
        }

        /**
         * Before JELLY_BEAN_MR2 the skeleton is returned unchanged. From that version on it is
         * turned into the locale's pattern.
         */
        fun getBestDateTimePattern(pattern: String): String {
            var p = pattern
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                p = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern)
            }

            return p
        }

        /**
         * No active network counts as offline.
         */
        fun areWeOnline(c: Context): Boolean {
            val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo     //needs ACCESS_NETWORK_STATE permission
            return if (activeNetwork != null) activeNetwork.isConnected else false
        }

        /**
         * Starts the decode at full size; the private overload halves the resolution on each
         * failure.
         */
        fun fixRotationBitmap(filename: String): Bitmap? {
            return fixRotationBitmap(filename, 1)
        }

        /**
         * Decodes the file and rotates or flips it according to its EXIF orientation,
         * retrying with a doubled sample size on failure.
         *
         * @param inSampleSize must be a power of 2
         */
        private fun fixRotationBitmap(filename: String, inSampleSize: Int): Bitmap? {
            // Attempts run with sample sizes 1, 2, 4 and 8, and 16 ends the retries with null.
            if (inSampleSize >= 16) {
                return null
            }

            try {

                val bfo = BitmapFactory.Options()
                bfo.inSampleSize = inSampleSize

                // A null decode makes the bitmap.width read below throw, which the Exception
                // handler turns into a retry at the next sample size.
                val bitmap = BitmapFactory.decodeFile(filename, bfo)

                val exif = ExifInterface(filename)
                // A missing tag reads as 0 and, like ORIENTATION_NORMAL, returns the decoded
                // bitmap untouched.
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

                val matrix = Matrix()
                when (orientation) {
                    ExifInterface.ORIENTATION_NORMAL -> return bitmap
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
                    ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                        matrix.setRotate(180f)
                        matrix.postScale(-1f, 1f)
                    }
                    ExifInterface.ORIENTATION_TRANSPOSE -> {
                        matrix.setRotate(90f)
                        matrix.postScale(-1f, 1f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
                    ExifInterface.ORIENTATION_TRANSVERSE -> {
                        matrix.setRotate(-90f)
                        matrix.postScale(-1f, 1f)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(-90f)
                    else -> return bitmap
                }

                // The unrotated bitmap is recycled once the rotated copy exists, to free its
                // memory before returning.
                val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                bitmap.recycle()
                return rotated
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                return fixRotationBitmap(filename, inSampleSize * 2)
            } catch (e: Exception) {
                e.printStackTrace()
                return fixRotationBitmap(filename, inSampleSize * 2)
            }

        }

        /**
         * True during the first 240000 ms, that is 4 minutes, since the device booted.
         */
        fun isAtBoot(): Boolean {
            return SystemClock.uptimeMillis() < 240000
        }

        /**
         * Returns the label for an installed package, or "Unknown" when it is not found.
         */
        fun getAppLabel(pContext: Context, packagename: String): String {
            val packageManager = pContext.packageManager
            var applicationInformation: ApplicationInfo? = null
            try {
                applicationInformation = packageManager.getApplicationInfo(packagename, 0)

            } catch (e: PackageManager.NameNotFoundException) {
                Log.e(TAG, "getAppLabel ", e.fillInStackTrace())
                applicationInformation = null
            }

            val applicationName = (if (applicationInformation != null)
                packageManager.getApplicationLabel(applicationInformation)
            else
                "Unknown") as String

            return applicationName
        }

        /**
         * Returns the memory held by the bitmap, which can be larger than width times height times
         * bytes per pixel when the bitmap reuses a bigger buffer.
         */
        fun getBitmapByteCount(bitmap: Bitmap): Int {
            return BitmapCompat.getAllocationByteCount(bitmap)

        }

        /**
         * Checks if the screen is on or off
         * @param ctx
         * @return true if the screen is on, false otherwise
         */
        @SuppressWarnings("deprecation")
        fun isScreenOn(ctx: Context): Boolean {
            val powerManager = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
            return isScreenOn(powerManager)
        }


        /**
         * Checks if the screen is on or off
         * @param powerManager
         * *
         * @return true if the screen is on, false otherwise
         */
        fun isScreenOn(powerManager: PowerManager): Boolean {
            // From KITKAT_WATCH on, isInteractive replaces the older isScreenOn.
            return if (atLeast(Build.VERSION_CODES.KITKAT_WATCH)) {
                powerManager.isInteractive
            } else {
                powerManager.isScreenOn
            }
        }


        fun isLighter(front: Int, back: Int): Boolean {
            return GraphicLibrary.getLuminance(front) > GraphicLibrary.getLuminance(back)
        }

        /**
         * Cuts the title at the first bracket. For example, "Mail (Beta)" becomes "Mail ", with
         * the trailing space kept, while "(Beta)" stays whole because an index of 0 is skipped.
         */
        fun trimAppName(title: String): String {
            var title = title
            val nIdx = title.indexOf("(")
            if (nIdx > 0)
            // > is important, don't use >= !!!
                title = title.substring(0, nIdx)
            return title
        }


        fun checkWallpaperPermission(context: Context): Boolean {
            // Below O_MR1 this always returns true without checking.
            if (atLeast(Build.VERSION_CODES.O_MR1)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
            return true
        }

        fun dpToDiscretePx(fl: Float): Int {
            return dpToPx(fl)
        }

        /**
         * The attribute is resolved through references, and the raw data word is returned. That
         * word is the colour only when the attribute resolves to a colour value.
         */
        fun getColorFromRef(context: Context, attrId: Int): Int {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(attrId, typedValue, true)
            return typedValue.data
        }

        /**
         * NEW_TASK is needed to start the activity from a context that is not an activity. The
         * other flags keep it out of the recents list and skip the transition animation.
         */
        fun makeLockscreenIntent(packageName: String, activityName: String): Intent {
            return Intent().setClassName(packageName, activityName)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)

        }

        /**
         * Joins the entries as key=value pairs separated by &, with both sides form encoded. For
         * example, the key q with the value "a b" becomes q=a+b. Hashtable iteration order decides
         * the pair order.
         */
        @Throws(UnsupportedEncodingException::class)
        fun getUrlParamString(params: Hashtable<String, String>): String {
            val result = StringBuilder()
            var first = true

            for (entry in params.entries) {
                val key = entry.key
                val value = entry.value

                if (first) {
                    first = false
                } else {
                    result.append("&")
                }

                result.append(URLEncoder.encode(key, "UTF-8"))
                result.append("=")
                result.append(URLEncoder.encode(value, "UTF-8"))
            }

            return result.toString()
        }

        /**
         * Lists the launcher activities of one package, sorted by their display label, as class
         * names.
         */
        fun getActivitiesName(context: Context, packageName: String): List<String> {
            val localPackageManager = context.packageManager
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            mainIntent.setPackage(packageName)

            val mApps = localPackageManager.queryIntentActivities(mainIntent, 0)
            Collections.sort(mApps, ResolveInfo.DisplayNameComparator(localPackageManager))

            val result = ArrayList<String>(mApps.size)
            for (info in mApps) {
                result.add(info.activityInfo.name)
            }

            return result
        }

        fun appHasAction(context: Context, packageName: String, actionFilter: String): Boolean {
            return true
        }

        /**
         * Clamps i into the range from min to max. For example, between(0, 300, 255) gives 255.
         */
        fun between(min: Int, i: Int, max: Int): Int {
            return if (i > max) {
                max
            } else {
                if (i < min) min else i
            }
        }

        /**
         * Replaces only the alpha byte and cuts the scaled value toward zero. For example, 0.5
         * gives 127, so 0xFF0000FF becomes 0x7F0000FF.
         */
        fun changeColorAlpha(newAlpha: Float, color: Int): Int {
            return color and 0x00FFFFFF or ((newAlpha * 255).toInt() shl 24)
        }

        /**
         * Expects an alpha from 0 to 255, because any higher bits are shifted out of the int.
         */
        fun changeColorAlpha(newAlpha: Int, color: Int): Int {
            return color and 0x00FFFFFF or (newAlpha shl 24)
        }
    }
}
