/*
 * Converts a bitmap to gray in place: a color matrix sets R, G and B each to 0.21 R + 0.72 G +
 * 0.07 B and keeps alpha. The bitmap is then redrawn onto itself through a Canvas, so it must be
 * mutable.
 */
package nornedex.portablespeckle.imageprocessing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class FastGrayscale {
    private static float[] mat = new float[] {
            0.21f, 0.72f, 0.07f, 0, 0,
            0.21f, 0.72f, 0.07f, 0, 0,
            0.21f, 0.72f, 0.07f, 0, 0,
                0,    0,    0, 		 1, 0 };
    private static ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);

    public static void Process(Bitmap bitmap)
    {
        Paint paint = new Paint();
        paint.setColorFilter(filter);

        Canvas c = new Canvas(bitmap);
        c.drawBitmap(bitmap, 0, 0, paint);
    }
}
