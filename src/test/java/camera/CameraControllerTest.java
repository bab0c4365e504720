package camera;

import static org.junit.Assert.*;

import java.util.Vector;

import comm.serial.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The controller's own calls, from an idle worker, against the camera stand-in on port 0. */
public class CameraControllerTest implements CameraListener {
    /**
     * Guarded by this object's monitor, because the listener calls come from the worker thread.
     */
    private final Vector reports = new Vector();
    private CameraController controller;
    private int jpegs = 0;
    private static final byte[] STREAM = {7, 0, 9};

    public synchronized void onStatus(int id, String text, int value) {
        reports.addElement(id + ":" + text + ":" + value);
        notifyAll();
    }

    public synchronized void onImageData(byte[] jpeg, int length, int status) {
        // A buffer counts only when it is a whole JPEG: FF D8 at the start and D9 as its last byte
        // at length - 1.
        if (jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8 && jpeg[length - 1] == (byte) 0xD9) {
            jpegs++;
            notifyAll();
        }
    }

    public void onPhotoData(byte[] jpeg, int length, int status) {
    }

    private synchronized String nextReport() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (reports.isEmpty() && System.currentTimeMillis() < end) {
            wait(100);
        }
        // Gives null after 5 s with no report, so an assertEquals against it fails with a readable
        // message.
        return reports.isEmpty() ? null : (String) reports.remove(0);
    }

    private synchronized void awaitJpeg() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (jpegs == 0 && System.currentTimeMillis() < end) {
            wait(100);
        }
        assertTrue("a whole JPEG streams in", jpegs > 0);
    }

    private void awaitIdle() throws InterruptedException {
        // lets a woken worker take its action before it is watched
        Thread.sleep(300);
        // Polls for up to 5 s (100 × 50 ms) while the worker runs or still holds a port. It then
        // asserts only that the worker is alive and not running.
        for (int i = 0; i < 100 && (controller.isRunning() || controller.serialPort != null); i++) {
            Thread.sleep(50);
        }
        assertTrue("the worker is alive", controller.isAlive());
        assertFalse("the worker is idle", controller.isRunning());
    }

    @Before
    public void startWorker() throws InterruptedException {
        // The photo buffer matters here: aSnapshotWithNoPhotoBufferIsRefused builds a worker
        // without one.
        controller = new CameraController(this, "0", "115200", new byte[28000]);
        controller.start();
        awaitIdle();
    }

    @After
    public void stopWorker() throws InterruptedException {
        System.clearProperty("camera.port");
        CameraStandIn.refused[0x04] = CameraStandIn.refused[0x08] = false;
        CameraStandIn.noise = 0;
        controller.requestShutdown();
        awaitEnd();
    }

    /** Waits for the worker to end; join would wait for the monitor that a busy run holds. */
    private void awaitEnd() throws InterruptedException {
        // Polls for up to 5 s and asserts nothing, so a worker that never ends does not fail the
        // test here.
        for (int i = 0; i < 100 && controller.isAlive(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void openPortSyncsWithTheCameraAndFailsOnAnEmptyPort() throws Exception {
        controller.openPort("0", "115200");
        awaitIdle();
        assertTrue(reports.toString(), reports.isEmpty());

        System.setProperty("camera.port", "0");
        controller.openPort("5", "115200");
        assertEquals("11:Open comm failed:No device on port 5:8", nextReport());

        // a version asked with no camera reports the failed open once and keeps the worker
        awaitIdle();
        controller.requestVersion();
        // Each request retries the remembered port 5 and reports the failure exactly once, and
        // awaitIdle then shows the worker survived it.
        assertEquals("11:Open comm failed:No device on port 5:8", nextReport());
        awaitIdle();
        assertTrue(reports.toString(), reports.isEmpty());
        controller.requestSnapshot(new byte[] {7, 0, 3}, 0);
        assertEquals("11:Open comm failed:No device on port 5:8", nextReport());
        awaitIdle();

        System.setProperty("camera.port", "5");
        controller.requestVersion();
        assertEquals("15:1.0:0", nextReport());
    }

    @Test
    public void requestVersionReportsTheCameraVersion() throws Exception {
        controller.requestVersion();
        assertEquals("15:1.0:0", nextReport());
    }

    @Test
    public void requestResetOpensThePortAndKeepsTheWorker() throws Exception {
        controller.requestReset();
        awaitIdle();
        controller.requestVersion();
        assertEquals("15:1.0:0", nextReport());
    }

    @Test
    public void refusedCommandsEndTheCaptureAndKeepTheWorker() throws Exception {
        // the mode command refused three times over, with nothing more coming to flush
        CameraStandIn.refused[0x08] = true;
        controller.startCapture(STREAM, 0, 0);
        awaitIdle();
        assertTrue(reports.toString(), reports.isEmpty());

        CameraStandIn.refused[0x08] = false;
        CameraStandIn.refused[0x04] = true;
        controller.startCapture(STREAM, 0, 0);
        // A refused picture command (04), unlike the refused 08, is reported, as id 2 with value
        // 7.
        assertEquals("2:null:7", nextReport());
        awaitIdle();
    }

    @Test
    public void theStreamFindsItsPacketsAfterLineNoise() throws Exception {
        // Three zero bytes precede every picture header, so the controller has to find the header
        // after them.
        CameraStandIn.noise = 3;
        controller.startCapture(STREAM, 0, 0);
        awaitJpeg();
        controller.requestRelease();
        awaitIdle();
    }

    @Test(timeout = 30000)
    public void aResetOrSyncDuringTheStreamWaitsForTheWorker() throws Exception {
        controller.startCapture(STREAM, 0, 0);
        awaitJpeg();
        controller.requestReset();
        // requestReset must return only after the stream has ended, so isRunning is already false
        // on the next line.
        assertFalse("the stream ended before the reset", controller.isRunning());
        controller.requestVersion();
        assertEquals("15:1.0:0", nextReport());
        awaitIdle();

        // The counter is reset so the second awaitJpeg waits for a JPEG from the new stream.
        jpegs = 0;
        controller.startCapture(STREAM, 0, 0);
        awaitJpeg();
        controller.requestSync();
        assertFalse("the stream ended before the sync", controller.isRunning());
        awaitIdle();
    }

    @Test
    public void aSnapshotWithNoPhotoBufferIsRefused() throws Exception {
        controller.requestShutdown();
        awaitEnd();
        // The old worker's reports are dropped so nextReport sees only the new worker's.
        reports.clear();
        controller = new CameraController(this);
        controller.start();
        awaitIdle();
        controller.openPort("0", "115200");
        awaitIdle();
        controller.requestSnapshot(new byte[] {7, 0, 3}, 0);
        // With no photo buffer, a snapshot is refused as id 6 with value 10, and the worker stays
        // alive.
        assertEquals("6:Photo size too large:10", nextReport());
        awaitIdle();
    }
}
