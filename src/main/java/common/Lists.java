package common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.location.ReportRecord;

public final class Lists {

    /**
     * The reverse of ReportRecord.toJson(). A key that is absent (toJson drops null values) reads
     * as the empty value.
     */
    public static ReportRecord parseReport(JSONObject j) {
        ArrayList<String> media = new ArrayList<>();
        JSONArray arr = j.optJSONArray("media");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) media.add(arr.optString(i));
        }
        return new ReportRecord(j.optLong("id"), j.optLong("time"), j.optDouble("lat", 0.0), j.optDouble("lng", 0.0),
                j.optString("address"), j.optString("county"), j.optInt("speed", -1), j.optString("plate"),
                j.optString("type"), j.optString("note"), media, j.optInt("status"), j.optLong("sentAt"),
                j.optString("caseNo"));
    }
}
