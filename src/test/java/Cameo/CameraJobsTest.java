/*
 * Drives the camera screens from the main menu, using the phone folder's capacity and the
 * camera.port property to force low-memory and missing-camera cases. A viewfinder counts as
 * streaming only after two different frames have been drawn. Capture, Save, Send, Retake and Back
 * are then reached by their soft-key labels. Each test must leave the camera stopped and the main
 * menu showing, because the MIDlet is shared by all tests in the class.
 */
package Cameo;

import static Cameo.MidletDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The camera jobs, from the main menu through the serial-port, camera and phone stand-ins. */
public class CameraJobsTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @After
    public void backToDefaults() throws Exception {
        // Clears any capacity or port set by a failed test before the next one runs.
        System.clearProperty("phone.capacity");
        System.clearProperty("camera.port");
        waitFor(Cameo.mainList);
    }

    static CameraCanvas openViewfinder() throws Exception {
        waitFor(Cameo.mainList);
        select(0);
        return streaming();
    }

    /** Waits for the viewfinder to draw one frame, then another. */
    static CameraCanvas streaming() throws Exception {
        waitUntil("the viewfinder shows", () -> current() instanceof CameraCanvas);
        CameraCanvas viewfinder = (CameraCanvas) current();
        waitUntil("a frame is drawn", () -> viewfinder.photo != null && viewfinder.photo.loaded);
        // Copied, because the viewer's frame buffer is reused for the next frame.
        byte[] first = viewfinder.photo.getData().clone();
        // A different byte content proves that a new frame has arrived, not merely a redraw of the
        // first.
        waitUntil("another frame comes", () -> !Arrays.equals(first, viewfinder.photo.getData()));
        assertEquals("[Capture][Back]", labels());
        return viewfinder;
    }

    /** Presses Capture and waits for the snapshot, with Save and Retake. */
    static void capture() throws Exception {
        press("Capture");
        waitUntil("the snapshot shows", () -> labels().equals("[Save][Retake]"));
    }

    static void stopViewfinder() throws Exception {
        press("Back");
        waitFor(Cameo.mainList);
        // A null serialPort on the capture thread is taken as the camera having stopped.
        waitUntil("the camera stops", () -> Cameo.captureThread.serialPort == null);
    }

    @Test
    public void viewfinderStreamsUnderItsHeaderUntilBack() throws Exception {
        openViewfinder();
        waitUntil("the Live View header", () -> headerHasText());
        stopViewfinder();
    }

    @Test
    public void lowSpaceWarnsAndTooLowOnlyLeadsBack() throws Exception {
        // A capacity of 100000 gives the warning: Back returns to the menu, while OK goes on to
        // the viewfinder.
        System.setProperty("phone.capacity", "100000");
        select(0);
        waitForText("LOW MEMORY WARNING");
        press("Back");
        waitFor(Cameo.mainList);
        select(0);
        waitForText("LOW MEMORY WARNING");
        press("OK");
        streaming();
        stopViewfinder();

        // A capacity of 50000 is too low for any photo. The screen offers no OK, only Back.
        System.setProperty("phone.capacity", "50000");
        select(0);
        waitForText("not enough memory to store the photo");
        assertFalse(labels().contains("[OK]"));
        press("Back");
    }

    @Test
    public void captureSaveSendAndBack() throws Exception {
        CameraCanvas viewfinder = openViewfinder();
        capture();
        String name = viewfinder.photo.getName();
        // The name has the form "Pic007_MAR4.jpg": three digits, a three-letter month and a day.
        assertTrue(name, name.matches("Pic\\d{3}_[A-Z]{3}\\d+\\.jpg"));
        press("Save");
        waitForText("Saved as\n " + name);
        // For example, "Pic007_MAR4.jpg" gives substring(3, 6) = "007", so the file is
        // "N007Pic007_MAR4.jpg".
        File saved = new File(album(), "N" + name.substring(3, 6) + name);
        assertTrue(saved.getName(), saved.isFile());
        int counter = Integer.parseInt(name.substring(3, 6));
        // Saving must advance the counter past the counter used in the name.
        assertEquals(counter + 1, midlet().fileIndex);

        press("Send");
        waitForText("Saved as");
        File message = new File(phone, "outbox/message1.jpg");
        waitUntil("the photo lands in the outbox", () -> message.isFile());
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(message.toPath()));

        // A capacity of 1000 makes Send fail with the send memory alert. OK then returns to the
        // saved notice.
        System.setProperty("phone.capacity", "1000");
        press("Send");
        waitForText("not enough memory to send");
        press("OK");
        waitForText("Saved as");
        System.clearProperty("phone.capacity");

        // Back from the saved notice must return to a streaming viewfinder.
        press("Back");
        streaming();
        stopViewfinder();
    }

    @Test
    public void retakeStoresNothing() throws Exception {
        openViewfinder();
        String[] before = album().list();
        capture();
        press("Retake");
        streaming();
        // Retake must leave the album's files unchanged.
        assertArrayEquals(before, album().list());
        stopViewfinder();
    }

    @Test
    public void noCameraOnThePortAsksToConnectIt() throws Exception {
        // Port 3 has no camera, so selecting Camera asks for one to be connected and OK returns to
        // the menu.
        System.setProperty("camera.port", "3");
        select(0);
        waitForText("Connect the camera now.");
        press("OK");
        waitFor(Cameo.mainList);
        System.clearProperty("camera.port");
        openViewfinder();
        stopViewfinder();
    }
}
