/*
 * Bridges an EditText to one ReportTextAction. After each change it passes the full current text
 * to the action and then refreshes the activity's copy text, so the preview always reflects the
 * field just written.
 */
package app.location;

import kotlin.jvm.functions.Function1;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalnovex.traffic.ReportEditActivity;

public final class ReportTextWatcher implements TextWatcher {
    public final Function1<Object, Object> action;
    public final ReportEditActivity activity;

    public ReportTextWatcher(Function1<Object, Object> valueAction, ReportEditActivity reportEditActivity) {
        this.action = valueAction;
        this.activity = reportEditActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String obj;
        Function1<Object, Object> valueAction = this.action;
        // A null Editable is treated as empty text, so the action always receives a non-null
        // String.
        if (editable == null || (obj = editable.toString()) == null) {
            obj = "";
        }
        valueAction.invoke(obj);
        this.activity.updateCopyText();
    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}
