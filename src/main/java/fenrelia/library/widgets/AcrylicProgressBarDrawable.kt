/*
 * Draws the seek bar track as a rounded bar in the unchecked color, overlays a filled segment in
 * the checked color, and draws a white circular head at the end of that segment. onBoundsChange
 * fixes the track rectangle, dispatchMovement turns the fake thumb's position into the animation
 * fraction, and draw reads both along with the enabled state to lay out the segment and head.
 */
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
import fenrelia.library.utils.tool
import kotlin.collections.contains

/**
 * Handles the drawing of the progress bar
 *
 * Do not instantiate it! It reserved for AcrylicSeekBar
 */
internal class AcrylicProgressBarDrawable(
        val context: Context,
        val checkedToggleColor: Int,
        val uncheckedToggleColor: Int
) : Drawable() {
    var bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var headPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bodyWidth = tool.dpToPx(12f)
    private val bodyHeight = tool.dpToPx(12f)
    private val headWidth = tool.dpToPx(8f)
    private val headPadding = tool.dpToPx(2f)

    /**
     * Set only by dispatchMovement as the thumb's left edge divided by this drawable's width, and
     * scaled in draw over the width left after the head and its padding.
     */
    private var animation: Float = 0f // from 0 to 1

    private val toggleBody = RectF()
    private val toggleBodySelected = RectF()

    override fun getIntrinsicHeight(): Int {
        return bodyHeight.toInt()
    }

    override fun getIntrinsicWidth(): Int {
        return bodyWidth.toInt()
    }

    override fun getMinimumWidth(): Int {
        return bodyWidth.toInt()
    }

    override fun getMinimumHeight(): Int {
        return bodyHeight.toInt()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        toggleBody.set(
                bounds.left.toFloat(),
                bounds.centerY() - (bodyHeight / 2),
                bounds.right.toFloat(),
                bounds.centerY() + (bodyHeight / 2))
    }

    override fun draw(canvas: Canvas) {
        val isEnabled = this.state.contains(android.R.attr.state_enabled)

        // Setting the color also resets the alpha, so the halving below starts fresh on each draw
        // instead of compounding.
        bodyPaint.color = uncheckedToggleColor
        headPaint.color = Color.WHITE
        if (!isEnabled) {
            bodyPaint.alpha = bodyPaint.alpha/2
            headPaint.alpha = (headPaint.alpha*0.9f).toInt()
        }

        canvas.drawRoundRect(toggleBody, bodyHeight / 2, bodyHeight / 2, bodyPaint)
        bodyPaint.color = checkedToggleColor
        if (!isEnabled) bodyPaint.alpha = bodyPaint.alpha / 2

        // Example: with a width of 200, headWidth 8, headPadding 2 and animation 0.5, animDelta is
        // (200 - 8 - 4) * 0.5 = 94, the head centre lands 2 + 4 + 94 = 100 from the left, and the
        // filled segment ends 6 past it at 106.
        val animDelta = ((bounds.width() - headWidth - (2 * headPadding)) * animation)
        val selectedXRelativeToBeginning = headPadding + headWidth/2 + animDelta
        toggleBodySelected.set(
            bounds.left.toFloat(),
            bounds.centerY() - (bodyHeight / 2),
            toggleBody.left + selectedXRelativeToBeginning + headWidth / 2 + headPadding,
            bounds.centerY() + (bodyHeight / 2)
        )
        canvas.drawRoundRect(toggleBodySelected, bodyHeight / 2, bodyHeight / 2, bodyPaint)
        canvas.drawCircle(toggleBody.left + selectedXRelativeToBeginning,  bounds.centerY().toFloat(), headWidth / 2, headPaint)
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun isStateful(): Boolean {
        return true
    }

    fun dispatchMovement(bounds: Rect) {
        animation = bounds.left.toFloat() / this.bounds.width().toFloat()
        invalidateSelf()
    }
}
