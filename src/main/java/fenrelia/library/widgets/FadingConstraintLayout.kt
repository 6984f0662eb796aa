/*
 * Pulses a ConstraintLayout's opacity between 0.65 and 1 while it is attached to a window. Each
 * constructor configures the one ValueAnimator to take 500 ms per direction on an ease-in-out
 * cubic curve and to reverse forever. Its update listener copies each animated value into alpha.
 * Attaching starts the animator and detaching ends it.
 */
package fenrelia.library.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.animation.PathInterpolatorCompat

class FadingConstraintLayout: ConstraintLayout {
    constructor(context: Context) : super(context) {
        // Matches the animator's start value, so the view shows at 0.65 before attach and does not
        // jump when the pulse begins.
        alpha = 0.65f
        valueAnimator.setDuration(500)
        valueAnimator.interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, .5f, 1.0f)
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.addUpdateListener {
            alpha = valueAnimator.animatedValue as Float
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        alpha = 0.65f
        valueAnimator.setDuration(500)
        valueAnimator.interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, .5f, 1.0f)
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.addUpdateListener {
            alpha = valueAnimator.animatedValue as Float
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        alpha = 0.65f
        valueAnimator.setDuration(500)
        valueAnimator.interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, .5f, 1.0f)
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.addUpdateListener {
            alpha = valueAnimator.animatedValue as Float
        }
    }

    /**
     * These initializers run right after the super call and before any constructor body, so
     * valueAnimator already exists when the bodies configure it.
     */
    private var initialValue = 0.65f
    private val valueAnimator = ValueAnimator.ofFloat(initialValue, 1f)
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        valueAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ending on detach stops the infinite animation from updating alpha off-screen; the next
        // attach starts it again.
        valueAnimator.end()
    }

    /**
     * Returning false lets the framework apply the changing alpha directly to each child's drawing
     * instead of through an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }
}
