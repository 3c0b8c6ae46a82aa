package tasks;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.dalnovex.traffic.ReportEditActivity;

import java.util.List;

/**
 * The document picker's result: each picked photo or video not yet on the report is added, with
 * lasting read access.
 */
public final class PickResultCallback implements ActivityResultCallback<List<Uri>> {
    public final int kind;
    public final ReportEditActivity activity;

    public PickResultCallback(int i, ReportEditActivity activity) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(List<Uri> uris) {
        ReportEditActivity a = this.activity;
        for (Uri uri : uris) {
            if (a.r.media.contains(uri.toString())) continue;
            try {
                a.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException ignored) {
                // A provider that offers no lasting grant still lets the uri be read for now.
            }
            a.r.media.add(uri.toString());
        }
        a.saveReport();
        a.refreshMedia();
    }
}
