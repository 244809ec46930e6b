/*
 * Background task that builds a per-pixel activity map from a sequence of image files using
 * normalized differences. For each pair of consecutive frames it adds |a - b| / (a + b), where a
 * and b are the two gray levels, so the same change counts more where the pixel is dark.
 * doInBackground rescales the sums to 0..255 and colors them with JetFilter. onPostExecute then
 * saves the result as graphic.png under pathname, shows it in the view and dismisses the progress
 * dialog that onPreExecute showed.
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

public class Fujii extends AsyncTask<String, Integer, Void> {

    private ProgressDialog progress;
    private TouchImageView image;
    private String pathname;
    private Bitmap bitmap;

    public Fujii(ProgressDialog progress, TouchImageView image, String pathname){
        this.progress = progress;
        progress.setTitle("Fujii's Differences");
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
        int totalProgressTime = params.length;
        // Maximum equals the file count; the last publish in the loop sends params.length.
        progress.setMax(totalProgressTime);

        int[] size = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(params[0],options);
        int w = options.outWidth;
        int h = options.outHeight;
        size[1] = w;
        size[0] = h;

        // double[h][w], zero-filled; later frames are read with these first-file dimensions.
        double[][] result = (double[][])Array.newInstance(double.class, size);

        for(int n=1; n< params.length; n++) {
            FastBitmap fb1 =  new FastBitmap(BitmapFactory.decodeFile(params[n-1]));
            FastBitmap fb2 =  new FastBitmap(BitmapFactory.decodeFile(params[n]));

            fb1.indicateGrayscale(true);
            fb2.indicateGrayscale(true);

            for(int i=0; i< result.length; i++) {
                for(int j=0; j< result[0].length; j++) {
                    // small epsilon keeps the denominator non-zero for black pixels
                    double den = fb1.getGray(i,j)+fb2.getGray(i,j)+1.1102230246251565e-16;
                    // Each term lies between 0 and 1: gray levels 10 and 30 add 20 / 40 = 0.5,
                    // while two black pixels add 0.
                    result[i][j] += Math.abs(fb1.getGray(i,j)-fb2.getGray(i,j))/den;
                }
            }

            this.publishProgress(n+1);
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
}
