/*
 * Listens to the CameraX events of a recording started from MainActivity and keeps the session's
 * start time, location, label, note and code for the save. A Start event shows the timer. A
 * Finalize event clears activeRecording, hides the timer and refreshes the UI. It then either
 * saves the output through saveVideoRecord, filling empty details from LocationTracker, or shows a
 * failure message with the error code. Other event types are ignored.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.dalnovex.traffic.MainActivity;

import java.text.SimpleDateFormat;

public final class RecordingResultCallback implements Consumer {
    public final MainActivity activity;
    public final Integer code;
    public final String label;
    public final String note;
    public final Location sessionLocation;
    public final long startTime;

    public RecordingResultCallback(MainActivity mainActivity, long startTime, Location location, String label, String note, Integer code) {
        this.activity = mainActivity;
        this.startTime = startTime;
        this.sessionLocation = location;
        this.label = label;
        this.note = note;
        this.code = code;
    }

    @Override
    public final void accept(Object obj) {
        MainActivity mainActivity = this.activity;
        long time = this.startTime;
        Location location = this.sessionLocation;
        String label = this.label;
        String note = this.note;
        Integer code = this.code;
        VideoRecordEvent event = (VideoRecordEvent) obj;
        if (event instanceof VideoRecordEvent.Start) {
            View view = mainActivity.timerText;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timerText");
                throw null;
            }
            view.setVisibility(0);
            mainActivity.updateUi();
            return;
        }
        if (event instanceof VideoRecordEvent.Finalize) {
            // activeRecording is cleared before updateUi so the refreshed controls already treat
            // the recording as over; this also lets ActionSupplier's mic and mode actions run
            // again.
            mainActivity.activeRecording = null;
            View view2 = mainActivity.timerText;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("timerText");
                throw null;
            }
            view2.setVisibility(8);
            mainActivity.updateUi();
            VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) event;
            Uri uri = finalizeEvent.getOutputResults().getOutputUri();
            boolean hasOutput = false;
            // An empty output URI means nothing was written, so it counts as a failure whatever
            // the error code.
            if (!uri.equals(Uri.EMPTY)) {
                hasOutput = true;
                // with an error code the output still counts if the file can be opened
                if (finalizeEvent.getError() != 0) {
                    SimpleDateFormat dateFormat = MediaFiles.dateFormat;
                    try {
                        // Opening the URI read-only and closing it again serves only as a check; a
                        // null descriptor or any exception marks the output as missing.
                        AutoCloseable descriptor = mainActivity.getContentResolver().openFileDescriptor(uri, "r");
                        if (descriptor != null) {
                            descriptor.close();
                        } else {
                            hasOutput = false;
                        }
                    } catch (Exception unused) {
                        hasOutput = false;
                    }
                }
            }
            if (hasOutput) {
                // A null location, or an empty label or note, falls back to LocationTracker's
                // latest values, so a recording started before a fix or address arrived still gets
                // them.
                if (location == null) {
                    location = LocationTracker.lastLocation;
                }
                Location location2 = location;
                if (label.length() == 0) {
                    label = LocationTracker.addressText;
                }
                String address = label;
                if (note.length() == 0) {
                    note = LocationTracker.areaName;
                }
                mainActivity.saveVideoRecord(uri, time, location2, address, note, code, "影片");
                return;
            }
            // Reached when the URI is empty or unreadable; the message includes the numeric error
            // code, for example "錄影失敗（代碼 4）" for error 4.
            mainActivity.showSavedBarMessage("錄影失敗（代碼 " + finalizeEvent.getError() + "）");
        }
    }
}
