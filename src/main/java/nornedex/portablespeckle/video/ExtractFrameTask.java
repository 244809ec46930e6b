/*
 * Pulls evenly spaced frames from a video on a background thread and saves each one as a numbered
 * JPEG in the video's folder, with progress shown in a dialog. The constructor sets up the
 * caller's ProgressDialog with one step per frame, and onPreExecute shows it. doInBackground
 * starts at startTime and advances by timePerFrame, both in microseconds. onProgressUpdate and
 * onPostExecute then update and dismiss the dialog on the UI thread. File names count up from
 * index, which lets a caller either continue after existing frames or start again at 0.
 */
package nornedex.portablespeckle.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.Toast;

import nornedex.portablespeckle.imageprocessing.FastGrayscale;

import java.io.FileOutputStream;
import java.io.IOException;

public class ExtractFrameTask extends AsyncTask<String,Integer,Void>
{
    private Context context;
    private ProgressDialog progress;
    private String pathname,filename;
    private long startTime;
    private long timePerFrame;
    /**
     * frames is how many frames to take, and index is the number used in the next file name,
     * index.jpg.
     */
    private int frames,index;
    /**
     * Frames written so far, the count that the final toast reports.
     */
    private int written = 0;
    
    public ExtractFrameTask(Context cont, ProgressDialog pr, String path,String name, int idx,long stTime,long tPF,int f)
    {
        context = cont;
        progress = pr;
        progress.setMax(f);
        progress.setTitle("Extracting frames");
        progress.setMessage("Processing...");
        progress.setIndeterminate(false);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setCancelable(false);
        startTime = stTime;
        timePerFrame = tPF;
        frames = f;
        pathname=path;
        filename = name;
        index = idx;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progress.show();
    }

    @Override
    protected Void doInBackground(String... params)
    {
        // The same dialog is reused for every run, so the bar is set back to zero first.
        publishProgress(0);
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(pathname + "/" + filename);
        // The caller passes milliseconds times 1000. With start 1500 ms and 30 fps, frames come
        // from 1500000, 1533333, 1566666 µs and so on.
        long time = startTime;   // Microseconds
        for(int i=0; i<frames; ++i)
        {
            Bitmap b = media.getFrameAtTime(time,MediaMetadataRetriever.OPTION_CLOSEST);
            // Each frame goes through FastGrayscale.Process before it is written.
            FastGrayscale.Process(b);
            time += timePerFrame;
            try
            {
                // index is incremented before the stream opens, so a frame whose file fails to
                // open still uses up its number.
                FileOutputStream out = new FileOutputStream(pathname + "/" + (index++) + ".jpg");
                b.compress(Bitmap.CompressFormat.JPEG,100,out);
                out.close();
                written++;
                // Progress is reported only after a successful write and passes i+1, so the bar
                // skips over frames that failed.
                publishProgress(i+1);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        VideoActivity.ReleaseRetriever(media);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        super.onPostExecute(aVoid);
        progress.dismiss();
        Toast.makeText(context,written+" Frames extracted",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        progress.setProgress(values[0]);
    }
}
