package fenrelia.library.icons;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * A theme's icon shader: colour operations, applied in order, that recolour each fallback icon.
 * <pre>
 * &lt;shader&gt;
 *     &lt;saturation value="0"/&gt;                 (0 grey, 1 unchanged)
 *     &lt;matrix values="20 numbers, row by row"/&gt; (a 4x5 colour matrix)
 * &lt;/shader&gt;
 * </pre>
 */
public class IconShader {
    /** Size an icon without an intrinsic size is drawn at. */
    private static final int DEFAULT_SIZE = 192;

    /**
     * A new ColorMatrix is the identity, so a shader without steps leaves colours as they are.
     */
    public static class CompiledIconShader {
        final ColorMatrix matrix = new ColorMatrix();
    }

    /** @return the shader the parser reads, or null without a parser */
    public static CompiledIconShader parseXml(XmlResourceParser parser) throws XmlPullParserException, IOException {
        if (parser == null) {
            return null;
        }
        CompiledIconShader shader = new CompiledIconShader();
        // Starts from the parser's current event and reads to the end of the document. Every
        // saturation or matrix tag met counts, wherever it is nested.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            ColorMatrix step = new ColorMatrix();
            if ("saturation".equals(parser.getName())) {
                // A missing value attribute makes parseFloat throw.
                step.setSaturation(Float.parseFloat(parser.getAttributeValue(null, "value")));
            } else if ("matrix".equals(parser.getName())) {
                // Numbers may be split by spaces, commas or both. Fewer than 20 throw, and any
                // past 20 are ignored.
                String[] values = parser.getAttributeValue(null, "values").trim().split("[\\s,]+");
                float[] array = new float[20];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Float.parseFloat(values[i]);
                }
                step.set(array);
            } else {
                // Other tags, the shader tag among them, add no step.
                continue;
            }
            // postConcat applies this step after the earlier ones, so the order of tags in the
            // file is the order of operations.
            shader.matrix.postConcat(step);
        }
        return shader;
    }

    /** @return the icon drawn through the shader */
    public static Drawable processIcon(Drawable icon, CompiledIconShader shader) {
        // Drawables without an intrinsic size, which report -1, are drawn at 192.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : DEFAULT_SIZE;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : DEFAULT_SIZE;
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // This leaves the icon's bounds changed for the caller.
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(source));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(shader.matrix));
        // The filter acts only as the source is drawn, which is why a second bitmap is needed.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return new BitmapDrawable(null, result);
    }
}
