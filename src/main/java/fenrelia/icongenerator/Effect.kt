/*
 * Collects stateless drawing routines that change icon bitmaps or canvases in place: perspective
 * rotation, texturing, edge shading, light and gloss overlays, outer and inner halos, and a
 * colour-offset split. Most routines wrap the target in a Canvas and use Porter-Duff modes such as
 * SRC_ATOP, DST_OUT or CLEAR, so new paint lands only on the existing opaque pixels or is cut out
 * of them. Temporary bitmaps come from GlideBitmapPool, and the 3D and edge routines hand theirs
 * back once drawing is done. The four point helpers place points on an ellipse centred in a square
 * of the given size, and they feed the ambient light and glossy effects.
 */
package fenrelia.icongenerator

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader

import com.glidebitmappool.GlideBitmapPool

import fenrelia.icongenerator.library.tool

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * This Object contains static methods for various graphic effects
 */
object Effect {

    /**
     * Applies a 3D rotation distortion effect on the supplied Bitmap
     * @param src bitmap to distort
     * @param xRotate angle to pitch
     * @param yRotate angle to turn
     * @param zRotate angle to roll
     */
    fun apply3Ddistortion(src: Bitmap, xRotate: Float, yRotate: Float, zRotate: Float) {
        // With all three angles at zero, the bitmap is left untouched, and no pool bitmap or
        // Camera is created.
        if (xRotate == 0f && yRotate == 0f && zRotate == 0f) return

        val camera = Camera()
        val matrix = Matrix()

        val xCenter = src.width / 2f
        val yCenter = src.height / 2f

        camera.save()
        // The camera depth scales with the bitmap width relative to tool.dpToPx(128f). The
        // perspective strength therefore stays proportional at any icon size.
        camera.setLocation(0f, 0f, src.width.toFloat() / tool.dpToPx(128f) * -8f)
        camera.rotateX(xRotate)
        camera.rotateY(yRotate)
        camera.rotateZ(zRotate)
        camera.getMatrix(matrix)
        // Camera rotates about the origin. Moving the centre to the origin before the camera
        // matrix, and back after it, makes the rotation pivot on the bitmap centre.
        matrix.preTranslate(-xCenter, -yCenter)
        matrix.postTranslate(xCenter, yCenter)
        camera.restore()
        val c = Canvas(src)
        val p = Paint()
        p.isFilterBitmap = true
        p.isAntiAlias = true
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        p.isDither = true
        // A bitmap cannot be read while it is being drawn onto, so src is first copied to a pooled
        // bitmap, which is returned once the transformed copy has been drawn.
        val copy =  GlideBitmapPool.getBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        Canvas(copy).drawBitmap(src, 0f, 0f, null)
        val clearPaint = Paint()
        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // Clearing first is needed because the rotated copy does not cover the whole area, and
        // stale pixels would otherwise stay in the uncovered corners.
        c.drawPaint(clearPaint)
        c.drawBitmap(copy, matrix, p)
        GlideBitmapPool.putBitmap(copy)
    }


    /**
     * Point on the ellipse at the given angle from the centre. Example: size 100, angle 0, radius
     * 40 gives (90, 50).
     */
    fun getPoint1(size: Int, angle: Float, radius: Int, radiusY: Int): Point {
        val p = Point()
        val radiusCenter = size / 2f
        p.x = (radiusCenter + radius * cos(Math.toRadians(angle.toDouble()))).toInt()
        p.y = (radiusCenter + radiusY * sin(Math.toRadians(angle.toDouble()))).toInt()
        return p
    }

    /**
     * Mirror of getPoint1 through the centre, at angle + 180. With size 100, angle 0 and radius 40
     * it returns (10, 50).
     */
    fun getPoint2(size: Int, angle: Float, radius: Int, radiusY: Int): Point {
        val p = Point()
        val radiusCenter = size / 2f
        p.x = (radiusCenter - radius * cos(Math.toRadians(angle.toDouble()))).toInt()
        p.y = (radiusCenter - radiusY * sin(Math.toRadians(angle.toDouble()))).toInt()
        return p
    }

