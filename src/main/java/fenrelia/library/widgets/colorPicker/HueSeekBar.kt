/*
 * A SeekBar that shows a hue gradient track. Its init pairs a HueProgressBarDrawable with a
 * HueThumbDrawable that forwards its bounds, and the track uses them to draw the head. The
 * overridden setters ignore all calls, so only the drawables installed through super in init are
 * ever used.
 */
package fenrelia.library.widgets.colorPicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSeekBar

import fenrelia.library.R

class HueSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    override fun setProgressDrawable(track: Drawable?) {}
    override fun setThumb(thumb: Drawable?) {}

    init {
        val progressDrawable = HueProgressBarDrawable(
            context,
            Color.WHITE,
            Color.BLACK
        )
        val thumbDrawable = HueThumbDrawable(context)
        // Linked before installation, so the bounds the thumb receives from then on reach the
        // track.
        thumbDrawable.dispatchMovementTo(progressDrawable)
        super.setProgressDrawable(progressDrawable)
        super.setThumb(thumbDrawable)
        background = null

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HueSeekBar)
        progressDrawable.setStrokeColor(typedArray.getColor(
            R.styleable.HueSeekBar_strokeColor, 0))
        typedArray.recycle()


        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }


}
