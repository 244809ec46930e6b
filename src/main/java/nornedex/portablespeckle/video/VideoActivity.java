/*
 * Lets the user record a video into a fixed video.mp4 inside the folder passed with the intent,
 * choose extraction settings, and run ExtractFrameTask to turn the video into JPEG frames.
 * onCreate attaches number dialogs to four labels (record limit, frame count, frames per second,
 * start time) and loads an existing video if it lasts at least 3 seconds. maxDuration, the video
 * length minus one second, caps the start time in both the dialog and the seek bar. btnExtract is
 * enabled here only after a usable video is loaded. onActivityResult checks a new recording or
 * removes it, and ExtractFrames asks whether to keep or overwrite JPEGs already in the folder.
 */
package nornedex.portablespeckle.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import nornedex.portablespeckle.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class VideoActivity extends AppCompatActivity
{
    /**
     * Sent with the camera intent and matched in onActivityResult.
     */
    private final int REQUEST_VIDEO_CAPTURE = 1;
    private String path = "";
    /**
     * videoLimit is in seconds (3 to 300 once set through the dialog). maxDuration and startTime
     * are in milliseconds, and maxDuration stays 0 while no video is loaded. choose is 0 to keep
     * existing frames and 1 to overwrite them.
     */
    private int videoLimit=5,maxDuration = 0,startTime=0,totalFrames=30,fps=30,choose=0;
    /**
     * video.mp4's last-modified time as a recording starts (0: no file), so a cancel can tell a
     * file that the camera app left from the video that was there before.
     */
    private long videoModified;
    private TextView txtVideoLimit,txtStartTime,txtTotalFrames,txtFPS;
    private SeekBar bar;
    private ProgressDialog progress;
    private Button btnCapture,btnExtract;
    private VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initToolbar();
        // get the path passed by the calling activity
        path = getIntent().getStringExtra("path");
        txtVideoLimit = findViewById(R.id.txtVideoLimit);
        // Each of the four labels follows the same pattern: a dialog with a spacer and a number
        // field whose current value is preselected, so typing replaces it. OK parses and clamps
        // the value; Cancel leaves it unchanged.
        txtVideoLimit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Limit in seconds
                Context context = getApplicationContext();
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                Space space = new Space(VideoActivity.this);
                space.setMinimumHeight(15);
                layout.addView(space);
                final EditText input = new EditText(VideoActivity.this);
                input.setText(String.valueOf(videoLimit));
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(Configuration.KEYBOARD_12KEY);
                input.setSelection(0,String.valueOf(videoLimit).length());
                layout.addView(input);
                AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                alert.setIcon(getResources().getDrawable(R.drawable.ic_clock,null));
                alert.setTitle("Maximum record time (in seconds)");
                alert.setView(layout);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        videoLimit = ReadNumber(input,videoLimit);
                        // This value is passed to the camera app as its duration limit. A typed 1
                        // becomes 3 and a typed 600 becomes 300.
                        videoLimit = Math.min(Math.max(videoLimit,3),300);
                        txtVideoLimit.setText(String.valueOf(videoLimit) + " seconds");
                        layout.removeAllViews();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        layout.removeAllViews();
                    }
                });

                AlertDialog dialog = alert.create();
                // Opens the soft keyboard together with the dialog so the number can be typed
                // straight away.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        });
        txtTotalFrames = findViewById(R.id.txtVideoTotalFrames);
        txtTotalFrames.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = getApplicationContext();
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                Space space = new Space(VideoActivity.this);
                space.setMinimumHeight(15);
                layout.addView(space);
                final EditText input = new EditText(VideoActivity.this);
                input.setText(String.valueOf(totalFrames));
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(Configuration.KEYBOARD_12KEY);
                input.setSelection(0,String.valueOf(totalFrames).length());
                layout.addView(input);
                AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                alert.setTitle("Number of frames to be captured");
                alert.setView(layout);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        totalFrames = ReadNumber(input,totalFrames);
                        // There is no upper bound, only a floor of 1, so a typed 0 becomes 1.
                        totalFrames = Math.max(totalFrames,1);
                        txtTotalFrames.setText(String.valueOf(totalFrames));
                        layout.removeAllViews();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        layout.removeAllViews();
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        });
        txtFPS = findViewById(R.id.txtVideoFPS);
        txtFPS.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Context context = getApplicationContext();
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                Space space = new Space(VideoActivity.this);
                space.setMinimumHeight(15);
                layout.addView(space);
                final EditText input = new EditText(VideoActivity.this);
                input.setText(String.valueOf(fps));
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(Configuration.KEYBOARD_12KEY);
                input.setSelection(0,String.valueOf(fps).length());
                layout.addView(input);
                AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                alert.setTitle("Frames per second");
                alert.setView(layout);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        fps = ReadNumber(input,fps);
                        // A floor of 1 keeps 1000000 / fps away from division by zero. At 30 fps
                        // each step is 33333 µs.
                        fps = Math.max(fps,1);
                        txtFPS.setText(String.valueOf(fps));
                        layout.removeAllViews();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        layout.removeAllViews();
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        });

        txtStartTime = findViewById(R.id.txtSeekDuration);
        txtStartTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Limit in milliseconds
                Context context = getApplicationContext();
                final LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                Space space = new Space(VideoActivity.this);
                space.setMinimumHeight(15);
                layout.addView(space);
                final EditText input = new EditText(VideoActivity.this);
                input.setText(String.valueOf(startTime));
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setRawInputType(Configuration.KEYBOARD_12KEY);
                input.setSelection(0,String.valueOf(startTime).length());
                layout.addView(input);
                AlertDialog.Builder alert = new AlertDialog.Builder(VideoActivity.this);
                alert.setTitle("Start time (in milliseconds)");
                alert.setIcon(getResources().getDrawable(R.drawable.ic_clock,null));
                alert.setView(layout);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        startTime = ReadNumber(input,startTime);
                        // With an 8000 ms video, maxDuration is 7000, so 5000 stays 5000 and 9000
                        // becomes 7000. With no video loaded, every entry becomes 0.
                        startTime = Math.min(Math.max(startTime,0),maxDuration);
                        txtStartTime.setText(String.valueOf(startTime) + " ms");
                        // the seek bar only exists once a valid video is loaded
                        if(bar != null)
                            bar.setProgress(startTime);
                        layout.removeAllViews();
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        layout.removeAllViews();
                    }
                });

                AlertDialog dialog = alert.create();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                dialog.show();
            }
        });

        btnCapture = (Button)findViewById(R.id.btnVideo_Capture);
        btnCapture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RecordVideo();
            }
        });

        btnExtract = (Button)findViewById(R.id.btnVideo_Extract);
        btnExtract.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ExtractFrames();
            }
        });

        video = (VideoView)findViewById(R.id.video1);
        // The video path is fixed, so a recording from an earlier visit is found here.
        File file = new File(path + "/video.mp4");
        if(file.exists())
        {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(file.getAbsolutePath());
            // The duration metadata is a string of milliseconds.
            int duration = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            ReleaseRetriever(media);
            if(duration >= 3000)
            {
                video.setVideoPath(file.getAbsolutePath());
                video.setMediaController(new MediaController(this));
                // The last second is left out of the start range. For example, 4500 ms gives
                // starts from 0 to 3500 ms.
                maxDuration = duration-1000;
                initSeekBar(maxDuration);
                btnExtract.setEnabled(true);
            }
        }

        // A single ProgressDialog is shared by every ExtractFrameTask started from this screen.
        progress = new ProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CAPTURE)
        {
            if (resultCode == RESULT_OK)
            {
                final MediaMetadataRetriever media = new MediaMetadataRetriever();
                // On success the camera app has written to the EXTRA_OUTPUT file set in
                // RecordVideo.
                media.setDataSource(path + "/video.mp4");
                int duration = Integer.parseInt(media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                ReleaseRetriever(media);
                if(duration<3000)
                {
                    Toast.makeText(this,"The video has less than 3 seconds, record a new video", Toast.LENGTH_SHORT).show();
                    File file = new File(path +"/video.mp4");
                    // Deleting the short recording keeps onCreate from finding it at the fixed
                    // path later. It replaced any earlier video, so none is loaded now: starts
                    // clamp to 0 and extraction is off, as before the first video.
                    file.delete();
                    maxDuration = 0;
                    btnExtract.setEnabled(false);
                }
                else
                {
                    maxDuration = duration-1000;
                    // The seek bar is set up again so its maximum matches the new video.
                    initSeekBar(maxDuration);
                    video.setVideoPath(path + "/video.mp4");
                    video.setMediaController(new MediaController(this));
                    btnExtract.setEnabled(true);
                }
            }
            else if(resultCode == RESULT_CANCELED)
            {
                File file = new File(path +"/video.mp4");
                // On cancel, a file that the camera app left at the output path is removed, so a
                // partial recording is never loaded later. A video that it did not touch stays.
                if(file.lastModified() != videoModified)
                {
                    file.delete();
                    maxDuration = 0;
                    btnExtract.setEnabled(false);
                }
            }
        }
    }

    /**
     * Counts the .jpg files in the folder to choose where numbering starts. If there are none,
     * extraction starts at 0.jpg straight away; otherwise the user is asked.
     */
    private void ExtractFrames()
    {
        File file = new File(path);
        File [] files = file.listFiles(new FilenameFilter()
        {
            @Override
            public boolean accept(File dir, String name)
            {
                return (name.endsWith(".jpg"));
            }
        });

        int index;

        // listFiles returns null when the path is not a readable directory, and that case is
        // handled like an empty folder.
        if(files != null&&files.length!=0)
        {
            // With 30 existing JPEGs, keeping them means new frames start at 30.jpg.
            index = files.length;
            KeepOrOverwrite(index);
        }
        else
        {
            // Converts the settings into the task's units: milliseconds times 1000 gives
            // microseconds, and 1000000 / fps is integer microseconds per frame. For example, 7
            // fps gives 142857.
            ExtractFrameTask task = new ExtractFrameTask(this, progress, path, "video.mp4", 0, startTime * 1000, 1000000 / fps, totalFrames);
            task.execute(path);
        }
    }

    /**
     * Shows a dialog with two radio options. OK starts the task at index to keep existing frames,
     * or at 0 to overwrite them. When overwriting 50 files with 30 frames, 0.jpg to 29.jpg are
     * replaced and 30.jpg to 49.jpg stay. The neutral button only closes the dialog.
     */
    private void KeepOrOverwrite(final int index)
    {
        // The dialog opens on keep, whatever was picked in one that was cancelled.
        choose = 0;
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    // Only OK is handled. The neutral button reaches this listener too but falls
                    // through without doing anything.
                    case DialogInterface.BUTTON_POSITIVE:
                    {
                        if(choose == 0)
                        {
                            ExtractFrameTask task = new ExtractFrameTask(VideoActivity.this, progress, path, "video.mp4", index, startTime * 1000, 1000000 / fps, totalFrames);
                            task.execute(path);
                        }
                        else
                        {
                            ExtractFrameTask task = new ExtractFrameTask(VideoActivity.this, progress, path, "video.mp4", 0, startTime * 1000, 1000000 / fps, totalFrames);
                            task.execute(path);
                            // Setting choose back to keep means the next dialog cannot carry over
                            // an overwrite.
                            choose=0;
                        }
                        break;
                    }
                }
            }
        };
        final View v = getLayoutInflater().inflate(R.layout.project_message,null);
        final RadioButton b1 = (RadioButton) v.findViewById(R.id.cp_rb1);
        final RadioButton b2 = (RadioButton) v.findViewById(R.id.cp_rb2);
        RadioGroup rg = (RadioGroup) v.findViewById(R.id.cp_radioGroup);

        // cp_rb1 maps to keep and the other button to overwrite. The chosen option is drawn dark
        // and the other grey.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group,@IdRes int checkedId)
            {
                if(checkedId == R.id.cp_rb1)
                {
                    choose = 0;
                    b1.setTextColor(Color.parseColor("#000000"));
                    b2.setTextColor(Color.parseColor("#808080"));
                }
                else
                {
                    choose = 1;
                    b1.setTextColor(Color.parseColor("#808080"));
                    b2.setTextColor(Color.parseColor("#000000"));
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cp_title_alert));
        builder.setIcon(R.drawable.ic_action_info);
        builder.setView(v)
                .setPositiveButton(getString(R.string.ok),dialogClickListener)
                .setNeutralButton(getString(R.string.cancel),dialogClickListener)
                .show();
    }

    /**
     * Asks an installed camera app to record into path/video.mp4. Quality 1 requests high quality,
     * and EXTRA_DURATION_LIMIT takes videoLimit in seconds.
     */
    private void RecordVideo()
    {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
        takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,videoLimit);
        takeVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String fName = "video.mp4";
        File f = new File(path, fName);
        // From Android M on, the output is shared through a FileProvider content URI under this
        // authority. Older versions get a plain file URI.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(),"nornedex.portablespeckle.provider", f));
        else
            takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(f));

        // The timestamp is saved before launching. File.lastModified returns 0 if video.mp4 does
        // not exist, so onActivityResult can tell whether a cancelled recording touched the file.
        videoModified = f.lastModified();
        // If no app handles the intent, nothing starts and there is no message.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
    }

    /**
     * Stores the seek bar in bar so the start-time dialog can move it. The maximum is duration in
     * milliseconds. Every progress change, whether from a drag or from setProgress, writes
     * startTime and the label.
     */
    private void initSeekBar(final int duration)
    {
        SeekBar seek = (SeekBar)findViewById(R.id.seekDuration);
        bar = seek;
        seek.setMax(duration);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                startTime = progress;
                txtStartTime.setText(String.valueOf(progress) + " ms");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
    }

    /**
     * The number typed in input, or old when the field is empty or too long for an int.
     */
    private int ReadNumber(EditText input, int old)
    {
        try
        {
            return Integer.parseInt(input.getText().toString());
        }
        catch (NumberFormatException e)
        {
            return old;
        }
    }

    /**
     * release() declares IOException since API 29.
     */
    static void ReleaseRetriever(MediaMetadataRetriever media)
    {
        // Package-visible so ExtractFrameTask releases its retriever in the same way.
        try
        {
            media.release();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void initToolbar()
    {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarVideo);
        toolbar.setTitle(getString(R.string.video_title));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_left);
        // The back arrow closes this screen and returns to the one that opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
