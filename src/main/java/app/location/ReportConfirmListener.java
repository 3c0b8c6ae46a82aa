/*
 * Positive-button handler whose target type depends on mode. In mode 0 the target is a media path
 * string, which is removed from the report's list only; the file itself is left alone. In other
 * modes the target is the EditText of the custom violation-type dialog, and its text becomes the
 * report's type. Both branches save and then redraw.
 */
package app.location;

import kotlin.text.StringsKt;

import android.content.DialogInterface;
import android.widget.EditText;

import com.dalnovex.traffic.ReportEditActivity;

public final class ReportConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ReportEditActivity activity;
    public final Object target;

    public ReportConfirmListener(ReportEditActivity reportEditActivity, Object obj, int i) {
        this.mode = i;
        this.activity = reportEditActivity;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ReportEditActivity reportEditActivity = this.activity;
        Object obj = this.target;
        switch (this.mode) {
            case 0:
                // remove(Object) drops the first equal entry. If the path is not in the list, the
                // list stays unchanged, but it is still saved and redrawn.
                reportEditActivity.r.media.remove((String) obj);
                reportEditActivity.saveReport();
                reportEditActivity.refreshMedia();
                return;
            default:
                ReportRecord r = reportEditActivity.r;
                String obj2 = ((EditText) obj).getText().toString();
                // Surrounding whitespace is trimmed; input of only blanks stores an empty type.
                r.type = StringsKt.trim(obj2).toString();
                reportEditActivity.saveReport();
                reportEditActivity.updateViews();
                return;
        }
    }
}
