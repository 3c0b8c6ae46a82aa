// Stand-in for CameraX's UseCaseGroup: CameraX is not served to Maven and these machines have no camera.
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class UseCaseGroup {
	private final List<UseCase> useCases;
	private final List<CameraEffect> effects;

	UseCaseGroup(List<UseCase> useCases, List<CameraEffect> effects) {
		this.useCases = useCases;
		this.effects = effects;
	}

	public List<UseCase> getUseCases() {
		return useCases;
	}

	public List<CameraEffect> getEffects() {
		return effects;
	}

	public static final class Builder {
		private final ArrayList<UseCase> useCases = new ArrayList<>();
		private final ArrayList<CameraEffect> effects = new ArrayList<>();

		public Builder addUseCase(UseCase useCase) {
			useCases.add(useCase);
			return this;
		}

		public Builder addEffect(CameraEffect effect) {
			effects.add(effect);
			return this;
		}

		/**
		 * Builds with no use cases too, while CameraX's builder rejects an empty group.
		 */
		public UseCaseGroup build() {
			return new UseCaseGroup(new ArrayList<>(useCases), new ArrayList<>(effects));
		}
	}
}
