/*
 * Drives the album, viewer, rename, delete, wallpaper and slideshow screens the way a user would,
 * on three JPEGs written into the album folder before each test. The MIDlet is started once for
 * the whole class, so every test shares its static screens. Each test must therefore begin and end
 * on the main menu, which the @After step asserts. Photo names go through the album list without
 * their four-character prefix, e.g. "N003Pic003_DEC13.jpg" shows as "Pic003_DEC13.jpg". The delete
 * tests expect the counter held in fileIndex to return to 1 once the album is empty.
 */
package Cameo;

import static Cameo.MidletDriver.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Form;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The album and slideshow jobs, on photos put into the phone stand-in's album folder. */
public class AlbumJobsTest {
    /**
     * Started once, not per test, since the MIDlet keeps its screens in statics and only one can
     * run in the JVM.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
    }

    @Before
    public void threePhotos() throws Exception {
        // The album folder may not exist before the first photo is written.
        album().mkdirs();
        // For i = 1 this writes a 40x30 image as "N001Pic001_DEC11.jpg", and for i = 3 a 120x90
        // image as "N003Pic003_DEC13.jpg". The different sizes give the photos different bytes,
        // which the byte comparisons rely on.
        for (int i = 1; i <= 3; i++) {
            BufferedImage image = new BufferedImage(40 * i, 30 * i, BufferedImage.TYPE_INT_RGB);
            // "N00" + i yields a three-digit counter only while i is below 10.
            ImageIO.write(image, "jpg", new File(album(), "N00" + i + "Pic00" + i + "_DEC1" + i + ".jpg"));
        }
        // the album changed behind the MIDlet's back
        midlet().listLoaded = false;
    }

    @After
    public void emptyAlbum() throws Exception {
        // Cleared here as well, so a test that fails with a small capacity set does not starve the
        // next one.
        System.clearProperty("phone.capacity");
        // Fails the test if it did not end on the main menu, since the next test starts from
        // there.
        waitFor(Cameo.mainList);
        // Every file goes, so the next test sees only its own three photos.
        for (File photo : album().listFiles()) {
            photo.delete();
        }
    }

    /** Opens the album list from the main menu. */
    static List openAlbum() throws Exception {
        // Row 1 of the main menu is the Photo Album.
        select(1);
        waitUntil("the photo list shows", () -> current() == Cameo.photoList);
        return Cameo.photoList;
    }

    /** Opens the viewer on a row of the album list and waits for that photo. */
    static PlayCanvas view(int row) throws Exception {
        // The row text is read before selecting, because the viewer's status text is compared
        // against it.
        String name = Cameo.photoList.getString(row);
        select(row);
        return showing(name);
    }

    static PlayCanvas showing(String name) throws Exception {
        // Both checks are needed: the viewer canvas can already show while statusText still names
        // the previous photo.
        waitUntil("the viewer shows " + name, () -> current() == Cameo.viewerCanvas
            && name.equals(PlayCanvas.statusText));
        return Cameo.viewerCanvas;
    }

    static void backToMenu() throws Exception {
        // Steps back one screen at a time. The pause gives the MIDlet time to switch screens
        // before current() is checked again.
        while (current() != Cameo.mainList) {
            press("Back");
            Thread.sleep(300);
        }
    }

