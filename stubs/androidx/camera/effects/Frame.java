// Stand-in for CameraX's effects Frame: CameraX is not served to Maven and these machines have no camera. The
// overlay canvas is a Canvas over the picture being made; the rotation is always 0.
package androidx.camera.effects;

import android.graphics.Canvas;
import android.util.Size;

public final class Frame {
	private final Canvas overlayCanvas;
	private final Size size;

	Frame(Canvas overlayCanvas, Size size) {
		this.overlayCanvas = overlayCanvas;
		this.size = size;
	}

	public Canvas getOverlayCanvas() {
		return overlayCanvas;
	}

	public Size getSize() {
		return size;
	}

	public int getRotationDegrees() {
		return 0;
	}
}
