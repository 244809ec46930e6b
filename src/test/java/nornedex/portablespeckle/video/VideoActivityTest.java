/*
 * Robolectric tests of VideoActivity, started the way the start screen's video button starts it.
 * They check that the settings dialogs clamp their values, that recording hands a duration limit
 * and output URI to the camera and keeps or deletes the result by its length, and that extraction
 * writes grayscale JPEG frames with a keep-or-overwrite choice. open must run first, since it sets
 * screen, path and video. recorded then stands in for a finished recording by creating the file
 * and giving it a duration through the metadata shadow.
 */
package nornedex.portablespeckle.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import nornedex.portablespeckle.Frames;
import nornedex.portablespeckle.MainActivity;
import nornedex.portablespeckle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    private VideoActivity screen;
    private String path;
    /**
     * path/video.mp4, set by open; recorded creates it and the tests check its existence to see
     * whether a recording was kept.
     */
    private File video;

    /**
     * A video of the given length in ms at path/video.mp4, as the device's decoder would read it.
     */
    private void recorded(int duration) throws Exception {
        video.createNewFile();
        // Keyed by absolute path, so any MediaMetadataRetriever the screen points at this file
        // reads this duration. A later call for the same path gives the new length.
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
    }

    /**
     * Starts the screen from the start screen's video button, with a video of duration ms (0: none).
     */
    private void open(int duration) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMainVideo).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The folder comes from the intent the start screen launches, and the same intent starts
        // the screen, so the test and the screen use one folder.
        path = intent.getStringExtra("path");
        video = new File(path, "video.mp4");
        // With duration 0 no file is created, and the screen starts without a video.
        if (duration > 0)
            recorded(duration);
        screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Taps the setting's label, enters value and presses OK.
     */
    private void set(int id, String value) {
        screen.findViewById(id).performClick();
        Frames.inDialog(EditText.class).setText(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Frames.idle();
    }

    @Test
    public void settingsAreClampedAndTheStartTimeFollowsTheSeekBar() throws Exception {
        open(5000);
        set(R.id.txtVideoLimit, "1");
        // A limit of 1 is raised to 3 s, and 600 is lowered to 300 s. The empty entry that follows
        // leaves the last value, 300, in place.
        assertEquals("3 seconds", text(R.id.txtVideoLimit));
        set(R.id.txtVideoLimit, "600");
        assertEquals("300 seconds", text(R.id.txtVideoLimit));
        set(R.id.txtVideoLimit, "");
        assertEquals("300 seconds", text(R.id.txtVideoLimit));
        set(R.id.txtVideoTotalFrames, "0");
        // Frames and FPS are raised to at least 1, and an empty entry keeps the previous value.
        assertEquals("1", text(R.id.txtVideoTotalFrames));
        set(R.id.txtVideoTotalFrames, "");
        assertEquals("1", text(R.id.txtVideoTotalFrames));
        set(R.id.txtVideoFPS, "0");
        assertEquals("1", text(R.id.txtVideoFPS));
        set(R.id.txtVideoFPS, "");
        assertEquals("1", text(R.id.txtVideoFPS));

        SeekBar bar = screen.findViewById(R.id.seekDuration);
        set(R.id.txtSeekDuration, "9999");
        // With a 5000 ms video the start time tops out at 4000 ms, and the bar's progress follows
        // the typed value.
        assertEquals("4000 ms", text(R.id.txtSeekDuration));
        assertEquals(4000, bar.getProgress());
        bar.setProgress(1500);
        // Moving the bar updates the text as well, so the two stay in step in both directions.
        assertEquals("1500 ms", text(R.id.txtSeekDuration));
        set(R.id.txtSeekDuration, "");
        assertEquals("1500 ms", text(R.id.txtSeekDuration));
    }

    @Test
    public void recordAsksTheCameraAndKeepsOnlyVideosOfThreeSeconds() throws Exception {
        open(0);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Record");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A fake camera answering ACTION_VIDEO_CAPTURE with the DEFAULT category lets the screen's
        // implicit capture intent resolve to an activity.
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, filter);
        set(R.id.txtVideoLimit, "7");
        screen.findViewById(R.id.btnVideo_Capture).performClick();
        Intent capture = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        assertEquals(7, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        // The output is a content URI from the app's provider naming this test's folder, not a
        // file URI.
        assertEquals(Uri.parse("content://nornedex.portablespeckle.provider/external_files/PortableSpeckle/"
                + new File(path).getName() + "/video.mp4"), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        recorded(5000);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // A cancelled result deletes the file even though a 5 s recording was registered.
        assertFalse(video.exists());

        recorded(2000);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        assertFalse(video.exists());
        // A 2000 ms recording is under the 3 s minimum: it is deleted, a toast says so and
        // extraction stays off.
        assertEquals("The video has less than 3 seconds, record a new video", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.btnVideo_Extract).isEnabled());

        recorded(5000);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(video.exists());
        // A 5000 ms recording is kept. The seek bar's maximum becomes 4000, matching the clamp
        // seen in the settings test.
        assertEquals(4000, ((SeekBar) screen.findViewById(R.id.seekDuration)).getMax());
        assertTrue(screen.findViewById(R.id.btnVideo_Extract).isEnabled());

        // A new recording that is cancelled without writing keeps the loaded video.
        screen.findViewById(R.id.btnVideo_Capture).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(video.exists());
        assertTrue(screen.findViewById(R.id.btnVideo_Extract).isEnabled());

        // A recording under a second replaces it: extraction goes off and starts clamp to 0.
        screen.findViewById(R.id.btnVideo_Capture).performClick();
        recorded(500);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(screen.findViewById(R.id.btnVideo_Extract).isEnabled());
        set(R.id.txtSeekDuration, "9999");
        // Both cases fit a start-time maximum of duration minus 1000 ms with a floor of 0: 5000
        // gives 4000, and 500 gives 0.
        assertEquals("0 ms", text(R.id.txtSeekDuration));
    }

    private int jpegs() {
        return new File(path).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        }).length;
    }

    /**
     * Presses extract, then the keep-or-overwrite dialog's option (none: the default) and button
     * (none: no dialog expected).
     */
    private void extract(int radio, int button) {
        screen.findViewById(R.id.btnVideo_Extract).performClick();
        if (radio != 0)
            Frames.inDialog(View.class).findViewById(radio).performClick();
        if (button != 0)
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Frames.idle();
    }

    private int openFiles() {
        // Counts the process's open file descriptors through /proc/self/fd, so the test must run
        // on a system with that folder.
        return new File("/proc/self/fd").list().length;
    }

    @Test
    public void extractWritesGrayscaleFramesAndKeepsOrOverwritesOldOnes() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so extraction has finished by the time
        // extract returns.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        open(5000);
        set(R.id.txtVideoTotalFrames, "3");
        set(R.id.txtVideoFPS, "10");
        set(R.id.txtSeekDuration, "1000");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        int[] grays = {54, 184, 18};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // Frame times are in microseconds. A start of 1000 ms at 10 fps spaces the three
            // frames 100 ms apart: 1,000,000, 1,100,000 and 1,200,000.
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1000000 + i * 100000, frame);
        }

        int open = openFiles();
        extract(0, 0);
        assertEquals("3 Frames extracted", ShadowToast.getTextOfLatestToast());
        // Three frames are written, and fewer than three new descriptors remain open afterwards.
        assertTrue(openFiles() < open + 3);
        for (int i = 0; i < 3; i++) {
            int pixel = BitmapFactory.decodeFile(path + "/" + i + ".jpg").getPixel(4, 4);
            // JPEG is lossy, so the gray of the pure red, green and blue frames may differ by up
            // to 2 from 54, 184 and 18. The channels may differ from each other by up to 1.
            assertEquals(grays[i], Color.red(pixel), 2);
            assertEquals(Color.red(pixel), Color.green(pixel), 1);
            assertEquals(Color.red(pixel), Color.blue(pixel), 1);
        }

        extract(R.id.cp_rb1, AlertDialog.BUTTON_POSITIVE);
        // Keeping the old frames numbers the new ones after 0 to 2, so this run writes 3 to 5.
        assertTrue(new File(path, "5.jpg").exists());
        ShadowToast.reset();
        extract(R.id.cp_rb2, AlertDialog.BUTTON_NEUTRAL);
        // The neutral button cancels: no extraction runs, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
        // The cancelled choice is gone: the dialog opens on keep again.
        extract(0, AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(path, "8.jpg").exists());
        extract(R.id.cp_rb2, AlertDialog.BUTTON_POSITIVE);
        assertEquals("3 Frames extracted", ShadowToast.getTextOfLatestToast());
        // Overwriting writes 0 to 2 again but leaves 3 to 8, so the folder still holds 9 jpgs.
        assertEquals(9, jpegs());
    }
}
