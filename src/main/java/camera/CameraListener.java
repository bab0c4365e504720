package camera;

/**
 * Receives the CameraController's reports, on the controller's thread.
 */
public interface CameraListener {
    /**
     * id names the event; value carries its status or result, and text a detail or null.
     */
    public void onStatus(int id, String text, int value);

    /**
     * One viewfinder frame of length bytes. The buffer is reused for the next frame.
     */
    public void onImageData(byte[] jpeg, int length, int status);

    /**
     * The snapshot, length bytes.
     */
    public void onPhotoData(byte[] jpeg, int length, int status);
}
