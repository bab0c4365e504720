package camera;

import comm.serial.SerialPort;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The thread runs run itself; a request only takes effect through wake once run is blocked in
 * wait, because notify reaches only a thread already waiting on this object, and a notify sent
 * earlier is lost.
 */
public class CameraController extends Thread {
    protected Thread worker = null;

    /**
     * Init frame, code 0x1: initCamera zeroes byte 4 and copies the three photo parameters into
     * bytes 5 to 7 before each send.
     */
    private static byte[] initCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x1,
                                         (byte) 0x14, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Code 0x3 frame whose bytes 4 to 6 are rewritten by setFrequency and setResolution; each send
     * carries whatever those methods last wrote.
     */
    private static byte[] exposureCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x3,
                                             (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * Code 0x4 frame that starts a packet transfer; readImage picks byte 4 and
     * startPictureTransfer zeroes bytes 6 and 7.
     */
    private static byte[] pictureCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x4,
                                            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * Code 0x5 frame, sent unchanged by snapShot after the camera is initialised.
     */
    private static byte[] snapshotCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x5,
                                             (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Code 0x7 frame whose byte 4 setBaudRate chooses from the rate string; byte 5 stays 0x01.
     */
    private static byte[] baudCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x7,
                                         (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x00};
    /**
     * Code 0x8 frame sent by sendWithRetry and, with byte 7 changed for that one write, by
     * releaseCamera.
     */
    private static byte[] modeCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x8,
                                         (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Code 0x9 frame written right after the mode frame in releaseCamera, without reading any ack.
     */
    private static byte[] stopCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x9,
                                         (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    private static byte[] resetCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xA,
                                          (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Code 0xB query frame; readVersion and readFrequency each write bytes 4 and 5, then read a
     * 10-byte reply expected to start 0xFF 0xFF 0xFF 0x0A, with the answer in byte 8 and, for the
     * version, byte 9.
     */
    private static byte[] versionCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xB,
                                            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Code 0xD frame; syncCamera sends it first after each successful open in openAndSync.
     */
    private static byte[] syncCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xD,
                                         (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Its code byte 0xE is both what the controller writes to acknowledge a sync frame or an image
     * packet and what sendAndCheck and startPictureTransfer require in byte 3 of a positive reply.
     */
    private static byte[] syncAckCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xE,
                                            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Only byte 3 (0xF) is read: a reply with that code makes startPictureTransfer resend the
     * picture frame.
     */
    private static byte[] errorAckCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xF,
                                             (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    /**
     * Code 0x10 frame whose byte 4 sendControl sets to the given status byte.
     */
    private static byte[] controlCommand = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x10,
                                            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};

    /**
     * Ten 0x55 bytes; wakeUpCamera writes them five times when the first sync gets no answer.
     */
    private static final byte[] wakeCommand
        = {(byte) 0x55, (byte) 0x55, (byte) 0x55, (byte) 0x55, (byte) 0x55,
           (byte) 0x55, (byte) 0x55, (byte) 0x55, (byte) 0x55, (byte) 0x55};

    /**
     * Values for pendingAction. run dispatches ten of them (open, capture, snapshot, reset, light
     * frequency, sync, version, close, release, shutdown); any other value, such as ACTION_SETUP,
     * falls to the default case and only leads to the release at the end of the loop.
     */
    static public final int ACTION_OPEN = 1;
    static public final int ACTION_CAPTURE = 2;
    static public final int ACTION_SETUP = 3;
    static public final int ACTION_RESUME = 4;
    static public final int ACTION_HOLD = 5;
    static public final int ACTION_SNAPSHOT = 6;
    static public final int ACTION_RESET = 7;
    static public final int ACTION_8 = 8;
    static public final int ACTION_9 = 9;
    static public final int ACTION_SHUTDOWN = 10;
    static public final int ACTION_11 = 11;
    static public final int ACTION_CLOSE = 12;
    static public final int ACTION_SYNC = 13;
    static public final int ACTION_14 = 14;
    static public final int ACTION_VERSION = 15;
    static public final int ACTION_LIGHT_FREQUENCY = 16;
    static public final int ACTION_RELEASE = 17;
    /**
     * First argument of onStatus for debug messages, the flush count and a failed wake-up.
     */
    static public final int STATUS_ERROR = 99;

    private static final int BUFFER_TIMEOUT_MS = 500;
    /**
     * Passed as the timeout to readData; blocking reads ignore it, and readDataTimeout counts it
     * in consecutive empty polls of available(), not milliseconds, since that loop never sleeps.
     */
    private static final int READ_TIMEOUT_MS = 3000;
    /**
     * Not a retry count: parseImageSize compares the end of its scan window with it.
     */
    private static final int MAX_RETRIES = 20;

    /**
     * Codes passed either to sendControl (captureImage sends CMD_TYPE_2, snapShot sends PHASE_0)
     * or to CameraListener.onStatus as its first or third argument.
     */
    public static final byte CMD_TYPE_1 = (byte) 1;
    public static final byte CMD_TYPE_2 = (byte) 2;
    public static final byte CMD_TYPE_3 = (byte) 3;
    public static final byte CMD_TYPE_4 = (byte) 4;
    public static final byte CMD_TYPE_5 = (byte) 5;
    public static final byte CMD_TYPE_6 = (byte) 6;
    public static final byte CMD_TYPE_7 = (byte) 7;

    public static final byte SIZE_CODE_1 = (byte) 0x1;
    public static final byte SIZE_CODE_2 = (byte) 0x2;
    public static final byte SIZE_CODE_3 = (byte) 0x3;
    public static final byte SIZE_CODE_4 = (byte) 0x4;
    public static final byte SIZE_CODE_5 = (byte) 0x5;
    public static final byte SIZE_CODE_6 = (byte) 0x6;
    public static final byte SIZE_CODE_7 = (byte) 0x7;

    public static final byte STEP_1 = (byte) 0x1;
    public static final byte STEP_2 = (byte) 0x2;
    public static final byte STEP_3 = (byte) 0x3;
    public static final byte STEP_4 = (byte) 0x4;
    public static final byte STEP_5 = (byte) 0x5;
    public static final byte STEP_6 = (byte) 0x6;
    public static final byte STEP_7 = (byte) 0x7;

    public static final byte PHASE_1 = (byte) 0x1;
    public static final byte PHASE_2 = (byte) 0x2;
    public static final byte PHASE_3 = (byte) 0x3;
    public static final byte PHASE_4 = (byte) 0x4;
    public static final byte PHASE_5 = (byte) 0x5;
    public static final byte PHASE_0 = (byte) 0x0;
    public static final byte PHASE_1_ALT = (byte) 1;
    public static final byte PHASE_2_ALT = (byte) 2;

    public static final int RESULT_OK = 0;
    public static final int RESULT_1 = 1;
    public static final int RESULT_2 = 2;
    public static final int RESULT_3 = 3;
    public static final int RESULT_4 = 4;
    public static final int RESULT_5 = 5;
    public static final int RESULT_6 = 6;
    public static final int RESULT_7 = 7;
    public static final int RESULT_8 = 8;
    public static final int RESULT_9 = 9;
    public static final int RESULT_10 = 10;

    /**
     * setBaudRate compares the requested rate with this string; openSerial passes the rate text on
     * to SerialPort.open.
     */
    private static final String DEFAULT_BAUD_RATE = "115200";
    /**
     * Must hold at least three bytes: initCamera copies elements 0 to 2 into the init frame, and
     * readImage checks element 0 for 7 when choosing the streaming picture frame.
     */
    private byte[] photoParams = {(byte) 0, (byte) 0, (byte) 0};
    /**
     * Light frequency for captureImage: 0 skips setFrequency, 50 selects one pair of exposure
     * values and any other nonzero value the other pair.
     */
    private int initParam = 0;
    /**
     * Resolution for captureImage: 0 skips setResolution, 25 sends 0x01 in byte 6 and any other
     * nonzero value sends 0x03.
     */
    private int resolutionParam = 0;
    private int packetCount = 0;
    private int lastSize = 0;
    private String portName = null;
    private String baudRate = null;
    /**
     * Read by run after each wakeup and again after a capture; a request made before the worker
     * reads it replaces any earlier one.
     */
    private int pendingAction = 0;
    /**
     * False while run waits and true while it handles an action; request methods test it to decide
     * between waking the worker and cancelling or acting on the caller's thread.
     */
    private boolean running;
    /**
     * Starts true and only startCapture clears it. readImage stops looping once it is set, so a
     * snapshot, which never clears it, reads just one packet unless an earlier capture left it
     * false.
     */
    private volatile boolean cancelRequested = true;
    /**
     * Makes readBlocking give up and readImage return after a packet read; set by cancel,
     * closeAsync and closePort, cleared by startCapture, snapShot, openSerial and openAndSync.
     */
    private volatile boolean stopped = false;
    /**
     * Null while closed. Some actions test serialPort and others inputStream before deciding to
     * open, so both must be cleared together, as closePort and openSerial's failure path do.
     */
    public SerialPort serialPort = null;
    public InputStream inputStream;
    public OutputStream outputStream;
    /**
     * Scratch space for every reply and packet header; each read refills it from index 0, except
     * parseImageSize, which appends until up to 20 bytes are held.
     */
    byte[] header = new byte[20];
    /**
     * Snapshot destination, set only by the four-argument constructor; when null, a snapshot that
     * reaches its packet read fails with "Photo size too large".
     */
    private byte[] photoBuffer = null;
    private CameraListener listener;
    private boolean debug = false;
    /**
     * Chooses readBlocking over readDataTimeout in readData, and drainAvailable over
     * flushAvailable in resetInput.
     */
    private boolean useBlockingRead = true;
    /**
     * When true, releaseCamera writes the mode and stop frames before closing the port.
     */
    private boolean sendStopOnClose = true;
    /**
     * When false, sendControl returns without sending.
     */
    private boolean sendControl = true;

    /**
     * Reset by each captureImage; readImage counts complete and short packets only when debug is
     * set.
     */
    public int goodPackets = 0;
    public int badPackets = 0;

    private static final int SYNC_LIMIT     = 0x2;
    /**
     * Both the length of imageBuffer and the packet size readImage assumes while streaming when
     * the header scan finds no length.
     */
    private static final int IMAGE_BUFFER_SIZE = 8000;
    /**
     * Reused for every streamed packet, so its contents are overwritten by the next one; a
     * listener keeping data after onImageData returns needs its own copy.
     */
    public byte[] imageBuffer = new byte[IMAGE_BUFFER_SIZE];

    /**
     * running starts true, so until run first reaches wait the request methods take their busy
     * paths; openPort, for instance, then opens and syncs on the caller's thread.
     */
    public CameraController(CameraListener cameraListener) {
        this.listener = cameraListener;
        running = true;
    }

    /**
     * The one-argument constructor leaves portName and baudRate null, and openSerial fails until
     * openPort supplies them.
     */
    public CameraController(CameraListener listener, String portName,
                            String rate, byte[] photoBuffer) {
        this(listener);
        this.portName = portName;
        this.baudRate = rate;
        this.photoBuffer = photoBuffer;
    }

    /**
     * Holds this object's monitor except inside wait and the timed waits in captureImage and
     * wakeUpCamera. An interrupt or spurious wakeup is handled like a notify and dispatches
     * whatever pendingAction holds. Besides the shutdown returns, the loop ends only when
     * shutdown, called on another thread during an action, clears running.
     */
    public synchronized void run() {
        do {
            try {
                running = false;
                wait();
            } catch (InterruptedException interruptedexception) {
            }

            running = true;

            switch (pendingAction) {
            case ACTION_OPEN:
                openAndSync();
                break;

            case ACTION_CAPTURE:
                captureImage();
                
                // These checks see requests made while the capture ran: requestSnapshot ends
                // streaming, and the photo is taken in the same wakeup before the port is
                // released; other pending actions are not dispatched here.
                if (pendingAction == ACTION_SNAPSHOT)
                    snapShot();
                
                if (pendingAction == ACTION_SHUTDOWN) {
                    shutdown();
                    return;
                }
                break;

            case ACTION_SNAPSHOT:
                snapShot();
                break;

            case ACTION_RESET:
                sendMode();
                break;

            case ACTION_LIGHT_FREQUENCY:
                readFrequency();
                break;

            case ACTION_SYNC:
                syncCamera();
                break;

            case ACTION_VERSION:
                readVersion();
                break;

            case ACTION_CLOSE:
                closePort();
                break;

            case ACTION_RELEASE:
                releaseCamera();
                break;

            // Returns without the loop's trailing releaseCamera, since shutdown has already
            // released the port.
            case ACTION_SHUTDOWN:
                shutdown();
                running = false;
                return;

            default:
                break;
            }

            // Every dispatched action ends here. The stop frames are sent and the port is closed,
            // so the next action must reopen and resync. After ACTION_RELEASE this second call returns
            // at once once the port is null.
            releaseCamera();
        } while (running);

        // Reached only when a shutdown on another thread cleared running during an action.
        if (debug) {
            listener.onStatus(STATUS_ERROR, "OmniCam Thrd Died", 0);
        }
    }

    /**
     * Can run on any thread and takes no lock. Releases the camera, ends any read loop through
     * cancelRequested, then closes again; closePort returns true at once when releaseCamera
     * already closed the port. Reports code 10 when done.
     */
    public void shutdown() {
        boolean failed = false;
        releaseCamera();
        running = false;
        cancelRequested = true;
        
        if (!closePort()) {
        }

        serialPort = null;
        listener.onStatus(10, "shutdown: complete", 0);
    }

    public void requestShutdown() {
        // An idle worker is woken to run the shutdown. A busy one is cancelled, and run checks
        // ACTION_SHUTDOWN after a capture ends.
        pendingAction = ACTION_SHUTDOWN;
        if (!running)
            wake();
        else
            cancel();
    }

    /**
     * Stores the port settings. When idle, the worker opens and syncs. When busy with no port,
     * openAndSync runs on the caller's thread without the monitor. When busy with a port open,
     * only the fields change, and run's post-capture checks do not dispatch ACTION_OPEN.
     */
    public void openPort(String port, String rate) {
        portName = port;
        baudRate = rate;
        pendingAction = ACTION_OPEN;
        if (!running) {
            wake();
        }
        else {
            if (serialPort == null) {
                openAndSync();
            }
        }
    }

    /**
     * Synchronized: while the worker holds the monitor during an action this blocks until run
     * waits with running false, then wakes it. If it enters during a timed wait inside an action,
     * running is still true and no wake is sent.
     */
    public synchronized void requestVersion() {
        pendingAction = ACTION_VERSION;
        if (!running) {
            wake();
        }
    }

    public void requestSync() {
        pendingAction = ACTION_SYNC;
        if (!running) {
            wake();
        }
        else {
            // As in requestReset, the capture is cancelled and the sync waits for the monitor,
            // which the worker gives up once its action ends, so the two never share the port.
            cancelRequested = true;
            synchronized (this) {
                syncCamera();
            }
        }
    }

    /**
     * buffer becomes photoParams and needs three bytes; op1 is the light frequency and op2 the
     * resolution, 0 keeping each as it is. Clearing both flags lets readImage stream until a
     * cancel. When the worker is busy the request is only recorded, since run's post-capture
     * checks do not start a new capture.
     */
    public void startCapture(byte[] buffer, int op1, int op2) {
        photoParams = buffer;
        initParam = op1;
        resolutionParam = op2;
        pendingAction = ACTION_CAPTURE;
        cancelRequested = false;
        stopped = false;

        if (!running) {
            wake();
        }
    }

    /**
     * stopped ends the packet read, at the next readBlocking call or when the current read
     * returns, and cancelRequested ends readImage's loop.
     */
    public void cancel() {
        cancelRequested = true;
        stopped = true;
    }

    public void requestReset() {
        pendingAction = ACTION_RESET;
        
        if (!running) {
            wake();
        } else {
            // When busy, the capture is cancelled and the mode frame is sent here on the caller's
            // thread once the worker has given up the monitor and the port.
            cancelRequested = true;
            synchronized (this) {
                // sendMode opens and syncs first when serialPort is null, then sends the mode
                // frame with up to three tries.
                sendMode();
            }
        }
    }

    /**
     * Leaves pendingAction as it is. When idle the port is closed on the caller's thread; when
     * busy the current read ends, and the worker releases and closes the port when its action
     * returns.
     */
    public void closeAsync() {
        if (!running) {
            closePort();
        } else {
            cancelRequested = true;
            stopped = true;
        }
    }

    /**
     * op1 is not used. When busy only cancelRequested is set, so a streaming readImage ends at its
     * next check and run takes the photo after captureImage returns.
     */
    public void requestSnapshot(byte[] buffer, int op1) {
        photoParams = buffer;
        pendingAction = ACTION_SNAPSHOT;
        
        if (!running) {
            photoParams = buffer;
            wake();
        } else {
            cancelRequested = true;
        }
    }

    /**
     * When idle only pendingAction changes and the worker is not woken; when busy the action is
     * cancelled and the trailing releaseCamera in run closes the port.
     */
    public void requestRelease() {
        pendingAction = ACTION_RELEASE;
        if (running) {
            cancelRequested = true;
            cancel();
        }
    }

    /**
     * When busy the action is cancelled, but run's post-capture checks do not include this action,
     * so it is not dispatched in that wakeup.
     */
    public void requestLightFrequency() {
        pendingAction = ACTION_LIGHT_FREQUENCY;
        
        if (!running) {
            wake();
        } else {
            cancel();
        }
    }

    /**
     * notify needs the monitor, so this blocks while the worker holds it during an action.
     */
    private synchronized void wake() {
        notify();
    }

    /**
     * Reports the version to onStatus with code 15, or null when the send or the reply check
     * fails. Both numbers are read as signed bytes: header[8] = 1 and header[9] = 3 give "1.3",
     * and a byte of 0x80 or above prints as negative. The 10-byte read follows the 8-byte ack that
     * sendAndCheck already consumed.
     */
    private void readVersion() {
        int valid = 0;
        int major = 0;
        int minor = 0;
        String versionStr = null;
        int i = 0;

        if ((serialPort == null) && (!openAndSync())) {
            return;
        }
        
        // Byte 5 is cleared, so the 0x01 that readFrequency writes does not carry over into this
        // request.
        versionCommand[4] = (byte) 0xF0;
        versionCommand[5] = (byte) 0x00;
        
        if (sendAndCheck(versionCommand)) {
            // check for response
            int recCnt = readData(header, 10, 0, READ_TIMEOUT_MS);
            if ((recCnt > 0)
             && (header[0] == (byte) 0xFF)
             && (header[1] == (byte) 0xFF)
             && (header[2] == (byte) 0xFF)
             && (header[3] == (byte) 0x0A)) {
                
                major = (header[8]);
                minor = (header[9]);
                
                versionStr = major + "." + minor;
            }
        }
        
        listener.onStatus(15, versionStr, 0);
    }

    /**
     * After the ack to the sync frame, reads a further 8-byte frame from the camera whose contents
     * are not checked, then acknowledges it. Only a read returning -1 counts as failure, so a
     * short frame still succeeds.
     */
    private boolean syncCamera() {
        int recCnt = 0;
        int header_size = 1;

        if (serialPort == null) {
            return false;
        }
    
        if (sendAndCheck(syncCommand)) {
            if ((readData(header, 8, 0, READ_TIMEOUT_MS)) == -1) {
                if (debug) {
                    listener.onStatus(STATUS_ERROR, "no cam sync", 11);
                }
                return false;
            }
        
            // send ack
            writeBytes(syncAckCommand);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends two exposure frames, 0x2A and then 0x2B in byte 4, with byte 6 taken from the
     * frequency: 50 gives 0xA4 then 0x0A, any other value 0x84 then 0x50. Only the second frame's
     * ack decides the result; the second is sent even when the first fails.
     */
    private boolean setFrequency(int freq) {
        boolean retVal = true;
        int valid = 0;

        exposureCommand[4] = (byte) 0x2A;
        exposureCommand[5] = (byte) 0x01;
        
        if (freq == 50) {
            exposureCommand[6] = (byte) 0xA4;
        } else {
            exposureCommand[6] = (byte) 0x84;
        }
        
        sendAndCheck(exposureCommand);
        exposureCommand[4] = (byte) 0x2B;
        
        if (freq == 50) {
            exposureCommand[6] = (byte) 0x0A;
        } else {
            exposureCommand[6] = (byte) 0x50;
        }
        
        // configure for given light frequency
        retVal = sendAndCheck(exposureCommand);
        return retVal;
    }

    /**
     * Reports with code 16 and the frequency as the third argument: byte 8 of a valid reply gives
     * 50 for 0xA4, 60 for 0x84 and 0 otherwise; a failed send or malformed reply leaves the
     * default 60. Opens only when inputStream is null.
     */
    private void readFrequency() {
        boolean ok = true;
        int valid = 0;
        int freq = 60;
        int i = 0;

        if ((inputStream == null) && (!openAndSync())) {
            return;
        }
        
        // versionCommand is shared with readVersion, which clears byte 5 again.
        versionCommand[4] = (byte) 0x2A;
        versionCommand[5] = (byte) 0x01;
        if (sendAndCheck(versionCommand)) {
            int recCnt = readData(header, 10, 0, READ_TIMEOUT_MS);
            if ((recCnt > 0)
             && (header[0] == (byte) 0xFF)
             && (header[1] == (byte) 0xFF)
             && (header[2] == (byte) 0xFF)
             && (header[3] == (byte) 0x0A)) {
                byte byte3 = header[8];
                if (byte3 == (byte) 0xA4) {
                    freq = 50;
                } else if (byte3 == (byte) 0x84) {
                    freq = 60;
                } else {
                    freq = 0;
                }
            }
        }
        
        listener.onStatus(16, null, freq);
    }

    /**
     * Byte 4 is 0x11 and byte 5 0x01; byte 6 is 0x01 for 25 and 0x03 for any other value.
     */
    private boolean setResolution(int res) {
        boolean retVal = true;
        int valid = 0;
        exposureCommand[4] = (byte) 0x11;
        exposureCommand[5] = (byte) 0x01;

        if (res == 25) {
            exposureCommand[6] = (byte) 0x01;
        } else {
            exposureCommand[6] = (byte) 0x03;
        }
        
        // configure for given resolution
        retVal = sendAndCheck(exposureCommand);
        return retVal;
    }

    /**
     * Sets stopped first so a readBlocking loop on the worker ends when its current read returns.
     * Streams close before the port. If any close throws, the method returns false and keeps the
     * field references; with no port it only clears the fields and returns true.
     */
    private boolean closePort() {
        stopped = true;
        try {
            if (serialPort != null) {
                inputStream.close();
                outputStream.close();
                serialPort.close();
            } // End if
        }  catch (java.io.IOException e) {
            return false;
        }
        inputStream = null;
        outputStream = null;
        serialPort = null;
        return true;
    }

    /**
     * An existing SerialPort object is closed and reopened rather than replaced. Null settings
     * return false with an unopened SerialPort left in serialPort, which openAndSync then clears.
     * Any exception while opening clears the port and streams and is reported with code 11, the
     * message text ("null" when absent) and 8.
     */
    private boolean openSerial(String portName, String baudRate) {
        if (serialPort == null) {
            serialPort = new SerialPort();
        } else {
            try {
                serialPort.close();
            } catch (Exception e) {
                return false;
            } // End try
        }

        try {
            if (portName == null || baudRate == null) {
                return false;
            } else {
                serialPort.open(portName, baudRate);
            }
            
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            stopped = false;
        } catch (Exception e) {
            serialPort = null;
            inputStream = null;
            outputStream = null;
            listener.onStatus(11, "Open comm failed:"
                + String.valueOf(e.getMessage()), 8);

            return false;
        }

        return true;
    }

    /**
     * Order: open and sync if there is no stream, control frame, optional frequency and
     * resolution, mode frame with retries, init with photoParams, a short pause, then streaming.
     * The control, frequency and resolution sends are not checked; a failed mode send returns
     * without a report, and a failed init reports RESULT_2.
     */
    private void captureImage() {
        boolean ok = true;
        goodPackets = 0;
        badPackets = 0;
        
        // open the port if not previously opened
        if ((inputStream == null) && (!openAndSync())) {
            return;
        }
        
        sendControl(CMD_TYPE_2);
        
        // set the frequency if needed
        if (initParam != 0) {
            setFrequency(initParam);
        }
        
        // set the resolution if needed
        if (resolutionParam != 0) {
            setResolution(resolutionParam);
        }
        
        // transmit mode command with retry
        if (!sendWithRetry()) {
            return;
        }
        
        // transmit init command for initial default state setting
        if (!initCamera(photoParams)) {
            listener.onStatus(RESULT_2,
                             "Failed to Init Camera", SIZE_CODE_1);
            return;
        }
            
        try {
            // Runs under run's monitor, so this pause releases it for up to 50 ms, letting a
            // caller's synchronized block or wake run in between; a notify ends it early.
            wait(50L);
        } catch (Exception e) {
        }
        
        readImage(photoParams, false);
    }

    private void sendControl(byte status) {
        if (!sendControl)
            return;
    
        controlCommand[4] = status;
        sendAndCheck(controlCommand);
    }

    private void sendMode() {
        boolean ok = false;

        // open the port if not previously opened
        if ((serialPort == null) && (!openAndSync())) {
            return;
        }

        ok = sendWithRetry();
        
        if (!ok) {
            return;
        }
    }
    
    /**
     * Clearing stopped lets reads proceed after an earlier cancel. Failures before the transfer
     * are reported with RESULT_6 and SIZE_CODE_1; readImage in photo mode then sends the picture
     * frame with byte 4 set to 1.
     */
    private void snapShot() {
        boolean ok = true;

        if (serialPort == null) {
            if (!openAndSync()) {
                if (debug) {
                    System.out.println("GetStillImage: serial port open failed");
                }
                return;
            }
        }
        
        stopped = false;
        sendControl(PHASE_0);
        
        // init camera parameters with given photo parameters
        if (!initCamera(photoParams)) {
            if (debug) {
                System.out.println("GetStillImage:InitCamera failed");
            }
            
            listener.onStatus(RESULT_6, "Failed to Init Camera",
                             SIZE_CODE_1);
            return;
        }
        
        if (!sendAndCheck(snapshotCommand)) {
            listener.onStatus(RESULT_6,
                             "SnapShot Command Failed", SIZE_CODE_1);
            return;
        }
        
        readImage(photoParams, true);
    }

    /**
     * Returns parseImageSize's result unchanged: a length, 0 when no frame start appears within 20
     * bytes, or -1 on a failed read.
     */
    private int readPacketSize() {
        int size = 0;
        
        // parse image size
        size = parseImageSize();

        return size;
    }

    /**
     * Worked example: a stream starting FF FF FF 0A 00 00 10 00 matches at i = 0 and gives size
     * 0x001000 = 4096, byte 5 being the low byte and byte 7 the high. With one stray byte first,
     * the scan at i = 0 fails, one more byte is read into header[8] and the match is found at i =
     * 1. After 20 bytes with no match (windows 0 to 12) it returns 0.
     */
    private int parseImageSize() {
        int i = 0;
        int size = 0;
        int headerIndex = 0;
        int recCnt = 0;
        int totalCnt = 0;

        headerIndex = i;
        while (true) {
            // Bytes are added at headerIndex, 8 at first and then only as many as the next window
            // from i needs, and the buffer is scanned for the 0xFF 0xFF 0xFF 0x0A frame start.
            recCnt = readData(header, i + 8 - headerIndex, headerIndex, READ_TIMEOUT_MS);
            if (recCnt == -1) {
                return -1;
            }
            
            totalCnt += recCnt;
            if (totalCnt >= 8) {
                for (; (i + 8) <= totalCnt; i++) {
                    if ((header[i] == (byte) 0xFF)
                      && (header[i + 1] == (byte) 0xFF)
                      && (header[i + 2] == (byte) 0xFF)
                      && (header[i + 3] == (byte) 0xA)) {
                        int byte7 = (header[i + 7] & 0xff);
                        int byte6 = (header[i + 6] & 0xff);
                        int byte5 = (header[i + 5] & 0xff);
                        size = ((byte7 << 8 | byte6) << 8) | byte5;
                        return size;
                    }
                }
                
                // The scan gives up and returns 0 once the next window would pass MAX_RETRIES (20),
                // the size of header.
                if ((i + 8) > MAX_RETRIES)
                    break;
                
                headerIndex = totalCnt;
            } else {
                headerIndex += recCnt;
            }
        }
        
        return 0;
    }

    /**
     * Reads the stream two bytes at a time, so the 0xFF 0x0A start must fall on an even position;
     * then reads four more bytes into header and returns the 24-bit length from header[1] (low) to
     * header[3] (high). A zero or end at the first byte of a pair, five pairs without a match, or
     * any exception gives -1.
     */
    private int scanForLength() {
        int len = 0;
        int recCnt = 0;
        int i = 0;
        boolean startByte = false;
        
        try {
            for (i = 0;;) {
                int byt = inputStream.read();
                
                if ((byt <= 0) || (i >= 10))
                    return -1;
                
                if (byt == 0xFF)
                    startByte = true;
                
                int cmd = inputStream.read();
                if ((cmd == 0xa) && (startByte)) {
                    recCnt = readData(header, 4, 0, READ_TIMEOUT_MS);
                    if (recCnt == 4) {
                        int byte3 = (header[3] & 0xff);
                        int byte2 = (header[2] & 0xff);
                        int byte1 = (header[1] & 0xff);
                        return ((byte3 << 8 | byte2) << 8) | byte1;
                    } else if (recCnt < 0) {
                        return -1;
                    }
                } else {
                    startByte = false;
                }
                
                i += 2;
            }
        } catch (Exception e) {
            // we don't care here
        }
        return -1;
    }

    /**
     * With mode true one photo is read into photoBuffer; with mode false packets stream into
     * imageBuffer, each acknowledged, until a cancel. While streaming, a failed header read is
     * recovered by draining input and repeating the mode, init and picture frames; a photo ends on
     * any header failure.
     */
    private void readImage(byte[] buffer, boolean mode) {
        int recCnt = 0;
        int totalRecCnt = 0;
        int size = 0;
        int sizeCons = 0;
        boolean ok = true;

        /* set up picture command */
        if (mode) {
            // Byte 4 selects the transfer: 1 for a photo, 5 when photoParams[0] is 7, otherwise 2.
            pictureCommand[4] = 1;
            pictureCommand[5] = 0;
        } else if (buffer[0] == 7){
            pictureCommand[4] = 5;
        } else {
            pictureCommand[4] = 2;
        }
        
        pictureCommand[5] = 0;

        if (!startPictureTransfer()) {
            listener.onStatus(RESULT_2, null, STEP_7);
            return;
        }
        
        do {
            size = readPacketSize();
            
            // Example: while streaming, a header scan that finds no frame start in 20 bytes yields
            // 0, and the packet is then read as a full 8000 bytes.
            if ((size == 0) && (!cancelRequested) && (!mode)) {
                size = IMAGE_BUFFER_SIZE;
            } else if ((size < 0) && (!cancelRequested) && (!mode)) {
                resetInput();
                
                // try to re-initialize and restart image transfer
                ok = sendWithRetry();
                
                if (ok) {
                    ok = initCamera(photoParams);
                    if (ok) {
                        ok = startPictureTransfer();
                        if (ok) {
                            // In a do-while, continue jumps to the cancelRequested test, so a
                            // cancel during recovery still ends the loop.
                            continue;
                        }
                    }
                }
                
                if (!ok) {
                    listener.onStatus(11,
                                     null, RESULT_4);
                    return;
                }
            }
            
            // Reached with size 0 or below for a photo, or once a cancel is seen; nothing is
            // reported.
            if (size <= 0) {
                return;
            }
            
            byte[] tempBuffer = null;
            if (mode) {
                // A photo must be strictly smaller than photoBuffer, and no photo fits when the
                // controller was built without one. A streamed packet may fill imageBuffer exactly.
                if ((photoBuffer == null) || (size >= photoBuffer.length)) {
                    listener.onStatus(RESULT_6,
                                     "Photo size too large", RESULT_10);
                    return;
                }
                
                tempBuffer = photoBuffer;
            } else {
                if (size > imageBuffer.length) {
                    listener.onStatus(RESULT_2,
                                     "Image size too large", RESULT_10);
                    return;
                }
                
                tempBuffer = imageBuffer;
            }
            
            // In blocking mode this waits until all size bytes arrive, the stream ends or stopped
            // is set.
            recCnt = readData(tempBuffer, size, 0,
                                                  READ_TIMEOUT_MS);
            
            if (stopped) {
                return;
            }
            
            if (recCnt == size) {
                // A complete packet read after a cancel while streaming is dropped and not
                // acknowledged.
                if (((cancelRequested) && (!mode))) {
                    return;
                }
                
                if (debug) {
                    goodPackets += 1;
                }
                
                if (!mode) {
                    listener.onImageData(tempBuffer, size, PHASE_0);
                    
                    if (cancelRequested) {
                        return;
                    }
                } else {
                    listener.onPhotoData(tempBuffer, size, PHASE_0);
                }
                
                // send ack
                writeBytes(syncAckCommand);
            } else {
                // A short read ends a photo with a report; while streaming it is counted and
                // acknowledged, and the loop reads the next header.
                if (cancelRequested || mode) {
                    if (mode) {
                        listener.onStatus(RESULT_6,
                                         "Image Data Incomplete. Please Try Again", STEP_2);
                    }
                    return;
                }
                
                if (debug) {
                    badPackets += 1;
                }
                
                // send ack to restart after image is bad
                writeBytes(syncAckCommand);
            }
            
            // check for cancellation
        } while (!cancelRequested);
        return;
    }

    /**
     * Searches only the last five positions of the whole array, from the end backwards, for 0xFF
     * followed by 0xD9, and returns the length up to and including 0xD9, or -1. Example: in a
     * 100-byte array with 0xFF at 98 and 0xD9 at 99 it returns 100.
     */
    private int findJpegEnd(byte[] buffer) {
        int bLen = buffer.length;
        for (int i = bLen - 1; i > bLen - 6; i--) {
            if ((buffer[i] == (byte) 0xD9) && (buffer[i - 1] == (byte) 0xFF)) {
                return i + 1;
            }
        }
        return -1;
    }

    /**
     * Tries the init frame at most twice, draining pending input before the second try.
     */
    private boolean initCamera(byte[] params) {
        boolean success = true;
        initCommand[4] = (byte) 0;
        initCommand[5] = params[0];
        initCommand[6] = params[1];
        initCommand[7] = params[2];
        success = sendAndCheck(initCommand);
        if (!success) {
            // try again
            resetInput();
            success = sendAndCheck(initCommand);
            if (!success) {
                if (debug) {
                    listener.onStatus(STATUS_ERROR, "InitCam: failed", RESULT_6);
                } else if (debug) {
                    listener.onStatus(STATUS_ERROR, "InitCam: success", 0);
                }
            }
        }
        return success;
    }

    /**
     * Writes the frame, reads an 8-byte reply into header, and succeeds only when byte 3 is 0xE
     * and byte 4 echoes the sent command code; for the sync frame that means 0x0E, 0x0D in bytes 3
     * and 4. A failed write or a read of -1 gives false.
     */
    private boolean sendAndCheck(byte[] transmitCommand) {
        int recCnt = 0;
        int size = 0;
        int headerIndex = 0;
        int timeout = 0;
    
        boolean found = true;
        
        if (writeBytes(transmitCommand) > 0) {
            if ((readData(header, 8, 0, READ_TIMEOUT_MS)) == -1) {
                return false;
            }
            
            if ((header[3] == syncAckCommand[3])
             && (header[4] == transmitCommand[3])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the picture frame up to 100 times while the reply carries code 0xF in byte 3; an ack
     * echoing code 0x4 gives true, and a failed write, a short or failed read, or any other reply
     * gives false.
     */
    private boolean startPictureTransfer() {
        boolean success = false;
        int headerIndex = 0;
        int size = 0;
        int recCnt = 0;
        int totalRecCnt = 0;
        int valid = 0;
        int i = 0;
    
        pictureCommand[6] = (byte) 0;
        pictureCommand[7] = (byte) 0;
        
        for (int retryCnt = 0; retryCnt < 100; retryCnt++) {
            try {
                size = writeBytes(pictureCommand);
            } catch (Exception e) {
                System.out.println("GetPicCmd:" + String.valueOf(e.getMessage()));
            }
            
            if (size <= 0) {
                return false;
            }
            
            if ((recCnt = readData(header, 8, 0, READ_TIMEOUT_MS)) == -1) {
                return false;
            }
            
            if (recCnt < 8) {
                return false;
            }
            
            if ((header[3] == syncAckCommand[3])
              && (header[4] == pictureCommand[3])) {
                // success
                return true;
            } else if (header[3] == errorAckCommand[3]) {
                // try again
                continue;
            } else {
                return false;
            }
        }
        return false;
    }

    // read and write options

    private int writeBytes(byte[] buffer) {
        long startTime = 0;
        try {
            outputStream.write(buffer, 0, buffer.length);
        } catch (java.io.IOException e) {
            if (e.getMessage() != null && e.getMessage().
                compareTo("PORT CLOSED") == 0) {
                
                listener.onStatus(11,
                                 null, RESULT_4);
            }
            
            return -1;
        }
        
        return buffer.length;

    }

    // read data, blocking or polling depending on the configured mode
    private int readData(byte[] buffer, int size, int offset, int timeout) {
        if (useBlockingRead) {
            return readBlocking(buffer, size, offset);
        }
        
        return readDataTimeout(buffer, size, offset, timeout);
    }
    
    // read data by polling available bytes, giving up after timeout empty polls
    private int readDataTimeout(byte[] buffer, int size, int offset, int timeout) {
        int totalSize = 0;
        int availSize = 0;
        int recCnt = 0;
        int timOfs = 0;
        int i = 0;

        if (buffer == null) {
            return -1;
        }

        try {
            for (;;) {
                if (inputStream == null) {
                    return -1;
                }
                
                availSize = inputStream.available();
                if (availSize > 0) {
                    try {
                        if (availSize < (size - totalSize)) {
                            recCnt = inputStream.read(buffer, offset + totalSize, availSize);
                        } else {
                            recCnt = inputStream.read(buffer, offset + totalSize, (size - totalSize));
                        }
                    } catch (Exception e) {
                        return -1;
                    }

                    timOfs = 0;
                    if (recCnt < 0) {
                        if (totalSize > 0) {
                            return totalSize;
                        } else {
                            return -1;
                        }
                    }
                    
                    totalSize += recCnt;
                    if (totalSize >= size) {
                        return totalSize;
                    }
                } else {
                    timOfs++;
                    if (timOfs > timeout) {
                        if (debug) {
                            System.out.println("ReadSerialData_noblock: retries exhausted");
                        }
                        
                        if (totalSize > 0) {
                            return totalSize;
                        } else {
                            return -1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Loops until size bytes are in buffer from offset, each read asking for the remainder.
     * Returns -1 when stopped is set on entry, on any IOException, or when the stream ends or stop
     * is seen before any byte; otherwise a short count. A size of 0 returns 0 at once.
     */
    private int readBlocking(byte[] buffer, int size, int offset) {
        int i = 0;
        int recCnt = 0;
        int totalSize = 0;
        
        if (buffer == null || stopped)
            return -1;

        for (i = 0; i < size;) {
            try {
                recCnt = inputStream.read(buffer, offset + i, size - i);
            } catch (IOException e) {
                return -1;
            }

            if ((recCnt < 0) || (stopped)) {
                if (totalSize > 0) {
                    return totalSize;
                } else {
                    return -1;
                }
            }
            
            i += recCnt;
            totalSize += recCnt;
        }
        return totalSize;
    }

    /**
     * Does nothing when the port is already closed. The two frames are written without reading any
     * reply, then the port is closed.
     */
    private void releaseCamera() {
        if (serialPort == null) {
            return;
        }
        
        if (sendStopOnClose) {
            // Byte 7 of modeCommand is 0xFF for this send only, so later mode sends, including
            // those in sendWithRetry, carry 0 in that byte again.
            modeCommand[7] = (byte) 0xFF;
            writeBytes(modeCommand);
            modeCommand[7] = (byte) 0x00;
            writeBytes(stopCommand);
        }
        
        closePort();
    }

    /**
     * Writes the wake pattern five times, 50 bytes in all, ignoring write failures, then pauses 20
     * ms only when the caller holds the monitor, as run does. A stop requested meanwhile makes it
     * fail with a STATUS_ERROR report.
     */
    private boolean wakeUpCamera() {
        int outCnt = 0;
        int i = 0;
    
        for (i = 0; i < 5; i++) {
             outCnt += writeBytes(wakeCommand);
        }
        if (stopped) {
            listener.onStatus(STATUS_ERROR, "WakeUpCam: readstop", 0);
            return false;
        }
    
        try {
            wait(20L);
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Open, then sync; if the sync fails, send the wake pattern and sync once more. A second
     * failure is reported with code 13, while a stop seen after the wake-up returns false without
     * that report. serialPort is cleared on open failure because openSerial can leave an unopened
     * object there.
     */
    private boolean openAndSync() {
        boolean ok = true;
        stopped = false;
        
        // open port
        ok = openSerial(portName, baudRate);
        if (!ok) {
            if (debug) {
                listener.onStatus(STATUS_ERROR, "openSerial failed", 0);
            }
            
            serialPort = null;
            return false;
        }
        
        // sync camera
        ok = syncCamera();
        if (!ok) {
            // retry
            ok = wakeUpCamera();
            if (stopped) {
                if (debug)
                    listener.onStatus(STATUS_ERROR, "stop read.", RESULT_3);
                
                return false;
            }
            
            if (ok) {
                ok = syncCamera();
                if (!ok) {
                    if (debug)
                        listener.onStatus(STATUS_ERROR, "2nd Sync failed", RESULT_4);
                
                    listener.onStatus(13, "Open comm failed:", RESULT_4);
                }
            }
        }
        
        return ok;
    }

    
    
    /**
     * Only "115200", "57600" and "38400" set byte 4 (0xF, 0x1F, 0x2F); any other string sends byte
     * 4 as it was left, and a null string throws. Up to three tries, each preceded by the mode
     * frame with retries, whose result is not checked.
     */
    private boolean setBaudRate(String baud) {
        int i = 0;
        boolean ok = false;
    
        if (baud.compareTo(DEFAULT_BAUD_RATE) == 0) {
            baudCommand[4] = (byte) 0xF;
        } else if (baud.compareTo("57600") == 0) {
            baudCommand[4] = (byte) 0x1F;
        } else if (baud.compareTo("38400") == 0) {
            baudCommand[4] = (byte) 0x2F;
        }
    
        for (i = 0; i < 3; i++) {
            sendWithRetry();
            
            ok = sendAndCheck(baudCommand);
            if (ok) {
                break;
            }
        }
        return ok;
    }

    /**
     * Up to three mode frames, draining input after each failure; a failed drain ends at once with
     * false. Example: fail, drain, ack gives true after two sends.
     */
    private boolean sendWithRetry() {
        boolean ok = false;
    
        for (int i = 0; i < 3; i++) {
            ok = sendAndCheck(modeCommand);
            if (ok)
                break;
            
            if (!resetInput())
                return false;
        }
        
        return ok;
    }

    /**
     * Blocking mode discards what available() reports in one pass; polling mode discards byte by
     * byte and reports the count.
     */
    private boolean resetInput() {
        boolean retVal = false;
        
        if (useBlockingRead) {
            retVal = drainAvailable();
        } else {
            retVal = flushAvailable();
        }
        
        return retVal;
    }

    /**
     * One read of up to 3000 bytes, which are discarded; on a blocking stream this waits for at
     * least one byte. Returns false only on an exception.
     */
    private boolean drainBuffered() {
        int unconCnt = 0;
        int recCnt = 0;
        int size = 3000;
        
        try {
            byte[] buffer = new byte[size];
            recCnt = inputStream.read(buffer, 0, buffer.length);
            unconCnt += recCnt;
            buffer = null;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Discards exactly the count available() reported at the start, reading until that many arrive
     * or the stream ends; bytes arriving later stay queued. False when there is no stream or on an
     * exception.
     */
    private boolean drainAvailable() {
        int recCnt = 0;
        int totalSize = 0;
        int unconCnt = 0;
        
        if (inputStream == null)
            return false;
    
        try {
            int availSize = inputStream.available();
            if (availSize > 0) {
                byte[] buffer = new byte[availSize];
                for (;;) {
                    recCnt = inputStream.read(buffer, 0, availSize - totalSize);
                    unconCnt += recCnt;
                    if (recCnt < 0)
                        break;
                    
                    totalSize += recCnt;
                    if (totalSize < availSize)
                        continue;
                    
                    break;
                }
                
                buffer = null;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
    
    // discards available input byte by byte and reports the count
    private boolean flushAvailable() {
        int i = 0;

        if (inputStream == null) {
            return false;
        }

        try {
            // Stops as soon as available() reports nothing; the count goes to onStatus with
            // STATUS_ERROR only when it is nonzero.
            for (;;) {
               if (inputStream.available() <= 0) {
                  break;
               }

               inputStream.read();
               i += 1;
            }
        } catch (Exception e) {
            return false;
        }
    
        if (i > 0) {
            listener.onStatus(STATUS_ERROR, "Flush", i);
        }
        
        return true;
    }

    /**
     * Also true before run first waits, because the constructor sets it.
     */
    public boolean isRunning() {
        return running;
    }
}
