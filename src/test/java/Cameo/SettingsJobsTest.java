package Cameo;

import static Cameo.MidletDriver.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import comm.serial.CameraStandIn;

/** The settings: photo size, low light and light frequency, and what reaches the camera. */
public class SettingsJobsTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @After
    public void backToTheMenu() throws Exception {
        System.clearProperty("camera.port");
        waitFor(Cameo.mainList);
    }

    /**
     * Precondition: the main list is showing. Row 3 opens the settings, and the setting's screen
     * counts as shown once a List other than settingsList is current.
     */
    static List openSetting(int row) throws Exception {
        select(3);
        waitFor(Cameo.settingsList);
        select(row);
        waitUntil("the setting's list shows", () -> current() instanceof List && current() != Cameo.settingsList);
        return (List) current();
    }

    /**
     * Two Backs are needed: the first leaves the setting's list for the settings list, the second
     * leaves that for the main list.
     */
    static void leaveSettings() throws Exception {
        press("Back");
        waitFor(Cameo.settingsList);
        press("Back");
        waitFor(Cameo.mainList);
    }

    /** Takes a snapshot and retakes it; returns its full name and length. */
    static String snapshot() throws Exception {
        CameraCanvas viewfinder = CameraJobsTest.openViewfinder();
        CameraJobsTest.capture();
        // Name and length are joined by one space because the size test splits on it.
        String shot = viewfinder.photo.getFullName() + " " + viewfinder.photo.getLength();
        // Retake returns to streaming, and the viewfinder is stopped so the next openViewfinder
        // starts clean.
        press("Retake");
        CameraJobsTest.streaming();
        CameraJobsTest.stopViewfinder();
        return shot;
    }

    @Test
    public void photoSizeIsMarkedStoredAndUsedByTheNextSnapshot() throws Exception {
        String normal = snapshot();
        assertTrue(normal, normal.startsWith("N001Pic001_"));

        List sizes = openSetting(0);
        assertEquals("List Photo Size [Small] [Normal]", describe(sizes));
        assertEquals(1, sizes.getSelectedIndex());
        select(0);
        // Choosing a size puts a new List on screen, so the wait is for a different screen whose
        // mark is row 0.
        waitUntil("the mark moves", () -> current() != sizes && ((List) current()).getSelectedIndex() == 0);
        leaveSettings();
        RecordStore store = RecordStore.openRecordStore("camPropertyStore", false);
        assertArrayEquals(new byte[] {0, 0, 0, 11}, java.util.Arrays.copyOf(store.getRecord(1), 4));
        store.closeRecordStore();

        String small = snapshot();
        assertTrue(small, small.startsWith("S001Pic001_"));
        assertTrue(small + " < " + normal, Integer.parseInt(small.split(" ")[1]) < Integer.parseInt(normal.split(" ")[1]));
    }

    @Test
    public void lowLightSlowsTheNextStream() throws Exception {
        List rates = openSetting(1);
        assertEquals("List Low Light Setting [Normal Light] [Low Light]", describe(rates));
        assertEquals(0, rates.getSelectedIndex());
        select(1);
        // Here the same List object keeps showing, and only its mark moves.
        waitUntil("the mark moves", () -> rates.getSelectedIndex() == 1);
        leaveSettings();

        CameraCanvas viewfinder = CameraJobsTest.openViewfinder();
        assertEquals(0x03, CameraStandIn.registers[0x11]);
        int drawn = viewfinder.screenOnCount;
        Thread.sleep(3000);
        // 12 frames a second for 3 s gives 36, so 40 leaves slack for timing.
        assertTrue("at most 12 frames a second", viewfinder.screenOnCount - drawn <= 40);
        CameraJobsTest.stopViewfinder();
    }

    @Test
    public void lightFrequencyIsAskedUntilChangedThenStoredAndSent() throws Exception {
        List frequencies = openSetting(2);
        assertEquals("List Light Frequency [50 Hz] [60 Hz]", describe(frequencies));
        assertEquals(1, frequencies.getSelectedIndex());
        leaveSettings();

        // unchanged, it is forgotten: the next visit asks the camera again
        System.setProperty("camera.port", "7");
        select(3);
        waitFor(Cameo.settingsList);
        select(2);
        waitForText("Connect the camera now.");
        press("OK");
        waitFor(Cameo.mainList);
        System.clearProperty("camera.port");

        openSetting(2);
        select(0);
        waitUntil("the mark moves", () -> frequencies.getSelectedIndex() == 0);
        leaveSettings();
        RecordStore store = RecordStore.openRecordStore("camPropertyStore", false);
        assertArrayEquals(new byte[] {0, 0, 0, 50}, java.util.Arrays.copyOfRange(store.getRecord(1), 8, 12));
        store.closeRecordStore();

        // a stored value needs no camera
        System.setProperty("camera.port", "7");
        // Even with no camera on port 7, the stored 50 Hz marks row 0 without any connect message.
        assertEquals(0, openSetting(2).getSelectedIndex());
        leaveSettings();
        System.clearProperty("camera.port");

        CameraJobsTest.openViewfinder();
        assertEquals(0xA4, CameraStandIn.registers[0x2A]);
        CameraJobsTest.stopViewfinder();
    }
}
