// Stand-in for CameraX's ProcessCameraProvider: CameraX is not served to Maven and these machines have no camera.
// One provider per process, handed out by an already completed future. Binding a UseCaseGroup sets its effect on
// its use cases (that is how ImageCapture and Recorder find the bound OverlayEffect); unbindAll clears them.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraEffect;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class ProcessCameraProvider {
	private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
	private static final ListenableFuture<ProcessCameraProvider> FUTURE = new ListenableFuture<ProcessCameraProvider>() {
		@Override
		public void addListener(Runnable listener, Executor executor) {
			executor.execute(listener);
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			return true;
		}

		@Override
		public ProcessCameraProvider get() {
			return INSTANCE;
		}

		@Override
		public ProcessCameraProvider get(long timeout, TimeUnit unit) {
			return INSTANCE;
		}
	};

	private final ArrayList<UseCase> bound = new ArrayList<>();

	private ProcessCameraProvider() {
	}

	public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
		return FUTURE;
	}

	public void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCaseGroup useCaseGroup) {
		for (UseCase useCase : useCaseGroup.getUseCases()) {
			for (CameraEffect effect : useCaseGroup.getEffects()) {
				useCase.setEffect(effect);
			}
			bound.add(useCase);
		}
	}

	public void unbindAll() {
		for (UseCase useCase : bound) {
			useCase.setEffect(null);
		}
		bound.clear();
	}
}
