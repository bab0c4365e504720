package camera;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The controller's own calls, from an idle worker, against the camera stand-in on port 0. */
public class CameraControllerTest implements CameraListener {
    private final Vector reports = new Vector();
    private CameraController controller;

    public synchronized void onStatus(int id, String text, int value) {
        reports.addElement(id + ":" + text + ":" + value);
        notifyAll();
    }

    public void onImageData(byte[] jpeg, int length, int status) {
    }

    public void onPhotoData(byte[] jpeg, int length, int status) {
    }

    private synchronized String nextReport() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (reports.isEmpty() && System.currentTimeMillis() < end) {
            wait(100);
        }
        return reports.isEmpty() ? null : (String) reports.remove(0);
    }

    private void awaitIdle() throws InterruptedException {
        // lets a woken worker take its action before it is watched
        Thread.sleep(300);
        for (int i = 0; i < 100 && (controller.isRunning() || controller.serialPort != null); i++) {
            Thread.sleep(50);
        }
        assertTrue("the worker is alive", controller.isAlive());
        assertFalse("the worker is idle", controller.isRunning());
    }

    @Before
    public void startWorker() throws InterruptedException {
        controller = new CameraController(this, "0", "115200", new byte[28000]);
        controller.start();
        awaitIdle();
    }

    @After
    public void stopWorker() throws InterruptedException {
        System.clearProperty("camera.port");
        controller.requestShutdown();
        controller.join(5000);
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
        assertEquals("11:Open comm failed:No device on port 5:8", nextReport());
        awaitIdle();
        assertTrue(reports.toString(), reports.isEmpty());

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
}
