/*
 * Runs one action of the report editor, chosen by mode. Mode 0 shares the media, 1 opens the
 * violation-type list, 2 opens the date and then time pickers, 3 opens the county dialog, 4 copies
 * the report, and any other mode opens the report website. Each branch returns Unit.INSTANCE to
 * satisfy Function0.
 */
package app.location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;

import com.dalnovex.traffic.ReportEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public final class ReportAction implements Function0<Object> {
    public final int mode;
    public final ReportEditActivity activity;

    public ReportAction(ReportEditActivity reportEditActivity, int i) {
        this.mode = i;
        this.activity = reportEditActivity;
    }

    @Override
    public final Object invoke() {
        ReportEditActivity reportEditActivity = this.activity;
        switch (this.mode) {
            case 0:
                // With no attachments nothing is shared, but Unit is still returned.
                if (!reportEditActivity.r.media.isEmpty()) {
                    ArrayList<Uri> arrayList = new ArrayList<>(reportEditActivity.r.media.size());
                    for (String parse : reportEditActivity.r.media) {
                        arrayList.add(Uri.parse(parse));
                    }
                    ArrayList<Uri> arrayList2 = new ArrayList<>(arrayList);
                    // One file uses ACTION_SEND with a single Uri extra. Two or more use
                    // ACTION_SEND_MULTIPLE with an ArrayList extra, because each action expects
                    // its own extra type.
                    Intent intent = new Intent(arrayList2.size() == 1 ? "android.intent.action.SEND" : "android.intent.action.SEND_MULTIPLE");
                    // The wildcard type covers a mix of images and videos in the same share.
                    intent.setType("*/*");
                    if (arrayList2.size() == 1) {
                        intent.putExtra("android.intent.extra.STREAM", (Uri) arrayList2.get(0));
                    } else {
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList2);
                    }
                    intent.putExtra("android.intent.extra.TEXT", ReportStore.formatReport(reportEditActivity.r));
                    // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the chosen
                    // app read the content URIs.
                    intent.addFlags(1);
                    reportEditActivity.startActivity(Intent.createChooser(intent, "分享檢舉檔案"));
                }
                return Unit.INSTANCE;
            case 1:
                String[] strArr = ViolationCatalog.violationTypes;
                // Adds a free-text choice after the catalog entries. ReportTypeListener treats the
                // last index as that choice: with 10 types there are 11 items, and index 10 opens
                // the text input.
                Object[] copyOf = Arrays.copyOf(strArr, strArr.length + 1);
                copyOf[strArr.length] = "其他（自己輸入）";
                String[] strArr2 = (String[]) copyOf;
                // The (String[], activity) constructor selects mode 1 of ReportTypeListener, which
                // handles violation types.
                new AlertDialog.Builder(reportEditActivity).setTitle("違規類型").setItems(strArr2, new ReportTypeListener(strArr2, reportEditActivity)).show();
                return Unit.INSTANCE;
            case 2:
                final Calendar instance = Calendar.getInstance();
                ReportRecord r = reportEditActivity.r;
                // The pickers start from the report's current time. Calendar fields 1, 2 and 5 are
                // YEAR, a zero-based MONTH and DAY_OF_MONTH.
                instance.setTimeInMillis(r.time);
                // The same Calendar is passed on through ReportDateListener to ReportTimeListener,
                // which finally writes it to the record.
                new DatePickerDialog(reportEditActivity, new ReportDateListener(reportEditActivity, instance), instance.get(1), instance.get(2), instance.get(5)).show();
                return Unit.INSTANCE;
            case 3:
                reportEditActivity.showCountyDialog();
                return Unit.INSTANCE;
            case 4:
                reportEditActivity.copyReport(true);
                return Unit.INSTANCE;
            default:
                ReportRecord r2 = reportEditActivity.r;
                // The website opens at once only when both plate and type hold non-whitespace
                // text. Otherwise the user is warned first, and ReportDeleteListener mode 0 opens
                // the site if they confirm.
                if (!StringsKt.isBlank(r2.plate)) {
                    r2 = reportEditActivity.r;
                    if (!StringsKt.isBlank(r2.type)) {
                        reportEditActivity.openWebsite();
                        return Unit.INSTANCE;
                    }
                }
                new AlertDialog.Builder(reportEditActivity).setMessage("車牌號碼或違規類型還沒填，確定要先開檢舉網頁嗎？").setPositiveButton("先開網頁", new ReportDeleteListener(reportEditActivity, 0)).setNegativeButton("回去填", null).show();
                return Unit.INSTANCE;
        }
    }
}
