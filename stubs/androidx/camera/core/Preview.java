// Stand-in for CameraX's Preview: CameraX is not served to Maven and these machines have no camera, so no frame
// ever reaches the surface provider.
package androidx.camera.core;

public final class Preview extends UseCase {
	private SurfaceProvider surfaceProvider;

	Preview() {
	}

	public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
		this.surfaceProvider = surfaceProvider;
	}

	public interface SurfaceProvider {
	}

	public static final class Builder {
		public Preview build() {
			return new Preview();
		}
	}
}
