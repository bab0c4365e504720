/*
 * Stand-in for the serial camera, which cannot be had here. It answers the controller's 8-byte
 * frames FF FF FF id p1 p2 p3 p4 on one connection and keeps its registers across connections.
 * Its pictures are JPEGs it draws itself, each with a frame counter on it.
 */
package comm.serial;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class CameraStandIn extends Thread {
    private static final int INIT = 0x01, EXPOSURE = 0x03, PICTURE = 0x04, READ = 0x0B,
        SYNC = 0x0D, ACK = 0x0E;

    /** The camera's registers: 2A the light frequency, 11 the frame rate, F0 and F1 the version. */
    public static final int[] registers = new int[256];
    /** The picture size of the last init: 05 normal, 0B small, 09 the stream. */
    static int pictureSize = 0x05;
    /** Command ids that the camera answers with an error acknowledgement, FF FF FF 0F id. */
    public static final boolean[] refused = new boolean[256];
    /** Bytes of line noise that come before each picture. */
    public static int noise = 0;
    private static int frameCounter = 0;

    static {
        registers[0x2A] = 0x84;
        registers[0xF0] = 1;
        registers[0xF1] = 0;
    }

    private final InputStream in;
    private final OutputStream out;

    CameraStandIn(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        setDaemon(true);
    }

    public void run() {
        byte[] frame = new byte[8];
        boolean streaming = false;
        try {
            while (readFrame(frame)) {
                int id = frame[3] & 0xFF;
                if (id == ACK) {
                    // The controller's acknowledgement of a stream picture asks for the next one.
                    if (streaming) {
                        Thread.sleep(registers[0x11] == 0x03 ? 1000 / 12 : 1000 / 25);
                        sendPicture();
                    }
                    continue;
                }
                streaming = false;
                if (refused[id]) {
                    send(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0F, (byte) id, 0, 0, 0});
                    continue;
                }
                send(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, ACK, (byte) id, 0, 0, 0});
                switch (id) {
                case SYNC:
                    send(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, SYNC, 0, 0, 0, 0});
                    break;
                case EXPOSURE:
                    registers[frame[4] & 0xFF] = frame[6] & 0xFF;
                    break;
                case READ:
                    int register = frame[4] & 0xFF;
                    send(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0A, 0, 0, 0, 0,
                        (byte) registers[register], (byte) registers[(register + 1) & 0xFF]});
                    break;
                case INIT:
                    pictureSize = frame[7] & 0xFF;
                    break;
                case PICTURE:
                    streaming = frame[4] == 0x02 || frame[4] == 0x05;
                    sendPicture();
                    break;
                default:
                    break;
                }
            }
        } catch (IOException e) {
            // the port was closed
        } catch (InterruptedException e) {
            // ended with the program
        }
    }

    /** Reads one frame, passing over anything before its three FF bytes; false at the end. */
    private boolean readFrame(byte[] frame) throws IOException {
        int ffs = 0;
        while (true) {
            int b = in.read();
            if (b < 0) {
                return false;
            }
            if (b == 0xFF) {
                ffs++;
            } else if (ffs >= 3) {
                frame[3] = (byte) b;
                for (int i = 4; i < 8; i++) {
                    b = in.read();
                    if (b < 0) {
                        return false;
                    }
                    frame[i] = (byte) b;
                }
                return true;
            } else {
                ffs = 0;
            }
        }
    }

    /** Sends a new JPEG as FF FF FF 0A 00, its length in three bytes low byte first, its bytes. */
    private void sendPicture() throws IOException {
        byte[] jpeg = drawPicture();
        int length = jpeg.length;
        send(new byte[noise]);
        send(new byte[] {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x0A, 0,
            (byte) length, (byte) (length >> 8), (byte) (length >> 16)});
        send(jpeg);
    }

    private static synchronized byte[] drawPicture() throws IOException {
        int width = pictureSize == 0x05 ? 160 : pictureSize == 0x0B ? 112 : 96;
        int height = width * 3 / 4;
        int count = ++frameCounter;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((count % 36) / 36f, 0.5f, 0.9f));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLACK);
        g.fillOval(count % width, height / 3, width / 8, width / 8);
        g.drawString("#" + count, 4, height - 6);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    private void send(byte[] data) throws IOException {
        out.write(data, 0, data.length);
    }
}
