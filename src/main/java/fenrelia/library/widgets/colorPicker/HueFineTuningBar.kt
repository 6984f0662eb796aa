/*
 * Draws a horizontal hue gradient covering the degree range min..max, with a round selector
 * marking the current progress, and turns touches into progress values. setCentraValue sets the
 * range around a centre hue, sets the progress and then builds the gradient bitmap with
 * generateBitmap. onSizeChanged computes the area between the selector-sized insets and fits the
 * shader matrix to it, so the gradient's span matches the drawn bar. Progress stays a raw degree
 * that may be negative, and touch reports wrap it into 0..359.
 */
package fenrelia.library.widgets.colorPicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.graphics.ColorUtils

import fenrelia.library.utils.tool

class HueFineTuningBar : View {
    var seekbarPaint: Paint = Paint()
    var selectorPaint: Paint = Paint()
    var textPaint: Paint = Paint()
    var textRect = Rect()
    /**
     * Half of this value insets both ends of the bar, so the selector's centre never gets closer
     * than half a selector to the padding.
     */
    var selectorSize = selectorWidth
    private val strokeColor = Color.GREEN
    var strokeWidth = tool.dpToPx(10f)
    /**
     * Holds hue, saturation and lightness. The init block sets it to red; the four-argument
     * constructor's body runs after init and replaces that with the given colour.
     */
    var currentColor = FloatArray(3)

    private val seekBarHeightInDp = 10f

