// Stand-in for CameraX's ImageCaptureException: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
	public ImageCaptureException(int imageCaptureError, String message, Throwable cause) {
		super(message, cause);
	}
}
