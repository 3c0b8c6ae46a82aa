/*
 * Dialog handler for three dialogs, chosen by mode. Mode 0 opens the website after the
 * missing-fields warning, and mode 1 sets status 1. Any other mode handles the delete dialog by
 * item index.
 */
package app.location;

import android.content.DialogInterface;
import android.net.Uri;

import com.dalnovex.traffic.ReportEditActivity;

public final class ReportDeleteListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ReportEditActivity activity;

    public ReportDeleteListener(ReportEditActivity reportEditActivity, int i) {
        this.mode = i;
        this.activity = reportEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReportEditActivity reportEditActivity = this.activity;
        switch (this.mode) {
            case 0:
                reportEditActivity.openWebsite();
                return;
            case 1:
                reportEditActivity.setStatus(1);
                return;
            default:
                // Index 0 deletes only the stored record. Index 1 first deletes every attached
                // content URI and then the record. Any other index, such as Cancel at 2, does
                // nothing.
                if (i != 0) {
                    if (i == 1) {
                        for (String parse : reportEditActivity.r.media) {
                            // Each failed deletion is ignored on its own, so one URI that cannot
                            // be removed does not stop the rest or the deletion of the record.
                            try {
                                reportEditActivity.getContentResolver().delete(Uri.parse(parse), null, null);
                            } catch (Exception unused) {
                            }
                        }
                        ReportStore reportStore = ReportStore.INSTANCE;
                        reportStore.deleteReport(reportEditActivity, reportEditActivity.r.reportId);
                        // The editor closes because the record it shows no longer exists.
                        reportEditActivity.finish();
                        return;
                    }
                    return;
                }
                ReportStore reportStore2 = ReportStore.INSTANCE;
                reportStore2.deleteReport(reportEditActivity, reportEditActivity.r.reportId);
                reportEditActivity.finish();
                return;
        }
    }
}
