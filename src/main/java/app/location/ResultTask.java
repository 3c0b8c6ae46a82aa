/*
 * Completes a save on the thread it is posted to. SaveVideoTask posts the LoopService form through
 * the service's main handler after exporting an evidence clip; the MainActivity form handles a
 * photo result. The service form clears the export flags, records the report, notifies the
 * activity through activityCallback, refreshes the notification and UI, and stops the service when
 * it is flagged as stopped. The activity form either shows a failure or passes the photo to
 * saveVideoRecord.
 */
package app.location;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.location.Location;
import android.media.ToneGenerator;
import android.net.Uri;

import com.dalnovex.traffic.LoopService;
import com.dalnovex.traffic.MainActivity;

public final class ResultTask implements Runnable {
    public final int kind;
    public final ContextWrapper context;
    public final Uri uri;
    public final long time;
    public final Location location;
    public final String address;
    public final String label;
    public final Integer extra;

    public ResultTask(Uri uri, MainActivity mainActivity, long time, Location location, String address, String label, Integer extra) {
        this.kind = 1;
        this.uri = uri;
        this.context = mainActivity;
        this.time = time;
        this.location = location;
        this.address = address;
        this.label = label;
        this.extra = extra;
    }

    public ResultTask(LoopService loopService, Uri uri, long time, Location location, String address, String label, Integer extra) {
        this.kind = 0;
        this.context = loopService;
        this.uri = uri;
        this.time = time;
        this.location = location;
        this.address = address;
        this.label = label;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LoopService loopService = (LoopService) this.context;
                // The export flags are reset first, whether the save succeeded or failed, so
                // ActionSupplier's stop dialog stops showing the in-progress message once markTime
                // is 0.
                loopService.exporting = false;
                loopService.markTime = 0L;
                loopService.marked = false;
                Uri uri = this.uri;
                if (uri != null) {
                    loopService.markCount++;
                    ReportStore reportStore = ReportStore.INSTANCE;
                    String uriString = uri.toString();
                    // recordViolation returns the stored record and a flag, and both are passed
                    // unchanged to showSavedEntry.
                    Pair result = reportStore.recordViolation(loopService, uriString, time, this.location, this.address, this.label, this.extra);
                    ReportRecord reportRecord = (ReportRecord) result.getFirst();
                    boolean booleanValue = ((Boolean) result.getSecond()).booleanValue();
                    try {
                        // The confirmation tone is best effort: a missing generator skips it, and
                        // any exception from startTone is swallowed so report handling continues.
                        ToneGenerator toneGenerator = loopService.toneGenerator;
                        if (toneGenerator != null) toneGenerator.startTone(28, 300);
                    } catch (Exception unused) {
                    }
                    ServiceListener callback = loopService.activityCallback;
                    if (callback != null) {
                        // activityCallback is cast to MainActivity, so a ServiceListener of any
                        // other type throws ClassCastException here.
                        MainActivity mainActivity = (MainActivity) callback;
                        Intrinsics.checkNotNullParameter(reportRecord, "r");
                        mainActivity.updateListCount();
                        mainActivity.showSavedEntry(reportRecord, booleanValue, "存證影片");
                        mainActivity.updateUi();
                    }
                } else {
                    ServiceListener errorCallback = loopService.activityCallback;
                    if (errorCallback != null) {
                        ((MainActivity) errorCallback).showSavedMessage("存證影片存檔失敗", true);
                    }
                }
                // The foreground notification, id 51, is rebuilt only while loop recording
                // continues.
                if (LoopService.recording) {
                    ((NotificationManager) loopService.getSystemService(NotificationManager.class)).notify(51, loopService.buildNotification());
                }
                ServiceListener uiCallback = loopService.activityCallback;
                if (uiCallback != null) {
                    ((MainActivity) uiCallback).updateUi();
                }
                // The service is stopped only once it is flagged as stopped and no recording
                // remains active.
                if (loopService.stopped && loopService.activeRecording == null) {
                    loopService.stopService();
                }
                break;
            default:
                Uri photoUri = this.uri;
                MainActivity activity = (MainActivity) this.context;
                // A null photo URI means the save failed, so only a message is shown.
                if (photoUri == null) {
                    activity.showSavedBarMessage("照片存檔失敗");
                    break;
                } else {
                    activity.saveVideoRecord(photoUri, time, this.location, this.address, this.label, this.extra, "照片");
                    break;
                }
        }
    }
}
