// Stand-in for CameraX's PendingRecording: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.io.File;
import java.util.concurrent.Executor;

public final class PendingRecording {
	private final Recorder recorder;
	private final File file;
	private final MediaStoreOutputOptions mediaStoreOutputOptions;

	PendingRecording(Recorder recorder, File file, MediaStoreOutputOptions mediaStoreOutputOptions) {
		this.recorder = recorder;
		this.file = file;
		this.mediaStoreOutputOptions = mediaStoreOutputOptions;
	}

	public PendingRecording withAudioEnabled() {
		// No microphone either: the recording has no sound track.
		return this;
	}

	public Recording start(Executor listenerExecutor, Consumer<VideoRecordEvent> listener) {
		return new Recording(recorder, file, mediaStoreOutputOptions, listenerExecutor, listener);
	}
}