    static String[] names() {
        // Sorted because File.list returns names in no set order.
        String[] names = album().list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void emptyAlbumSaysSo() throws Exception {
        // Calling the @After step empties the album and checks that the main menu shows. Both the
        // album (row 1) and the slideshow (row 2) must then report the empty album.
        emptyAlbum();
        select(1);
        waitForText("No photos in your album");
        press("Back");
        waitFor(Cameo.mainList);
        select(2);
        waitForText("No photos in your album");
        press("Back");
    }

    @Test
    public void listSelectAndStepWithWrapAround() throws Exception {
        // Counted before the test so the timer threads its actions leave behind can be measured.
        int timers = timerThreads();
        List list = openAlbum();
        // The list shows the newest counter first: 003, 002, 001.
        assertEquals("List Photo Album [Pic003_DEC13.jpg] [Pic002_DEC12.jpg] [Pic001_DEC11.jpg]",
            describe(list));
        // Starts on Pic002. LEFT and UP move up the list and RIGHT and DOWN move down it, both
        // wrapping: LEFT gives 003, UP from 003 wraps to 001, RIGHT from 001 wraps to 003, and
        // DOWN gives 002.
        view(1);
        key(Canvas.LEFT);
        showing("Pic003_DEC13.jpg");
        key(Canvas.UP);
        showing("Pic001_DEC11.jpg");
        key(Canvas.RIGHT);
        showing("Pic003_DEC13.jpg");
        key(Canvas.DOWN);
        showing("Pic002_DEC12.jpg");
        press("Back");
        waitFor(list);
        backToMenu();
        // The album is opened a second time so that a timer left by the first visit would show in
        // the count.
        openAlbum();
        backToMenu();
        // each action queued through the wait screen leaves no timer thread behind
        assertTrue(timerThreads() + " timer threads", timerThreads() <= timers + 1);
    }

    @Test
    public void optionsSendAndDetails() throws Exception {
        openAlbum();
        // Row 2 is Pic001, the oldest photo.
        view(2);
        press("Options");
        // The options list takes the photo's name as its title, and its first row is Send.
        waitForText("List Pic001_DEC11.jpg [Send]");
        select(0);
        // The first message sent in a fresh phone folder is named message1.
        File message = new File(phone, "outbox/message1.jpg");
        waitUntil("the photo lands in the outbox", () -> message.isFile());
        // The outbox must receive the stored file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(album(), "N001Pic001_DEC11.jpg").toPath()),
            Files.readAllBytes(message.toPath()));
        waitFor(Cameo.albumList);
        // the phone's select key on the menu
        Cameo.albumList.setSelectedIndex(1, true);
        key(Canvas.FIRE);
        long size = new File(album(), "N001Pic001_DEC11.jpg").length();
        // For example, a 3000-byte file gives (3000 + 512) / 1024 = 2, so the screen must show
        // "Normal:2K".
        waitForText("Normal:" + (size + 512) / 1024 + "K");
        press("Back");
        waitFor(Cameo.albumList);
        press("Back");
        backToMenu();
    }

    /**
     * Types a name into the first field of the rename form and confirms it. The form is returned
     * so callers can wait for it again after an error.
     */
    static Form rename(String name) throws Exception {
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(name);
        press("OK");
        return form;
    }

    @Test
    public void renameKeepsThePrefixAndRefusesBadNames() throws Exception {
        openAlbum();
        // Row 0 is Pic003. In the options list, row 2 is Rename and the form shows the name
        // without its prefix.
        PlayCanvas viewer = view(0);
        press("Options");
        select(2);
        Form form = (Form) waitForText("Form Rename Pic003_DEC13.jpg");
        // An empty name and a name with a space are both refused. The alert's OK must lead back to
        // the same form.
        for (String bad : new String[] {"", "bad name.jpg"}) {
            rename(bad);
            waitForText("Invalid photo name!");
            press("OK");
            waitFor(form);
        }
        // Renaming to the same name must leave the files as they were.
        rename("Pic003_DEC13.jpg");
        waitFor(Cameo.albumList);
        assertEquals("[N001Pic001_DEC11.jpg, N002Pic002_DEC12.jpg, N003Pic003_DEC13.jpg]",
            Arrays.toString(names()));
        select(2);
        waitForText("Form Rename");
        // A capacity of 1000 makes the rename fail with the memory-full alert. The capacity is
        // cleared before the retry.
        System.setProperty("phone.capacity", "1000");
        rename("Beach@2.jpg");
        waitForText("Memory full!");
        System.clearProperty("phone.capacity");
        press("OK");
        waitFor(Cameo.albumList);
        select(2);
        waitForText("Form Rename");
        rename("Beach@2.jpg");
        waitForText("List Beach@2.jpg");
        assertEquals("[N001Pic001_DEC11.jpg, N002Pic002_DEC12.jpg, N003Beach@2.jpg]",
            Arrays.toString(names()));
        select(2);
        waitForText("Form Rename");
        // Cancel returns to the options list without renaming.
        press("Cancel");
        waitFor(Cameo.albumList);
        press("Back");
        // The viewer and row 0 of the album list must both show the new name.
        showing("Beach@2.jpg");
        press("Back");
        waitFor(Cameo.photoList);
        assertEquals("Beach@2.jpg", Cameo.photoList.getString(0));
        backToMenu();
    }

    /**
     * Row 3 of the options list is Delete. Yes confirms the question.
     */
    static void deleteShown() throws Exception {
        waitFor(Cameo.viewerCanvas);
        press("Options");
        select(3);
        waitForText("Do you want to delete");
        press("Yes");
    }

