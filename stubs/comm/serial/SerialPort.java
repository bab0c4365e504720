/*
 * Stand-in for the phone's serial-port library (comm.serial.SerialPort). Opening the port that the
 * system property camera.port names (default "0") connects, inside this program, to the camera
 * stand-in, CameraStandIn; any other port has nothing on it and fails.
 */
package comm.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private Pipe toCamera = null;
    private Pipe fromCamera = null;

    public void open(String port, String baudRate) throws IOException {
        if (!port.equals(System.getProperty("camera.port", "0"))) {
            throw new IOException("No device on port " + port);
        }
        toCamera = new Pipe();
        fromCamera = new Pipe();
        new CameraStandIn(toCamera.input(), fromCamera.output()).start();
    }

    public InputStream getInputStream() {
        return fromCamera.input();
    }

    public OutputStream getOutputStream() {
        return toCamera.output();
    }

    public void close() {
        if (toCamera != null) {
            toCamera.close();
            fromCamera.close();
        }
    }

    /** One direction of the line: a byte queue that blocks the reader until data comes. */
    static class Pipe {
        private final byte[] buffer = new byte[65536];
        private int head = 0;
        private int count = 0;
        private boolean closed = false;

        synchronized void write(byte[] data, int offset, int length) throws IOException {
            for (int i = 0; i < length; i++) {
                while (count == buffer.length && !closed) {
                    pause();
                }
                if (closed) {
                    throw new IOException("PORT CLOSED");
                }
                buffer[(head + count) % buffer.length] = data[offset + i];
                count++;
                notifyAll();
            }
        }

        synchronized int read(byte[] data, int offset, int length) {
            while (count == 0 && !closed) {
                pause();
            }
            if (count == 0) {
                return -1;
            }
            int n = Math.min(length, count);
            for (int i = 0; i < n; i++) {
                data[offset + i] = buffer[head];
                head = (head + 1) % buffer.length;
            }
            count -= n;
            notifyAll();
            return n;
        }

        synchronized int available() {
            return count;
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }

        private void pause() {
            try {
                wait();
            } catch (InterruptedException e) {
                closed = true;
            }
        }

        InputStream input() {
            return new InputStream() {
                public int read() {
                    byte[] one = new byte[1];
                    return Pipe.this.read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }

                public int read(byte[] data, int offset, int length) {
                    return Pipe.this.read(data, offset, length);
                }

                public int available() {
                    return Pipe.this.available();
                }

                public void close() {
                    Pipe.this.close();
                }
            };
        }

        OutputStream output() {
            return new OutputStream() {
                public void write(int b) throws IOException {
                    Pipe.this.write(new byte[] {(byte) b}, 0, 1);
                }

                public void write(byte[] data, int offset, int length) throws IOException {
                    Pipe.this.write(data, offset, length);
                }

                public void close() {
                    Pipe.this.close();
                }
            };
        }
    }
}
