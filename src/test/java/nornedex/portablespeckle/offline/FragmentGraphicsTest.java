package nornedex.portablespeckle.offline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Canvas;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.Spinner;

import nornedex.portablespeckle.Frames;
import nornedex.portablespeckle.R;
import nornedex.portablespeckle.widgets.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentGraphicsTest {

    private static final int RED = Color.rgb(127, 0, 0), BLUE = Color.rgb(0, 0, 127);

    /**
     * Frames.BLOCKS gives by hand:
     * Fujii A 20/40 + 20/80 = 0.75, B 2 * 40/260 = 0.308, C 0;
     * Generalized Differences A 20 + 40 + 20 = 80, B 40 + 0 + 40 = 80, C 0;
     * Average Value Differences A 40, B 80, C 0;
     * Standard Deviation A 16.33, B 18.86, C 0.
     */
    private OfflineProcess screen;

    /**
     * Runs the spinner's method and returns graphic.png, after checking that the screen shows it.
     */
    private Bitmap run(int method) throws Exception {
        String[] files = Frames.write("graphics" + method, Frames.BLOCKS);
        screen = Frames.open(files, 0);
        ((Spinner) screen.findViewById(R.id.spinGraphics)).setSelection(method);
        Frames.idle();
        screen.findViewById(R.id.btnProcessGraphics).performClick();
        Frames.idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Bitmap graphic = BitmapFactory.decodeFile(new File(files[0]).getParent() + "/graphic.png");
        assertEquals(24, graphic.getWidth());
        assertEquals(8, graphic.getHeight());
        TouchImageView image = screen.findViewById(R.id.imageGraphicsResult);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertTrue(shown.sameAs(graphic));
        return graphic;
    }

    /**
     * The colour of block b, which must be flat.
     */
    private static int block(Bitmap graphic, int b) {
        int color = graphic.getPixel(8 * b + 4, 4);
        assertEquals(color, graphic.getPixel(8 * b, 0));
        assertEquals(color, graphic.getPixel(8 * b + 7, 7));
        return color;
    }

    /**
     * Jet colour of a gray from 0..255, as the app's JetFilter maps it, within a tolerance.
     */
    private static void assertColor(int red, int green, int blue, int actual) {
        assertEquals(red, Color.red(actual), 3);
        assertEquals(green, Color.green(actual), 3);
        assertEquals(blue, Color.blue(actual), 3);
    }

    @Test
    public void fujiiWeighsDimBlocksUp() throws Exception {
        Bitmap graphic = run(0);
        assertEquals(RED, block(graphic, 0));
        // B: 0.308 / 0.75 * 255 = 104, x = 0.408
        assertColor(33, 255, 221, block(graphic, 1));
        assertEquals(BLUE, block(graphic, 2));
    }

    @Test
    public void generalizedDifferencesSumEveryPair() throws Exception {
        Bitmap graphic = run(1);
        assertEquals(RED, block(graphic, 0));
        assertEquals(RED, block(graphic, 1));
        assertEquals(BLUE, block(graphic, 2));
    }

    @Test
    public void averageValueDifferencesSumNeighbours() throws Exception {
        Bitmap graphic = run(2);
        // A: 40 / 80 * 255 = 127, x = 0.498
        assertColor(125, 255, 129, block(graphic, 0));
        assertEquals(RED, block(graphic, 1));
        assertEquals(BLUE, block(graphic, 2));
    }

    @Test
    public void standardDeviationOfEachPixel() throws Exception {
        Bitmap graphic = run(3);
        // A: 16.33 / 18.86 * 255 = 220, x = 0.863
        assertColor(255, 12, 0, block(graphic, 0));
        assertEquals(RED, block(graphic, 1));
        assertEquals(BLUE, block(graphic, 2));
    }

    private long time;

    /**
     * A touch event with one pointer per (x, y) pair, the pointers' ids 0, 1, ...
     */
    private MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        time += 50;
        return MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * Two fingers around (focusX, y): they start a pinch at a span of 240 px, then spread by factor.
     */
    private void pinch(TouchImageView image, float focusX, float y, float factor) {
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, focusX - 100, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                focusX - 100, y, focusX + 100, y));
        for (float half : new float[]{120, 120 * factor}) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, focusX - half, y, focusX + half, y));
        }
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                focusX - 120 * factor, y, focusX + 120 * factor, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, focusX - 120 * factor, y));
        time += 1000;
    }

    /**
     * The colour the view draws at (x, middle row).
     */
    private static int pixel(TouchImageView image, float x) {
        Bitmap shot = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shot));
        return shot.getPixel((int) x, image.getHeight() / 2);
    }

    @Test
    public void resultImagePinchZoomsAndDrags() throws Exception {
        // The map fills the view's width: A over 0..w/3, B (red) over w/3..2w/3, C beyond.
        int a = block(run(2), 0);
        TouchImageView image = screen.findViewById(R.id.imageGraphicsResult);
        float w = image.getWidth(), y = image.getHeight() / 2f;
        assertEquals(a, pixel(image, w / 4));

        // 2x about the centre: A ends at w/6.
        pinch(image, w / 2, y, 2);
        assertEquals(RED, pixel(image, w / 4));

        // A drag of w/4 moves that edge to 5w/12.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, w / 2, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, w / 2 + w / 8, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, w / 2 + w / 4, y));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, w / 2 + w / 4, y));
        assertEquals(a, pixel(image, w / 4));
        assertEquals(RED, pixel(image, w / 2));

        // A 10x pinch about 0.361w stops at 5x in all, which puts the edge at w/2; unbounded, A
        // would cover the view.
        pinch(image, 0.361f * w, y, 10);
        assertEquals(a, pixel(image, w / 4));
        assertEquals(RED, pixel(image, 3 * w / 4));
    }
}
