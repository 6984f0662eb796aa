package fenrelia.icongenerator.library;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {
    private float BLUR_RADIUS = 1f;
    private final ScriptIntrinsicBlur theIntrinsic;

    public BlurBuilder(RenderScript rs) {
        theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
    }

    /**
     * Synchronised because the one intrinsic is shared; setInput and forEach from two threads
     * would mix their inputs.
     */
    public Bitmap blur(RenderScript rs, Bitmap bitmap, Bitmap out, float radius) {
        synchronized (theIntrinsic) {
            // Only the field is recorded; the radius actually used is fixed at 1dp, whatever
            // radius is passed.
            BLUR_RADIUS = radius;
            //Create Allocation with the image
            Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, out);
            //Set blur radius (fixed at 1dp)
            theIntrinsic.setRadius(tool.Companion.dpToPx(1f));
            //Set input for script
            theIntrinsic.setInput(tmpIn);
            //Call the first kernel.
            theIntrinsic.forEach(tmpOut);
            //Copy script result into bitmap
            tmpOut.copyTo(out);
            tmpIn.destroy();
            tmpOut.destroy();
            return out;
        }
    }
}
