/*
 * Robolectric test that presses both start-screen buttons and opens the screens they start. The
 * record button must give a VideoActivity intent whose "path" is a new directory directly under
 * PortableSpeckle. The offline button must give an OfflineProcess with two tabs.
 */
package nornedex.portablespeckle;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import nornedex.portablespeckle.offline.OfflineProcess;
import nornedex.portablespeckle.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensTheVideoScreenInANewFolderAndTheOfflineScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.findViewById(R.id.btnMainVideo).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call after the
        // offline click gets the second start, not this one.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        File folder = new File(video.getStringExtra("path"));
        assertTrue(folder.isDirectory());
        assertEquals(new File(Common.getInternalDirectoryPath(), "PortableSpeckle"), folder.getParentFile());
        // Opened on the freshly made folder, the video screen starts with extraction disabled.
        VideoActivity videoActivity = Robolectric.buildActivity(VideoActivity.class, video).setup().get();
        assertFalse(videoActivity.findViewById(R.id.btnVideo_Extract).isEnabled());

        main.findViewById(R.id.btnMainOffline).performClick();
        Intent offline = shadowOf(main).getNextStartedActivity();
        // Opened with no bundle, unlike Frames.open, the offline screen still has its two tabs but
        // keeps graphics processing disabled.
        OfflineProcess offlineProcess = Robolectric.buildActivity(OfflineProcess.class, offline).setup().get();
        TabLayout tabs = offlineProcess.findViewById(R.id.tab_offline);
        assertEquals(2, tabs.getTabCount());
        assertFalse(offlineProcess.findViewById(R.id.btnProcessGraphics).isEnabled());
    }
}
