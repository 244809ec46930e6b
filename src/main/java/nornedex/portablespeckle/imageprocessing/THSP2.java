/*
 * Background task that splits a sequence of image files into times consecutive segments. For each
 * segment it builds the same temporal history of one row or column as THSP and computes the five
 * co-occurrence statistics from it. No images are saved or displayed. onPostExecute only completes
 * the progress bar, hands the times x 5 array to the listener and dismisses the dialog.
 */
package nornedex.portablespeckle.imageprocessing;

import Catalano.Imaging.FastBitmap;
import Catalano.Math.Matrix;

import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class THSP2 extends AsyncTask<String, Integer, double[][]> {
    private ProgressDialog progress;
    private IOnTaskCompleted listener;
    private String pathname;
    private int direction, index, times;


    public THSP2(IOnTaskCompleted listener, int direction, int index, int times, ProgressDialog progress, String pathname){
        this.progress = progress;
        progress.setTitle("Temporal History Speckle Pattern");
        progress.setMessage("Processing...");
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        this.direction = direction;
        this.index = index;
        this.times = times;
        this.pathname = pathname;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progress.show();
    }

    @Override
    protected double[][] doInBackground(String... params) {
        this.publishProgress(0);
        int totalProgressTime = params.length;
        progress.setMax(totalProgressTime);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(params[0],options);


        int w = options.outWidth;
        int h = options.outHeight;

        // One row of {a, b, c, d, e} per segment.
        double[][] vec = new double[this.times][5];

        int start =0;
        // Segment length is params.length / times with integer division, so leftover frames at the
        // end are never read: 10 files and times 3 give segments [0,3), [3,6), [6,9), and file 9
        // is skipped.
        int end = params.length/this.times;
        int cur=0;
        for(int t = 0; t < vec.length; t++) {
            int[][] result;

            // one column per image of the current segment only
            if (direction == 0) //Horizontal Direction
                result = new int[w][end - start];
            else
                result = new int[h][end - start];

            // idxImage restarts at 0 for each segment while i walks the absolute file index.
            for(int i = start, idxImage = 0; i < end; i++, idxImage++) {
                FastBitmap fb =  new FastBitmap(BitmapFactory.decodeFile(params[i]));
                fb.indicateGrayscale(true);

                if(direction==0) // Horizontal Direction
                {
                    for(int x=0; x<w; x++)
                        result[x][idxImage] = fb.getGray(index, x);
                }else{ // Vertical
                    for(int x=0; x<h; x++)
                        result[x][idxImage] = fb.getGray(x,index);
                }

                // cur counts frames across all segments, so the bar ends at times * (params.length
                // / times). That reaches the maximum only when the division is exact;
                // onPostExecute sets the bar full anyway.
                this.publishProgress(cur+1);
                cur++;
            }

            int[][] coom = new int[256][256];

            for(int i=0; i < result.length; i++){
                for(int j=1; j < result[0].length; j++){
                    // Transitions are counted only inside the segment; the jump from a segment's
                    // last frame to the next segment's first is not included.
                    coom[result[i][j-1]][result[i][j]]++;
                }
            }

            double a,b,c,d,e;
            a=b=c=d=e=0.0;
            double total = Matrix.Sum(coom);

            // A segment with a single frame has no transitions, and a total of 1 keeps all five
            // statistics at 0.
            if(total == 0.0)
                total = 1;

            double[] coomLine = new double[256];

            for(int i=0; i < 256; i++){
                coomLine[i] = 0.0;
                for(int j=0; j<256; j++){
                    a += coom[i][j]*Math.pow((i-j),2) / total;
                    c += coom[i][j]*Math.abs(i-j) / total;
                    coomLine[i]+=coom[i][j];
                }

                if(coomLine[i] == 0.0)
                    coomLine[i] = 1.0;

                for(int j=0; j<256; j++){
                    b += coom[i][j]*Math.pow((i-j),2) / coomLine[i];
                    e += coom[i][j]*Math.abs(i-j) / coomLine[i];
                }
            }

            d = a - (c*c);

            vec[t] = new double[] { a,b,c,d,e };

            // Advances the window by one segment length for the next pass.
            start = end;
            end += params.length/this.times;
        }

        return vec;
    }

    @Override
    protected void onPostExecute(double[][] result) {
        super.onPostExecute(result);
        progress.setProgress(progress.getMax());
        this.listener.onTaskCompleted(result);
        progress.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progress.setProgress(values[0]);
    }
}
