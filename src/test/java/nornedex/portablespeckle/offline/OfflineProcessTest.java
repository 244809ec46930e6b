/*
 * Robolectric tests that drive the OfflineProcess screen through its toolbar menu. They cover
 * loading an image folder through the file picker, the information dialog built from the first
 * image's EXIF, the statistics dialog filled from info.txt, and sharing the images a processing
 * tab writes. Each test writes its own images with Frames.write. It then builds or reopens the
 * screen, and the helpers below act on whichever screen the field holds.
 */
package nornedex.portablespeckle.offline;

import android.Manifest;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import nornedex.portablespeckle.Frames;
import nornedex.portablespeckle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineProcessTest {

    /**
     * Reassigned by each test and again when a test reopens the screen; loadFolder and shared act
     * on its current value, so it must be set before either is called.
     */
    private OfflineProcess screen;

    /**
     * Menu "load images", then the folder's mark and the select button in the file picker.
     */
    private void loadFolder(String name) {
        shadowOf(screen).clickMenuItem(R.id.menu_item_loadimages);
        Frames.idle();
        // Only rows that exist as children of the ListView are checked, and every row whose fname
        // text equals name gets its mark clicked. If none matches, nothing is marked and select is
        // still pressed.
        ListView list = Frames.inDialog(ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.fname)).getText().toString().equals(name))
                row.findViewById(R.id.file_mark).performClick();
        }
        Frames.inDialog(View.class).findViewById(R.id.select).performClick();
    }

    @Test
    public void loadImagesSortsTheFolderAndRestartsWithIt() throws Exception {
        // The read permission is granted before the activity is built, so the screen starts with
        // it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String folder = new File(Frames.write("load", Frames.BLOCKS)[0]).getParent();
        // Renaming 0.jpg leaves the folder with 1, 2 and 10; the expected order 1, 2, 10 shows a
        // numeric sort, since a plain string sort would give 1, 10, 2.
        new File(folder, "0.jpg").renameTo(new File(folder, "10.jpg"));
        // An empty info.txt sits beside the images; the expected file list leaves it out and the
        // toast counts 3, so only the jpgs are taken.
        new FileWriter(folder + "/info.txt").close();
        Frames.write("single", new int[][]{{1}});
        screen = Robolectric.buildActivity(OfflineProcess.class).setup().get();

        loadFolder("single");
        // A folder with a single image is refused with the minimum-selection toast and no restart.
        assertEquals(screen.getString(R.string.ofp_images_sel_min), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        loadFolder("load");
        assertEquals("3 " + screen.getString(R.string.ofp_images_sel), ShadowToast.getTextOfLatestToast());
        // Accepting three images restarts the screen: it finishes itself and hands the sorted
        // files, the folder and the image size to the new instance in a "bundle" extra.
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertTrue(screen.isFinishing());
        Bundle b = restart.getBundleExtra("bundle");
        assertArrayEquals(new String[]{folder + "/1.jpg", folder + "/2.jpg", folder + "/10.jpg"}, b.getStringArray("files"));
        assertEquals(folder, b.getString("pathname"));
        assertEquals(24, b.getInt("width"));
        assertEquals(8, b.getInt("height"));

        // Building from the restart intent gives a screen with loaded images, on which the
        // information and statistics items are enabled.
        screen = Robolectric.buildActivity(OfflineProcess.class, restart).setup().get();
        Frames.idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbarOfflineProcess);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_item_information).isEnabled());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_item_statistics).isEnabled());
    }

    @Test
    public void informationShowsTheFirstImagesExif() throws Exception {
        String[] files = Frames.write("information", Frames.BLOCKS);
        ExifInterface exif = new ExifInterface(files[0]);
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "400");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.01");
        exif.saveAttributes();
        // The second argument picks the tab; the share test pairs 0 with the graphics button and 1
        // with the numerical one.
        screen = Frames.open(files, 0);

        shadowOf(screen).clickMenuItem(R.id.menu_item_information);
        assertTrue(Frames.dialogText().contains("Resolution\n24 x 8\nAperture\n2.8\nISO\n400\nExposure time\n0.01 seconds\n"));

        // Setting the attribute to null removes ISO from the file, and the second click shows an
        // empty ISO line. So the dialog rereads the EXIF on each opening rather than keeping the
        // first values.
        exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, null);
        exif.saveAttributes();
        shadowOf(screen).clickMenuItem(R.id.menu_item_information);
        assertTrue(Frames.dialogText().contains("Aperture\n2.8\nISO\n\nExposure time\n"));
    }

    @Test
    public void statisticsShowInfoTxtInOrder() throws Exception {
        String[] files = Frames.write("statistics", Frames.BLOCKS);
        FileWriter info = new FileWriter(new File(files[0]).getParent() + "/info.txt");
        // The eleven lines value0 to value10 must land in the eleven fields in the order listed
        // below. The dialog therefore shows the file's lines as text, one per field, without
        // computing them.
        for (int i = 0; i < 11; i++)
            info.write("value" + i + "\n");
        info.close();
        screen = Frames.open(files, 0);

        shadowOf(screen).clickMenuItem(R.id.menu_item_statistics);
        int[] fields = {R.id.txtStatistics_Total, R.id.txtStatistics_Sum, R.id.txtStatistics_Mean,
                R.id.txtStatistics_Median, R.id.txtStatistics_Var, R.id.txtStatistics_Std, R.id.txtStatistics_Kurtosis,
                R.id.txtStatistics_Skewness, R.id.txtStatistics_Min, R.id.txtStatistics_Max, R.id.txtStatistics_Range};
        View dialog = Frames.inDialog(View.class);
        for (int i = 0; i < 11; i++)
            assertEquals("value" + i, ((TextView) dialog.findViewById(fields[i])).getText().toString());
        // OK closes the statistics dialog.
        dialog.findViewById(R.id.btnOkSamplingStatistics).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The intent inside the chooser that the share item starts.
     */
    private Intent shared() {
        shadowOf(screen).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Asserts that the share item wraps its intent in a chooser and returns the inner one.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTheProcessedTabsImages() throws Exception {
        String[] files = Frames.write("share", Frames.BLOCKS);
        String folder = new File(files[0]).getParent();
        screen = Frames.open(files, 0);
        shadowOf(screen).clickMenuItem(R.id.menu_item_share);
        // Before any processing has run, the share item starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.btnProcessGraphics).performClick();
        Frames.idle();
        // After the graphics tab has processed, a single image, graphic.png in the image folder,
        // is sent with ACTION_SEND.
        Intent send = shared();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(folder + "/graphic.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        screen = Frames.open(files, 1);
        screen.findViewById(R.id.btnProcessNumerical).performClick();
        Frames.idle();
        send = shared();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> images = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The numerical tab sends two images with ACTION_SEND_MULTIPLE, and the list comparison
        // also fixes their order: thsp.png before coom.png.
        assertEquals(Arrays.asList(Uri.fromFile(new File(folder + "/thsp.png")), Uri.fromFile(new File(folder + "/coom.png"))), images);
    }
}
