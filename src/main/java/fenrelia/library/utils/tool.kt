package fenrelia.library.utils

import android.animation.ValueAnimator
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.content.res.Configuration
import android.content.res.Resources
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.DeadSystemException
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.palette.graphics.Palette
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import fenrelia.library.compat.AppsManagerCompat
import fenrelia.library.compat.ArgbEvaluator
import fenrelia.library.compat.GraphicResourcesCompat
import fenrelia.library.icons.ImageUtils
import fenrelia.library.models.AppModel

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.text.Normalizer
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

object tool {
    val ATLEAST_Q = atLeast(Build.VERSION_CODES.Q)
    val ATLEAST_P = atLeast(Build.VERSION_CODES.P)
    val ATLEAST_OREO = atLeast(Build.VERSION_CODES.O)
    val ATLEAST_NOUGAT = atLeast(Build.VERSION_CODES.N)
    val ATLEAST_MARSHMALLOW = atLeast(Build.VERSION_CODES.M)
    val ATLEAST_LOLLIPOP_MR1 = atLeast(Build.VERSION_CODES.LOLLIPOP_MR1)
    val ATLEAST_LOLLIPOP = atLeast(Build.VERSION_CODES.LOLLIPOP)
    val ATLEAST_JB_MR1 = atLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)
    val ATLEAST_JB_MR2 = atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)
    /**
     *
     * Resource type used to look up drawables
     */
    val TYPE_DRAWABLE = "drawable"

    private val TAG = tool::class.java.simpleName
    private var metrics: DisplayMetrics? = null


    fun isPortrait(context: Context): Boolean {
        val resources = context.resources
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Returns in use memory in MB
     */
    fun getMemoryInUse(context: Context): Long {
        if(ATLEAST_OREO) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            if (am != null) {
                // On Oreo and later this reports the private dirty memory of this process in kB,
                // divided down to MB. Otherwise it reports the used Java heap. The two figures are
                // not comparable.
                val memoryInfo = am.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
                return (memoryInfo[0].getTotalPrivateDirty() / 1024).toLong()
            }
        }

        // Used heap is total minus free, converted from bytes to MB. For example, 48 MiB total
        // with 16 MiB free gives 32.
        return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024L * 1024L)
    }

    /**
     * Suggests the settings fragment to display on Android Settings.
     *
     * @param androidSettingsIntent to suggest the key to
     * @param key to suggest
     */
    fun suggestKey(androidSettingsIntent: Intent, key: String?) {
        val args = Bundle()
        // The key goes both as a direct extra and inside the args bundle, so the settings screen
        // can read it either way.
        args.putString(":settings:fragment_args_key", key)
        androidSettingsIntent.putExtra(":settings:fragment_args_key", key)
                .putExtra(":settings:show_fragment_args", args)
    }

    /**
     * Returns the Git branch from which this build has been taken
     *
     * @param context
     * @return the branch name or an empty string if not found
     */
    fun getGitBranch(context: Context): String {
        // If no GIT_BRANCH string resource exists, getIdentifier returns 0 and getString throws,
        // giving an empty string.
        return try {
            val stringID = context.resources.getIdentifier("GIT_BRANCH", "string",
                    context.packageName)
            context.resources.getString(stringID)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns package installer
     *
     * @param context

     * @return package installer package name or "undetected" if not found
     */
    fun getInstaller(context: Context): String {
        val installer = context.packageManager.getInstallerPackageName(context.packageName)
        return installer ?: "undetected"
    }


    /**
     * Returns true if the package is installed
     * @param context
     * @param packagename package name of the app
     * @return true if installed, false otherwise
     */
    fun isInstalled(context: Context, packagename: String): Boolean {
        return isInstalled(context, packagename,-1)
    }
    /**
     * Returns true if the package is installed
     * @param context
     * @param packagename package name of the app
     * @param userid
     * @return true if installed, false otherwise
     */
    fun isInstalled(context: Context, packagename: String,userid: Int): Boolean {
        return try {
            // A userid of -1 means the current user, checked through the package manager. Any
            // other id is checked through LauncherApps for that profile on Lollipop and later.
            if(userid != -1 && atLeast(Build.VERSION_CODES.LOLLIPOP)) {
                val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                launcherApps.isPackageEnabled(packagename, AppsManagerCompat.resolveUserHandle(context,userid))
            }
            else {
                val info = context.packageManager.getApplicationInfo(packagename, 0)
                info.enabled
            }
        }
        catch (ignored: Exception) {
            // An unknown package, an unknown user, or any other failure all read as not installed.
            // A disabled app also returns false.
            false
        }
    }

    /**
     * @return app first install time
     */
    fun getAppFirstInstallTime(context: Context): Long {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            return info.firstInstallTime
        }
        catch (nameNotFound: PackageManager.NameNotFoundException) {}
        // 0 is returned when this package's own info cannot be read.
        return 0
    }

    /**
     * Returns the names of the tables of a database, excluding the internal ones
     *
     * @param db database to inspect
     * @return table names
     */
    fun getAllTablesName(db: SQLiteDatabase): ArrayList<String> {
        val list = ArrayList<String>()
        try {
            // sqlite_master lists user tables. The platform's locale table and the autoincrement
            // counter table are filtered out.
            val cursor = db.rawQuery(" SELECT name FROM sqlite_master  WHERE type='table' AND  name !=  'android_metadata' and name != 'sqlite_sequence'", null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(0))
                }
                cursor.close()
            }
        } catch (e: Exception) {
            // On a failed query, the names read so far, or an empty list, are returned.
            Log.e(TAG, "getAllTablesName: ", e)
        }

        return list
    }


    /**
     * Changes the font of given view and subviews
     *
     * @param viewGroup root view
     * @param newTypeface font to apply
     */
    fun applyTypefaceToDescendants(
            viewGroup: View, newTypeface: Typeface?) {
        if (viewGroup is ViewGroup) {
            for (i in 0 until viewGroup.childCount) {
                val child = viewGroup.getChildAt(i)
                applyTypefaceToDescendants(child, newTypeface)
            }
        } else if (viewGroup is TextView) {
            viewGroup.typeface = newTypeface
            // Every text view found gets centered gravity with no font padding, not just a new
            // typeface.
            viewGroup.includeFontPadding = false
            viewGroup.gravity = Gravity.CENTER
        }
    }

    /**
     * Returns an appropriate density for the large icons of the app
     *
     * @param context

     * @return densityDPI for icon packs
     */
    fun getLauncherLargeIconDensity(context: Context): Int {
        val res = context.resources
        val density = res.displayMetrics.densityDpi
        if (!atLeast(Build.VERSION_CODES.HONEYCOMB_MR2)) {
            return density
        }

        val sw = res.configuration.smallestScreenWidthDp
        // Only screens with a smallest width of at least 600dp, roughly tablets, get a density one
        // step higher for large icons.
        if (sw < 600) {
            // Smaller than approx 7" tablets, use the regular icon size.
            return density
        }

        when (density) {
            DisplayMetrics.DENSITY_LOW -> return DisplayMetrics.DENSITY_MEDIUM

            DisplayMetrics.DENSITY_MEDIUM -> return DisplayMetrics.DENSITY_HIGH

            DisplayMetrics.DENSITY_TV -> return DisplayMetrics.DENSITY_XHIGH

            DisplayMetrics.DENSITY_HIGH -> return DisplayMetrics.DENSITY_XHIGH

            DisplayMetrics.DENSITY_XHIGH -> return DisplayMetrics.DENSITY_XXHIGH

            DisplayMetrics.DENSITY_XXHIGH -> return DisplayMetrics.DENSITY_XXXHIGH
            else -> return (1.5f * density + 0.5f).toInt()
        }
    }

    fun setFont(context: Context,
                key: String,
                file: File?): Boolean {
        // A null file means the custom font is removed and false is returned.
        if (file == null) {
            context.deleteFile(key)
            return false
        }

        try {
            // The font is copied under a temporary name and then renamed over key. A failed copy
            // therefore never leaves a half-written file under key, and on any caught failure key
            // is deleted.
            val tmpKey = key + "_temp"
            FileInputStream(file).use { inStream ->
                context.openFileOutput(tmpKey, Context.MODE_PRIVATE).use { outStream -> FileUtils.copyFile(inStream, outStream) }
            }
            val tmpFile = File(context.filesDir, tmpKey)
            // The result of renameTo is ignored, so true is returned even if the rename did not
            // happen.
            tmpFile.renameTo(File(context.filesDir, key))
            return true
        } catch (e: IOException) {
            Log.w(TAG, "setFontFromPath: failed to copy asset file: $file" + " key " + key, e.fillInStackTrace())
            context.deleteFile(key)
            return false
        } catch (e: NullPointerException) {
            Log.w(TAG, "setFontFromPath: failed to copy asset file: $file" + " key " + key, e.fillInStackTrace())
            context.deleteFile(key)
            return false
        }
    }

    /**
     * Changes the internal font to system or asset
     *
     * @param filename asset file to use as new font
     */
    fun setFont(context: Context,
                key: String,
                res: Resources,
                filename: String?): Boolean {
        if (filename == null) {
            context.deleteFile(key)
            return false
        }

        try {
            // Unlike the File overload, this writes straight to key with no temporary file. A
            // failure deletes key, so no font is kept.
            res.assets.open(filename).use { inStream ->
                context.openFileOutput(key, Context.MODE_PRIVATE).use { outStream -> FileUtils.copyFile(inStream, outStream) }
            }
            return true
        } catch (e: FileNotFoundException) {
            Log.i(TAG, "The provided resources do not contain a font with name :" + filename)
            context.deleteFile(key)
            return false
        } catch (e: IOException) {
            Log.w(TAG, "setFontFromPath: failed to copy asset file: " + filename + " key " + key,
                    e.fillInStackTrace())
            context.deleteFile(key)
            return false
        } catch (e: NullPointerException) {
            Log.w(TAG, "setFontFromPath: failed to copy asset file: " + filename + " key " + key,
                    e.fillInStackTrace())
            context.deleteFile(key)
            return false
        }

    }

    fun getExternalId(resName: String, theme: Resources, context: Context,
                      themeName: String): Int {
        return theme.getIdentifier(resName, tool.TYPE_DRAWABLE, themeName)
    }

    /**
     * Returns a drawable of an external theme by resource name
     * @param resName resource name to look for
     * @param themeName theme package name
     * @param context
     */
    fun getExternalResId(resName: String, themeName: String, context: Context): Drawable? {
        var icon: Drawable? = null
        try {
            val externalResources = context.packageManager.getResourcesForApplication(themeName)
            val resID = externalResources.getIdentifier(resName, TYPE_DRAWABLE, themeName)
            // 0 means no such drawable in the theme package, so null is returned.
            if (resID > 0) {
                icon = externalResources.getDrawable(resID)
            }
        } catch (e: Exception) {
            Log.d(TAG, "Resource " + resName + " not found in " + themeName)
        }

        return icon
    }

    /**
     * Returns the app label
     *
     * @param pContext    Parent context
     * @param packagename app package name
     * @param ifNotFound  default label
     * @return
     */
    fun getAppLabel(pContext: Context, packagename: String,
                    ifNotFound: String): String {
        val packageManager = pContext.packageManager
        var info: ApplicationInfo? = null
        try {
            info = packageManager.getApplicationInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return if (info != null)
            // This casts the label to String, which fails if the label is some other CharSequence
            // type.
            packageManager.getApplicationLabel(info) as String
        else
            ifNotFound
    }

    /**
     * Returns the app icon resource id
     *
     * @param pContext    Parent context
     * @param packagename app package name
     * @return resource id
     */
    fun getIconResId(pContext: Context, packagename: String): Int {
        val packageManager = pContext.packageManager
        var info: ApplicationInfo? = null
        try {
            info = packageManager.getApplicationInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return if (info != null) info.icon else 0
    }

    fun getAppIconDominantColor(context: Context, packageName: String, defaultColor: Int): Int {
        try {
            val info = context.packageManager.getPackageInfo(packageName, 0)
            val drawable = context.packageManager.getResourcesForApplication(packageName).getDrawable(info.applicationInfo.icon)
            // The icon is drawn at a size of 100 before the palette is computed. Any failure falls
            // back to defaultColor.
            val bmp = ImageUtils.createIconBitmap(drawable, context, 100)
            return Palette.from(
                    bmp).generate().getVibrantColor(defaultColor)
        } catch (nf: Resources.NotFoundException) {
            Log.w(TAG, "Icon resource not found for $packageName: ", nf)
        } catch (ni: PackageManager.NameNotFoundException) {
            Log.w(TAG, "App not installed $packageName", ni)
        } catch (e: Exception) {
            Log.w(TAG, "Unexpected exception", e)
        }

        return defaultColor
    }


    /**
     * Returns the app icon as drawable resource
     *
     * @param pContext    Parent context
     * @param packagename app package name
     * @param ifNotFound  default drawable
     */
    fun getAppIcon(pContext: Context, packagename: String,
                   ifNotFound: Drawable): Drawable {
        val packageManager = pContext.packageManager
        var info: ApplicationInfo? = null
        try {
            info = packageManager.getApplicationInfo(packagename, 0)
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return if (info != null)
            packageManager.getApplicationIcon(info)
        else
            ifNotFound
    }


    /**
     * Requests and returns the resource id of an icon from its package name and drawable name.
     *
     * @param context
     * @param resourcename
     * @param packagename
     * @return
     */
    fun getIdentifier(context: Context, resourcename: String,
                      packagename: String): Int {
        try {
            val resources = context.packageManager.getResourcesForApplication(
                    packagename)
            return resources.getIdentifier(resourcename, "drawable", packagename)
        } catch (e: Exception) {
            return 0
        }

    }

    /**
     * Returns the version name of this app.
     *
     * @param context
     * @return version name or null if not found
     */
    fun getVersionName(context: Context): String? {
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo?.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Returns the version code of the given package
     * @param context
     * @param packagename
     * @return version code or 0 if not found
     */
    fun getVersionCode(context: Context, packagename: String): Int {
        try {
            val packageInfo = context.packageManager.getPackageInfo(packagename, 0)
            return packageInfo!!.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return 0
    }

    /**
     * Converts Pixels (Px) to Device independent Pixels (Dp)
     * @param px
     * @return dp value
     */
    fun pxToDp(px: Int): Float {
        // This uses the system resources' density, not that of a particular context.
        return px / Resources.getSystem().displayMetrics.density
    }

    /**
     * Converts Pixels (Px) to Device independent Pixels (Dp)
     * @param px
     * @return
     */
    fun pxToDp(px: Float): Float {
        return px / Resources.getSystem().displayMetrics.density
    }

    /**
     * Converts Device independent Pixels (Dp) to Pixels (Px)
     * @param dp
     * @return
     */
    fun dpToDiscretePx(dp: Float): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example,
        // 10dp at density 2.75 gives 28.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Converts Device independent Pixels (Dp) to Pixels (Px)
     * @param dp
     * @return
     */
    fun dpToPx(dp: Float): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }

    /**
     * Returns screen width in pixel
     *
     * @param context
     * @return
     */
    fun getScreenWidthPixel(context: Context): Int {
        // Metrics are cached in the object after the first call and never refreshed, so later
        // rotation or display changes are not reflected. Both width and height share this cache.
        if (metrics == null) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && wm != null) {
                metrics = DisplayMetrics()
                // getRealMetrics includes system decorations such as navigation bars, while the
                // fallback resource metrics exclude them.
                wm.defaultDisplay.getRealMetrics(metrics)
            } else {
                metrics = context.resources.displayMetrics
            }
        }

        return metrics!!.widthPixels
    }

    /**
     * Returns screen height in pixel

     * @param context
     * @return
     */
    fun getScreenHeightPixel(context: Context): Int {
        if (metrics == null) {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && wm != null) {
                metrics = DisplayMetrics()
                wm.defaultDisplay.getRealMetrics(metrics)
            } else {
                metrics = context.resources.displayMetrics
            }
        }
        return metrics!!.heightPixels
    }

    /**
     * Android backward compatibility
     *
     * @param api
     * @return
     */
    fun atLeast(api: Int): Boolean {
        return Build.VERSION.SDK_INT >= api
    }

    /**
     * Returns the most different color from a set, based on euclidean distance
     *
     * @param a     reference color
     * @param list other colors
     * @return the most different color
     */
    fun mostDifferentColor(a: Int, list: IntArray): Int {
        var diff = 0.0
        var mostDiff = a
        for (candidate in list) {
            val alpha = Color.alpha(candidate) / 255f
            // Distance is computed in RGB space only. Alpha does not enter the distance, but it
            // scales it below.
            val alphaDiff = Math.sqrt(Math.pow((Color.red(a) - Color.red(candidate)).toDouble(), 2.0) + Math.pow((Color.green(a) - Color.green(candidate)).toDouble(), 2.0) + Math.pow((Color.blue(a) - Color.blue(candidate)).toDouble(), 2.0))
            // A fully transparent candidate scores 0 and is never picked. If every candidate
            // scores 0, including for an empty list, the reference color a itself is returned.
            val curDiff = alpha * alphaDiff

            if (curDiff > diff) {
                diff = curDiff
                mostDiff = candidate
            }
        }

        return mostDiff
    }

    /**
     * Returns user SIM/Network country
     *
     * @param context
     * @return the user country on success or the locale one if fails
     */
    fun getUserCountry(context: Context): String {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simCountry = tm.simCountryIso
            // Only a two-letter SIM code is used. The network code is tried only on non-CDMA
            // phones, and the default locale's country is the last fallback.
            if (simCountry != null && simCountry.length == 2) { // SIM country code is available
                return simCountry.uppercase(Locale.US)
            } else if (tm.phoneType != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
                val networkCountry = tm.networkCountryIso
                if (networkCountry != null && networkCountry.length == 2) { // network country code is available
                    return networkCountry.uppercase(Locale.US)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "getUserCountry: error", e.fillInStackTrace())
        }

        return Locale.getDefault().country
    }

    /**
     * Returns an URI that <a href="https://github.com/square/picasso">Picasso</a> can load
     * for retrieving image resources.
     *
     * @param context Application context
     * @param packageName package name owner of the resource
     * @param drawableId image resource to load
     */
    fun getPicassoResourceUri(context: Context, packageName: String?, drawableId: Int): Uri {
        return Uri
                .parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + (if (packageName == null) context.packageName else packageName) + '/'
                        + drawableId)
    }


    /**
     * Returns the euclidean distance between point a and b
     *
     * @param a start point
     * @param b end point
     * @return distance
     */
    fun calculateEuclideanDistance(a: Point, b: Point): Long {
        return calculateEuclideanDistance(a.x.toFloat(), a.y.toFloat(), b.x.toFloat(), b.y.toFloat())
    }

    fun calculateEuclideanDistance(x1: Int, y1: Int, x2: Int, y2: Int): Long =
        calculateEuclideanDistance(x1.toFloat(), y1.toFloat(), x2.toFloat(), y2.toFloat())

    /**
     * Returns the euclidean distance between point a and b
     *
     * @param aX x of point a
     * @param aY y of point a
     * @param bX x of point b
     * @param bY y of point b
     * @return distance
     */
    fun calculateEuclideanDistance(aX: Float, aY: Float, bX: Float, bY: Float): Long {
        // The distance is rounded to the nearest whole unit. For example, (0,0) to (3,4) gives 5.
        return Math.round(Math.sqrt(Math.pow((bX - aX).toDouble(), 2.0) + Math.pow((bY - aY).toDouble(), 2.0)))
    }

    /**
     * Multiply colors saturation by satMultiplier and value by valMultiplier and return a new color
     * @param color color to use
     * @param satMultiplier
     * @param valMultiplier
     * @return new color
     */
    fun multiplyColorSaturationAndValue(color: Int, satMultiplier: Float, valMultiplier: Float): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // The results are capped at 1 so multipliers above 1 cannot leave the valid HSV range.
        hsv[1] = Math.min(1f, hsv[1] * satMultiplier)
        hsv[2] = Math.min(1f, hsv[2] * valMultiplier)
        return Color.HSVToColor(hsv)
    }

    /**
     * Check whether an exception thrown is a DeadSystemException.
     *
     * @param e
     * @return true if it is
     */
    fun isDeadSystemException(e: Throwable): Boolean {
        // DeadSystemException only exists from N, so earlier versions always return false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && e is DeadSystemException
    }

    /**
     * process name retrieval in a reliable way
     *
     * @param applicationContext
     * @return process name
     */
    fun getProcessNameCustom(applicationContext: Context): String {
        var processName: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From P the platform reports the process name directly, with no process list scan.
            processName = Application.getProcessName()
        } else {
            val pid = android.os.Process.myPid()
            processName = applicationContext.packageName
            val activityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            var appProcesses: List<ActivityManager.RunningAppProcessInfo>? = null
            if (activityManager != null) {
                appProcesses = activityManager.runningAppProcesses
            }
            if (appProcesses != null) {
                // If no entry matches this pid, the package name is kept as the process name.
                for (processInfo in appProcesses) {
                    if (pid == processInfo.pid) {
                        processName = processInfo.processName
                    }
                }
            }
        }

        return processName
    }


    /**
     * Returns the color value from the specified reference.
     *
     * Note: Do not use this to retrieve colors for text color (e.g. `textColor` and
     * `textColorPrimary` attributes).
     *
     * @param context used for getting the color.
     * @param attrId the reference attribute id.
     * @return A single color value in the form 0xAARRGGBB from the attribute specified.
     */
    fun getColorFromRef(context: Context, attrId: Int): Int {
        val outValue = TypedValue()
        // The reference is resolved, so data holds the final color even when the attribute points
        // to a color resource.
        context.theme.resolveAttribute(attrId, outValue, true)
        return outValue.data
    }

    /**
     * Returns the style value from the specified reference.
     *
     * @param context used for getting the style.
     * @param attrId the reference attribute id.
     * @return the data of the attribute specified.
     */
    fun getStyleFromRef(context: Context, attrId: Int): Int {
        val outValue = TypedValue()
        context.theme.resolveAttribute(attrId, outValue, true)
        return outValue.data
    }

    /**
     * Returns the drawable resource id from the specified reference.
     *
     * @param context used for getting the drawable.
     * @param attrId the reference attribute id.
     * @return resource id from the attribute specified.
     */
    fun getDrawableFromRef(context: Context, attrId: Int): Int {
        val outValue = TypedValue()
        context.theme.resolveAttribute(attrId, outValue, true)
        return outValue.resourceId
    }

    /**
     * Returns the boolean value from the specified reference.
     *
     * @param context used for getting the boolean.
     * @param attrId the reference attribute id.
     * @return the boolean resource referenced by the attribute specified.
     */
    fun getBooleanFromRef(context: Context, attrId: Int): Boolean {
        val outValue = TypedValue()
        context.theme.resolveAttribute(attrId, outValue, true)
        // This throws Resources.NotFoundException if the attribute does not resolve to a boolean
        // resource.
        return context.resources.getBoolean(outValue.resourceId)
    }


    /**
     * @param context
     * @param pictureUri uri to load
     * @param preferredSize preferred bitmap size
     * @return the bitmap from uri
     */
    fun getFromUri(context: Context, pictureUri: Uri, preferredSize: Int): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Decode image size
            var pictureInput: InputStream? = context.contentResolver.openInputStream(pictureUri)
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            pictureInput?.use { BitmapFactory.decodeStream(it, null, options) }

            // Decode with inSampleSize
            pictureInput = context.contentResolver.openInputStream(pictureUri)
            // The first pass only reads bounds into options. The stream is opened again because
            // the first one was consumed and closed. The decoded size then picks the sample size
            // for preferredSize in both dimensions.
            options.inSampleSize = GraphicResourcesCompat.calculateInSampleSize(options, preferredSize, preferredSize)
            options.inJustDecodeBounds = false

            if (pictureInput != null) {
                bitmap = pictureInput.use { BitmapFactory.decodeStream(it, null, options) }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Returns null on any failure, including running out of memory or a provider giving no
        // stream.
        return bitmap
    }

    /**
     * @param startValue start color
     * @param endValue end color
     * @return the medium color
     */
    fun mediumColor(fraction: Float, startValue: Any, endValue: Any): Int {
        // Both values must be boxed Ints (ARGB), otherwise the cast throws ClassCastException. The
        // signature takes Any so it can be called in an evaluator's style.
        val startA = startValue as Int shr 24 and 0xff
        val startR = startValue shr 16 and 0xff
        val startG = startValue shr 8 and 0xff
        val startB = startValue and 0xff

        val endA = endValue as Int shr 24 and 0xff
        val endR = endValue shr 16 and 0xff
        val endG = endValue shr 8 and 0xff
        val endB = endValue and 0xff

        // The channels are interpolated separately and truncated toward the start value. With
        // fraction 0.5, a red of 0 to 255 gives 127. A fraction outside 0..1 can push a channel
        // past 8 bits and corrupt the neighbouring channel.
        return startA + (fraction * (endA - startA)).toInt() shl 24 or (startR + (fraction * (endR - startR)).toInt() shl 16) or (startG + (fraction * (endG - startG)).toInt() shl 8) or (startB + (fraction * (endB - startB)).toInt())
    }


    /**
     * Animate view's background color
     * @param view view to animate
     * @param colorFrom start color
     * @param colorTo end color
     * @param duration animation duration
     */
    fun smoothSetBackgroundColor(view: View, colorFrom: Int, colorTo: Int, duration: Long) {
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), colorFrom, colorTo)
        colorAnimation.setDuration(duration)
        colorAnimation.addUpdateListener { animator -> view.setBackgroundColor(animator.animatedValue as Int) }
        colorAnimation.start()
    }

    /**
     * Clean a string from special characters
     * @param s text
     * @return clean text
     */
    fun textNormalizer(s: String?, empty: String, pattern: Pattern): String {
        if (s == null)
            return empty

        // The text is lowercased with the default locale and then NFKD-decomposed, so accents
        // become separate marks that pattern can strip. Matches are replaced with empty, and a
        // null input returns empty too.
        val nfdNormalizedString = Normalizer.normalize(s.lowercase(Locale.getDefault()), Normalizer.Form.NFKD)
        val normalizeString = pattern.matcher(nfdNormalizedString).replaceAll(empty)

        return normalizeString
    }

    fun callGC() {
        val rt = Runtime.getRuntime()
        rt.gc()
    }

    /**
     * Returns element from array if not null or default value if exception occurs
     * @param array
     * @param index
     * @param defValue default value if exception occurs
     * @return default value
     */
    fun getFromArray(array: IntArray?, index: Int, defValue: Int): Int {
        var value = defValue
        if (array != null) {
            try {
                // Any index outside the array, including a negative one, yields defValue.
                value = array[index]
            } catch (e: Exception) {
            }
        }

        return value
    }

    /**
     * @param context
     * @return true if Internet connection is detected
     */
    @Deprecated("not working on Android 10", level = DeprecationLevel.ERROR, replaceWith = ReplaceWith("NetworkWatcher().apply(register(context)).areWeOnline()"))
    fun areWeOnline(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connMgr?.activeNetworkInfo
        return networkInfo?.isConnected == true
    }

    /**
     * Get a ARGB color
     * @param overColor color that overlaps
     * @param opacity
     * @param color underneat color
     */
    fun overLayColor(overColor: Int, opacity: Float, color: Int): Int {
        // Channels are blended linearly. opacity 1 gives overColor and 0 gives color. Values are
        // truncated, not rounded.
        return Color.argb((Color.alpha(overColor) * opacity + Color.alpha(color) * (1 - opacity)).toInt(), (Color.red(overColor) * opacity + Color.red(color) * (1 - opacity)).toInt(), (Color.green(overColor) * opacity + Color.green(color) * (1 - opacity)).toInt(), (Color.blue(overColor) * opacity + Color.blue(color) * (1 - opacity)).toInt())
    }

    /**
     * Check if a particular activity can be launched by searching for all intent receivers that matches action.
     *
     * @param context
     * @param action     The desired action to perform.
     * @return true if a receiver can be found, false otherwise.
     */
    fun isActivityAvailable(context: Context, action: String): Boolean {
        val intent = Intent(action)
        val resInfo = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
        return !resInfo.isEmpty()
    }

    /**
     * Returns if the current layout configuration is landscape mode
     */
    fun isLandscape(context: Context): Boolean {
        val resources = context.resources
        val orientation = resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Return a best-effort DateFormat-compatible string for the given date/time pattern
     * @see DateFormat.getBestDateTimePattern
     */
    fun getBestDateTimePattern(pattern: String): String {
        var bestDateFormat = pattern
        // Before JB_MR2 the pattern is returned unlocalised.
        if (atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            bestDateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern)
        }

        return bestDateFormat
    }

    fun uninstallApp(context: Context, appModel: AppModel) {
        val intent = Intent(Intent.ACTION_DELETE)
        intent.data = Uri.fromParts("package", appModel.packageName, appModel.activityName)
        // The user extra is added only for a non-default user, so uninstall targets that profile.
        if(appModel.userId != -1 && atLeast(Build.VERSION_CODES.LOLLIPOP)) {
            intent.putExtra(Intent.EXTRA_USER, AppsManagerCompat.resolveUserHandle(context, appModel.userId))
        }
        context.startActivity(intent)
    }

    /**
     * Computes an ideal max memory cache size according to actual vm heap size
     *
     * @param context
     * @param part divisor of the heap size
     * @return ideal max memory cache size in byte
     */
    fun calculateMemoryCacheSize(context: Context, part: Int): Int {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val largeHeap = (context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP) != 0
        var memoryClass = am.memoryClass
        if (largeHeap) {
            memoryClass = am.largeMemoryClass
        }
        // The memory class is in MB, so this returns bytes. For example, a 256 MB class with part
        // 8 gives 33554432. The large class is used only when the manifest requests a large heap.
        return 1024 * 1024 * memoryClass / part
    }

    /**
     * Converts a point to an area
     *
     * @param area area to set
     * @param x x of point
     * @param y y of point
     */
    fun pointToArea(area: Rect, x: Int, y: Int, radius: Int) {
        area.set(x - radius, y - radius, x + radius, y + radius)
    }

    /**
     * Work around to fix input method managers memory leak
     *
     * @param context
     */
    fun fixInputMethod(context: Context?) {
        if (atLeast(Build.VERSION_CODES.Q)) {
            return
        }

        // A null context returns without touching the input method manager; on Q and later the
        // method returns before this check.
        val v = context ?: return

        val focusedViewString = arrayOf("mCurRootView", "mServedView", "mNextServedView")

        var imm: InputMethodManager? = null

        try {
            imm = v.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (imm == null) return

        for (name in focusedViewString) {
            try {
                val fld = imm.javaClass.getDeclaredField(name)

                // The fields are private members of the input method manager, so they are made
                // accessible before being read or written.
                if (!fld.isAccessible) {
                    fld.isAccessible = true
                }

                val value = fld.get(imm) ?: continue
                if (value !is View) continue

                // Break Context / View relationship to avoid the leak
                if (value.context != context) {
                    break
                }

                // Nulling the field drops the manager's reference to a view of this context, which
                // lets that context be collected.
                fld.set(imm, null)
            } catch (t: Throwable) {
                t.printStackTrace()
            }

        }
    }

    /**
     * Changes [Resources] configuration
     * @param resources [Resources] to use
     * @param sdk new sdk [Build.VERSION_CODES]
     */
    @Throws(NoSuchMethodException::class, IllegalAccessException::class, InvocationTargetException::class)
    fun setFakeConfig(resources: Resources, sdk: Int) {
        @Suppress("DEPRECATION") val metrics = resources.displayMetrics
        var screenWidth: Int
        var screenHeight: Int

        // The width passed on is always the longer side and the height the shorter, whatever the
        // current orientation. For example, 1080x1920 portrait metrics become 1920 wide and 1080
        // high.
        @Suppress("DEPRECATION")
        if (metrics.widthPixels >= metrics.heightPixels) {
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
        } else {
            //noinspection SuspiciousNameCombination
            screenWidth = metrics.heightPixels
            screenHeight = metrics.widthPixels
        }

        val cfg = resources.configuration
        // The private setConfiguration signature differs by API level. From O it takes one more
        // int, colorMode, before sdk, so the argument lists must match each branch's parameter
        // types exactly or getDeclaredMethod throws NoSuchMethodException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val setConfiguration = AssetManager::class.java.getDeclaredMethod(
                    "setConfiguration",
                    Integer.TYPE, Integer.TYPE, String::class.java, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE
            )
            setConfiguration.invoke(resources.assets, cfg.mcc, cfg.mnc,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cfg
                            .locale.toLanguageTag()
                    else null, cfg.orientation,
                    cfg.touchscreen, cfg.densityDpi, cfg.keyboard, cfg.keyboardHidden,
                    cfg.navigation, screenWidth, screenHeight, cfg
                    .smallestScreenWidthDp,
                    cfg.screenWidthDp, cfg.screenHeightDp, cfg.screenLayout, cfg.uiMode,
                    cfg.colorMode, sdk)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val setConfiguration = AssetManager::class.java.getDeclaredMethod(
                    "setConfiguration",
                    Integer.TYPE, Integer.TYPE, String::class.java, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE
                    , Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
            setConfiguration.invoke(resources.assets, cfg.mcc, cfg.mnc,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) cfg
                            .locale.toLanguageTag()
                    else null, cfg.orientation,
                    cfg.touchscreen, cfg.densityDpi, cfg.keyboard, cfg.keyboardHidden,
                    cfg.navigation, screenWidth, screenHeight, cfg
                    .smallestScreenWidthDp,
                    cfg.screenWidthDp, cfg.screenHeightDp, cfg.screenLayout, cfg.uiMode,
                    sdk)
        } else {
            val setConfiguration = AssetManager::class.java.getDeclaredMethod(
                    "setConfiguration",
                    Integer.TYPE, Integer.TYPE, String::class.java,
                    Integer.TYPE, Integer.TYPE, Integer.TYPE,
                    Integer.TYPE, Integer.TYPE, Integer.TYPE,
                    Integer.TYPE, Integer.TYPE, Integer.TYPE
                    , Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)

            val assetManager: AssetManager = resources.assets

            // Below JB_MR1 no locale is passed, and the density comes from the system resources
            // instead of this configuration.
            setConfiguration.invoke(assetManager, cfg.mcc, cfg.mnc, null /* locale */, cfg.orientation,
                    cfg.touchscreen, Resources.getSystem().displayMetrics.densityDpi, cfg.keyboard, cfg.keyboardHidden,
                    cfg.navigation, screenWidth, screenHeight, cfg
                    .smallestScreenWidthDp,
                    cfg.screenWidthDp, cfg.screenHeightDp, cfg.screenLayout, cfg.uiMode,
                    sdk)
        }

    }

    /**
     * Returns the Memory trim level description
     *
     * @param level See  * [Application.onTrimMemory]
     * @return a description of the trim
     */
    fun getTrimLevelDescr(level: Int): String {
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> return "The process is not an expendable background process, but the device is running low on memory."
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> return "the process had been showing  a user interface, and is no longer doing so"
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> return "The process is not an expendable background process, but the device is running extremely low on memory"
            ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> return "The process has gone on to the LRU list."
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE -> return "The process is not an expendable background process, but the device is running moderately low on memory."
            // Messages contain newlines and are meant for logs.
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> return "The process is nearing the end of the background LRU list\n" + "if more memory isn't found soon it will be killed"
            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> return "The process is around the middle of the background LRU list;\n" + "freeing memory can help the system keep other processes running later in the list for better overall performance."
        }

        return "Unknown status $level"
    }

    /**
     * Calculates the luminance of a color based on the official WCAG standard
     *
     * @param color an RGB color
     * @return a positive value less than or equal to 1.0
     */
    fun luminance(color: Int): Float {
        // This is the sRGB linearisation: values under 0.03928 are linear, and the rest use a 2.4
        // power curve. Pure white gives 1.0 and black gives 0.0.
        var r = Color.red(color) / 255.0
        if (r < 0.03928) {
            r /= 12.92
        } else {
            r = Math.pow((r + 0.055) / 1.055, 2.4)
        }
        var g = Color.green(color) / 255.0
        if (g < 0.03928) {
            g /= 12.92
        } else {
            g = Math.pow((g + 0.055) / 1.055, 2.4)
        }
        var b = Color.blue(color) / 255.0
        if (b < 0.03928) {
            b /= 12.92
        } else {
            b = Math.pow((b + 0.055) / 1.055, 2.4)
        }
        // These are the channel weights for relative luminance. Alpha is ignored.
        return (0.2126 * r + 0.7152 * g + 0.0722 * b).toFloat()
    }

    /**
     * Debug utility: test performance of provided [Runnable]
     *
     * @param message name of the performance test
     * @param b performance test [Runnable]
     */
    fun testPerformance(message: String, b: Runnable) {
        val nowTime: Long = System.nanoTime()
        b.run()
        val elapsedTime = System.nanoTime() - nowTime
        Log.v("TestPerformance", message +" - " + elapsedTime/1000000f + "ms")
    }

    /**
     * Formats a string resource without crashing on invalid placeholders
     * (e.g. java.util.UnknownFormatConversionException)
     *
     * @param context to work on
     * @return the formatted text, the unformatted text if formatting fails,
     * or the english formatted text if the text can't be read
     */
    fun format(context: Context, @StringRes stringId: Int, vararg params: Any): String {
        var ret: String? = null
        try {
            // ret is null until the text is read. The catch uses this to tell a read failure (fall
            // back to English) apart from a formatting failure (return the unformatted text).
            ret = context.resources.getText(stringId) as String
            return String.format(ret, *params)
        } catch (e: Exception) {
            Log.e(TAG, "format: invalid placeholder for $stringId", e)
            if (ret == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // The English fallback is formatted outside the try, so a bad placeholder
                    // there propagates to the caller.
                    ret = String.format(getEnglishString(context, stringId), *params)
                } else {
                    ret = "Error: invalid translation"
                }
            }
            return ret
        }
    }


    /**
     * @param context to work on
     * @param stringId required
     * @return english format text corresponding to stringId
     */
    fun getEnglishString(context: Context, @StringRes stringId: Int): String {
        val resources = context.resources
        // A copy of the configuration is made so the context's own locale is left unchanged.
        val conf = Configuration(resources.configuration)

        conf.setLocale(Locale.ENGLISH)

        val englishContext = context.createConfigurationContext(conf)

        return englishContext.resources.getText(stringId) as String
    }

    /**
     * Get string to write once
     * @param ev event to match
     * @return identifier name of the action
     */
    fun printMotionEventAction(ev: MotionEvent): String {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> return "ACTION_DOWN"
            MotionEvent.ACTION_UP -> return "ACTION_UP"
            MotionEvent.ACTION_CANCEL -> return "ACTION_CANCEL"
            MotionEvent.ACTION_OUTSIDE -> return "ACTION_OUTSIDE"
            MotionEvent.ACTION_MOVE -> return "ACTION_MOVE"
            MotionEvent.ACTION_POINTER_DOWN -> return "ACTION_POINTER_DOWN"
            MotionEvent.ACTION_POINTER_UP -> return "ACTION_POINTER_UP"
        }
        return "EVENT " + ev.action
    }

    /**
     * Calls [Cursor.moveToNext] while preventing for crash loops
     * @param c
     * @return return passed [Cursor.moveToNext]
     */
     fun secureMoveToNext(c: Cursor): Boolean {
        return try {
            // An IllegalStateException from the cursor is logged and treated as the end of the
            // results, so callers' loops stop instead of crashing.
            c.moveToNext()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "secureMoveToFirst: ", e.fillInStackTrace())
            false
        }

    }

    /**
     * Setup an animatable vector drawable to be used in a [View]
     *
     * @param view to work on
     * @param resId
     * @return
     */
    fun createLoopingVectorDrawable(view: View, @DrawableRes resId: Int): AnimatedVectorDrawableCompat? {
        val avd = AnimatedVectorDrawableCompat.create(view.context, resId)
        if (avd != null) {
            // Restart the animation each time it ends
            avd.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    // The restart is posted to the view's message queue rather than called inside
                    // the end callback. The loop keeps going as long as the drawable lives.
                    view.post { avd.start() }
                }
            })
        }
        return avd
    }

    /**
     * @param gravity data [Gravity]
     * @return string of the given [Gravity]
     */
    private fun gravity2String(gravity: Int): String {
        when (gravity) {
            Gravity.CENTER -> return "Gravity.CENTER"
            // Cases are sums of flags, so a value matches only when exactly these flags are set.
            // Any extra flag gives "N/A".
            Gravity.CENTER_VERTICAL + Gravity.LEFT -> return "Gravity.LEFT | Gravity.CENTER_VERTICAL"
            Gravity.CENTER_VERTICAL + Gravity.RIGHT -> return "Gravity.RIGHT | Gravity.CENTER_VERTICAL"
            Gravity.LEFT + Gravity.TOP -> return "Gravity.LEFT | Gravity.TOP"
            Gravity.LEFT + Gravity.BOTTOM -> return "Gravity.LEFT | Gravity.BOTTOM"
            Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM -> return "Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL"
            Gravity.CENTER_HORIZONTAL + Gravity.TOP -> return "Gravity.TOP | Gravity.CENTER_HORIZONTAL"
            Gravity.RIGHT + Gravity.TOP -> return "Gravity.TOP | Gravity.RIGHT"
            Gravity.RIGHT + Gravity.BOTTOM -> return "Gravity.RIGHT | Gravity.BOTTOM"
            else -> return "N/A"
        }

    }

    /**
     * Works like android.graphics.Color#argb(float, float, float, float),
     * but with rounded values
     */
    fun argb(alpha: Float, red: Float, green: Float, blue: Float): Int {
        // Each input is expected in 0..1. Values outside that range overflow into the neighbouring
        // channel. Alpha 1.0 gives 0xFF in the top byte.
        return ((alpha * 255.0f + 0.5f).toInt().shl(24) or
                ((red * 255.0f + 0.5f).toInt().shl(16)) or
                ((green * 255.0f + 0.5f).toInt().shl(8)) or
                ((blue * 255.0f + 0.5f).toInt()))
    }
    /**
     * Sets a number between limits
     *
     * @param min lower limit
     * @param number
     * @param max upper limit
     * @return
     */
    fun between(min: Float, number: Float, max: Float): Float {
        // If min is greater than max, max wins for numbers above max, and min wins otherwise.
        if (number > max)
            return max
        return if (number < min) min else number
    }

    /**
     * Sets a number between limits
     *
     * @param min lower limit
     * @param number
     * @param max upper limit
     * @return
     */
    fun between(min: Int, number: Int, max: Int): Int {
        if (number > max)
            return max
        return if (number < min) min else number
    }

    /**
     * @param newAlpha
     * @param color base color
     * @return new color with alpha bytes merged
     */
    fun changeColorAlpha(newAlpha: Float, color: Int): Int {
        // For example, newAlpha 0.5 becomes 127. The input should be in 0..1.
        val a = (newAlpha * 255).toInt()
        return color and 0x00FFFFFF or (a shl 24)
    }

    /**
    * @param newAlpha
    * @param color base color
    * @return new color with alpha bytes merged
    */
    fun changeColorAlpha(newAlpha: Int, color: Int): Int {
        // newAlpha should be 0..255. Higher bits are lost past the top of the Int.
        return color and 0x00FFFFFF or (newAlpha shl 24)
    }

    /**
     * Returns a placeholder instead of the calling method name
     */
    fun getCallingMethod(): String {
        return "Na outside from debug"
    }
    /**
     * @param min lower limit
     * @param number number
     * @param max upper limit
     * @return true if number is between min and max
     */
    fun inRange(min: Float, number: Float, max: Float): Boolean {
        // Both ends are inclusive.
        return number in min..max
    }

    /**
     * @param min lower limit
     * @param number number
     * @param max upper limit
     * @return true if number is between min and max
     */
    fun inRange(min: Long, number: Long, max: Long): Boolean {
        return number in min..max
    }
}
