package recording;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import app.location.TimedFile;

import com.dalnovex.traffic.LoopService;

/**
 * Event listener of one loop segment, called on the main thread.
 */
public final class RecordEventListener implements Consumer<VideoRecordEvent> {
	public final int kind;
	public final LoopService service;
	public final TimedFile segment;

	public RecordEventListener(LoopService service, int kind, TimedFile segment) {
		this.kind = kind;
		this.service = service;
		this.segment = segment;
	}

	@Override
	public void accept(VideoRecordEvent event) {
		if (event instanceof VideoRecordEvent.Start) {
			service.segments.add(segment);
			// The rotation closes this segment after one minute; its Finalize starts the next.
			service.mainHandler.postDelayed(service.checkRunnable, 60_000L);
		} else if (event instanceof VideoRecordEvent.Finalize) {
			service.mainHandler.removeCallbacks(service.checkRunnable);
			// A segment that left no file behind is dropped instead of being kept for export.
			if (segment.file.length() > 0) {
				segment.endTime = System.currentTimeMillis();
			} else {
				service.segments.remove(segment);
			}
			service.activeRecording = null;
			service.pruneSegments();
		}
	}
}