    /**
     * Offsets startPoint by the radii along the angle. In the glossy effect these offsets act as
     * Bezier handles.
     */
    fun getControlPoint1(startPoint: Point, angle: Float, radius: Int, radiusY: Int): Point {
        val p = Point()
        p.x = (startPoint.x + radius * cos(Math.toRadians(angle.toDouble()))).toInt()
        p.y = (startPoint.y + radiusY * sin(Math.toRadians(angle.toDouble()))).toInt()
        return p
    }

    /**
     * Offsets startPoint against the angle, so it is the opposite direction to getControlPoint1.
     */
    fun getControlPoint2(startPoint: Point, angle: Float, radius: Int, radiusY: Int): Point {
        val p = Point()
        p.x = (startPoint.x - radius * cos(Math.toRadians(angle.toDouble()))).toInt()
        p.y = (startPoint.y - radiusY * sin(Math.toRadians(angle.toDouble()))).toInt()
        return p
    }

    /**
     * Texturizes bitmap using textureBitmap
     */
    fun applyTexture(
        bitmap: Bitmap,
        textureBitmap: Bitmap,
        shouldBeCentered: Boolean,
        chosenValue: Float,
        color: Int,
        isFilterable: Boolean
    ) {
        val canvas = Canvas(bitmap)
        val size = canvas.width
        val textureShader = BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        val matrix = Matrix()
        // Scale maps one texture width onto the canvas width. The REPEAT tile mode then fills the
        // rest of the canvas.
        val scale = size / textureBitmap.width.toFloat()
        if (shouldBeCentered) {
            matrix.postScale(scale * chosenValue, scale * chosenValue, 0f, 0f)
            // The scale is taken about the origin, so shifting back by half the growth keeps the
            // zoom centred. Example: size 100, chosenValue 2 means one tile spans 200 px and is
            // shifted by -50, so the canvas shows its middle.
            matrix.postTranslate(
                -(chosenValue - 1) * size / 2,
                -(chosenValue - 1) * size / 2
            )
        } else {
            // Here the texture origin is moved to the canvas centre first, and the zoom is taken
            // about that centre, so a tile corner stays at the middle.
            matrix.postTranslate(size / 2f, size / 2f)
            matrix.postScale(
                chosenValue * scale,
                chosenValue * scale,
                size / 2f,
                size / 2f
            )
        }

        textureShader.setLocalMatrix(matrix)

        val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        blurPaint.isDither = true
        blurPaint.isFilterBitmap = isFilterable

        // SRC_IN replaces the texture colours with color and keeps only the texture alpha as a
        // pattern.
        blurPaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        // SRC_ATOP limits the tinted texture to pixels that are already opaque in bitmap.
        blurPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        blurPaint.shader = textureShader
        canvas.drawPaint(blurPaint)
    }


    /**
     * Draws material style shadow on the edges of the base Bitmap
     * @param base original Bitmap
     * @param opacity shadow darkness
     * @param size shadow height
     */
    fun applyMaterialEdges(base: Bitmap, opacity: Float, size: Float, basecolor: Int) {
        val c = Canvas(base)
        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        val pExt = Paint()

        //First step: creating dark part
        pExt.alpha = (opacity * 0xFF).toInt()
        // The rim offset scales with height. Example: a height of 192 gives 192 / 1.92 * 0.04 = 4
        // px.
        var intOffset = (base.height / 1.92f * 0.04).toInt()


        val edge =  GlideBitmapPool.getBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val edgeCanvas = Canvas(edge)
        edgeCanvas.drawBitmap(base, 0f, 0f, null)
        // DST_OUT removes every pixel that still has opaque base pixels intOffset px above it.
        // What is left is a rim along the top edges of the shape, which is then painted white.
        edgeCanvas.drawBitmap(base, 0f, intOffset.toFloat(), p)
        edgeCanvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN)
        // The rim is composited with pExt, whose alpha is opacity scaled to 0-255. Example:
        // opacity 0.5 gives 127.
        c.drawBitmap(edge, 0f, 0f, pExt)

