// Stand-in for CameraX's UseCase: CameraX is not served to Maven and these machines have no camera. As in CameraX,
// the effect of the UseCaseGroup it is bound in is set on it (by ProcessCameraProvider; null once unbound).
package androidx.camera.core;

public abstract class UseCase {
	private CameraEffect effect;

	protected UseCase() {
	}

	public CameraEffect getEffect() {
		return effect;
	}

	public void setEffect(CameraEffect effect) {
		this.effect = effect;
	}
}
