/*
 * Checks two behaviours: an idle viewfinder returns to the menu at the end of its draw cycle
 * unless a key was pressed, and the host pausing and resuming the MIDlet stops the viewfinder and
 * the slideshow timer while other screens stay as they were. The counter screenOnCount is set
 * directly to jump to the end of the cycle.
 */
package Cameo;

import static Cameo.MidletDriver.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The idle viewfinder, and pausing and resuming by the host. */
public class IdleAndPauseTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @After
    public void backToTheMenu() throws Exception {
        waitFor(Cameo.mainList);
    }

    @Test
    public void idleViewfinderReturnsToTheMenuUnlessAKeyIsPressed() throws Exception {
        CameraCanvas viewfinder = CameraJobsTest.openViewfinder();
        // The key press marks the viewfinder as in use, so the first end of cycle restarts the
        // count instead of leaving.
        key(Canvas.FIRE);
        // the end of the draw cycle
        viewfinder.screenOnCount = 250;
        waitUntil("the cycle starts again", () -> viewfinder.screenOnCount < 250);
        assertSame(viewfinder, current());
        // Without a new key press, the next end of cycle must lead to the main menu and stop the
        // camera.
        viewfinder.screenOnCount = 250;
        waitFor(Cameo.mainList);
        waitUntil("the camera stops", () -> Cameo.captureThread.serialPort == null);
    }

    static void pauseAndResume() throws Exception {
        MIDletAccess host = MIDletBridge.getMIDletAccess(midlet());
        // pauseApp and then startApp, as the host calls them.
        host.pauseApp();
        host.startApp();
    }

    @Test
    public void pauseStopsTheViewfinderAndTheSlideshowAndKeepsOtherScreens() throws Exception {
        CameraJobsTest.openViewfinder();
        pauseAndResume();
        waitFor(Cameo.mainList);
        waitUntil("the camera stops", () -> Cameo.captureThread.serialPort == null);

        album().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg",
            new File(album(), "N001Pic001_DEC11.jpg"));
        select(2);
        AlbumJobsTest.showing("Pic001_DEC11.jpg");
        // The slideshow timer runs before the pause and must be null after it, while the viewer
        // stays on screen.
        assertNotNull(Cameo.viewerCanvas.timer);
        pauseAndResume();
        waitFor(Cameo.viewerCanvas);
        assertNull(Cameo.viewerCanvas.timer);
        press("Back");

        waitFor(Cameo.mainList);
        select(3);
        waitFor(Cameo.settingsList);
        pauseAndResume();
        // Gives the MIDlet time to switch screens, so a wrong switch after resuming would be seen.
        Thread.sleep(500);
        waitFor(Cameo.settingsList);
        press("Back");
    }
}
