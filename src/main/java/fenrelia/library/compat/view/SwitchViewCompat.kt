/*
 * Builds a SwitchCompat whose compound drawables come from the TextViewCompat styleable
 * attributes, with start and end mapped to left or right by layout direction and an optional tint
 * applied to wrapped copies. Both constructors that take attributes run loadAttribute, which
 * resolves the drawables, sets them at intrinsic size and turns off the thumb text; the
 * context-only constructor skips all of this. The two public tint methods re-tint whatever
 * compound drawables are set at the time they are called.
 */
package fenrelia.library.compat.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.ViewUtils
import androidx.core.graphics.drawable.DrawableCompat
import fenrelia.library.R

open class SwitchViewCompat : androidx.appcompat.widget.SwitchCompat {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        loadAttribute(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttribute(attrs)
    }

    constructor(context: Context) : super(context)

    private fun loadAttribute(attrs: AttributeSet? = null) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TextViewCompat)
        val drawableLeft: Drawable?
        val drawableTop: Drawable?
        val drawableRight: Drawable?
        val drawableBottom: Drawable?
        var drawableStart: Drawable? = null
        var drawableEnd: Drawable? = null
        // From API 21 the TypedArray resolves drawables itself. Below that, the ids are resolved
        // through AppCompatResources, and -1 marks an absent attribute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableStart = a.getDrawable(R.styleable.TextViewCompat_drawableStart)
            drawableEnd = a.getDrawable(R.styleable.TextViewCompat_drawableEnd)
            // Left and right are read only when start and end are not both set, since having both
            // would replace them anyway.
            if (drawableStart == null || drawableEnd == null) {
                drawableLeft = a.getDrawable(R.styleable.TextViewCompat_drawableLeft)
                drawableRight = a.getDrawable(R.styleable.TextViewCompat_drawableRight)
            } else {
                drawableLeft = null
                drawableRight = null
            }
            drawableBottom = a.getDrawable(R.styleable.TextViewCompat_drawableBottom)
            drawableTop = a.getDrawable(R.styleable.TextViewCompat_drawableTop)
        } else {
            val leftDrawableId = a.getResourceId(R.styleable.TextViewCompat_drawableLeft, -1)
            val rightDrawableId = a.getResourceId(R.styleable.TextViewCompat_drawableRight, -1)
            val bottomDrawableId = a.getResourceId(R.styleable.TextViewCompat_drawableBottom, -1)
            val topDrawableId = a.getResourceId(R.styleable.TextViewCompat_drawableTop, -1)
            val startDrawableId = a.getResourceId(R.styleable.TextViewCompat_drawableStart, -1)
            val endDrawableId = a.getResourceId(R.styleable.TextViewCompat_drawableEnd, -1)
            drawableStart = if (startDrawableId != -1) AppCompatResources.getDrawable(context, startDrawableId) else null
            drawableEnd = if (endDrawableId != -1) AppCompatResources.getDrawable(context, endDrawableId) else null
            if (startDrawableId != -1 && endDrawableId != -1) {
                drawableLeft = null
                drawableRight = null
            } else {
                drawableLeft = if (leftDrawableId != -1) AppCompatResources.getDrawable(context, leftDrawableId) else null
                drawableRight = if (rightDrawableId != -1) AppCompatResources.getDrawable(context, rightDrawableId) else null
            }
            drawableBottom = if (bottomDrawableId != -1) AppCompatResources.getDrawable(context, bottomDrawableId) else null
            drawableTop = if (topDrawableId != -1) AppCompatResources.getDrawable(context, topDrawableId) else null
        }
        var left = drawableLeft
        var right = drawableRight
        // Start/end drawables take precedence over left/right and follow the layout direction
        if (drawableStart != null || drawableEnd != null) {
            // Layout preview is treated as left-to-right. Once either start or end is set, both
            // sides come from start and end only: drawableStart A with drawableRight B gives left
            // A and right null in left-to-right.
            if (!isInEditMode && ViewUtils.isLayoutRtl(this)) {
                left = drawableEnd
                right = drawableStart
            } else {
                left = drawableStart
                right = drawableEnd
            }
        }
        val tint = a.getColorStateList(R.styleable.TextViewCompat_drawableTint)
        // The order left, top, right, bottom matches the setter's parameters, and tintWrapped
        // replaces entries in place, so the indexes must stay as they are.
        val drawables = arrayOf(left, drawableTop, right, drawableBottom)
        if (tint != null) {
            tintWrapped(drawables, tint)
        }
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
        // Hides the on and off text on the thumb.
        showText = false
        // Recycling returns the TypedArray for reuse, so it must come after every read from a.
        a.recycle()
    }

    /**
     * Tints the drawables now set on the view in place, without wrapping them or setting them
     * again.
     */
    fun setDrawableTint(@ColorInt color: Int) {
        for (d in compoundDrawables) {
            if (d != null) {
                DrawableCompat.setTint(d, color)
            }
        }
    }

    fun setCompoundDrawablesTint(@ColorInt color: Int) {
        val tint = ColorStateList.valueOf(color)
        val drawables = compoundDrawables
        tintWrapped(drawables, tint)
        // setCompoundDrawables keeps each drawable's current bounds instead of resetting them to
        // intrinsic size.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    // Wrapping and mutating gives each drawable its own tint state, so shared drawables from
    // resources are not tinted elsewhere. The wrapped drawables replace the ones in the array, to
    // be the ones set on the view.
    private fun tintWrapped(drawables: Array<Drawable?>, tint: ColorStateList) {
        for (i in drawables.indices) {
            // Null sides stay null.
            val d = drawables[i] ?: continue
            val wrapped = DrawableCompat.wrap(d).mutate()
            DrawableCompat.setTintList(wrapped, tint)
            drawables[i] = wrapped
        }
    }
}
