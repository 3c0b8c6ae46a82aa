/*
 * Takes the provider from the completed future, sets the given display rotation on a
 * Recorder-backed capture, and draws the overlay on its frames through the service's
 * overlayHandler and a CallbackDispatcher. The capture and overlay are stored on the service only
 * after bindToLifecycle returns, so startSegment finds them set. Any exception on the way is
 * logged and stops the service with a message that carries the exception text.
 */
package binding;

import android.util.Log;

import androidx.camera.core.CameraEffect;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.effects.OverlayEffect;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoCapture;

import app.location.CallbackDispatcher;

import com.dalnovex.traffic.LoopService;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Runs on the main thread once the camera provider is ready. Binds video capture with the overlay
 * to the service and starts the first segment.
 */
public final class CameraBindTask implements Runnable {
	public final ListenableFuture<ProcessCameraProvider> future;
	public final LoopService service;
	public final int rot;

	public CameraBindTask(ListenableFuture<ProcessCameraProvider> future, LoopService service, int rot) {
		this.future = future;
		this.service = service;
		this.rot = rot;
	}

	@Override
	public void run() {
		try {
			ProcessCameraProvider provider = future.get();
			VideoCapture<Recorder> videoCapture = VideoCapture.withOutput(new Recorder.Builder().build());
			videoCapture.setTargetRotation(rot);
			OverlayEffect overlay = new OverlayEffect(CameraEffect.VIDEO_CAPTURE, 0, service.overlayHandler,
					t -> Log.e("hui", "overlay", t));
			overlay.setOnDrawListener(new CallbackDispatcher(service));
			UseCaseGroup group = new UseCaseGroup.Builder().addUseCase(videoCapture).addEffect(overlay).build();
			// bindToLifecycle ties the camera to the service's lifecycle, so the camera is
			// released when the service is destroyed.
			provider.bindToLifecycle(service, CameraSelector.DEFAULT_BACK_CAMERA, group);
			service.videoCapture = videoCapture;
			service.overlayEffect = overlay;
			service.startSegment();
		} catch (Exception e) {
			Log.e("hui", "bind", e);
			service.stopWithError("相機啟動失敗：" + e.getMessage());
		}
	}
}
