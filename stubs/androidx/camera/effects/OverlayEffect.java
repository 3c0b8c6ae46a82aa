// Stand-in for CameraX's OverlayEffect: CameraX is not served to Maven and these machines have no camera. With no
// camera pipeline, ImageCapture and Recording call drawFrame (not in CameraX) for the one frame they make; the
// draw listener runs at once on the calling thread, not on the handler.
package androidx.camera.effects;

import android.graphics.Canvas;
import android.os.Handler;
import android.util.Size;

import androidx.arch.core.util.Function;
import androidx.camera.core.CameraEffect;
import androidx.core.util.Consumer;

public class OverlayEffect extends CameraEffect implements AutoCloseable {
	private Function<Frame, Boolean> onDrawListener;

	public OverlayEffect(int targets, int queueDepth, Handler handler, Consumer<Throwable> errorListener) {
		super(targets);
	}

	public void setOnDrawListener(Function<Frame, Boolean> onDrawListener) {
		this.onDrawListener = onDrawListener;
	}

	// Stand-in only: lets the listener draw one frame of a use case whose kind is target (a CameraEffect constant).
	public void drawFrame(int target, Canvas canvas, Size size) {
		if ((getTargets() & target) != 0 && onDrawListener != null) {
			onDrawListener.apply(new Frame(canvas, size));
		}
	}

	@Override
	public void close() {
		// Nothing to release: no surfaces or threads are held.
	}
}
