/*
 * One Paint, set up in the constructor with the bundled font, white text and centred alignment, is
 * reused by every call. Each call sets the text size before drawing, so tiles of different heights
 * don't affect each other.
 */
package ir.zenreria.contactspro.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import ir.zenreria.contactspro.Application;

/**
 * Draws a square tile in a colour chosen by the key, with the first letter of the name on it.
 */
public class LetterTileProvider {

    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterTileProvider(Context context) {
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), Application.FONT_NAME));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The same key always gets the same colour. A null key takes the first colour, and key "a"
        // (hashCode 97) gives 97 % 6 = 1, the second colour.
        canvas.drawColor(COLORS[Math.abs(key == null ? 0 : key.hashCode()) % COLORS.length]);
        // A null or blank name gets "?"; otherwise the tile shows the first character after
        // trimming.
        String letter = displayName == null || displayName.trim().isEmpty() ? "?" : displayName.trim().substring(0, 1);
        paint.setTextSize(height * 0.6f);
        Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, 1, bounds);
        // The y value is the baseline, and adding half the letter's height puts its middle near
        // the centre. For example, height 100 gives text size 60 and a baseline at 50 plus half
        // the glyph height.
        canvas.drawText(letter, width / 2f, height / 2f + bounds.height() / 2f, paint);
        return bitmap;
    }
}
