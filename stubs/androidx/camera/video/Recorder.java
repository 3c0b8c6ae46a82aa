// Stand-in for CameraX's Recorder: CameraX is not served to Maven and these machines have no camera. It knows the
// VideoCapture it is the output of, whose bound effect a Recording draws with.
package androidx.camera.video;

import android.content.Context;

public final class Recorder {
	VideoCapture<?> videoCapture;

	Recorder() {
	}

	public PendingRecording prepareRecording(Context context, FileOutputOptions fileOutputOptions) {
		return new PendingRecording(this, fileOutputOptions.file, null);
	}

	public PendingRecording prepareRecording(Context context, MediaStoreOutputOptions mediaStoreOutputOptions) {
		return new PendingRecording(this, null, mediaStoreOutputOptions);
	}

	public static final class Builder {
		public Recorder build() {
			return new Recorder();
		}
	}
}
