/*
 * Robolectric tests of the numerical tab (tab index 1) of OfflineProcess, run on the flat block
 * frames that Frames writes. Each test opens the screen through Frames.open, clicks through
 * buttons and dialogs, and idles the main looper so the inline tasks' results reach the views. It
 * then checks the five values shown as text, the THSP and co-occurrence images saved in the
 * frames' folder, the chosen direction and index, or the chart's per-segment series. Each check is
 * against numbers worked out by hand.
 */
package nornedex.portablespeckle.offline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import nornedex.portablespeckle.Frames;
import nornedex.portablespeckle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentNumericalTest {

    private OfflineProcess screen;

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes the five values in screen order, which the test comments call a to e: a and b are the
     * first two, and c, d and e are the three AVD fields, each printed with six decimals.
     */
    private void assertValues(String... values) {
        assertEquals(values[0], text(R.id.txtNumerical_IMCardoso));
        assertEquals(values[1], text(R.id.txtNumerical_IMArizaga));
        assertEquals(values[2], text(R.id.txtNumerical_AVD1));
        assertEquals(values[3], text(R.id.txtNumerical_AVD2));
        assertEquals(values[4], text(R.id.txtNumerical_AVD3));
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageNumericalResult)).getDrawable()).getBitmap();
    }

    @Test
    public void thspShowsTheValuesAndBothImages() throws Exception {
        String[] files = Frames.write("thsp", Frames.BLOCKS);
        String folder = new File(files[0]).getParent();
        screen = Frames.open(files, 1);
        screen.findViewById(R.id.btnProcessNumerical).performClick();
        Frames.idle();

        // Row 4 of 8, 24 positions with two transitions each: 8 of 10->30 and of 30->50, 8 of
        // 110->150 and of 150->110, 16 of 200->200. a = (16*400 + 16*1600)/48, c = (16*20 +
        // 16*40)/48 = 20, d = a - c^2; b and e sum each row's mean: 400+400+1600+1600, 20+20+40+40.
        assertValues("666.666667", "4000.000000", "20.000000", "266.666667", "120.000000");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_numerical_results).getVisibility());

        // THSP image: one column per frame and one row per position along row 4, so 3 frames of
        // width 24 give 3 by 24. Pixel (2, 0) is block A in the last frame, and (1, 8) is block B
        // in the middle frame.
        Bitmap thsp = BitmapFactory.decodeFile(folder + "/thsp.png");
        assertEquals(3, thsp.getWidth());
        assertEquals(24, thsp.getHeight());
        assertEquals(Color.rgb(50, 50, 50), thsp.getPixel(2, 0));
        assertEquals(Color.rgb(150, 150, 150), thsp.getPixel(1, 8));
        assertTrue(shown().sameAs(thsp));

        // Co-occurrence image, one pixel per gray pair. The assertions put the later gray on x and
        // the earlier one on y, so 10->30 lights (30, 10) and 150->110 lights (110, 150), while
        // (10, 30), a pair that never occurs, stays black.
        Bitmap coom = BitmapFactory.decodeFile(folder + "/coom.png");
        assertEquals(256, coom.getWidth());
        assertEquals(Color.WHITE, coom.getPixel(30, 10));
        assertEquals(Color.WHITE, coom.getPixel(110, 150));
        assertEquals(Color.BLACK, coom.getPixel(10, 30));

        TextView title = screen.findViewById(R.id.txtNumericalTitle);
        assertEquals(View.VISIBLE, title.getVisibility());
        // Each click on the title swaps both the shown image and the title text between the two
        // images.
        title.performClick();
        assertEquals("Coocurrence Matrix", title.getText().toString());
        assertTrue(shown().sameAs(coom));
        title.performClick();
        assertEquals("Temporal History Speckle Pattern", title.getText().toString());
        assertTrue(shown().sameAs(thsp));
    }

    private void enterIndex(String index) {
        // inDialog(View.class) returns the latest dialog's decor view, the first view it visits,
        // so both the index field and the OK button are found under it.
        View dialog = Frames.inDialog(View.class);
        ((EditText) dialog.findViewById(R.id.txtIndexEdit)).setText(index);
        dialog.findViewById(R.id.btnOkNumericalSettings).performClick();
    }

    @Test
    public void directionAndIndexPickTheColumnThatThspReads() throws Exception {
        screen = Frames.open(Frames.write("direction", Frames.BLOCKS), 1);
        assertEquals("4", text(R.id.txtIndexNumber));

        // A direction toggled in a cancelled dialog is not kept.
        screen.findViewById(R.id.txtDirection).performClick();
        Frames.inDialog(View.class).findViewById(R.id.btnImageDirectionSettings).performClick();
        Frames.inDialog(View.class).findViewById(R.id.btnCancelNumericalSettings).performClick();
        screen.findViewById(R.id.txtDirection).performClick();
        assertEquals("Horizontal", ((TextView) Frames.inDialog(View.class).findViewById(R.id.txtDirectionSettings)).getText().toString());
        Frames.inDialog(View.class).findViewById(R.id.btnImageDirectionSettings).performClick();
        // An empty index is refused: the dialog stays open and the shown index stays 4.
        enterIndex("");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("4", text(R.id.txtIndexNumber));
        enterIndex("999");
        // 999 lies past the frames' 24 columns and comes back as 24; pressing OK also keeps the
        // direction toggled in this dialog.
        assertEquals("24", text(R.id.txtIndexNumber));
        assertEquals("Vertical", text(R.id.txtDirection));
        assertEquals("Column", text(R.id.txtNumerical_Direction));

        // Column 12 lies in block B: 8 of 110->150 and of 150->110.
        screen.findViewById(R.id.btnDirection).performClick();
        enterIndex("12");
        assertEquals("12", text(R.id.txtIndexNumber));
        screen.findViewById(R.id.btnProcessNumerical).performClick();
        Frames.idle();
        // Every transition in column 12 is a jump of 40, so a = 1600, b = 1600 + 1600, c = 40, d =
        // 1600 - 40^2 = 0 and e = 40 + 40.
        assertValues("1600.000000", "3200.000000", "40.000000", "0.000000", "80.000000");
    }

    private void times(String value) {
        // Enters value as the number of segments through the prompt's positive button, then idles
        // so the shown count updates.
        screen.findViewById(R.id.txtNumerical_times).performClick();
        Frames.inDialog(EditText.class).setText(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Frames.idle();
    }

    @Test
    public void chartModeSplitsTheFramesIntoTimesSegments() throws Exception {
        // Segment 1 (frames 0, 1): 8 of 10->30, 8 of 110->150, 8 of 200->200: a = 16000/24, c = 20.
        // Segment 2 (frames 2, 3): 8 of 50->50, 8 of 110->150, 8 of 200->200: a = 12800/24, c = 320/24.
        int[][] frames = {{10, 110, 200}, {30, 150, 200}, {50, 110, 200}, {50, 150, 200}};
        screen = Frames.open(Frames.write("chart", frames), 1);
        // The chart button swaps the value layout for the chart layout; the value layout is made
        // invisible, so it keeps its space.
        screen.findViewById(R.id.btnNumericalChart).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_numerical_chart).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_numerical).getVisibility());

        // 0 segments is not accepted: the count stays 2.
        times("0");
        assertEquals("2", text(R.id.txtNumerical_times_result));
        times("3");
        assertEquals("3", text(R.id.txtNumerical_times_result));
        // With four frames, 3 segments is refused: processing shows the times error toast and
        // leaves the chart without data.
        screen.findViewById(R.id.btnProcessNumerical).performClick();
        Frames.idle();
        assertEquals(screen.getString(R.string.fgnumerical_timesError), ShadowToast.getTextOfLatestToast());
        LineChart chart = screen.findViewById(R.id.chart);
        assertNull(chart.getData());

        times("2");
        screen.findViewById(R.id.btnProcessNumerical).performClick();
        Frames.idle();
        // One chart entry per segment, each holding that segment's a.
        ILineDataSet shown = chart.getData().getDataSets().get(0);
        assertEquals(2, shown.getEntryCount());
        assertEquals(666.667f, shown.getEntryForIndex(0).getY(), 0.001f);
        assertEquals(533.333f, shown.getEntryForIndex(1).getY(), 0.001f);

        ((Spinner) screen.findViewById(R.id.spinNumericalChart)).setSelection(2);
        // Picking the spinner's third entry replots c from the same run, with no new processing
        // click.
        Frames.idle();
        shown = chart.getData().getDataSets().get(0);
        assertEquals(20f, shown.getEntryForIndex(0).getY(), 0.001f);
        assertEquals(13.333f, shown.getEntryForIndex(1).getY(), 0.001f);
    }
}
