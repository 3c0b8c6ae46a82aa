/*
 * Function1 applied by ReportTextWatcher to the text after each edit. Mode 0 sets the case number,
 * 1 the plate, 2 the address, and any other mode the note. It only assigns the field on the shared
 * record; saving is left to other code.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import com.dalnovex.traffic.ReportEditActivity;

import java.util.Locale;

public final class ReportTextAction implements Function1<Object, Object> {
    public final int mode;
    public final ReportEditActivity activity;

    public ReportTextAction(ReportEditActivity reportEditActivity, int i) {
        this.mode = i;
        this.activity = reportEditActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        ReportEditActivity reportEditActivity = this.activity;
        String str = (String) obj;
        switch (this.mode) {
            case 0:
                ReportRecord r = reportEditActivity.r;
                r.caseNo = StringsKt.trim(str).toString();
                return Unit.INSTANCE;
            case 1:
                ReportRecord r2 = reportEditActivity.r;
                Locale locale = Locale.US;
                // Locale.US keeps uppercasing independent of the device language, for example the
                // Turkish dotless i. An input of " abc-1234" becomes "ABC-1234".
                String upperCase = str.toUpperCase(locale);
                r2.plate = StringsKt.trim(upperCase).toString();
                return Unit.INSTANCE;
            case 2:
                ReportRecord r3 = reportEditActivity.r;
                r3.address = StringsKt.trim(str).toString();
                return Unit.INSTANCE;
            default:
                ReportRecord r4 = reportEditActivity.r;
                // The note is stored exactly as typed, including leading, trailing and line-break
                // whitespace.
                r4.note = str;
                return Unit.INSTANCE;
        }
    }
}
