/*
 * Talks to a theme's icon-generator content provider, found at the authority made of the theme
 * name plus ".iconprovider". getInstance keeps one shared client for the current theme and returns
 * null when the theme is empty or has no such provider. getIcon writes an input file to the
 * provider and queries it with the serialized config. It then reads a file URI from the "fileuri"
 * column and decodes that file into a Bitmap of at most 1024 pixels per side. The deprecated
 * helpers only build the matching config and call getIcon.
 */
package fenrelia.library.icons;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import fenrelia.library.icons.config.AppIconConfig;
import fenrelia.library.icons.config.CategoryIconConfig;
import fenrelia.library.icons.config.IconConfig;
import fenrelia.library.icons.config.ShortcutIconConfig;
import fenrelia.library.models.AppModel;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Client for the icon generator content provider exposed by a theme.
 */
public class IconGeneratorClient {


    private static final String TAG = "IconGeneratorClient";

    public static final String IDX_CONFIG = "config";
    public static final String IDX_FILEURI = "fileuri";
    public static final String INPUT_FILE_NAME = "input";
    public static final String OUTPUT_FILE_NAME = "output";
    private static final int MAX_SIZE = 1024;
    /**
     * The shared client and the theme it was built for. getInstance and init write both, and reset
     * clears both.
     */
    private static IconGeneratorClient instance;
    private static String currentTheme;
    private ContentResolver contentResolver;

    private String AUTHORITY = "fenrelia.icongenerator.provider";
    /**
     * Starts from the fixed authority. init replaces it with the theme's authority, and both icon
     * URIs are built from it.
     */
    private Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static synchronized IconGeneratorClient getInstance(Context context, String theme) {
        // A null theme throws NullPointerException here. A new client is built only when the theme
        // differs from currentTheme; for the same theme the stored instance is returned. That
        // instance is null if the theme's provider was missing, because init records the theme
        // before it throws. Call reset to force a fresh lookup.
        if (theme.equals("")) {
            instance = null;
        } else if (currentTheme == null || !theme.equals(currentTheme)) {
            try {
                instance = new IconGeneratorClient(context, theme);
            } catch (IconGeneratorNotFoundException e) {
                Log.i(TAG, theme + " doesn't provide an IconGenerator");
                instance = null;
            }
        }
        return instance;
    }

    public static void reset() {
        currentTheme = null;
        instance = null;
    }

    public Uri getIconUri(String output) {
        return Uri.withAppendedPath(BASE_URI, "icon").buildUpon()
                .appendQueryParameter(OUTPUT_FILE_NAME, output).build();
    }

    public Uri getIconUriForInput(String input) {
        return Uri.withAppendedPath(BASE_URI, "icon").buildUpon()
                .appendQueryParameter(INPUT_FILE_NAME, input).build();
    }


    private IconGeneratorClient(Context context, String theme) throws IconGeneratorNotFoundException {
        init(context, theme);
    }

    private void init(Context context, String theme) throws IconGeneratorNotFoundException {
        boolean found;
        String actualAuthority = theme + ".iconprovider";
        Log.i(TAG, String.format("init IconGenerator provider %s ", actualAuthority));
        currentTheme = theme;
        BASE_URI = Uri.parse("content://" + actualAuthority);
        // resolveContentProvider returns null when no installed package declares the authority,
        // which makes init throw and getInstance return null.
        ProviderInfo info = context
                .getPackageManager().resolveContentProvider(actualAuthority, 0);
        if (info != null) {
            found = true;
            Log.v(TAG, String.format("IconGenerator provider %s found: %s", actualAuthority, info));
        } else {
            found = false;
        }
        if (found) {
            contentResolver = context.getContentResolver();

        } else {
            throw new IconGeneratorNotFoundException();
        }
    }


    private class IconGeneratorNotFoundException extends Exception {

    }

    @Deprecated
    public Bitmap getAppIcon(AppModel info, int size) {
        AppIconConfig config = new AppIconConfig(info, size);
        config.setPlacement("drawer");
        return getIcon(config);
    }

    @Deprecated
    public Bitmap getShortcutIcon(Intent i, Bitmap input, int shape, int backgroundMode) {
        return getShortcutIcon(i, input, shape, backgroundMode, "drawer", -1);
    }

    @Deprecated
    protected Bitmap getShortcutIcon(Intent i, Bitmap input, int shape, int backgroundMode, String placement, int layout) {
        ShortcutIconConfig config = new ShortcutIconConfig(0, i, shape, backgroundMode);
        config.setPlacement(placement);
        config.setLayout(layout);
        return getIcon(config, input);
    }

