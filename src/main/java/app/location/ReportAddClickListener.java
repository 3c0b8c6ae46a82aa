/*
 * Click handler for two editor buttons. Mode 0 launches the media picker limited to image and
 * video MIME types. Any other mode shows a three-item delete dialog whose tapped index is handled
 * by ReportDeleteListener in mode 2.
 */
package app.location;

import android.app.AlertDialog;
import android.view.View;

import com.dalnovex.traffic.ReportEditActivity;

public final class ReportAddClickListener implements View.OnClickListener {
    public final int mode;
    public final ReportEditActivity activity;

    public ReportAddClickListener(ReportEditActivity reportEditActivity, int i) {
        this.mode = i;
        this.activity = reportEditActivity;
    }

    @Override
    public final void onClick(View view) {
        ReportEditActivity reportEditActivity = this.activity;
        switch (this.mode) {
            case 0:
                reportEditActivity.mediaPicker.launch(new String[]{"image/*", "video/*"});
                return;
            default:
                // Item order matters: index 0 deletes only the record, 1 also deletes the media,
                // and 2 cancels.
                new AlertDialog.Builder(reportEditActivity).setTitle("刪除這筆檢舉？").setItems(new String[]{"只刪除紀錄（照片影片留在相簿）", "連同照片、影片一起刪除（無法復原）", "取消"}, new ReportDeleteListener(reportEditActivity, 2)).show();
                return;
        }
    }
}
