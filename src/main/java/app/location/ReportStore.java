/*
 * Keeps report records in memory and in a JSON file under the app's files directory, and turns a
 * record into submission text. recordViolation and deleteReport both go through loadReports, which
 * reads and sorts the file once and caches the list. They then change that cached list in place
 * and call saveReports, which re-sorts it and rewrites the whole file through a temporary file.
 * When loading fails the list is not cached, so saveReports returns without writing and those
 * changes are not stored. The loading, recording and saving methods synchronize on the instance.
 */
package app.location;

import android.content.Context;
import android.location.Location;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import common.Lists;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * 民眾檢舉紀錄持久化：app 內部儲存 reports.json。
 * 違規時間相差 3 分鐘內且地點相近的 status 0 紀錄合併成同一筆。
 */
public final class ReportStore {

    public static final ReportStore INSTANCE = new ReportStore();

    /**
     * The array index is the numeric status code; recordViolation merges only into records whose
     * status is 0.
     */
    public static final String[] statuses = {"待送出", "已送出", "成立", "不成立"};

    /**
     * Shared formatter using the device's default time zone, used for the violation time in
     * formatReport.
     */
    public static final java.text.SimpleDateFormat dateFormat =
            new java.text.SimpleDateFormat("yyyy年M月d日 HH時mm分", java.util.Locale.TAIWAN);

    /**
     * Cache of loaded records. Null means not loaded yet. After the first whole load, every caller
     * gets this same list object, and saveReports writes it.
     */
    public static ArrayList reports;

    /** 記錄一段新影片：status 0 且違規時間在 3 分鐘內 + 同地點(200m，雙方都有座標時)→ 合併為同一違規 */
    public final synchronized Pair recordViolation(Context c, String media, long sec,
                                                        Location loc, String addr, String county, Integer speed) {
        Intrinsics.checkNotNullParameter(addr, "address");
        Intrinsics.checkNotNullParameter(county, "county");
        ArrayList list = (ArrayList) loadReports(c);
        Iterator iterator = list.iterator();
        Object obj;
        while (true) {
            if (!iterator.hasNext()) {
                obj = null;
                break;
            }
            Object candidate = iterator.next();
            ReportRecord r = (ReportRecord) candidate;
            // A candidate must have status 0 and lie within 180000 ms (3 minutes) of sec in either
            // direction; e.g. records at 10:00:00 and 10:02:59 qualify, while 10:00:00 and
            // 10:03:00 do not.
            boolean cond1 = r.status == 0 && Math.abs((r.time - sec)) < 180000;
            if (cond1) {
                // The 200 m distance test runs only when both sides have coordinates; otherwise
                // the time test alone decides. The list is scanned in its stored order and the
                // first match wins.
                if (loc != null && r.hasLocation()) {
                    double d = r.lat;
                    double d1 = r.lng;
                    double d2 = loc.getLatitude();
                    double d3 = loc.getLongitude();
                    float[] f = new float[1];
                    Location.distanceBetween(d, d1, d2, d3, f);
                    cond1 = f[0] < 200.0f;
                }
            }
            if (cond1) {
                obj = candidate;
                break;
            }
        }
        // Merging appends the media and fills only the location, address and county the record
        // still lacks; the second Pair value, FALSE, tells the caller that no new record was
        // created.
        ReportRecord r = (ReportRecord) obj;
        if (r != null) {
            r.media.add(media);
            if (!r.hasLocation() && loc != null) {
                r.lat = loc.getLatitude();
                r.lng = loc.getLongitude();
            }
            if (r.address.isEmpty()) r.address = addr;
            if (r.county.isEmpty()) r.county = county;
            saveReports(c);
            return new Pair(r, Boolean.FALSE);
        } else {
            ArrayList mediaList = new ArrayList();
            long createdAt = System.currentTimeMillis();
            double lng = 0.0;
            // Without a location the new record stores 0.0 for both coordinates, and a null speed
            // is stored as -1.
            double lat = loc != null ? loc.getLatitude() : 0.0;
            lng = loc != null ? loc.getLongitude() : lng;
            Integer si = speed;
            int speedValue = si != null ? si : -1;
            ReportRecord record = new ReportRecord(createdAt, sec, lat, lng, addr, county, speedValue, "", "", "", mediaList, 0, 0L, "");
            record.media.add(media);
            // New records go in at index 0, but saveReports re-sorts the list before writing, so
            // the final position depends on that sort.
            list.add(0, record);
            saveReports(c);
            return new Pair(record, Boolean.TRUE);
        }
    }

