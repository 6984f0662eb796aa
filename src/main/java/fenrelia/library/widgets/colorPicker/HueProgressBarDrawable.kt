/*
 * Draws a hue seek bar track together with its thumb head. The init block fills a 100x1 bitmap
 * with hues and wraps it in a BitmapShader, and updateMatrixDimensions stretches that shader over
 * the current bounds. onBoundsChange lays out the filled track and its outline rect.
 * dispatchMovement turns the thumb's position into the fraction held in animation. From that
 * fraction, draw places a white shadowed head and fills an inner circle with the bitmap pixel
 * found at the same fraction.
 */
package fenrelia.library.widgets.colorPicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

import androidx.core.graphics.ColorUtils

import fenrelia.library.utils.tool

/**
 * A [Drawable] used as the [SeekBar.getProgressDrawable]
 * of the [HueSeekBar]. Has a rounded rect shape and custom thumb.
 */
internal class HueProgressBarDrawable(
    val context: Context,
    val checkedToggleColor: Int,
    val uncheckedToggleColor: Int
) : Drawable() {
    /**
     * Holds 100 hue samples in a single row; the track shader and the head's preview colour both
     * read from it.
     */
    val hueBitmap = Bitmap.createBitmap(100, 1, Bitmap.Config.ARGB_8888)
    val mBitmapShader: BitmapShader
    var mShaderMatrix = Matrix()
    /**
     * Gets mBitmapShader in init, so every shape drawn with it shows the stretched hue gradient.
     */
    var seekbarPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Outline around the track; setStrokeColor sets its colour, and its width also insets the
     * track in onBoundsChange.
     */
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = tool.dpToPx(1f)
    }

    var bodyPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bodyWidth = tool.dpToPx(16f)
    private val trackHeight = tool.dpToPx(16f)
    private val headWidth = tool.dpToPx(24f)
    private val headPreview = tool.dpToPx(18f)


    private val headPadding = tool.dpToPx(0f)

    var headPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        setShadowLayer(tool.dpToPx(8f), 0f, tool.dpToPx(2f),
            tool.changeColorAlpha(.16f, Color.BLACK))
    }
    var headPreviewPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Returning true makes the framework pass view states in, which draw checks for state_enabled.
     */
    override fun isStateful(): Boolean {
        return true
    }

    override fun getIntrinsicHeight(): Int {
        return trackHeight.toInt()
    }

    override fun getIntrinsicWidth(): Int {
        return bodyWidth.toInt()
    }

    override fun getMinimumWidth(): Int {
        return bodyWidth.toInt()
    }

    override fun getMinimumHeight(): Int {
        return trackHeight.toInt()
    }

    override fun setAlpha(alpha: Int) {}

    private val trackBounds = RectF()
    /**
     * Grown by half the stroke width so that the centred stroke lies just outside the filled track
     * instead of over it.
     */
    private val strokeTrackBound = RectF()
    private val toggleBodySelected = RectF()
    /**
     * Thumb position as a fraction of the bounds width, set by dispatchMovement; 0 places the head
     * at the left end.
     */
    private var animation: Float = 0f

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        trackBounds.set(
            bounds.left.toFloat(),
            bounds.centerY() - trackHeight / 2f,
            bounds.right.toFloat(),
            bounds.centerY() + trackHeight / 2f
        )
        // Pulls the fill in horizontally by one stroke width, so the outline drawn outside it
        // still ends at the bounds edges.
        trackBounds.inset(strokePaint.strokeWidth, 0f)
        strokeTrackBound.set(trackBounds)
        strokeTrackBound.inset(-strokePaint.strokeWidth / 2f, -strokePaint.strokeWidth / 2f)

        updateMatrixDimensions()
    }

    private fun updateMatrixDimensions() {
        mShaderMatrix.reset()
        // For bounds of 300x48 px the scales are 3 and 48, so each hue sample covers 3 px and the
        // single row fills the full height.
        val scaleX = bounds.width().toFloat() / hueBitmap.width
        val scaleY = bounds.height().toFloat() / hueBitmap.height
        mShaderMatrix.setScale(scaleX, scaleY)

        // Shift the shader by half a pixel
        mShaderMatrix.postTranslate(.5f, .5f)
        mBitmapShader.setLocalMatrix(mShaderMatrix)
    }

    override fun draw(canvas: Canvas) {
        val enabled = state.contains(android.R.attr.state_enabled)

        bodyPaint.color = uncheckedToggleColor
        headPaint.color = Color.WHITE

        if (!enabled) {
            bodyPaint.alpha = bodyPaint.alpha / 2
            // White at alpha 255 drops to 229 when disabled.
            headPaint.alpha = (headPaint.alpha * .9f).toInt()
        }
        canvas.drawRoundRect(trackBounds, trackHeight / 2f, trackHeight / 2f, seekbarPaint)
        canvas.drawRoundRect(strokeTrackBound, trackHeight / 2f, trackHeight / 2f, strokePaint)

        bodyPaint.color = checkedToggleColor
        // With headPadding at zero this is headWidth/2 + (width - headWidth) * animation past
        // trackBounds.left; e.g. width 300, headWidth 72, animation 0.5 gives 36 + 114 = 150.
        val headCenterX = (trackBounds.left +
                (headWidth / 2f + headPadding +
                        (bounds.width() - headWidth - headPadding * 2f) * animation)
                )
        val headCenterY = bounds.centerY().toFloat()

        toggleBodySelected.set(
            bounds.left.toFloat(),
            bounds.centerY() - trackHeight / 2f,
            (headCenterX + headWidth / 2f + headPadding),
            bounds.centerY() + trackHeight / 2f
        )

        canvas.drawCircle(headCenterX, headCenterY, headWidth / 2f, headPaint)

        // Index is animation * 99, truncated: 0.5 picks pixel 49, the hue at 176.4 degrees, so the
        // preview matches the track under the head.
        headPreviewPaint.color = hueBitmap.getPixel((animation * (hueBitmap.width - 1)).toInt(), 0)
        canvas.drawCircle(headCenterX, headCenterY, headPreview / 2f, headPreviewPaint)
    }


    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }


    /**
     * Thumb left edge divided by this drawable's width gives the fraction; a left of 150 on a 300
     * px track gives 0.5.
     */
    fun dispatchMovement(bounds: Rect) {
        animation = bounds.left.toFloat() / this.bounds.width()
        invalidateSelf()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidateSelf()
    }

    init {
        val pixels = IntArray(hueBitmap.width * hueBitmap.height)
        // Saturation 1 and lightness 0.5 give fully saturated hues; the loop overwrites only the
        // hue.
        val hsl = floatArrayOf(1f, 1f, .5f)
        for (x in 0 until hueBitmap.width) {
            // Column x gets hue x * 3.6, covering 0 to 356.4 degrees, so 360 is never reached.
            hsl[0] = (x.toFloat() / hueBitmap.width * 360)
            val color = ColorUtils.HSLToColor(hsl)

            for (y in 0 until hueBitmap.height) {
                pixels[y * hueBitmap.width + x] = color
            }
        }
        hueBitmap.setPixels(
            pixels,
            0,
            hueBitmap.width,
            0,
            0,
            hueBitmap.width,
            hueBitmap.height
        )
        // CLAMP repeats the edge pixels for any area the scaled bitmap does not cover.
        mBitmapShader = BitmapShader(hueBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        mBitmapShader.setLocalMatrix(mShaderMatrix)

        seekbarPaint.shader = mBitmapShader
        // Bounds are empty at construction, so both scales are 0 until onBoundsChange runs.
        updateMatrixDimensions()
    }
}
