/*
 * Pulses a FrameLayout's opacity between 0.65 and 1 while it is attached to a window, taking 300
 * ms per direction. Each constructor sets the starting alpha and configures the one ValueAnimator
 * to reverse forever along an ease-in-out cubic curve. Its listener copies each value into alpha.
 * onAttachedToWindow starts the animator and onDetachedFromWindow ends it.
 */
package fenrelia.library.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.view.animation.PathInterpolatorCompat

class FadingFrameLayout: FrameLayout {
    constructor(context: Context) : super(context) {
        // Same value as the animator's start, so nothing jumps when the pulse begins on attach.
        this.alpha = 0.65f
        valueAnimator.duration = 300
        valueAnimator.interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, .5f, 1.0f)
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.addUpdateListener {
            alpha = valueAnimator.animatedValue as Float
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.alpha = 0.65f
        valueAnimator.duration = 300
        valueAnimator.interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, .5f, 1.0f)
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.addUpdateListener {
            alpha = valueAnimator.animatedValue as Float
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.alpha = 0.65f
        valueAnimator.duration = 300
        valueAnimator.interpolator = PathInterpolatorCompat.create(0.5f, 0.0f, .5f, 1.0f)
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.addUpdateListener {
            alpha = valueAnimator.animatedValue as Float
        }
    }

    /**
     * Initialized after the super call but before any constructor body runs, which is why the
     * bodies can configure valueAnimator even though it is declared below them.
     */
    private var initialValue = 0.65f
    private val valueAnimator = ValueAnimator.ofFloat(initialValue, 1f)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        valueAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Ending on detach stops the infinite animation from updating alpha while the view is
        // off-screen; the next attach starts it again.
        valueAnimator.end()
    }
}