        //Second step: creating shadow
        intOffset = (base.height / 1.92f * size).toInt()
        val pSrc = Paint()
        pSrc.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
        // SRC redraw resets the edge layer to the base, clearing the rim left by the first step.
        edgeCanvas.drawBitmap(base, 0f, 0f, pSrc)
        val shadowColor = getMaterialShadowColor(basecolor)
        // Shifting up instead of down keeps a rim along the bottom edges. Its height is size
        // scaled by height / 1.92, so size 0.1 at height 192 gives 10 px, and the rim is tinted
        // with the hue-based shadow colour.
        edgeCanvas.drawBitmap(base, 0f, (-intOffset).toFloat(), p)
        edgeCanvas.drawColor(shadowColor, PorterDuff.Mode.SRC_IN)
        c.drawBitmap(edge, 0f, 0f, pExt)

        GlideBitmapPool.putBitmap(edge)
    }

    /**
     * Picks a fixed shadow colour from the HSV form of basecolor, where hue is in degrees and
     * saturation and value run from 0 to 1.
     */
    private fun getMaterialShadowColor(basecolor: Int): Int {
        val colorHSV = FloatArray(3)
        Color.colorToHSV(basecolor, colorHSV)
        return when {
            colorHSV[1] < 0.1f -> { // Gray shadows
                // Colours with saturation below 0.1 are treated as gray. Of these, value above 0.8
                // selects the first constant and anything darker selects the second.
                if (colorHSV[2] > 0.8) // White
                    0xff424242.toInt()
                else
                    0xff212121.toInt()
            }
            else -> when {
                // The hue bands are (207, 300], (62, 207], (36, 62] and the wrap-around band above
                // 300 or at most 36. Example: pure red, hue 0, falls into that last band.
                colorHSV[0] > 207 && colorHSV[0] <= 300 ->
                    0xff1a237e.toInt()
                colorHSV[0] > 62 && colorHSV[0] <= 207 ->
                    0xff263238.toInt()
                colorHSV[0] > 36 && colorHSV[0] <= 62 -> // Yellow
                    0xffbf3603.toInt()
                colorHSV[0] > 300 || colorHSV[0] <= 36 ->
                    0xff3e2723.toInt()
                else -> // Unknown
                    0xff212121.toInt()
            }
        }
    }


    /**
     * Applies an Ambient Light Effect on the supplied Bitmap
     * @param c a canvas to draw on
     * @param realRadiusX the x radius of the ellipse
     * @param realRadiusY the y radius of the ellipse
     * @param angle rotation of the effect
     * @param radiusRatio size of the smaller ellipse, a value between 0 and 1 that defines
     * the ratio with the radius
     * @param intensity alpha value
     * @param radialGradient if true applies a radial gradient, linear otherwise
     */
    fun applyAmbientLightEffect(
        c: Canvas,
        realRadiusX: Int,
        realRadiusY: Int,
        angle: Float,
        radiusRatio: Float,
        intensity: Float,
        radialGradient: Boolean
    ) {
        val size = c.width
        val mainPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        mainPaint.color = Color.WHITE
        mainPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        mainPaint.strokeWidth = tool.dpToPx(2f).toFloat()


        if (radialGradient) {
            // getPoint1 and getPoint2 give an outer point on the full ellipse and a point on the
            // opposite side of an ellipse shrunk by radiusRatio.
            val externalPoint = getPoint1(size, angle, realRadiusX, realRadiusY)
            val internalPoint = getPoint2(
                size,
                angle,
                (realRadiusX * radiusRatio).toInt(),
                (realRadiusY * radiusRatio).toInt()
            )

            // The gradient radius is the distance between the two points. Example: size 100, angle
            // 0, radii 40 and ratio 0.5 give (90,50) and (30,50), so the radius is 60.
            val radius = sqrt(
                abs(
                    (externalPoint.x - internalPoint.x).toDouble().pow(2.0) +
                            (externalPoint.y - internalPoint.y).toDouble().pow(2.0)
                )
            ).toInt()
            // RadialGradient rejects a radius of zero or less, so coincident points fall back to
            // 1. The end colour has alpha 0, so the light fades to transparent.
            mainPaint.shader = RadialGradient(
                externalPoint.x.toFloat(), externalPoint.y.toFloat(),
                max(1, radius).toFloat(),
                tool.changeColorAlpha(intensity, Color.WHITE),
                0xffffff, Shader.TileMode.CLAMP
            )
        } else {
            val externalPoint = getPoint1(size, angle, realRadiusX, realRadiusY)
            val internalPoint = getPoint2(
                size,
                angle,
                (realRadiusX * radiusRatio).toInt(),
                (realRadiusY * radiusRatio).toInt()
            )
            // The linear variant fades along the line from the outer point to the opposite inner
            // point, and CLAMP holds the end colours beyond both points.
            mainPaint.shader = LinearGradient(
                externalPoint.x.toFloat(),
                externalPoint.y.toFloat(),
                internalPoint.x.toFloat(),
                internalPoint.y.toFloat(),
                tool.changeColorAlpha(intensity, Color.WHITE),
                0x00ffffff,
                Shader.TileMode.CLAMP
            )
        }

        mainPaint.isDither = true
        // The rectangle covers the whole canvas, but SRC_ATOP keeps the light only on pixels that
        // are already opaque.
        c.drawRect(0f, 0f, size.toFloat(), size.toFloat(), mainPaint)
    }

    fun applyGlossyEffect(
        canvas: Canvas,
        realRadiusX: Int,
        realRadiusY: Int,
        convexity: Float,
        angle: Float,
        intensity: Float,
        debug: Boolean,
        rotation: Float
    ){
        val size = canvas.width
        val mainPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        mainPaint.color = Color.WHITE
        // Debug mode strokes the outline without a transfer mode, so the shape is visible even
        // outside the icon; otherwise the fill is confined to existing pixels.
        if (debug) {
            mainPaint.style = Paint.Style.STROKE
            mainPaint.strokeWidth = tool.dpToPx(2f).toFloat()
        } else
            mainPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        mainPaint.alpha = (0xff * intensity).toInt()


        val minAngle = 36f

        // Cubic curve between the two points on the ellipse
        val externalPoint = getPoint1(size, angle, realRadiusX, realRadiusY)
        val internalPoint = getPoint2(size, angle, realRadiusX, realRadiusY)
        val path = Path()
        path.moveTo(externalPoint.x.toFloat(), externalPoint.y.toFloat())
        // Control angles point back toward the centre and are tilted by up to 36 degrees times
        // convexity. With convexity 0, size 100, angle 0 and radius 40, both control points fall
        // at (50,50), so the curve is a straight chord.
        val controlPoint1 = getControlPoint1(
            externalPoint,
            angle - 180 - (minAngle * convexity),
            realRadiusX,
            realRadiusY
        )

        val controlPoint2 = getControlPoint2(
            internalPoint, angle + 180 + (minAngle * convexity),
            realRadiusX,
            realRadiusY
        )
        path.cubicTo(
            controlPoint1.x.toFloat(), controlPoint1.y.toFloat(),
            controlPoint2.x.toFloat(), controlPoint2.y.toFloat(),
            internalPoint.x.toFloat(), internalPoint.y.toFloat()
        )
        val topLeft = Point()
        val topRight = Point()
        val bottomLeft = Point()
        // Adding 3600 keeps the remainder non-negative for angles down to -3600. Example: -30
        // becomes 330, which takes the last branch.
        val delta = (angle + 3600) % 360
        if (delta <= 90) {
            topLeft.set(0, 0)
            topRight.set(size, 0)
            bottomLeft.set(size, size)
        } else if (delta > 90 && delta <= 180) {
            topLeft.set(size, 0)
            topRight.set(size, size)
            bottomLeft.set(0, size)
        } else if (delta > 180 && delta <= 270) {
            topLeft.set(size, size)
            topRight.set(0, size)
            bottomLeft.set(0, 0)
        } else if (delta > 270) {
            topLeft.set(0, size)
            topRight.set(0, 0)
            bottomLeft.set(size, 0)
        }
        // Three corners chosen by quadrant close the region on one side of the curve, and the
        // final line returns to the start so the fill covers that side.
        path.lineTo(topLeft.x.toFloat(), topLeft.y.toFloat())
        path.lineTo(topRight.x.toFloat(), topRight.y.toFloat())
        path.lineTo(bottomLeft.x.toFloat(), bottomLeft.y.toFloat())
        path.lineTo(externalPoint.x.toFloat(), externalPoint.y.toFloat())
        canvas.save()
        // The rotation pivots on the canvas centre, and save/restore keeps it from affecting later
        // drawing on the same canvas.
        canvas.rotate(rotation, canvas.width / 2f, canvas.height / 2f)
        canvas.drawPath(path, mainPaint)
        canvas.drawCircle(topLeft.x.toFloat(), topLeft.y.toFloat(), tool.dpToPx(4f).toFloat(), mainPaint)


        // The markers show, in order, the external point, both control points, the end point and
        // two of the chosen corners.
        if (debug) {
            val debugPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            debugPaint.color = Color.YELLOW
            canvas.drawCircle(
                externalPoint.x.toFloat(),
                externalPoint.y.toFloat(),
                tool.dpToPx(4f).toFloat(),
                debugPaint
            )

            // Controllo 1
            debugPaint.color = Color.RED
            canvas.drawCircle(
                controlPoint1.x.toFloat(),
                controlPoint1.y.toFloat(),
                tool.dpToPx(4f).toFloat(),
                debugPaint
            )
            // Controllo 2
            debugPaint.color = Color.GREEN
            canvas.drawCircle(
                controlPoint2.x.toFloat(),
                controlPoint2.y.toFloat(),
                tool.dpToPx(4f).toFloat(),
                debugPaint
            )
            // Destinazione
            debugPaint.color = Color.BLUE
            canvas.drawCircle(
                internalPoint.x.toFloat(),
                internalPoint.y.toFloat(),
                tool.dpToPx(4f).toFloat(),
                debugPaint
            )
            // topLeft
            debugPaint.color = Color.CYAN
            canvas.drawCircle(
                topLeft.x.toFloat(),
                topLeft.y.toFloat(),
                tool.dpToPx(4f).toFloat(),
                debugPaint
            )
            // topRight
            debugPaint.color = Color.MAGENTA
            canvas.drawCircle(
                topRight.x.toFloat(),
                topRight.y.toFloat(),
                tool.dpToPx(4f).toFloat(),
                debugPaint
            )
        }
        canvas.restore()
    }

    /**
     * Add a Blurred Halo
     * @param original the original Bitmap, will be drawn on
     * @param alphaBitmap (optional, can be null)
     * @param radius radius of the halo as a fraction of the Bitmap width
     * @param xOffset x offset, in pixels, of the Bitmap
     * @param yOffset y offset, in pixel, of the BItmap
     * @param multiplier number of times halo will be printed, without clearing
     */
    fun addBlurredHalo(
            original: Bitmap,
            alphaBitmap: Bitmap?,
            haloColor: Int,
            radius: Float,
            xOffset: Float,
            yOffset: Float,
            multiplier: Int
    ) {

        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        p.color = haloColor
        // DST_OVER draws the halo behind pixels already present in original, so the icon stays on
        // top.
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)

        //Blur
        val base: Bitmap
        if (radius > 0) {
            // Blurring runs on a downscaled copy, so that the mask radius never needs to exceed
            // 25. Example: width 100 and radius 0.5 give 50, so blurScale is 0.5 and the copy is
            // 50x50.
            val blurScale = min(1f, 25 / (original.width * radius))
            // Both dimensions come from the width, so the scaled source and overlay are square.
            // Alpha-only bitmaps such as extractAlpha results are tinted with the paint colour.
            val scaled = Bitmap.createScaledBitmap(alphaBitmap ?: original.extractAlpha(),
                    (original.width * blurScale).toInt(), (original.width * blurScale).toInt(),
                    true
            )

            //adjust radius
            val blurRadius = min(25f, original.width * radius)

            // In scaled pixels, a radius of 25 equals width * radius original pixels once the
            // overlay is stretched back. Below 25, blurScale is 1 and the radius is used as is.
            p.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)
            val overlay = GlideBitmapPool.getBitmap((original.width * blurScale).toInt(),
                    (original.width * blurScale).toInt(),
                    Bitmap.Config.ARGB_8888)
            val overlayC = Canvas(overlay)
            overlayC.drawBitmap(
                scaled,
                0f,
                0f,
                p
            )
            base = overlay
            // The blur is already baked into overlay, so the mask filter is removed to keep from
            // blurring again when drawing onto original.
            p.maskFilter = null
        } else {
            // With no positive radius, the unblurred alpha shape becomes a hard-edged halo in
            // haloColor.
            base = original.extractAlpha()
            p.isAntiAlias = true
            p.isDither = true
        }
        // The destination rectangle stretches base back to the size of original, shifted by the
        // offsets.
        val rect = RectF(
            xOffset,
            yOffset,
            original.width + xOffset,
            original.height + yOffset
        )
        val c = Canvas(original)
        // Each pass stacks the translucent halo again and thickens it; a multiplier of 0 or less
        // draws nothing.
        for (pos in 0 until multiplier) {
            c.drawBitmap(base, null, rect, p)
        }
    }


    /**
     * Adds an inner halo effect
     * @param original the original bitmap
     */
    fun addInnerHalo(
            original: Bitmap,
            alphaOriginal: Bitmap,
            stroke: Bitmap?,
            haloColor: Int,
            radius: Float,
            xOffset: Float,
            yOffset: Float
    ) {
        var stroke = stroke
        // The effect starts fully covered with haloColor, and the blurred shape is then cleared
        // out of it.
        val effect =  GlideBitmapPool.getBitmap(original.width, original.height, original.config)
        val overlayC = Canvas(effect)
        overlayC.drawColor(haloColor)
        val srcC = Canvas(original)

        val p = Paint(Paint.ANTI_ALIAS_FLAG)
        val alpha: Bitmap
        val mask: Bitmap

        // The stroke alpha is cut out of the shape alpha before the mask is drawn from it, so the
        // halo also shows along the stroke.
        fun cutStroke(shapeAlpha: Bitmap, strokeAlpha: Bitmap?) {
            if (strokeAlpha != null) {
                val shapeCanvas = Canvas(shapeAlpha)
                val pCut = Paint()
                pCut.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
                shapeCanvas.drawBitmap(
                    strokeAlpha,
                    0f,
                    0f,
                    pCut
                )
            }
        }

        //Blur
        if (radius > 0) {
            val blurScale = min(1f, 25 / (original.width * radius))
            // Both dimensions use the width here as well, so alpha is square at the scaled size.
            alpha = Bitmap.createScaledBitmap(alphaOriginal.extractAlpha(),
                    (original.width * blurScale).toInt(), (original.width * blurScale).toInt(), true)
            if (stroke != null)
                // The stroke is scaled by the same factor so that it lines up with the scaled
                // shape alpha before being cut out.
                stroke = Bitmap.createScaledBitmap(stroke.extractAlpha(),
                        (stroke.width * blurScale).toInt(),
                        (stroke.width * blurScale).toInt(), true)
            cutStroke(alpha, stroke)

            //adjust radius
            val blurRadius = min(25f, original.width * radius)
            p.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL)

            mask =  GlideBitmapPool.getBitmap((original.width * blurScale).toInt(),
                    (original.width * blurScale).toInt(),
                    Bitmap.Config.ALPHA_8)
            val maskCanvas = Canvas(mask)

            // The offsets are multiplied by blurScale because the mask lives in scaled space.
            // Example: xOffset 10 at scale 0.5 moves it 5 px, which becomes 10 px after
            // stretching.
            maskCanvas.translate(xOffset * blurScale, yOffset * blurScale)
            maskCanvas.drawBitmap(
                alpha,
                0f,
                0f,
                p
            )
            p.maskFilter = null
        } else {
            alpha = original.extractAlpha()
            cutStroke(alpha, stroke)
            p.isAntiAlias = true
            p.isDither = true
            mask = alpha
        }
        // CLEAR removes haloColor wherever the mask is opaque. Colour remains only outside the
        // shifted shape and in its blurred fringe.
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        overlayC.drawBitmap(
            mask, null,
            RectF(0f, 0f, original.width.toFloat(), original.height.toFloat()),
            p
        )

        val pSRC_ATOP = Paint()
        pSRC_ATOP.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        // SRC_ATOP puts the remaining colour only onto opaque pixels of original, so it shows as a
        // glow inside the shape's edges.
        srcC.drawBitmap(effect, 0f, 0f, pSRC_ATOP)
    }

    fun rotateBitmap(bitmap: Bitmap, rotation: Float){
        val canvas = Canvas(bitmap)
        canvas.rotate(rotation)
    }

    fun applyChromaticAbberation(base: Bitmap, alpha: Float, color: Int, complementaryColor: Int,
                                 offsetX: Float, offsetY: Float, useTransparency: Boolean){
        // The copy is the source for both shaders, because base itself is cleared before they are
        // drawn.
        val scaled = base.copy(Bitmap.Config.ARGB_8888, true)

            val blurPaint2= Paint()

            val blurPaint=Paint()
            // useTransparency overrides the alpha argument with 0.5 for both tints.
            val finalAlpha = if(useTransparency) 0.5f else alpha
            // MULTIPLY tints each copy toward its colour, and LIGHTEN keeps the per-channel
            // maximum where the two copies overlap.
            blurPaint.xfermode=PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
            blurPaint.shader=BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            blurPaint.colorFilter=  PorterDuffColorFilter(tool.changeColorAlpha(finalAlpha,color), PorterDuff.Mode.MULTIPLY)
            blurPaint2.xfermode=PorterDuffXfermode(PorterDuff.Mode.LIGHTEN)
            blurPaint2.shader=BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            blurPaint2.colorFilter=  PorterDuffColorFilter(tool.changeColorAlpha(finalAlpha,complementaryColor), PorterDuff.Mode.MULTIPLY)

            val cleanPaint= Paint(Paint.ANTI_ALIAS_FLAG)
            cleanPaint.xfermode=PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            val c= Canvas(base)
            // Clearing base leaves only the two tinted, shifted copies in the result.
            c.drawPaint(cleanPaint)

            //Offset depends on scale
            val xOffset = scaled.width * (offsetX-.5f) *0.1f
            val yOffset = scaled.height * (offsetY-.5f) *0.1f

            // Offsets scale with size and are zero at 0.5. Example: width 100 with offsetX 1 gives
            // xOffset 5.
            c.translate(xOffset,yOffset)


            //Then I draw the Bitmap twice, adding some transparency
            c.drawRect(0F,0F,scaled.width.toFloat(),scaled.height.toFloat(),blurPaint)
            // After this translate the second copy sits at (-xOffset, 0), while the first was at
            // (xOffset, yOffset).
            c.translate(-xOffset*2, -yOffset)
            c.drawRect(0F,0F,scaled.width.toFloat(),scaled.height.toFloat(),blurPaint2)
            c.translate(xOffset, yOffset)
    }


}