    var mShaderMatrix = Matrix()
    var effectiveArea = RectF()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context?, attrs: AttributeSet?, currentcolor: Int, @Suppress(
        "UNUSED_PARAMETER"
    ) mode: Int) : this(context, attrs) {
        ColorUtils.colorToHSL(currentcolor, currentColor)
    }

    init {
        seekbarPaint.color = Color.WHITE
        selectorPaint.isAntiAlias = true
        selectorPaint.isDither = true
        selectorPaint.style = Paint.Style.FILL
        selectorPaint.color = Color.BLUE
        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.WHITE
        ColorUtils.colorToHSL(Color.RED, currentColor)

    }

    /**
     * A 100×1 strip with one hue sample per column. The shader matrix stretches it over the
     * effective area.
     */
    var hueBitmap: Bitmap = Bitmap.createBitmap(
        100,
        1,
        Bitmap.Config.ARGB_8888
    )

    /**
     * Range bounds in degrees, which may be below 0 or above 360. Setting them repaints but keeps
     * the old gradient; only generateBitmap rebuilds it.
     */
    var max = 0
        set(value) {
            field = value
            invalidate()
        }
    var min = 0
        set(value) {
            field = value
            invalidate()
        }

    var mBitmapShader: BitmapShader? = null

    /**
     * Builds the gradient and installs a new shader. For min=-20 and max=20, column 0 gets hue
     * -20, wrapped to 340; column 50 gets 0; column 99 gets 19.6, so the last column stops just
     * short of max.
     */
    private fun generateBitmap() {
        val pixels = IntArray(hueBitmap.width * hueBitmap.height)
        val hsl = floatArrayOf(1f, 1f, 0.5f)
        for (x in 0 until hueBitmap.width) {
            val hueFloat = (max - min) * (x.toFloat() / hueBitmap.width) + min
            // Adding 360 before the modulo maps negative hues into 0..360, because Kotlin's %
            // keeps the sign of the dividend.
            hsl[0] = (hueFloat + 360) % 360
            val colorInt = ColorUtils.HSLToColor(hsl)
            for (y in 0 until hueBitmap.height) pixels[y * hueBitmap.width + x] = colorInt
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
        mBitmapShader = BitmapShader(
            hueBitmap,
            Shader.TileMode.CLAMP,
            Shader.TileMode.CLAMP
        )
        // Before the first layout the matrix is still identity; onSizeChanged later applies the
        // real scale to this shader.
        mBitmapShader!!.setLocalMatrix(mShaderMatrix)
        seekbarPaint.shader = mBitmapShader
    }

    /**
     * For an effective area 300 px wide, scaleX is 300/100 = 3, so each hue column covers three
     * screen pixels.
     */
    private fun updateMatrixDimensions() {
        mShaderMatrix.set(null)
        val scaleX = effectiveArea.width() / hueBitmap.width
        val scaleY = effectiveArea.height() / hueBitmap.height
        mShaderMatrix.setScale(scaleX, scaleY)
        // The strip is moved to the start of the safe area; the half-pixel shift lines sampling up
        // with pixel centres, so edge colours are not blended with clamped neighbours.
        mShaderMatrix.postTranslate(effectiveArea.left + 0.5f, 0.5f)
        mBitmapShader?.setLocalMatrix(mShaderMatrix)
    }

    // The enabled selector is cached and shared; the disabled one is drawn anew each time
    private fun getSelector(): Bitmap {

        // enabledSelector lives in the companion object, so every instance shares the first bitmap
        // drawn. The bitmap adds shadowHeight on each side; only the centred 20dp circle is
        // painted, and the margin stays transparent.
        return if (this.isEnabled) {
            if (enabledSelector == null) {
                selectorPaint.color = Color.WHITE
                enabledSelector = Bitmap.createBitmap(
                    (selectorWidth + shadowHeight * 2).toInt(),
                    (selectorHeight + shadowHeight * 2).toInt(), Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(enabledSelector!!)

                canvas.drawRoundRect(
                    RectF(
                        (canvas.width - selectorWidth) / 2f,
                        (canvas.height - selectorHeight) / 2f,
                        (canvas.width + selectorWidth) / 2f,
                        (canvas.height + selectorHeight) / 2f
                    ), selectorHeight / 2f,
                    selectorHeight / 2f,
                    selectorPaint
                )

            }
            enabledSelector!!
        } else {
            // A disabled bar uses strokeColor and allocates a new bitmap on every draw.
            selectorPaint.color = strokeColor
            val bitmap = Bitmap.createBitmap(
                (selectorWidth + shadowHeight * 2).toInt(),
                (selectorHeight + shadowHeight * 2).toInt(),
                Bitmap.Config.ARGB_8888
            )

            val canvas = Canvas(bitmap)

            canvas.drawRoundRect(
                RectF(
                    (canvas.width - selectorWidth) / 2f,
                    (canvas.height - selectorHeight) / 2f,
                    (canvas.width + selectorWidth) / 2f,
                    (canvas.height + selectorHeight) / 2f
                ),
                selectorHeight / 2f,
                selectorHeight / 2f,
                selectorPaint
            )
            bitmap
        }
    }

    /**
     * Holds the raw value in min..max terms, so it can be negative, as in -5 for a range of
     * -20..20.
     */
    var progress = 0
        internal set

    private var leftSafeArea = 0f
    private var rightSafeArea = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // These match the bounds that onTouchEvent and onDraw recompute, so touch and drawing use
        // the same span.
        leftSafeArea = paddingLeft + selectorSize / 2f
        rightSafeArea = width - paddingRight - selectorSize / 2f

        effectiveArea.set(
            leftSafeArea,
            0f,
            rightSafeArea,
            height.toFloat()
        )

        updateMatrixDimensions()
    }

    var roundedRect = RectF()

    override fun onDraw(canvas: Canvas) {

        val validArea = rightSafeArea - leftSafeArea
        val xPosition = (progress - min)
        // With a 300 px span, min=-20, max=20 and progress 0: (0+20)/40 × 300 = 150 px from the
        // left edge.
        val progressedArea = validArea * (xPosition / (max - min).toFloat())

        val seekxPos = (leftSafeArea + progressedArea).toInt()
        val trueX = tool.between(leftSafeArea, seekxPos.toFloat(), rightSafeArea)

        // These are refreshed only after trueX has been computed from the previous values.
        leftSafeArea = paddingLeft + selectorSize / 2f
        rightSafeArea = width - paddingRight - selectorSize / 2f

        // A corner radius of half the height gives the bar rounded ends, 10dp tall and centred
        // vertically.
        val h = tool.dpToPx(seekBarHeightInDp)
        roundedRect.set(
            leftSafeArea,
            (height - h) / 2f, rightSafeArea,
            (height + h) / 2f
        )

        canvas.drawRoundRect(roundedRect, h / 2f, h / 2f, seekbarPaint)

        getSelector().let {
            // The bitmap's top-left is offset by half its size, so the circle is centred on trueX.
            canvas.drawBitmap(
                it,
                (trueX.toInt() - it.width / 2).toFloat(),
                (height - it.height) / 2f,
                null
            )
        }


    }


    interface OnSeekBarChangeListener {
        fun onProgressChanged(seekBar: HueFineTuningBar, progress: Int, fromUser: Boolean)

        fun onStartTrackingTouch(seekBar: HueFineTuningBar)

        fun onStopTrackingTouch(seekBar: HueFineTuningBar)
    }

    private var onSeekBarChangeListener: OnSeekBarChangeListener? = null

    fun setProgress(progress: Int) {
        updateProgress(progress)
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener!!.onProgressChanged(this, progress, false)
            onSeekBarChangeListener!!.onStopTrackingTouch(this)
        }
    }

    fun setProgress(progress: Int, propagate: Boolean) {
        updateProgress(progress)
        if (onSeekBarChangeListener != null && propagate) {
            onSeekBarChangeListener!!.onProgressChanged(this, progress, false)
            onSeekBarChangeListener!!.onStopTrackingTouch(this)
        }
    }

    fun setOnSeekBarChangeListener(onSeekBarChangeListener: OnSeekBarChangeListener?) {
        this.onSeekBarChangeListener = onSeekBarChangeListener
    }

    /**
     * Every action, including down, move and up, recomputes progress from x. Returning true keeps
     * the view receiving the rest of the gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x

        if (event.action == MotionEvent.ACTION_DOWN) {
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener!!.onStartTrackingTouch(this)
            }
        }

        // x is clamped to the safe area. With the span 30..330, min=-20 and max=20, x=180 gives
        // 150/300 = 0.5, which becomes 20 + (-20) = 0.
        val xPos = Math.min(rightSafeArea, Math.max(leftSafeArea, x))
        val validArea = rightSafeArea - leftSafeArea
        val rPos = xPos - leftSafeArea
        val progressedArea = rPos / validArea  //between 0-1
        // toInt truncates the non-negative offset, so a value reaches max only at the right edge.
        // The listener hears only about actual changes.
        if (updateProgress((progressedArea * (max - min)).toInt() + min)) {
            if (onSeekBarChangeListener != null) {
                // The listener gets the wrapped hue, so a raw value of -5 is reported as 355.
                onSeekBarChangeListener!!.onProgressChanged(this, (progress + 360) % 360, true)
            }
        }

        if (event.action == MotionEvent.ACTION_UP) {
            onSeekBarChangeListener?.onStopTrackingTouch(this)
        }
        return true
    }

    /**
     * Returns whether the value changed, and redraws only in that case.
     */
    private fun updateProgress(progress: Int): Boolean {
        if (this.progress != progress) {
            this.progress = progress
            invalidate()
            return true
        }
        return false
    }

    /**
     * For a centre of 10 and a distance of 40, this gives min=-10 and max=30. Integer division
     * means an odd distance such as 41 still spans only 40.
     */
    fun setCentraValue(
        centraValue: Int,
        maxDistance: Int,
        propagate: Boolean
    ) {
        max = centraValue + maxDistance / 2
        min = centraValue - maxDistance / 2

        if (propagate) {
            // setProgress notifies the listener even when progress already equals the centre.
            setProgress(centraValue)
        } else {
            updateProgress(centraValue)
        }

        // Runs after min and max are set, so the gradient reflects the new range.
        generateBitmap()
    }

    companion object {
        /**
         * These sizes are converted to pixels once, when the companion object is first used.
         */
        internal val selectorWidth = tool.dpToPx(20f)
        internal val selectorHeight = tool.dpToPx(20f)
        internal var shadowHeight = tool.dpToPx(6f)
        /**
         * The cache is never reset in the code shown, so later instances reuse this bitmap.
         */
        internal var enabledSelector: Bitmap? = null

        internal var selectorPaint = Paint()
    }
}
