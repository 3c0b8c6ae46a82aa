// Stand-in for CameraX's VideoCapture: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.video;

import androidx.camera.core.UseCase;

public final class VideoCapture<T> extends UseCase {
	private final T output;

	private VideoCapture(T output) {
		this.output = output;
	}

	public static <T> VideoCapture<T> withOutput(T output) {
		VideoCapture<T> videoCapture = new VideoCapture<>(output);
		if (output instanceof Recorder) {
			((Recorder) output).videoCapture = videoCapture;
		}
		return videoCapture;
	}

	public T getOutput() {
		return output;
	}

	public void setTargetRotation(int rotation) {
		// No camera: the one frame a recording draws on has rotation 0.
	}
}
