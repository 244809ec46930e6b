/*
 * Background task that compares every pair of frames in a sequence of image files, not only
 * neighbours, and sums the absolute gray-level difference per pixel. The resulting map is rescaled
 * to 0..255, colored by JetFilter and saved as graphic.png under pathname. Progress is counted in
 * pairs, so Combinations supplies the dialog maximum. onPostExecute saves and shows the image, and
 * the bitmap field carries it there from the worker thread.
 */
package nornedex.portablespeckle.imageprocessing;

import Catalano.Imaging.FastBitmap;
import Catalano.Math.Matrix;
import Catalano.Math.Tools;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import nornedex.portablespeckle.Common;
import nornedex.portablespeckle.widgets.TouchImageView;

import java.lang.reflect.Array;

public class GeneralizedDifference extends AsyncTask<String, Integer, Void> {

    private ProgressDialog progress;
    private TouchImageView image;
    private String pathname;
    private Bitmap bitmap;

    public GeneralizedDifference(ProgressDialog progress, TouchImageView image, String pathname){
        this.progress = progress;
        progress.setTitle("Generalized Differences");
        progress.setMessage("Processing...");
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        this.pathname = pathname;
        this.image = image;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progress.show();
    }

    @Override
    protected Void doInBackground(String... params) {
        this.publishProgress(0);
        // One progress step per pair i < j; four files give six steps.
        int totalProgressTime = Combinations(params.length);
        progress.setMax(totalProgressTime);

        int[] size = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(params[0],options);
        int w = options.outWidth;
        int h = options.outHeight;
        size[1] = w;
        size[0] = h;

        double[][] result = (double[][])Array.newInstance(double.class, size);

        int progressValue = 0;
        for(int i=0; i< params.length -1; i++) {
            // fb1 is decoded once per outer index, while frame j is decoded again for each of the
            // j earlier frames.
            FastBitmap fb1 =  new FastBitmap(BitmapFactory.decodeFile(params[i]));
            for(int j=i+1; j<params.length; j++) {
                FastBitmap fb2 =  new FastBitmap(BitmapFactory.decodeFile(params[j]));
                fb1.indicateGrayscale(true);
                fb2.indicateGrayscale(true);

                for(int x=0; x< result.length; x++) {
                    for(int y=0; y< result[0].length; y++) {
                        // Example: levels 10, 30, 25 in three frames give |10-30| + |10-25| +
                        // |30-25| = 20 + 15 + 5 = 40.
                        result[x][y] += Math.abs(fb1.getGray(x,y)-fb2.getGray(x,y));
                    }
                }

                // Pre-increment so the final publish equals Combinations(params.length).
                this.publishProgress(++progressValue);
            }
        }

        FastBitmap fb =  new FastBitmap(result[0].length, result.length, FastBitmap.ColorSpace.Grayscale);
        double[] mm = Matrix.MinMax(result);
        for(int i=0; i<result.length; i++)
        {
            for(int j=0; j<result[0].length; j++)
                fb.setGray(i, j, (int)Tools.Scale(mm[0], mm[1], 0, 255, result[i][j]));
        }

        JetFilter jet = new JetFilter();
        jet.applyInPlace(fb);
        bitmap = fb.toBitmap();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        progress.setProgress(progress.getMax());
        Common.SaveImage(bitmap, pathname + "/graphic.png");
        image.setImageBitmap(bitmap);
        progress.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progress.setProgress(values[0]);
    }

    /**
     * Computes n(n - 1) / 2 by multiplying the two factors n and n - 1: for n = 4, r = 4 * 3 = 12
     * and the result is 6; n = 1 yields 0 because the second factor is zero.
     */
    private int Combinations(int n)
    {
        int r = 1;
        for(int i=n; i>n-2;i--)
            r*=i;

        return (r/2);
    }
}
