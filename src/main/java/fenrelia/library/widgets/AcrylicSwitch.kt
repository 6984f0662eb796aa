/*
 * Builds a switch whose look comes entirely from a paired track and thumb drawable. Each
 * constructor reads the checked and unchecked colors from theme attributes, links the thumb to the
 * track, and installs both through the superclass setters. Every thumb bounds change is then
 * forwarded to the track, which turns it into a 0 to 1 toggle progress. This class's own drawable
 * setters throw, so the pair stays fixed after construction.
 */
package fenrelia.library.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import fenrelia.library.compat.view.SwitchViewCompat
import fenrelia.library.utils.tool

class AcrylicSwitch : SwitchViewCompat {
    constructor(context: Context): super(context) {
        showText = false

        val checkedColor = tool.getColorFromRef(context, android.R.attr.colorControlActivated)
        val uncheckedColor = tool.getColorFromRef(context, android.R.attr.colorControlHighlight)
        val trackDrawable = AcrylicTrackDrawable(context, checkedColor, uncheckedColor)
        val thumbDrawable = AcrylicThumbDrawable(context)
        // The link must exist before the thumb receives bounds; until then its onBoundsChange has
        // no track to forward to, and the bubble would not move.
        thumbDrawable.dispatchMovementTo(trackDrawable)

        // 36 dp matches the track drawable's body width, so the switch is not laid out narrower
        // than the drawn body.
        switchMinWidth = tool.dpToDiscretePx(36f)

        // The super setters are called directly because this class's overrides throw.
        super.setTrackDrawable(trackDrawable)
        super.setThumbDrawable(thumbDrawable)
        // Cleared, so no default background is drawn beneath the track.
        background = null
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        showText = false
        val checkedColor = tool.getColorFromRef(context, android.R.attr.colorControlActivated)
        val uncheckedColor = tool.getColorFromRef(context, android.R.attr.colorControlHighlight)
        val trackDrawable = AcrylicTrackDrawable(context, checkedColor, uncheckedColor)
        val thumbDrawable = AcrylicThumbDrawable(context)
        thumbDrawable.dispatchMovementTo(trackDrawable)

        switchMinWidth = tool.dpToDiscretePx(36f)

        super.setTrackDrawable(trackDrawable)
        super.setThumbDrawable(thumbDrawable)
        background = null
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        showText = false
        val checkedColor = tool.getColorFromRef(context, android.R.attr.colorControlActivated)
        val uncheckedColor = tool.getColorFromRef(context, android.R.attr.colorControlHighlight)
        val trackDrawable = AcrylicTrackDrawable(context, checkedColor, uncheckedColor)
        val thumbDrawable = AcrylicThumbDrawable(context)
        thumbDrawable.dispatchMovementTo(trackDrawable)

        switchMinWidth = tool.dpToDiscretePx(36f)

        super.setTrackDrawable(trackDrawable)
        super.setThumbDrawable(thumbDrawable)
        background = null
    }

    /**
     * Throws on any call, including one with null.
     */
    override fun setThumbDrawable(thumb: Drawable?) {
        throw IllegalArgumentException("You cannot change the thumbDrawable on an AcrylicSwitch")
    }
    override fun setTrackDrawable(track: Drawable?) {
        throw IllegalArgumentException("You cannot change the trackDrawable on an AcrylicSwitch")
    }
}
