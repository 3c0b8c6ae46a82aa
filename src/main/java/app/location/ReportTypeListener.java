/*
 * Handles item taps from two list dialogs; the constructor's argument order sets the mode.
 * (activity, items) gives mode 0, where the tapped entry becomes the county. (items, activity)
 * gives mode 1, where it becomes the violation type, unless the last entry opens a free-text
 * dialog. Every direct choice is saved and then redrawn.
 */
package app.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dalnovex.traffic.ReportEditActivity;

public final class ReportTypeListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ReportEditActivity activity;
    public final String[] items;

    /**
     * Mode 0, the county list.
     */
    public ReportTypeListener(ReportEditActivity reportEditActivity, String[] strArr) {
        this.mode = 0;
        this.activity = reportEditActivity;
        this.items = strArr;
    }

    /**
     * Mode 1, used by ReportAction with the free-text choice appended as the last item.
     */
    public ReportTypeListener(String[] strArr, ReportEditActivity reportEditActivity) {
        this.mode = 1;
        this.items = strArr;
        this.activity = reportEditActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReportEditActivity reportEditActivity = this.activity;
        final String[] strArr = this.items;
        switch (this.mode) {
            case 0:
                ReportRecord r = reportEditActivity.r;
                // i is the tapped position and indexes the same array that was shown.
                String str = strArr[i];
                r.county = str;
                reportEditActivity.saveReport();
                reportEditActivity.updateViews();
                return;
            default:
                // The last item lets the user type a custom violation type
                if (i == strArr.length - 1) {
                    // The input is prefilled with the current type, so the user can edit it rather
                    // than retype it.
                    final EditText editText = new EditText(reportEditActivity);
                    editText.setText(reportEditActivity.r.type);
                    // The padding is 20 dp left and right and 14 dp top and bottom, converted to
                    // pixels for this screen.
                    int dpToPx = ViewFactory.dpToPx(reportEditActivity, 20);
                    int dpToPx2 = ViewFactory.dpToPx(reportEditActivity, 14);
                    editText.setPadding(dpToPx, dpToPx2, dpToPx, dpToPx2);
                    // Confirming goes to ReportConfirmListener mode 1, which trims, saves and
                    // redraws. Cancelling leaves the type unchanged.
                    new AlertDialog.Builder(reportEditActivity).setTitle("輸入違規類型").setView(editText).setPositiveButton("確定", new ReportConfirmListener(reportEditActivity, (Object) editText, 1)).setNegativeButton("取消", null).show();
                    return;
                }
                ReportRecord r2 = reportEditActivity.r;
                String str2 = strArr[i];
                r2.type = str2;
                // The record is saved before the views are redrawn from it.
                reportEditActivity.saveReport();
                reportEditActivity.updateViews();
                return;
        }
    }
}
