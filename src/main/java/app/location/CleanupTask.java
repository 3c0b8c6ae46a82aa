/*
 * Runs service-side cleanup steps, picked by kind, against a LoopService. Kind 0 and the default
 * empty the directory returned by fileFactory, kind 1 closes the active recording, and kind 2 sets
 * the marked flag before ending the recording or pruning segments.
 */
package app.location;

import androidx.camera.video.Recording;

import com.dalnovex.traffic.LoopService;

import java.io.File;

public final class CleanupTask implements Runnable {
    public final int kind;
    public final LoopService service;

    public CleanupTask(LoopService loopService, int i) {
        this.kind = i;
        this.service = loopService;
    }

    @Override
    public final void run() {
        int i = 0;
        switch (this.kind) {
            case 0:
                File[] files = this.service.fileFactory.getValue().listFiles();
                // listFiles returns null when the directory is missing or unreadable, which is
                // treated as nothing to delete; only its direct entries are deleted, one delete
                // call each.
                if (files != null) {
                    int length = files.length;
                    while (i < length) {
                        files[i].delete();
                        i++;
                    }
                }
                break;
            case 1:
                Recording session = this.service.activeRecording;
                if (session != null) {
                    session.close();
                }
                break;
            case 2:
                LoopService loopService = this.service;
                // The marked flag is set before the recording is closed, so it is already in place
                // when the recording ends; with no recording, segments are pruned straight away.
                loopService.marked = true;
                Recording activeSession = loopService.activeRecording;
                if (activeSession != null) {
                    activeSession.close();
                } else {
                    loopService.pruneSegments();
                }
                break;
            default:
                File[] cachedFiles = this.service.fileFactory.getValue().listFiles();
                if (cachedFiles != null) {
                    int count = cachedFiles.length;
                    while (i < count) {
                        cachedFiles[i].delete();
                        i++;
                    }
                }
                break;
        }
    }
}
