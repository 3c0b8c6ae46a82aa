// Stand-in for CameraX's OutputResults: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.video;

import android.net.Uri;

public final class OutputResults {
	private final Uri outputUri;

	OutputResults(Uri outputUri) {
		this.outputUri = outputUri;
	}

	public Uri getOutputUri() {
		return outputUri;
	}
}
