package fenrelia.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies the rest of in to out; neither stream is closed. */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 only at the end, and a short read writes just the bytes it got. out is
        // not flushed.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** @return the decoded image, or null when the file is missing or not an image */
    public static Bitmap readBitmapFromFile(Context context, File file) {
        // decodeFile returns null for a missing or undecodable file, so nothing throws here.
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
