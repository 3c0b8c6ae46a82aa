/*
 * Exports an evidence clip from the loop segments into the shared video collection and reports the
 * outcome through the service's main handler. It creates a pending MediaStore entry and lets
 * MediaFiles.mergeClips write the clips between startTime and endTime into it. It then publishes
 * the entry on success or deletes it on failure. The ResultTask it posts carries the published
 * URI, or null when there were no clips or the insert or merge failed.
 */
package app.location;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.dalnovex.traffic.LoopService;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Date;

public final class SaveVideoTask implements Runnable {
    public final ArrayList clips;
    public final Integer code;
    public final long endTime;
    public final Location location;
    public final String label;
    public final String note;
    public final LoopService service;
    public final long startTime;
    public final long time;

    public SaveVideoTask(LoopService loopService, ArrayList clips, long startTime, long endTime, long time, Location location, String label, String note, Integer code) {
        this.service = loopService;
        this.clips = clips;
        this.startTime = startTime;
        this.endTime = endTime;
        this.time = time;
        this.location = location;
        this.label = label;
        this.note = note;
        this.code = code;
    }

    @Override
    public final void run() {
        long start = this.startTime;
        long end = this.endTime;
        Uri uri = null;
        LoopService loopService = this.service;
        ArrayList arrayList = this.clips;
        // An empty clip list skips MediaStore entirely and reports a null URI, which ResultTask
        // shows as a failed save.
        if (!arrayList.isEmpty()) {
            ContentResolver contentResolver = loopService.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The display name embeds the event time formatted by the service's fileNameFormat, so
            // each clip's file name carries its own timestamp.
            contentValues.put("_display_name", "違規_行車_" + loopService.fileNameFormat.format(new Date(this.time)) + ".mp4");
            contentValues.put("mime_type", "video/mp4");
            contentValues.put("relative_path", "Movies/示範交通違規檢舉");
            contentValues.put("datetaken", Long.valueOf(this.time));
            // is_pending 1 keeps the entry hidden from other apps while the merge writes into it.
            contentValues.put("is_pending", (Integer) 1);
            Uri uriInsert = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uriInsert != null) {
                boolean saved;
                try {
                    ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uriInsert, "rw");
                    // A null descriptor throws here and is caught below, so it is handled like any
                    // other write failure.
                    Intrinsics.checkNotNull(parcelFileDescriptor);
                    try {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        saved = MediaFiles.mergeClips(arrayList, start, end, fileDescriptor);
                    } catch (Throwable t) {
                        // closeFinally closes the descriptor while keeping the original exception,
                        // which is then rethrown to the outer catch.
                        CloseableKt.closeFinally(parcelFileDescriptor, t);
                        throw t;
                    }
                    parcelFileDescriptor.close();
                } catch (Exception e2) {
                    Log.e("demo", "clip", e2);
                    saved = false;
                }
                // Clearing is_pending publishes the finished video; on failure the half-written
                // entry is deleted so no broken file remains.
                if (saved) {
                    ContentValues contentValues2 = new ContentValues();
                    contentValues2.put("is_pending", (Integer) 0);
                    contentResolver.update(uriInsert, contentValues2, null, null);
                    uri = uriInsert;
                } else {
                    contentResolver.delete(uriInsert, null, null);
                }
            }
        }
        loopService.mainHandler.post(new ResultTask(loopService, uri, this.time, this.location, this.label, this.note, this.code));
    }
}
