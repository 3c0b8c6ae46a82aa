/*
 * Compares two items by their timestamp, with sortOrder choosing both the item type and the
 * direction. The casts are unchecked, so mixing TimedFile and ReportRecord, or pairing a sortOrder
 * with the other type, throws ClassCastException. For example, with sortOrder 1 and records at
 * times 100 and 200, compare(older, newer) compares 200 with 100 and returns a positive value,
 * which places the newer record first.
 */
package app.location;

import java.util.Comparator;

/**
 * Kind 0 sorts TimedFile entries by ascending start time. Kind 1 and the default swap the operands,
 * so ReportRecord entries sort newest first.
 */
public final class TimestampComparator implements Comparator {
    public final int sortOrder;

    public TimestampComparator(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public final int compare(Object left, Object right) {
        switch (this.sortOrder) {
            case 0:
                TimedFile timedFile = (TimedFile) left;
                TimedFile otherFile = (TimedFile) right;
                Long fileTime = timedFile.startTime;
                Long otherFileTime = otherFile.startTime;
                return fileTime == otherFileTime ? 0 : fileTime.compareTo(otherFileTime);
            case 1:
                ReportRecord reportRecord = (ReportRecord) right;
                ReportRecord otherRecord = (ReportRecord) left;
                Long recordTime = reportRecord.time;
                Long otherRecordTime = otherRecord.time;
                return recordTime == otherRecordTime ? 0 : recordTime.compareTo(otherRecordTime);
            default:
                ReportRecord newerRecord = (ReportRecord) right;
                ReportRecord olderRecord = (ReportRecord) left;
                Long newerTime = newerRecord.time;
                Long olderTime = olderRecord.time;
                return newerTime == olderTime ? 0 : newerTime.compareTo(olderTime);
        }
    }
}
