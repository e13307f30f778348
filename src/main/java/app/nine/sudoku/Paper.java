package app.nine.sudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.InputStream;

/**
 * Sets the paper.png texture from the assets as a view's background. The
 * decoded bitmap is cached and shared.
 */
final class Paper {

    private static Bitmap bmp;

    static void behind(View v, Context c) {
        try {
            // Decodes once per process, and again if the bitmap was recycled. A null decode leaves
            // bmp null, so the next call retries.
            if (bmp == null || bmp.isRecycled()) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // RGB_565 takes two bytes per pixel instead of four, halving memory. That is fine
                // because the texture is opaque.
                o.inPreferredConfig = Bitmap.Config.RGB_565; // paper has no alpha
                try (InputStream in = c.getAssets().open("paper.png")) {
                    bmp = BitmapFactory.decodeStream(in, null, o);
                }
            }
            if (bmp != null) {
                BitmapDrawable d =
                        new BitmapDrawable(c.getResources(), bmp);
                d.setFilterBitmap(true);
                v.setBackground(d);
            }
        } catch (Exception ignored) { /* no texture -> the view keeps its background */ }
    }
}
