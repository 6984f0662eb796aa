package fenrelia.library.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import androidx.core.graphics.ColorUtils

import fenrelia.library.utils.tool

/**
 * This is the drawable of the switch's track: it renders the background and the movable
 * "bubble" of the switch.
 *
 * It works together with an [AcrylicThumbDrawable], which dispatches the thumb's bounds
 * used here to position the bubble.
 */
internal class AcrylicTrackDrawable(val context: Context,
                                    val checkedToggleColor: Int, val uncheckedToggleColor: Int): Drawable() {
    /**
     * Toggle progress, from 0 (unchecked) to 1 (checked)
     */
    private var animation = 0f

    /**
     * Body paint that is used to render the background
     */
    var bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Body width of the background, including the head
     */
    private val bodyWidth = tool.dpToPx(36f)

    /**
     * Body height of the background, including the head
     */
    private val bodyHeight = tool.dpToPx(22f)

    /**
     * Size of the movable "bubble"
     */
    private val headWidth = tool.dpToPx(18f)

    /**
     * Size of the padding between [bubble][headWidth] and [background][bodyHeight]
     */
    private val headPadding = tool.dpToPx(2f)

    /**
     * Paint for the toggle "bubble"
     */
    var headPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * The real body of the drawable, excluded padding, useful when changing [bounds]
     */
    private val toggleBody: RectF = RectF()

    override fun getIntrinsicHeight(): Int = bodyHeight.toInt()

    override fun getIntrinsicWidth(): Int = bodyWidth.toInt()

    override fun getMinimumWidth(): Int = bodyWidth.toInt()

    override fun getMinimumHeight(): Int = bodyHeight.toInt()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // This centres a fixed 36x22dp pill in whatever bounds the switch gives, so larger bounds
        // leave empty margins around it.
        toggleBody.set(bounds.centerX() - bodyWidth / 2, bounds.centerY() - bodyHeight / 2,
            bounds.centerX() + bodyWidth / 2, bounds.centerY() + bodyHeight / 2)
    }

    override fun draw(canvas: Canvas) {
        // The track drawable is stateful, so this reads the current view state, not a stored flag.
        val isEnabled = state.contains(android.R.attr.state_enabled)

        // The colour fades linearly from unchecked to checked as the thumb slides, not only at the
        // ends.
        bodyPaint.color = ColorUtils.blendARGB(uncheckedToggleColor, checkedToggleColor, animation)
        headPaint.color = Color.WHITE

        if (!isEnabled) {
            // When disabled, the body is drawn at half its alpha and the bubble at 90%.
            bodyPaint.alpha = bodyPaint.alpha / 2
            headPaint.alpha = (headPaint.alpha * 0.9f).toInt()
        }

        // Body toggle
        canvas.drawRoundRect(toggleBody, bodyHeight / 2, bodyHeight / 2, bodyPaint)

        // Moving circle
        val headX = headWidth / 2 + headPadding + (toggleBody.width() - headWidth - 2 * headPadding) * animation
        // At 36dp width, animation 0 gives a centre of 9+2 = 11dp and animation 1 gives
        // 11+(36-18-4) = 25dp. Both sit 11dp from a pill end, the same as the corner radius.
        canvas.drawCircle(toggleBody.left + headX, bounds.centerY().toFloat(), headWidth / 2, headPaint)
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun isStateful(): Boolean {
        return true
    }

    /**
     * Animate the toggle drawable.
     *
     * @param bounds the new thumb bounds used here to animate the toggle
     */
    fun dispatchMovement(bounds: Rect) {
        // This is the thumb's offset from the pill's left edge. The ratio below turns it into
        // progress, clamped to the range 0 to 1.
        val x = bounds.left - toggleBody.left
        animation = tool.between(0f, x / (this.bounds.width() - bounds.width()), 1f)
        // The redraw is needed because progress changes without any change to this drawable's own
        // bounds or state.
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}
}
