/*
 * Moves bitmaps between memory, PNG files and input streams. Neither method throws: save reports
 * failure by returning false, and loadBitmap returns null. Both close their streams in finally
 * blocks.
 */
package ir.zenreria.contactspro.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Writes the bitmap as PNG and returns false if compressing, writing or closing fails. Quality 100
     * has no effect on PNG, which is lossless.
     */
    public static boolean save(Bitmap data, String path) {
        FileOutputStream fos = null;
        boolean saved = true;
        try {
            // If opening the file throws, fos stays null, so the finally block skips closing it.
            fos = new FileOutputStream(path);
            saved = data.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            Log.e("error", e.getMessage(), e);
            saved = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("error", e.getMessage(), e);
                    // A failed close also reports failure, since buffered data may not have
                    // reached the file.
                    saved = false;
                }
            }
        }
        return saved;
    }

    /**
     * Takes ownership of imageIn and closes it, along with its buffer, whether or not decoding
     * succeeds. The result is null if decodeStream cannot decode the data or throws.
     */
    public static Bitmap loadBitmap(InputStream imageIn) {
        BufferedInputStream buffer = null;
        Bitmap bitmap = null;
        try {
            buffer = new BufferedInputStream(imageIn);
            bitmap = BitmapFactory.decodeStream(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (imageIn != null) {
                try {
                    imageIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
