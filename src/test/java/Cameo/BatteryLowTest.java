package Cameo;

import static Cameo.MidletDriver.*;

import org.junit.Test;

/** With the battery low, a command leads to the battery-low form, whose OK ends the MIDlet. */
public class BatteryLowTest {
    @Test
    public void aCommandLeadsToTheBatteryFormWhoseOkEnds() throws Exception {
        start();
        select(3);
        waitFor(Cameo.settingsList);
        System.setProperty("phone.battery", "1");
        select(0);
        waitForText("BATTERY LOW! Closing the application.");
        press("OK");
        waitUntil("the MIDlet ends", () -> Cameo.appState == 0);
    }
}
