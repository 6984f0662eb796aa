package fenrelia.library

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric

/** An activity with the AppCompat theme that the library's views and scopes expect. */
class ThemedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that AppCompat's delegate sees an AppCompat
        // theme; AppCompat widgets inflated under any other theme fail.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

fun attributes(vararg pairs: Pair<Int, String>): AttributeSet {
    val builder = Robolectric.buildAttributeSet()
    // Each pair is (attribute id, raw string value), e.g. R.attr.rx to "10dp".
    pairs.forEach { builder.addAttribute(it.first, it.second) }
    return builder.build()
}

/** Lays the view out at width by height and draws it into a new bitmap. */
fun render(view: View, width: Int, height: Int): Bitmap {
    // Both specs are EXACTLY, so the view gets exactly width by height, whatever size it would
    // pick for itself.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, width, height)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return bitmap
}

/**
 * The stride is the width, so pixel (x, y) lands at index y * width + x.
 */
fun Bitmap.pixels(): IntArray = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
