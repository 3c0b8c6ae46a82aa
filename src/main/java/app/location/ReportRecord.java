/*
 * Holds one violation report as mutable fields; only the id, speed and media list reference are
 * fixed. The class also works out the days left and the deadline, which fall seven days after the
 * violation time. It treats (0, 0) as a missing location and serialises all fields to JSON.
 */
package app.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportRecord {
    /**
     * Identifies the record; ReportDeleteListener passes it to ReportStore.deleteReport.
     */
    public final long reportId;
    public long time;
    public double lat;
    public double lng;
    public String address;
    public String county;
    public final int speed;
    public String plate;
    public String type;
    public String note;
    /**
     * Holds content URI strings that other classes turn into Uri with Uri.parse. The reference is
     * final, but entries are added and removed in place.
     */
    public final ArrayList<String> media;
    public int status;
    public long sentAt;
    public String caseNo;

    public ReportRecord(long reportId, long time, double lat, double lng, String address, String county, int speed, String plate, String type, String note, ArrayList<String> media, int status, long sentAt, String caseNo) {
        this.reportId = reportId;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.county = county;
        this.speed = speed;
        this.plate = plate;
        this.type = type;
        this.note = note;
        this.media = media;
        this.status = status;
        this.sentAt = sentAt;
        this.caseNo = caseNo;
    }

    /** 換算距「違規日 + 7 天 = 檢舉期限」還有幾天。 */
    public static int daysLeft(ReportRecord record) {
        // Both instants are moved to noon with toNoon, and the difference is rounded to whole
        // days. A violation yesterday gives 7 - 1 = 6; one eight days ago gives -1, meaning the
        // deadline has passed.
        long now = ReportStore.toNoon(System.currentTimeMillis());
        long violation = ReportStore.toNoon(record.time);
        return 7 - (int) Math.round((double) (now - violation) / 86400000.0);
    }

    public String deadlineText() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Adding to DAY_OF_YEAR rolls over month and year ends. A violation on 3/28 gives "4/4",
        // and one on 12/30 gives "1/6".
        c.add(Calendar.DAY_OF_YEAR, 7);
        return new SimpleDateFormat("M/d", Locale.TAIWAN).format(c.getTime());
    }

    public boolean hasLocation() {
        // Only a point exactly at latitude 0 and longitude 0 counts as having no location.
        return lat != 0.0 || lng != 0.0;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        // The id is written under the key "id", not "reportId".
        o.put("id", reportId);
        o.put("time", time);
        o.put("lat", lat);
        o.put("lng", lng);
        o.put("address", address);
        o.put("county", county);
        o.put("speed", speed);
        o.put("plate", plate);
        o.put("type", type);
        o.put("note", note);
        o.put("media", new JSONArray(media));
        o.put("status", status);
        o.put("sentAt", sentAt);
        o.put("caseNo", caseNo);
        return o;
    }
}
