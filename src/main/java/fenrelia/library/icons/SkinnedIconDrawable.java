/*
 * Draws an icon as stacked layers: a background stretched to the bounds, the icon shrunk about the
 * centre by scaleModifier, then an overlay on top. With a mask, the icon is first painted into an
 * offscreen ARGB bitmap, the mask is cut out of it with DST_OUT, and that bitmap is copied onto
 * the canvas. onBoundsChange keeps the offscreen buffer sized to the current bounds, so draw()
 * relies on bounds having been set before it runs.
 */
package fenrelia.library.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

class SkinnedIconDrawable extends Drawable {
    private Drawable back;
    private Drawable icon;
    private Drawable overlay;
    private Drawable mask;
    private Bitmap maskableicon;
    /**
     * Fraction of the bounds the icon spans on each axis; it is boxed but unboxed in every bounds
     * calculation in draw().
     */
    private Float scaleModifier;

    SkinnedIconDrawable(Drawable icon, Drawable back, Drawable overlay, Drawable mask, float scaleModifier) {
        this.icon = icon;
        this.back = back;
        this.overlay = overlay;
        this.mask = mask;
        this.scaleModifier = scaleModifier;
        int w = icon.getIntrinsicWidth();
        if (mask != null) {
            // Until bounds are set, the buffer is a square sized from the icon's intrinsic width;
            // draw() still stretches it onto the bounds.
            maskableicon = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter filter) {

    }

    @Override
    public int getOpacity() {
        // Reported as translucent because any layer, and the masked-out areas, can leave pixels
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if (mask != null && !bounds.isEmpty()) {
            // Recreated on every bounds change, so the buffer always matches the bounds that
            // draw() maps it onto. Empty bounds keep the previous buffer.
            maskableicon = Bitmap.createBitmap(getBounds().width(), getBounds().height(), Bitmap.Config.ARGB_8888);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (back != null) {
            back.setBounds(getBounds());
            back.draw(canvas);
        }

        if (icon != null) {
            // Calculates the origin point
            int x0 = getBounds().left;
            int y0 = getBounds().top;

            Rect bounds = new Rect();

            if (mask != null) {
                // mask!= null
                bounds.set((int) ((getBounds().width() / 2f * (1 - scaleModifier))), (int) ((getBounds().height() / 2f * (1 - scaleModifier))), (int) (getBounds().width() / 2f + (getBounds().width() / 2f * scaleModifier)), (int) (getBounds().height() / 2f + (getBounds().height() / 2f * scaleModifier)));
                icon.setBounds(bounds);

                // Creates canvas for mask processing
                Canvas maskcanvas = new Canvas(maskableicon);
                // The buffer is reused across draws, so the previous frame's pixels must be
                // cleared before the icon is painted again.
                maskcanvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);

                icon.draw(maskcanvas);
                if (mask instanceof BitmapDrawable) {
                    Bitmap drawnMask = ImageUtils.getBitmapFromDrawable(mask, getBounds().width());

                    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    // DST_OUT keeps icon pixels only where the mask is transparent; opaque mask
                    // areas erase the icon beneath them.
                    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                    // The mask bitmap is stretched to a bounds-sized rectangle at the buffer's
                    // origin, matching the buffer made in onBoundsChange.
                    maskcanvas.drawBitmap(drawnMask, null, new Rect(0, 0, getBounds().width(), getBounds().height()), maskPaint);
                } else {
                    // Not bitmap mask not supported. This shouldn't be a problem because they are always bitmap
                    Log.w("SkinnedIconDrawable", "Not bitmap mask not supported. This shouldn't be a problem because they are always bitmap");
                }

                // The whole buffer is scaled onto the bounds, so a buffer of a different size,
                // such as the constructor's square one, is stretched to fit.
                canvas.drawBitmap(maskableicon, null, getBounds(), null);
            } else {
                // mask = null
                bounds.set((int) (x0 + (getBounds().width() / 2f * (1 - scaleModifier))), (int) (y0 + (getBounds().height() / 2f * (1 - scaleModifier))), (int) (x0 + getBounds().width() / 2f + (getBounds().width() / 2f * scaleModifier)), (int) (y0 + getBounds().height() / 2f + (getBounds().height() / 2f * scaleModifier)));
                icon.setBounds(bounds);
                icon.draw(canvas);
            }
        }

        // The overlay is drawn last so it sits above both the background and the icon.
        if (overlay != null) {
            overlay.setBounds(getBounds());
            overlay.draw(canvas);
        }
    }
}
