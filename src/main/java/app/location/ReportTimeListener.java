/*
 * Last step of the date-time edit. It combines the picked date with the picked hour and minute in
 * the shared Calendar, writes the result to the report's time, saves and redraws.
 */
package app.location;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.dalnovex.traffic.ReportEditActivity;

import java.util.Calendar;

public final class ReportTimeListener implements TimePickerDialog.OnTimeSetListener {
    public final Calendar calendar;
    public final int year;
    public final int month;
    public final int day;
    public final ReportEditActivity activity;

    public ReportTimeListener(Calendar calendar, int i, int i2, int i3, ReportEditActivity reportEditActivity) {
        this.calendar = calendar;
        this.year = i;
        this.month = i2;
        this.day = i3;
        this.activity = reportEditActivity;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int i, int i2) {
        Calendar calendar = this.calendar;
        // The month is zero-based as delivered by DatePicker. set() leaves SECOND and MILLISECOND
        // alone, so those keep their values from the original report time.
        calendar.set(this.year, this.month, this.day, i, i2);
        this.activity.r.time = calendar.getTimeInMillis();
        this.activity.saveReport();
        this.activity.updateViews();
    }
}
