package Cameo;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs Cameo in MicroEmulator's headless host and drives it as a user would: through the current
 * screen's commands and key presses. One MIDlet a JVM, since it keeps its screens in statics.
 */
public class MidletDriver {
    public static File phone;

    /** Starts the MIDlet as the emulator does, with a new phone folder, and waits for the menu. */
    public static void start() throws Exception {
        System.setProperty("phone.dir", Files.createTempDirectory("phone").toString());
        start("memory");
    }

    /** Starts the MIDlet on the phone folder set, with the record stores in memory or in files. */
    public static void start(String recordStores) throws Exception {
        phone = new File(System.getProperty("phone.dir"));
        Headless.main(new String[] {"--rms", recordStores, "--appclassloader", "system", "Cameo.Cameo"});
        waitFor(Cameo.mainList);
    }

    public static Cameo midlet() {
        return (Cameo) MIDletBridge.getCurrentMIDlet();
    }

    public static File album() {
        return new File(phone, "album");
    }

    public static Displayable current() {
        return Cameo.display == null ? null : Cameo.display.getCurrent();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Waits up to 10 s for the screen to show. */
    public static Displayable waitFor(Displayable screen) throws InterruptedException {
        for (int i = 0; i < 200 && (screen == null || current() != screen); i++) {
            Thread.sleep(50);
        }
        assertTrue("expected " + describe(screen) + " but showing " + describe(current()),
            screen != null && current() == screen);
        return screen;
    }

    /** Waits up to 10 s for a screen whose title or text holds the given text. */
    public static Displayable waitForText(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !describe(current()).contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue("expected '" + text + "' but showing " + describe(current()),
            describe(current()).contains(text));
        return current();
    }

    public static void waitUntil(String what, Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.holds(); i++) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.holds());
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    static Vector commands(Displayable screen) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        return (Vector) getCommands.invoke(screen);
    }

    /** The labels of the current screen's soft keys. */
    public static String labels() throws Exception {
        Vector commands = commands(current());
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < commands.size(); i++) {
            labels.append("[").append(((Command) commands.elementAt(i)).getLabel()).append("]");
        }
        return labels.toString();
    }

    /** Presses the soft key with this label on the current screen. */
    public static void press(String label) throws Exception {
        Displayable screen = current();
        Vector commands = commands(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                access().commandAction(command, screen);
                return;
            }
        }
        fail("no command " + label + " on " + describe(screen));
    }

    /** Moves to a row of the current list and presses Select. */
    public static void select(int row) throws Exception {
        waitUntil("a list shows", () -> current() instanceof List);
        ((List) current()).setSelectedIndex(row, true);
        press("Select");
    }

    /** Presses the key of a game action (Canvas.LEFT, ...) on the current screen. */
    public static void key(int gameAction) throws Exception {
        int keyCode = DeviceFactory.getDevice().getInputMethod().getKeyCode(gameAction);
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
    }

    /** The number of java.util.Timer threads alive. */
    public static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                count++;
            }
        }
        return count;
    }

    /** Whether text is drawn in the grey header bar of what the screen shows. */
    public static boolean headerHasText() {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        BufferedImage screen = (BufferedImage) ((J2SEMutableImage) display.getDisplayImage()).getImage();
        int right = screen.getWidth() - 1;
        for (int y = 0; y < screen.getHeight(); y++) {
            for (int x = 0; x < right && (screen.getRGB(right, y) & 0xFFFFFF) == 0xAAAAAA; x++) {
                // dark against the grey bar
                if ((screen.getRGB(x, y) & 0x808080) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The title and text of a screen, for checks and messages. */
    public static String describe(Displayable screen) {
        if (screen == null) {
            return "nothing";
        }
        StringBuffer text = new StringBuffer(screen.getClass().getSimpleName() + " " + screen.getTitle());
        if (screen instanceof Alert) {
            text.append(" ").append(((Alert) screen).getString());
        } else if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                if (form.get(i) instanceof StringItem) {
                    text.append(" ").append(((StringItem) form.get(i)).getText());
                } else if (form.get(i) instanceof TextField) {
                    text.append(" ").append(((TextField) form.get(i)).getString());
                }
            }
        } else if (screen instanceof List) {
            List list = (List) screen;
            for (int i = 0; i < list.size(); i++) {
                text.append(" [").append(list.getString(i)).append("]");
            }
        }
        return text.toString();
    }
}
