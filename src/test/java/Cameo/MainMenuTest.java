/*
 * Checks that the MIDlet opens on a list titled "Main Menu" with exactly four rows in the order
 * Camera, Photo Album, Slideshow, Settings.
 */
package Cameo;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void startsOnTheMainMenu() throws Exception {
        MidletDriver.start();
        List menu = (List) MidletDriver.current();
        assertEquals("Main Menu", menu.getTitle());
        // The other tests select rows by these positions.
        assertEquals(4, menu.size());
        assertEquals("Camera", menu.getString(0));
        assertEquals("Photo Album", menu.getString(1));
        assertEquals("Slideshow", menu.getString(2));
        assertEquals("Settings", menu.getString(3));
    }
}
