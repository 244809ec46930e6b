/*
 * Background task that builds a temporal history speckle pattern. One row or column of pixels,
 * chosen by direction and index, is taken from every frame and placed side by side, so each line
 * of the result is one pixel's gray level over time. doInBackground saves that pattern as
 * thsp.png, builds a 256 x 256 co-occurrence matrix of successive gray levels, saves its nonzero
 * cells as coom.png and returns five statistics. onPostExecute then shows thsp.png in the view and
 * passes the statistics to the listener.
 */
package nornedex.portablespeckle.imageprocessing;

import Catalano.Imaging.FastBitmap;
import Catalano.Math.Matrix;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import nornedex.portablespeckle.Common;
import nornedex.portablespeckle.widgets.TouchImageView;

public class THSP extends AsyncTask<String, Integer, double[]>  {
    private ProgressDialog progress;
    private TouchImageView image;
    private String pathname;
    private IOnTaskCompleted listener;
    private int direction, index;


    public THSP(IOnTaskCompleted listener,int direction, int index, ProgressDialog progress, TouchImageView image, String pathname){
        this.progress = progress;
        progress.setTitle("Temporal History Speckle Pattern");
        progress.setMessage("Processing...");
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        this.direction = direction;
        this.index = index;
        this.pathname = pathname;
        this.image = image;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progress.show();
    }

    @Override
    protected double[] doInBackground(String... params) {
        this.publishProgress(0);
        int totalProgressTime = params.length;
        progress.setMax(totalProgressTime);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(params[0],options);


        int w = options.outWidth;
        int h = options.outHeight;
        int[][] result;

        // Rows are pixels along the chosen line and columns are frames; direction 0 reads w values
        // via getGray(index, x), while any other value reads h values via getGray(x, index).
        if(direction==0) //Horizontal Direction
            result = new int[w][params.length];
        else
            result = new int[h][params.length];

        for(int i=0; i< params.length; i++) {
            FastBitmap fb =  new FastBitmap(BitmapFactory.decodeFile(params[i]));
            fb.indicateGrayscale(true);

            if(direction==0) // Horizontal Direction
            {
               for(int x=0; x<w; x++)
                   result[x][i] = fb.getGray(index, x);
            }else{ // Vertical
                for(int x=0; x<h; x++)
                    result[x][i] = fb.getGray(x,index);
            }

            this.publishProgress(i+1);
        }

        FastBitmap thsp = new FastBitmap(result);
        Common.SaveImage(thsp.toBitmap(), pathname+"/thsp.png");
        thsp.recycle();

        int[][] coom = new int[256][256];

        for(int i=0; i < result.length; i++){
            for(int j=1; j < result[0].length; j++){
                // Counts transitions between consecutive frames, and gray levels index the matrix
                // directly, so they must lie in 0..255. Example: a history 10, 12, 12 adds one to
                // [10][12] and one to [12][12].
                coom[result[i][j-1]][result[i][j]]++;
            }
        }

        double a,b,c,d,e;
        a=b=c=d=e=0.0;
        double total = Matrix.Sum(coom);

        // Guards the divisions below when fewer than two frames give no transitions.
        if(total == 0.0)
            total = 1;

        double[] coomLine = new double[256];

        for(int i=0; i < 256; i++){
            coomLine[i] = 0.0;
            for(int j=0; j<256; j++){
                // a and c are moments of the level jump over all transitions, b and e are the same
                // moments weighted per row by that row's count, and d = a - c * c. With only the
                // two counts of the example: a = 4/2 = 2, c = 2/2 = 1, d = 1, b = 4, e = 2.
                a += coom[i][j]*Math.pow((i-j),2) / total;
                c += coom[i][j]*Math.abs(i-j) / total;
                coomLine[i]+=coom[i][j];
            }

            // Empty rows add nothing to b and e; setting their count to 1 only avoids dividing by
            // zero.
            if(coomLine[i] == 0.0)
                coomLine[i] = 1.0;

            for(int j=0; j<256; j++){
                b += coom[i][j]*Math.pow((i-j),2) / coomLine[i];
                e += coom[i][j]*Math.abs(i-j) / coomLine[i];
            }
        }

        d = a - (c*c);

        for(int i=0; i<256; i++){
            for(int j=0; j<256; j++){
                // Binarizes the matrix for display: any observed transition becomes white.
                coom[i][j] = (coom[i][j]>0) ? 255: 0;
            }
        }

        FastBitmap coomImage = new FastBitmap(coom);
        Common.SaveImage(coomImage.toBitmap(), pathname+"/coom.png");
        coomImage.recycle();

        return new double[]{a,b,c,d,e};
    }

    @Override
    protected void onPostExecute(double[] result) {
        super.onPostExecute(result);
        progress.setProgress(progress.getMax());
        image.setImageBitmap(BitmapFactory.decodeFile(pathname+"/thsp.png"));
        this.listener.onTaskCompleted(result);
        progress.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progress.setProgress(values[0]);
    }
}
