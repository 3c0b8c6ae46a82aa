/*
 * Shows the saved reports of one status at a time. onCreate builds the title bar, an empty tab row
 * and a scrolling body, and every onResume rebuilds both through refreshList from ReportStore.
 * Each row shows date, violation type, plate, place and media count, and a tap opens
 * ReportEditActivity with the report id. Reports with status 0 also get a deadline line whose text
 * and colour depend on the days left.
 */
package com.dalnovex.traffic;

import androidx.activity.ComponentActivity;

import kotlin.text.StringsKt;

import app.location.ReportRecord;
import app.location.ReportStore;
import app.location.ViewFactory;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class ReportListActivity extends ComponentActivity {
	// Index into ReportStore.statuses; ReportClickListener (mode 1) sets it before refreshList().
	public int selectedTab;
	private LinearLayout tabRow;
	private LinearLayout body;

	/**
	 * Month and day are unpadded, and E gives the weekday name in the Taiwan locale.
	 */
	private final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy/M/d (E) HH:mm", Locale.TAIWAN);

	@Override
	public final void onCreate(Bundle state) {
		super.onCreate(state);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(ViewFactory.colorNavyDark);
		root.addView(ViewFactory.createTitleBar(this, "我的檢舉"));

		// ---- 狀態分頁 ----
		tabRow = new LinearLayout(this);
		tabRow.setOrientation(LinearLayout.HORIZONTAL);
		tabRow.setBackgroundColor(ViewFactory.colorBackground);
		int pd = ViewFactory.dpToPx(this, 14);
		tabRow.setPadding(pd, ViewFactory.dpToPx(this, 12), pd, ViewFactory.dpToPx(this, 4));
		root.addView(tabRow);

		body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(pd, ViewFactory.dpToPx(this, 8), pd, ViewFactory.dpToPx(this, 40));
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(ViewFactory.colorBackground);
		scroll.addView(body);
		root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
		ViewFactory.applyInsetPadding(root, true, true);
		setContentView(root);
		// The list itself is filled in onResume, which always follows.
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Back from the editor: the store's records may have been edited, moved to another status
		// or deleted.
		refreshList();
	}

	public final void refreshList() {
		// The tab row is rebuilt on every refresh from the current selectedTab.
		ViewFactory.fillStatusRow(this, tabRow, selectedTab, 1);

		// Old rows are removed first; otherwise each onResume would append a second copy of the
		// list.
		body.removeAllViews();
		// loadReports keeps the list newest first (it sorts on load and on every save).
		List<ReportRecord> reports = ReportStore.INSTANCE.loadReports(this);
		for (ReportRecord r : reports) {
			// A report appears only under the tab whose index equals its status number.
			if (r.status == selectedTab) body.addView(createRow(r));
		}
		// A child count of zero means no report matched. For example, with selectedTab 1 the text
		// names ReportStore.statuses[1].
		if (body.getChildCount() == 0) {
			TextView empty = ViewFactory.createTextView(this, "沒有「" + ReportStore.statuses[selectedTab] + "」的檢舉", 15, ViewFactory.colorGray, false);
			empty.setGravity(Gravity.CENTER);
			empty.setPadding(0, ViewFactory.dpToPx(this, 40), 0, 0);
			body.addView(empty);
		}
	}

	private LinearLayout createRow(ReportRecord r) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setBackground(ViewFactory.createRoundedBackground(this, Color.WHITE, 10, 0xFFD5DCE6));
		int p = ViewFactory.dpToPx(this, 12);
		row.setPadding(p, ViewFactory.dpToPx(this, 10), p, ViewFactory.dpToPx(this, 10));
		// Only the id is captured by the click lambda. The editor reloads the report itself, so
		// any edits are seen there.
		final long id = r.reportId;
		row.setOnClickListener(v -> startActivity(new Intent(this, ReportEditActivity.class).putExtra("id", id)));

		row.addView(ViewFactory.createTextView(this, dateFmt.format(new Date(r.time)), 15, ViewFactory.colorText, true));
		// isBlank also treats text of only spaces as unfilled.
		boolean noType = StringsKt.isBlank(r.type);
		// An unfilled type is shown in a lighter grey so it stands apart from filled values.
		row.addView(ViewFactory.createTextView(this, noType ? "違規類型：未填寫" : r.type, 15, noType ? 0xFF9AA5B4 : ViewFactory.colorText, false));
		row.addView(ViewFactory.createTextView(this, "車牌：" + (StringsKt.isBlank(r.plate) ? "未填寫" : r.plate), 14, ViewFactory.colorText, false));
		row.addView(ViewFactory.createTextView(this, "地點：" + (StringsKt.isBlank(r.address) ? "未填寫" : r.address), 14, ViewFactory.colorText, false));
		// A plain count: telling photos from videos would ask the media provider about every file.
		row.addView(ViewFactory.createTextView(this, "照片／影片：" + r.media.size() + " 個", 13, ViewFactory.colorGray, false));

		// Only reports still to be sent have a deadline; the wording follows the editor's card.
		if (r.status == 0) {
			// Three cases: a negative value is past the deadline, 0 is the last day, and a
			// positive value counts down. For example, 2 days left is red and 5 days left is
			// orange; the threshold is days <= 2.
			int days = ReportRecord.daysLeft(r);
			TextView deadline = days < 0
				? ViewFactory.createTextView(this, "已超過 7 天檢舉期限（" + r.deadlineText() + " 截止）", 13, ViewFactory.colorGray, true)
				: days == 0 ? ViewFactory.createTextView(this, "今天是最後一天可以檢舉！", 13, ViewFactory.colorRed, true)
				: ViewFactory.createTextView(this, "檢舉期限：" + r.deadlineText() + " 前（還剩 " + days + " 天）", 13, days <= 2 ? ViewFactory.colorRed : ViewFactory.colorOrange, true);
			deadline.setPadding(0, ViewFactory.dpToPx(this, 4), 0, 0);
			row.addView(deadline);
		}

		// The params are set on the row itself, because body.addView(createRow(r)) passes none and
		// then uses the child's own params, which give an 8 dp gap below each row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		lp.bottomMargin = ViewFactory.dpToPx(this, 8);
		row.setLayoutParams(lp);
		return row;
	}
}
