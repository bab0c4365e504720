package Cameo;

import static Cameo.MidletDriver.*;

import org.junit.Test;

/** The viewfinder's own battery checks lead to the battery-low form while it streams. */
public class BatteryLowStreamingTest {
    @Test
    public void theViewfinderChecksTheBattery() throws Exception {
        start();
        CameraJobsTest.openViewfinder();
        System.setProperty("phone.battery", "1");
        waitForText("BATTERY LOW! Closing the application.");
        waitUntil("the camera stops", () -> Cameo.captureThread.serialPort == null);
        press("OK");
        waitUntil("the MIDlet ends", () -> Cameo.appState == 0);
    }
}
