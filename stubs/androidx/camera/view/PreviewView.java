// Stand-in for CameraX's PreviewView: CameraX is not served to Maven and these machines have no camera, so it shows
// a dark area with the word 相機預覽 instead of the camera picture.
package androidx.camera.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {
	private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
	};

	public PreviewView(Context context) {
		super(context);
		setBackgroundColor(0xFF20262E);
		TextView word = new TextView(context);
		word.setText("相機預覽");
		word.setTextColor(0xFFB0B8C0);
		word.setTextSize(18);
		addView(word, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public Preview.SurfaceProvider getSurfaceProvider() {
		return surfaceProvider;
	}
}
