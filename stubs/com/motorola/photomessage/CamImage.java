/*
 * Stand-in for the phone's photo store (com.motorola.photomessage.CamImage), which cannot be had
 * off the phone. Each image is one file, named exactly as the image, in the folder "album" inside
 * the phone folder (system property phone.dir, default "phone" in the working directory).
 */
package com.motorola.photomessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;

public class CamImage {
    private final File file;

    private CamImage(File file) {
        this.file = file;
    }

    static File phoneDir() {
        return new File(System.getProperty("phone.dir", "phone"));
    }

    static File albumDir() {
        File album = new File(phoneDir(), "album");
        album.mkdirs();
        return album;
    }

    /** The names of the stored images, or null when the album cannot be read. */
    public static Vector getCamImageList() {
        String[] names = albumDir().list();
        if (names == null) {
            return null;
        }
        Vector list = new Vector();
        for (int i = 0; i < names.length; i++) {
            list.addElement(names[i]);
        }
        return list;
    }

    public static CamImage openCamImage(String name, boolean create) throws RecordStoreException {
        File file = image(name);
        if (!create && !file.isFile()) {
            throw new RecordStoreException("No such image: " + name);
        }
        return new CamImage(file);
    }

    /** Reads the whole image into buffer at offset and returns its length. */
    public int readCamImage(byte[] buffer, int offset) throws RecordStoreException {
        int length = (int) file.length();
        if (length > buffer.length - offset) {
            throw new RecordStoreException("Image larger than the buffer: " + file.getName());
        }
        try (FileInputStream in = new FileInputStream(file)) {
            int total = 0;
            while (total < length) {
                int n = in.read(buffer, offset + total, length - total);
                if (n < 0) {
                    break;
                }
                total += n;
            }
            return total;
        } catch (IOException e) {
            throw new RecordStoreException("Error reading file data: " + e.getMessage());
        }
    }

    public void writeCamImage(byte[] data, int offset, int length) throws RecordStoreException {
        if (length - file.length() > PhotoMessageService.getSizeAvailable()) {
            throw new RecordStoreException("Error writing file data: store full");
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data, offset, length);
        } catch (IOException e) {
            throw new RecordStoreException("Error writing file data: " + e.getMessage());
        }
    }

    public void closeCamImage() {
    }

    /** Renames an image; false when newName is taken and replace is false. */
    public static boolean renameCamImage(String oldName, String newName, boolean replace)
            throws RecordStoreException {
        File from = existing(oldName);
        File to = image(newName);
        if (to.exists() && !replace) {
            return false;
        }
        to.delete();
        return from.renameTo(to);
    }

    public static void deleteCamImage(String name) throws RecordStoreException {
        if (!existing(name).delete()) {
            throw new RecordStoreException("Cannot delete " + name);
        }
    }

    /** Deletes every stored image. */
    public static void cleanCamImage() {
        File[] files = albumDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    public static void setImageAsWallpaper(String name) throws RecordStoreException {
        copy(existing(name), new File(phoneDir(), "wallpaper.jpg"));
    }

    public static void setImageAsScreenSaver(String name) throws RecordStoreException {
        copy(existing(name), new File(phoneDir(), "screensaver.jpg"));
    }

    private static File image(String name) {
        return new File(albumDir(), name);
    }

    private static File existing(String name) throws RecordStoreException {
        File file = image(name);
        if (!file.isFile()) {
            throw new RecordStoreException("No such image: " + name);
        }
        return file;
    }

    private static void copy(File from, File to) throws RecordStoreException {
        byte[] data = new byte[(int) from.length()];
        int length = new CamImage(from).readCamImage(data, 0);
        try (FileOutputStream out = new FileOutputStream(to)) {
            out.write(data, 0, length);
        } catch (IOException e) {
            throw new RecordStoreException("Error writing file data: " + e.getMessage());
        }
    }
}
