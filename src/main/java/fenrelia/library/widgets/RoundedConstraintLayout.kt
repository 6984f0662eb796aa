/*
 * Clips a ConstraintLayout's content to a rounded rectangle whose corner radius comes from the rx
 * attribute. On Lollipop and later, attaching to a window installs an outline provider and turns
 * on outline clipping. On older versions, draw and dispatchDraw each rebuild a rounded Path from
 * the current size and clip the canvas to it before drawing.
 */
package fenrelia.library.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout
import fenrelia.library.R

class RoundedConstraintLayout : ConstraintLayout {
    /**
     * Corner radius in pixels, read once at construction; 0 when rx is unset, which leaves square
     * corners.
     */
    private var radius: Float = 0f
    lateinit var lollipopRectF: RectF
    var clipPath = Path()

    constructor(context: Context) : super(context) {
        lollipopRectF = RectF()
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        lollipopRectF = RectF()
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        lollipopRectF = RectF()
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Reading rx as a dimension turns a value such as 8dp into pixels for the screen density,
        // and the typed array is recycled at once since nothing reads it later.
        val a = context.obtainStyledAttributes(attrs, R.styleable.RoundedConstraintLayout, defStyle, 0)
        radius = a.getDimension(R.styleable.RoundedConstraintLayout_rx, 0f)
        a.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val roundOutlineProvider: ViewOutlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Width and height are read each time the outline is requested rather than
                    // captured here, so the rounded rect follows the view's current size.
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height, radius
                    )
                }
            }
            clipToOutline = true
            outlineProvider = roundOutlineProvider
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Before Lollipop there is no outline clipping, so each frame the canvas is clipped to a
        // rounded path built from the view's own bounds, which a partial redraw leaves in place.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            lollipopRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(lollipopRectF, radius, radius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }

        super.dispatchDraw(canvas)
    }

    override fun draw(canvas: Canvas) {
        // Applies the same clip to the view's own drawing, such as its background, which the clip
        // in dispatchDraw does not reach.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            lollipopRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(lollipopRectF, radius, radius, Path.Direction.CW)
            canvas.clipPath(clipPath)
        }

        super.draw(canvas)
    }
}
