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

/**
 * Builds an activity map from the standard deviation of each pixel's gray value over all images,
 * stretched to 0..255 and coloured with JetFilter.
 */
public class StandardDeviation extends AsyncTask<String, Integer, Void> {

    private ProgressDialog progress;
    private TouchImageView image;
    private String pathname;
    private Bitmap bitmap;

    public StandardDeviation(ProgressDialog progress, TouchImageView image, String pathname){
        this.progress = progress;
        progress.setTitle("Standard Deviation");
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
        // One step per image, so the last image reports params.length.
        progress.setMax(totalProgressTime);

        int[] size = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(params[0],options);
        size[1] = options.outWidth;
        size[0] = options.outHeight;

        // sum holds each pixel's sum of grays and result its sum of squared grays, until the
        // second loop turns result into the standard deviation.
        double[][] sum = (double[][])Array.newInstance(double.class, size);
        double[][] result = (double[][])Array.newInstance(double.class, size);

        for(int n=0; n< params.length; n++) {
            FastBitmap fb =  new FastBitmap(BitmapFactory.decodeFile(params[n]));
            fb.indicateGrayscale(true);

            for(int i=0; i< result.length; i++) {
                for(int j=0; j< result[0].length; j++) {
                    int gray = fb.getGray(i,j);
                    sum[i][j] += gray;
                    result[i][j] += gray*gray;
                }
            }

            this.publishProgress(n+1);
        }

        // Population standard deviation, sqrt(N*sumSq - sum^2)/N. The grays are integers, so the
        // difference is exact and never negative.
        int count = params.length;
        for(int i=0; i<result.length; i++)
        {
            for(int j=0; j<result[0].length; j++)
                result[i][j] = Math.sqrt(count*result[i][j] - sum[i][j]*sum[i][j])/count;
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
