/*
 * Stand-in for the phone's com.motorola.photomessage.PhotoMessageService. Settings, read at each
 * call: phone.capacity, the bytes of the photo memory (default 1000000), and phone.battery, the
 * battery status (default 4; 1 is low). Sent messages are written to the folder "outbox" inside
 * the phone folder.
 */
package com.motorola.photomessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoMessageService {

    /** The capacity less the bytes of the stored images. */
    public static long getSizeAvailable() {
        long used = 0;
        File[] files = CamImage.albumDir().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            used += files[i].length();
        }
        return Long.getLong("phone.capacity", 1000000L).longValue() - used;
    }

    public static int getBatteryStatus() {
        return Integer.getInteger("phone.battery", 4).intValue();
    }

    /** Puts a photo message of size bytes into the outbox. */
    public static void send(byte[] data, int size) throws PhotoMessageException {
        if (size > getSizeAvailable()) {
            throw new PhotoMessageException("Not enough memory to send");
        }
        File outbox = new File(CamImage.phoneDir(), "outbox");
        outbox.mkdirs();
        File message = new File(outbox, "message" + (outbox.list().length + 1) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(message)) {
            out.write(data, 0, size);
        } catch (IOException e) {
            throw new PhotoMessageException(e.getMessage());
        }
    }
}
