package app.location;

import android.app.AlertDialog;

import com.dalnovex.traffic.ReportEditActivity;

/**
 * Back from the police site with the report still 待送出: asks whether it was sent; yes marks it 已送出.
 */
public final class ReportSentPrompt implements Runnable {
    public final ReportEditActivity activity;

    public ReportSentPrompt(ReportEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(activity).setMessage("在檢舉網頁上送出了嗎？")
                .setPositiveButton("已送出", new ReportDeleteListener(activity, 1))
                .setNegativeButton("還沒", null).show();
    }
}
