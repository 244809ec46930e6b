package nornedex.portablespeckle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nornedex.portablespeckle.offline.OfflineProcess;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test frames of flat 8x8 gray blocks in one row, and the offline screen opened on them.
 */
public class Frames {

    /**
     * Blocks A, B and C over three frames: A 10, 30, 50; B 110, 150, 110; C stays 200.
     */
    public static final int[][] BLOCKS = {{10, 110, 200}, {30, 150, 200}, {50, 110, 200}};

    /**
     * Writes grays[f] as the JPEG f.jpg (block b at columns 8b..8b+7) and returns the paths in order.
     */
    public static String[] write(String folder, int[][] grays) throws IOException {
        File dir = new File(Common.getInternalDirectoryPath() + "/PortableSpeckle/" + folder);
        dir.mkdirs();
        String[] files = new String[grays.length];
        for (int f = 0; f < grays.length; f++) {
            Bitmap frame = Bitmap.createBitmap(8 * grays[f].length, 8, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < frame.getWidth(); x++)
                for (int y = 0; y < 8; y++)
                    frame.setPixel(x, y, Color.rgb(grays[f][x / 8], grays[f][x / 8], grays[f][x / 8]));
            files[f] = new File(dir, f + ".jpg").getAbsolutePath();
            FileOutputStream out = new FileOutputStream(files[f]);
            frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        }
        return files;
    }

    /**
     * Opens OfflineProcess with the bundle that its refresh() builds; tasks then run inline.
     */
    public static OfflineProcess open(String[] files, int tabIndex) {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Bundle b = new Bundle();
        b.putStringArray("files", files);
        b.putString("pathname", new File(files[0]).getParent());
        b.putInt("width", BitmapFactory.decodeFile(files[0]).getWidth());
        b.putInt("height", 8);
        b.putInt("tabIndex", tabIndex);
        Intent intent = new Intent().putExtra("bundle", b);
        return Robolectric.buildActivity(OfflineProcess.class, intent).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first view of the given type in the latest dialog, e.g. the EditText of a prompt.
     */
    public static <T extends View> T inDialog(Class<T> type) {
        for (View view : dialogViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<View>()))
            if (type.isInstance(view))
                return type.cast(view);
        return null;
    }

    /**
     * The texts of the latest dialog's text views, one a line.
     */
    public static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (View view : dialogViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<View>()))
            if (view instanceof TextView)
                text.append(((TextView) view).getText()).append('\n');
        return text.toString();
    }

    private static List<View> dialogViews(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dialogViews(((ViewGroup) view).getChildAt(i), views);
        return views;
    }
}
