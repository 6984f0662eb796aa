/*
 * Replaces the standard seek bar visuals with the acrylic track and an invisible thumb that
 * reports its moves to that track, taking the progress and track colors from the AcrylicSeekBar
 * attributes with theme colors as fallbacks.
 */
package fenrelia.library.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar
import fenrelia.library.R
import fenrelia.library.utils.tool

/**
 * Just like a normal SeekBar.. but acrylic.
 */
class AcrylicSeekBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatSeekBar(context, attrs, defStyleAttr) {
    
    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AcrylicSeekBar)
        val checkedToggleColor = a.getColor(
                R.styleable.AcrylicSeekBar_progressColor,
                tool.getColorFromRef(context, android.R.attr.colorControlActivated)
        )
        val uncheckedToggleColor = a.getColor(
                R.styleable.AcrylicSeekBar_trackColor,
                tool.getColorFromRef(context, android.R.attr.colorControlHighlight)
        )
        a.recycle()

        val drawable = AcrylicProgressBarDrawable(context, checkedToggleColor, uncheckedToggleColor)
        val thumb = AcrylicFakeThumbDrawable(context).apply {
            dispatchMovementTo(drawable)
        }
        // The super setters are called directly because this class's overrides ignore every later
        // track or thumb assignment, keeping the pair linked above in place.
        super.setProgressDrawable(drawable)
        super.setThumb(thumb)
        setBackground(null)
    }

    override fun setProgressDrawable(track: Drawable?) {}

    override fun setThumb(thumb: Drawable?) {}
}
