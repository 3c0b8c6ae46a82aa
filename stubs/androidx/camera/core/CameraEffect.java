// Stand-in for CameraX's CameraEffect: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.core;

public abstract class CameraEffect {
	public static final int PREVIEW = 1;
	public static final int VIDEO_CAPTURE = 2;
	public static final int IMAGE_CAPTURE = 4;

	private final int targets;

	protected CameraEffect(int targets) {
		this.targets = targets;
	}

	public int getTargets() {
		return targets;
	}
}
