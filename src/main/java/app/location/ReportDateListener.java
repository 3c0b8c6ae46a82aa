/*
 * Step two of the date-time edit. Once a date is picked, it opens a 24-hour time picker preset to
 * the Calendar's HOUR_OF_DAY (field 11) and MINUTE (field 12). The chosen date goes on to
 * ReportTimeListener, so the record does not change until a time is set as well.
 */
package app.location;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import com.dalnovex.traffic.ReportEditActivity;

import java.util.Calendar;

public final class ReportDateListener implements DatePickerDialog.OnDateSetListener {
    public final ReportEditActivity activity;
    public final Calendar calendar;

    public ReportDateListener(ReportEditActivity reportEditActivity, Calendar calendar) {
        this.activity = reportEditActivity;
        this.calendar = calendar;
    }

    @Override
    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        ReportEditActivity reportEditActivity = this.activity;
        Calendar calendar = this.calendar;
        new TimePickerDialog(reportEditActivity, new ReportTimeListener(calendar, i, i2, i3, reportEditActivity), calendar.get(11), calendar.get(12), true).show();
    }
}
