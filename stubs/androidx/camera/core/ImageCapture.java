// Stand-in for CameraX's ImageCapture: CameraX is not served to Maven and these machines have no camera. A photo is
// a plain grey 1280x720 frame on which the bound OverlayEffect (targets including IMAGE_CAPTURE) draws, saved as a
// real JPEG into a new MediaStore entry.
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.Size;

import androidx.camera.effects.OverlayEffect;

import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
	ImageCapture() {
	}

	/**
	 * The frame is drawn and written on the caller's thread, and only the callback goes to the
	 * executor. CameraX captures off the caller's thread and reports an error for a use case not
	 * bound to a camera, which this stub never checks.
	 */
	public void takePicture(OutputFileOptions outputFileOptions, Executor executor, OnImageSavedCallback imageSavedCallback) {
		try {
			Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.GRAY);
			if (getEffect() instanceof OverlayEffect) {
				((OverlayEffect) getEffect()).drawFrame(CameraEffect.IMAGE_CAPTURE, new Canvas(bitmap), new Size(1280, 720));
			}
			Uri uri = outputFileOptions.contentResolver.insert(outputFileOptions.saveCollection, outputFileOptions.contentValues);
			try (OutputStream out = outputFileOptions.contentResolver.openOutputStream(uri)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			executor.execute(() -> imageSavedCallback.onImageSaved(new OutputFileResults(uri)));
		} catch (Exception e) {
			// 1 is CameraX's ERROR_FILE_IO
			executor.execute(() -> imageSavedCallback.onError(new ImageCaptureException(1, e.getMessage(), e)));
		}
	}

	public interface OnImageSavedCallback {
		void onImageSaved(OutputFileResults outputFileResults);

		void onError(ImageCaptureException exception);
	}

	public static final class OutputFileOptions {
		private final ContentResolver contentResolver;
		private final Uri saveCollection;
		private final ContentValues contentValues;

		OutputFileOptions(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
			this.contentResolver = contentResolver;
			this.saveCollection = saveCollection;
			this.contentValues = contentValues;
		}

		public static final class Builder {
			private final ContentResolver contentResolver;
			private final Uri saveCollection;
			private final ContentValues contentValues;

			public Builder(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
				this.contentResolver = contentResolver;
				this.saveCollection = saveCollection;
				this.contentValues = contentValues;
			}

			public OutputFileOptions build() {
				return new OutputFileOptions(contentResolver, saveCollection, contentValues);
			}
		}
	}

	public static class OutputFileResults {
		private final Uri savedUri;

		public OutputFileResults(Uri savedUri) {
			this.savedUri = savedUri;
		}

		public Uri getSavedUri() {
			return savedUri;
		}
	}

	public static final class Builder {
		public ImageCapture build() {
			return new ImageCapture();
		}
	}
}
