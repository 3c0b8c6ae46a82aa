// Stand-in for CameraX's Recording: CameraX is not served to Maven and these machines have no camera. Start goes out
// at once and the bound overlay draws one frame; stop() writes a real MP4 lasting the wall time it ran (a text track
// with one sample a second) to the file or to a MediaStore entry inserted at start, then sends Finalize.
package androidx.camera.video;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import androidx.camera.core.CameraEffect;
import androidx.camera.effects.OverlayEffect;
import androidx.core.util.Consumer;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.TextTrackImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

public final class Recording implements AutoCloseable {
	private final File file;
	private final ContentResolver contentResolver;
	private final Uri outputUri;
	private final Executor listenerExecutor;
	private final Consumer<VideoRecordEvent> listener;
	private final long startTime = System.currentTimeMillis();
	private boolean stopped;

	Recording(Recorder recorder, File file, MediaStoreOutputOptions mediaStoreOutputOptions, Executor listenerExecutor, Consumer<VideoRecordEvent> listener) {
		this.file = file;
		this.listenerExecutor = listenerExecutor;
		this.listener = listener;
		if (file != null) {
			contentResolver = null;
			outputUri = Uri.fromFile(file);
		} else {
			contentResolver = mediaStoreOutputOptions.contentResolver;
			outputUri = contentResolver.insert(mediaStoreOutputOptions.collectionUri, mediaStoreOutputOptions.contentValues);
		}
		listenerExecutor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
		CameraEffect effect = recorder.videoCapture == null ? null : recorder.videoCapture.getEffect();
		if (effect instanceof OverlayEffect) {
			((OverlayEffect) effect).drawFrame(CameraEffect.VIDEO_CAPTURE, new Canvas(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888)), new Size(1280, 720));
		}
	}

	public void stop() {
		if (stopped) {
			return;
		}
		stopped = true;
		long duration = System.currentTimeMillis() - startTime;
		TextTrackImpl track = new TextTrackImpl();
		for (long from = 0; from == 0 || from < duration; from += 1000) {
			track.getSubs().add(new TextTrackImpl.Line(from, Math.min(from + 1000, duration), ""));
		}
		Movie movie = new Movie();
		movie.addTrack(track);
		int error = VideoRecordEvent.Finalize.ERROR_NONE;
		try (FileOutputStream out = file != null ? new FileOutputStream(file)
				: new ParcelFileDescriptor.AutoCloseOutputStream(contentResolver.openFileDescriptor(outputUri, "rw"))) {
			new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
		} catch (Exception e) {
			error = 1; // CameraX's ERROR_UNKNOWN
		}
		int finalizeError = error;
		listenerExecutor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(new OutputResults(outputUri), finalizeError)));
	}

	@Override
	public void close() {
		stop();
	}
}
