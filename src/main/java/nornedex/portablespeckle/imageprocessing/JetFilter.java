/*
 * Recolors a grayscale FastBitmap in place with a blue-to-red jet palette; other bitmaps are left
 * untouched.
 */
package nornedex.portablespeckle.imageprocessing;

import Catalano.Imaging.FastBitmap;
import Catalano.Imaging.IApplyInPlace;

public class JetFilter implements IApplyInPlace {

    @Override
    public void applyInPlace(FastBitmap fastBitmap) {

        if (fastBitmap.isGrayscale())
        {
            fastBitmap.toRGB();

            int size = fastBitmap.getSize();

            for(int i=0; i<size; i++ ) {

                double r = 0;
                double g = 0;
                double  b = 0;

                // The level x in [0, 1] is read from the blue channel after the conversion to RGB.
                double x = fastBitmap.getBlue(i)/255.0;

                // Each channel is piecewise linear with slope 4 or -4 and peaks at 1: blue at low
                // levels, green in the middle and red at high ones. Example: x = 0.5 gives r =
                // 0.5, g = 1, b = 0.5, stored as (127, 255, 127); x = 0 gives (0, 0, 127).
                if (x >= 0.375 && x < 0.625)
                    r = 4 * x - 1.5;
                else if (x >= 0.625 && x < 0.875)
                    r = 1;
                else if (x >= 0.875)
                    r = -4 * x + 4.5;

                if (x >= 0.125 && x < 0.375)
                    g = 4 * x - 0.5;
                else if (x >= 0.375 && x < 0.625)
                    g = 1;
                else if (x >= 0.625 && x < 0.875)
                    g = -4 * x + 3.5;

                if (x < 0.125)
                    b = 4 * x + 0.5;
                else if (x >= 0.125 && x < 0.375)
                    b = 1.0;
                else if (x >= 0.375 && x < 0.625)
                    b = -4 * x + 2.5;


                fastBitmap.setRGB(i, (int)(255 * r), (int)(255 * g), (int)(255 * b));
            }

            //r is (0.75, 1.25) => (0.375,0.625) cross (0.625,0.875)
            //g is (0.25, 0.75) => (0.125,0.375) cross (0.375,0.625)
            //b is (-0.25, 0.25) => (0,0.125) cross (0.125,0.375)
        }
    }
}
