package app.location;

import java.io.File;

/**
 * One loop segment: its start and end times (end 0 while it records). The file is fixed once
 * constructed, but the times can be changed afterwards.
 */
public final class TimedFile {
    public long endTime;
    public final File file;
    public long startTime;

    public TimedFile(long startTime, long endTime, File file) {
        this.file = file;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
