/*
 * Background task that reads a sequence of image files, adds up for every pixel the absolute
 * gray-level difference between each pair of consecutive frames, and renders the sums as a
 * false-color map. The constructor configures the progress dialog, and onPreExecute shows it.
 * doInBackground builds the image and reports one step per frame pair. onPostExecute saves it as
 * graphic.png under pathname, shows it in the view and dismisses the dialog; the bitmap field
 * hands the picture between those last two steps.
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

public  class AverageValueDifference extends AsyncTask<String, Integer, Void> {

    private ProgressDialog progress;
    private TouchImageView image;
    private String pathname;
    private Bitmap bitmap;

    public AverageValueDifference(ProgressDialog progress, TouchImageView image, String pathname){
        this.progress = progress;
        progress.setTitle("Average Value Differences");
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
        progress.setMax(totalProgressTime);

        int[] size = new int[2];

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the first file's bounds are decoded, and every frame is then indexed with these
        // dimensions.
        BitmapFactory.decodeFile(params[0],options);
        size[1] = options.outWidth;
        size[0] = options.outHeight;

        // Zero-filled double[height][width] accumulator, because size[0] holds the height.
        double[][] result = (double[][])Array.newInstance(double.class, size);

        for(int n=1; n< params.length; n++) {
            FastBitmap fb1 =  new FastBitmap(BitmapFactory.decodeFile(params[n-1]));
            FastBitmap fb2 =  new FastBitmap(BitmapFactory.decodeFile(params[n]));

            fb1.indicateGrayscale(true);
            fb2.indicateGrayscale(true);

            for(int i=0; i< result.length; i++) {
                for(int j=0; j< result[0].length; j++) {
                    // Example: gray levels 10, 30, 25 in three frames give 20 + 5 = 25.
                    result[i][j] += Math.abs(fb1.getGray(i,j)-fb2.getGray(i,j));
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