    /**
     * Loads lazily, once. Any read or parse error is swallowed: records parsed before the error
     * are returned but not cached, so no save overwrites the file. A missing file gives an empty list.
     */
    public final synchronized List loadReports(Context c) {
        ArrayList list = reports;
        if (list != null) return list;
        ArrayList loaded = new ArrayList();
        java.io.File f;
        try {
            f = new java.io.File(c.getFilesDir(), "reports.json");
            if (f.exists()) {
                // The whole file is read as UTF-8 text and must be a JSON array of objects, each
                // converted by Lists.parseReport.
                JSONArray arr = new JSONArray(FilesKt.readText(f, Charsets.UTF_8));
                int n = arr.length();
                for (int index = 0; index < n; index++) {
                    JSONObject j = arr.getJSONObject(index);
                    loaded.add(Lists.parseReport(j));
                }
            }
        } catch (Exception ignored) {
            return loaded;
        }
        // Sorting happens before caching, so callers see the sorted order from the first load on.
        if (loaded.size() > 1) CollectionsKt.sortWith(loaded, new TimestampComparator(1));
        reports = loaded;
        return loaded;
    }

    public final void deleteReport(Context c, long reportId) {
        ArrayList list = (ArrayList) loadReports(c);
        // Compaction keeps surviving records in their order; e.g. ids [5, 7, 5] with reportId 5
        // end with write at 1, then indices 2 and 1 are removed, leaving [7].
        int last = list.size() - 1;
        int keep = 0;
        if (last >= 0) {
            // 就地壓縮：保留 reportId 不符的紀錄
            int write = 0;
            for (int read = 0; ; read++) {
                Object obj = list.get(read);
                ReportRecord x = (ReportRecord) obj;
                Intrinsics.checkNotNullParameter(x, "it");
                if (x.reportId != reportId) {
                    if (write != read) list.set(write, obj);
                    write++;
                }
                if (read == last) break;
            }
            keep = write;
        }
        // Trailing slots are removed from the end backwards, so no element shifts during removal.
        if (keep < list.size()) {
            for (int i = list.size() - 1; i >= keep; i--) {
                list.remove(i);
            }
        }
        // The file is rewritten even when nothing matched or the list was empty.
        saveReports(c);
    }

    // ========== 工具 ==========

    public static String formatReport(ReportRecord r) {
        // A blank plate, address or violation type is shown as the fill-in placeholder; the note
        // line is added, trimmed, only when the note is not blank.
        Intrinsics.checkNotNullParameter(r, "r");
        StringBuilder sb = new StringBuilder();
        sb.append("車牌號碼：").append(StringsKt.isBlank(r.plate) ? "（請填寫）" : r.plate).append('\n');
        sb.append("違規時間：").append(dateFormat.format(new Date(r.time))).append('\n');
        sb.append("違規地點：").append(StringsKt.isBlank(r.address) ? "（請填寫）" : r.address);
        if (r.hasLocation()) {
            // Locale.US forces a dot as the decimal separator, and coordinates print with five
            // decimals, e.g. 25.03300, 121.56540.
            sb.append(String.format(Locale.US, "（GPS %.5f, %.5f）", r.lat, r.lng));
        }
        sb.append('\n');
        sb.append("違規事實：").append(StringsKt.isBlank(r.type) ? "（請填寫）" : r.type).append('\n');
        if (!StringsKt.isBlank(r.note)) sb.append("補充說明：").append(StringsKt.trim(r.note).toString()).append('\n');
        sb.append("影像畫面已燒錄拍攝時間及 GPS 座標。");
        String string = sb.toString();
        return string;
    }

    /**
     * Keeps the calendar date of the millisecond value in the default time zone and sets the time
     * to 12:00:00.000; e.g. 23:30 maps to noon of that same day.
     */
    public static final long toNoon(long sec) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(sec);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 12);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public final synchronized void saveReports(Context c) {
        try {
            ArrayList list = reports;
            if (list == null) return;
            // Sorting in place also changes the order of the shared cached list that callers hold.
            if (list.size() > 1) CollectionsKt.sortWith(list, new TimestampComparator(2));
            JSONArray arr = new JSONArray();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                ReportRecord record = (ReportRecord) it.next();
                arr.put(record.toJson());
            }
            // Writing to a temporary file and then renaming it over reports.json means a write
            // that throws never replaces the existing file.
            java.io.File tmp = new java.io.File(c.getFilesDir(), "reports.json.tmp");
            String g = arr.toString();
            Charset utf8 = Charsets.UTF_8;
            java.io.FileOutputStream out = new java.io.FileOutputStream(tmp);
            try {
                out.write(g.getBytes(utf8));
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseableKt.closeFinally(out, th);
                }
            }
            out.close();
            tmp.renameTo(new java.io.File(c.getFilesDir(), "reports.json"));
        } catch (Throwable t) {
            // Any failure, including I/O or JSON errors, reaches the caller unchecked, with no
            // throws clause.
            throw sneakyThrow(t);
        }
    }

    /** 重新拋出任何例外（含受檢例外）而不需宣告 throws。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