    @Deprecated
    public Bitmap getCategoryIcon(String extras, int size) {
        return getIcon(new CategoryIconConfig(extras, -1, size));
    }

    public Bitmap getIcon(IconConfig config) {
        return getIcon(config, null);
    }

    public Bitmap getIcon(IconConfig config, Bitmap input) {
        Bitmap result = null;
        // If an input bitmap is given and writing it fails, the call ends with null. Without an
        // input, a single zero byte is written to the input file, and a failure there is only
        // logged.
        if (input != null) {
            OutputStream out;
            try {
                out = contentResolver.openOutputStream(getIconUriForInput(config.getInputFileName()));
                if (out != null) {
                    // PNG is lossless, so the quality argument of 0 has no effect.
                    input.compress(Bitmap.CompressFormat.PNG, 0, out);
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error sending input file", e.fillInStackTrace());
                return null;
            }
        } else {
            try {
                OutputStream out = contentResolver.openOutputStream(getIconUriForInput(config.getInputFileName()));
                out.write(0);
                out.close();
            } catch (Exception e) {
                Log.e(TAG, "Error sending input file", e.fillInStackTrace());
            }
        }
        // The serialized config is passed as the query's selection arguments, with no projection
        // and no selection.
        String[] projection = new String[]{config.serialize()};
        Cursor c;
        try {
            c = contentResolver
                    .query(getIconUri(config.fileName()), null, null, projection, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Error in the protocol. Maybe a compatibility problem.", e.fillInStackTrace());
            return null;
        } catch (NullPointerException e) {
            Log.e(TAG, "The icon generator crashed", e.fillInStackTrace());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Only the first row is used.
        if (c != null && c.moveToNext()) {
            // The provider returns the URI of the finished icon file, which is opened through the
            // same resolver. A null or empty value leaves the result null.
            String fileuri = c.getString(c.getColumnIndex(IDX_FILEURI));
            if (fileuri != null && !fileuri.equals("")) {
                try {
                    InputStream stream = contentResolver.openInputStream(Uri.parse(fileuri));
                    if (stream == null) {
                        Log.e(TAG, "stream is null");
                        c.close();
                        return null;
                    }
                    // Icons wider or taller than MAX_SIZE are rejected by the decoder and give
                    // null.
                    result = decodeSafelyBitmap(stream, MAX_SIZE);
                    stream.close();
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "file not found ", e);
                } catch (Exception e) {
                    Log.e(TAG, "stream already closed", e);
                    e.printStackTrace();
                }
            }
        }
        // Runs on every path that obtained a cursor, including when the row held no usable URI or
        // opening the file failed.
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * File-path version of the size check. It reads only the bounds first and decodes the full
     * file when both sides are between 1 and maxSize. Otherwise, or on OutOfMemoryError or any
     * exception, it returns null.
     */
    private Bitmap decodeSafelyBitmap(String filename, int maxSize) {
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            BitmapFactory.decodeFile(filename, options);
            int h = options.outHeight, w = options.outWidth;
            if (h > 0 && w > 0 && h <= maxSize && w <= maxSize) {
                bm = BitmapFactory.decodeFile(filename);
            } else {
                Log.w(TAG, "Icon too large to be used");
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e(TAG, "Out of memory: icon too large to be used" +
                    e.fillInStackTrace());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

    private Bitmap decodeSafelyBitmap(InputStream stream, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {
            //step 1 - check pixel sizes
            BufferedInputStream bis = new BufferedInputStream(stream);
            // Marking with the currently available byte count lets the stream be rewound to its
            // start after the bounds pass has read the header.
            bis.mark(bis.available());

            // With inJustDecodeBounds set, only outWidth and outHeight are filled in. For example,
            // a 1024 x 512 icon passes, a 1025 x 512 icon is rejected, and an undecodable stream
            // reports -1 and is rejected.
            BitmapFactory.decodeStream(bis, new Rect(), options);
            int h = options.outHeight, w = options.outWidth;
            if (h > 0 && w > 0 && h <= maxSize && w <= maxSize) {
                bis.reset();
                // On success the buffered stream is left open; getIcon closes the underlying
                // stream afterwards.
                return BitmapFactory.decodeStream(bis);
            }
            Log.w(TAG, "Icon too large to be used");

            bis.close();

        } catch (OutOfMemoryError e) {
            Log.e(TAG, "Out of memory: icon too large to be used",
                    e.fillInStackTrace());
        } catch (Exception e) {
            Log.e(TAG, "Error", e.fillInStackTrace());
        }

        return null;
    }
}
