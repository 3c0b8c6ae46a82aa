// Stand-in for CameraX's VideoRecordEvent: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.video;

public abstract class VideoRecordEvent {
	VideoRecordEvent() {
	}

	public static final class Start extends VideoRecordEvent {
		Start() {
		}
	}

	public static final class Finalize extends VideoRecordEvent {
		public static final int ERROR_NONE = 0;

		private final OutputResults outputResults;
		private final int error;

		Finalize(OutputResults outputResults, int error) {
			this.outputResults = outputResults;
			this.error = error;
		}

		public OutputResults getOutputResults() {
			return outputResults;
		}

		public int getError() {
			return error;
		}
	}
}
