package app.location;

import java.io.File;

/**
 * The file is fixed once constructed, but timestamp and duration can be changed afterwards.
 */
public final class TimedFile {
    public long duration;
    public final File file;
    public long timestamp;

    public TimedFile(long timestamp, long duration, File file) {
        this.file = file;
        this.timestamp = timestamp;
        this.duration = duration;
    }
}
