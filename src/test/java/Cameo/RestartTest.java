/*
 * Drives the MIDlet to mark the small photo size, save one snapshot and Exit, then runs this
 * class's main in a child JVM that shares the same temporary user.home and phone.dir. Sharing
 * those folders lets the record store and the album carry over. The child reopens the settings and
 * the viewfinder and prints the restored size row and the next photo name. The parent reads all of
 * the child's output, then checks the exit code and that one line.
 */
package Cameo;

import static Cameo.MidletDriver.*;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Exit, and a restart of the MIDlet in a new JVM, as on a phone: the photo size and counter come
 * back from the record store, kept in files under user.home.
 */
public class RestartTest {
    @Test
    public void exitStopsTheCameraAndARestartKeepsSizeAndCounter() throws Exception {
        // A fresh temporary home keeps record stores from earlier runs out, and it must be set
        // before start so the MIDlet's store files go there.
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("phone.dir", new File(home, "phone").getPath());
        start("file");
        javax.microedition.lcdui.List sizes = SettingsJobsTest.openSetting(0);
        select(0);
        waitUntil("the mark moves", () -> current() != sizes);
        SettingsJobsTest.leaveSettings();
        CameraJobsTest.openViewfinder();
        CameraJobsTest.capture();
        press("Save");
        waitForText("Saved as");
        press("Back");
        CameraJobsTest.streaming();
        CameraJobsTest.stopViewfinder();

        // The worker is taken before Exit so it can still be joined after the MIDlet has ended.
        Thread worker = Cameo.captureThread;
        press("Exit");
        waitUntil("the MIDlet ends", () -> Cameo.appState == 0);
        // The join gives up after 5 s, and isAlive then tells whether the worker really stopped.
        worker.join(5000);
        assertFalse("the camera worker stops", worker.isAlive());

        Process again = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
            "-Duser.home=" + home, "-Dphone.dir=" + phone, RestartTest.class.getName())
            .redirectErrorStream(true).start();
        // All output is read before waitFor, with stderr merged into it, so the child cannot block
        // on a full pipe.
        StringBuffer output = new StringBuffer();
        BufferedReader lines = new BufferedReader(new InputStreamReader(again.getInputStream()));
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            output.append(line).append('\n');
        }
        // The child's whole output is the failure message, so a crash in the child shows its
        // trace.
        assertEquals(output.toString(), 0, again.waitFor());
        // Row 0 is Small, hence the S prefix, and 002 follows the one photo the parent saved. (?s)
        // lets .* cross the other output lines.
        assertTrue(output.toString(), output.toString().matches("(?s).*\nsize row 0, next S002Pic002_\\w+\\.jpg\n.*"));
    }

    /** The restarted MIDlet: prints the marked photo size and the next snapshot's name. */
    public static void main(String[] args) throws Exception {
        start("file");
        int row = SettingsJobsTest.openSetting(0).getSelectedIndex();
        SettingsJobsTest.leaveSettings();
        CameraCanvas viewfinder = CameraJobsTest.openViewfinder();
        CameraJobsTest.capture();
        // The leading newline puts this text at the start of a line, as the regex's \n requires.
        System.out.println("\nsize row " + row + ", next " + viewfinder.photo.getFullName());
        // Exits explicitly so the JVM ends with code 0 even while MIDlet threads are still
        // running.
        System.exit(0);
    }
}