    @Test
    public void deletePhotoShowsTheNextAndTheLastEmptiesTheAlbum() throws Exception {
        openAlbum();
        view(1);
        press("Options");
        select(3);
        waitForText("Do you want to delete\n Pic002_DEC12.jpg?");
        // No leads back to the options list, and Back from there returns to the viewer.
        press("No");
        waitFor(Cameo.albumList);
        press("Back");
        deleteShown();
        waitForText("Deleted: photo");
        // Deleting Pic002 shows the next photo down the list, Pic001. Deleting Pic001 then wraps
        // to Pic003.
        showing("Pic001_DEC11.jpg");
        assertEquals("[N001Pic001_DEC11.jpg, N003Pic003_DEC13.jpg]", Arrays.toString(names()));
        deleteShown();
        waitForText("Deleted: photo");
        showing("Pic003_DEC13.jpg");
        // Deleting the last photo empties the album and must set the counter back to 1.
        deleteShown();
        waitForText("No photos in your album");
        assertEquals(0, album().list().length);
        assertEquals(1, midlet().fileIndex);
        press("Back");
    }

    @Test
    public void deleteAllEmptiesTheAlbum() throws Exception {
        openAlbum();
        view(0);
        press("Options");
        // Row 4 of the options list is Delete All.
        select(4);
        waitForText("Delete all photos?");
        press("Yes");
        waitForText("Deleted: all photos");
        waitForText("No photos in your album");
        assertEquals(0, album().list().length);
        assertEquals(1, midlet().fileIndex);
        press("Back");
    }

    @Test
    public void setAsWallpaperAndScreensaver() throws Exception {
        openAlbum();
        view(0);
        // The bytes are read before Yes, to compare against the file the phone receives.
        byte[] photo = Files.readAllBytes(new File(album(), "N003Pic003_DEC13.jpg").toPath());
        press("Options");
        // Rows 5 and 6 of the options list set the wallpaper and the screensaver.
        select(5);
        waitForText("Pic003_DEC13.jpg  as your wallpaper?");
        press("Yes");
        waitFor(Cameo.viewerCanvas);
        File wallpaper = new File(phone, "wallpaper.jpg");
        waitUntil("the wallpaper is set", () -> wallpaper.isFile());
        assertArrayEquals(photo, Files.readAllBytes(wallpaper.toPath()));

        press("Options");
        select(6);
        waitForText("Pic003_DEC13.jpg  as your screensaver?");
        // No returns to the options list, while Yes returns to the viewer.
        press("No");
        waitFor(Cameo.albumList);
        select(6);
        waitForText("as your screensaver?");
        // A capacity of 50000 is too small for the copy. The failure alert must show and no
        // screensaver file may be written.
        System.setProperty("phone.capacity", "50000");
        press("Yes");
        waitForText("Could not set screensaver:\nNot enough storage space");
        assertFalse(new File(phone, "screensaver.jpg").exists());
        press("OK");
        waitFor(Cameo.albumList);
        System.clearProperty("phone.capacity");
        select(6);
        waitForText("as your screensaver?");
        press("Yes");
        waitFor(Cameo.viewerCanvas);
        File screensaver = new File(phone, "screensaver.jpg");
        waitUntil("the screensaver is set", () -> screensaver.isFile());
        assertArrayEquals(photo, Files.readAllBytes(screensaver.toPath()));
        backToMenu();
    }

    @Test
    public void slideshowPlaysOldestFirstThenOffersReplay() throws Exception {
        // With Pic003 removed, two photos remain. The slideshow must show the oldest, Pic001,
        // first. This works because @Before marked the list as not loaded.
        new File(album(), "N003Pic003_DEC13.jpg").delete();
        select(2);
        PlayCanvas viewer = showing("Pic001_DEC11.jpg");
        assertEquals("[Stop][Back]", labels());
        long shown = System.currentTimeMillis();
        showing("Pic002_DEC12.jpg");
        // Each photo must stay on screen for more than 4 s.
        assertTrue(System.currentTimeMillis() - shown > 4000);
        // After the last photo, the keys must offer Replay.
        waitUntil("the slideshow ends", () -> labels().contains("[Replay]"));
        assertTrue(viewer.started);
        assertEquals("Slideshow", PlayCanvas.statusText);
        press("Replay");
        showing("Pic001_DEC11.jpg");
        press("Stop");
        // Stop must clear the viewer's timer.
        assertNull(viewer.timer);
        press("Back");
        waitFor(Cameo.mainList);
    }
}
