/*
 * Handles a long press on one attachment of the report being edited. It asks the user to confirm,
 * then hands the stored path to ReportConfirmListener in mode 0, which takes it off the report's
 * media list, saves and redraws the list.
 */
package app.location;

import android.app.AlertDialog;
import android.view.View;

import com.dalnovex.traffic.ReportEditActivity;

public final class AttachmentLongClickListener implements View.OnLongClickListener {
    public final ReportEditActivity activity;
    public final String path;

    public AttachmentLongClickListener(ReportEditActivity reportEditActivity, String str) {
        this.activity = reportEditActivity;
        this.path = str;
    }

    @Override
    public final boolean onLongClick(View view) {
        ReportEditActivity reportEditActivity = this.activity;
        String str = this.path;
        new AlertDialog.Builder(reportEditActivity).setTitle("從這筆檢舉移除這個檔案？").setMessage("只會從清單移除，相簿裡的檔案不會刪掉。").setPositiveButton("移除", new ReportConfirmListener(reportEditActivity, (Object) str, 0)).setNegativeButton("取消", null).show();
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // normal click for it.
        return true;
    }
}
