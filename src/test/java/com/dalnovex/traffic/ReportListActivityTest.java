/*
 * Robolectric tests of ReportListActivity: setUp stores three reports through ReportStore and
 * opens the screen. Each test reads the screen by walking the window's view tree for TextViews,
 * and walks it again after every click. The tests check that each tab shows the reports of its
 * status with the newest first, that tapping a row opens ReportEditActivity with that report's id,
 * and that a status change shows after a resume.
 */
package com.dalnovex.traffic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.location.ReportRecord;
import app.location.ReportStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class ReportListActivityTest {
	Context app = RuntimeEnvironment.getApplication();
	ActivityController<ReportListActivity> ctl;

	@Before
	public void setUp() {
		// Static fields can carry over between tests in one Robolectric sandbox, so this static
		// list is cleared before the store is loaded again.
		ReportStore.reports = null;
		// The app reads Robolectric's clock (instrumentedPackages), this test class does not.
		long noon = ReportStore.toNoon(ShadowSystem.currentTimeMillis());
		List<ReportRecord> list = ReportStore.INSTANCE.loadReports(app);
		// Added oldest first: the screen must still show the newest first.
		list.add(rec(2, noon - 3 * 86400000L, "BBB-2222", 0));
		// One day is 86400000 ms. BBB is 3 days before noon, CCC is one day before and AAA is one
		// hour (3600000 ms) before, so AAA is the newest.
		list.add(rec(3, noon - 86400000L, "CCC-3333", 1));
		list.add(rec(1, noon - 3600000L, "AAA-1111", 0));
		ReportStore.INSTANCE.saveReports(app);
		ctl = Robolectric.buildActivity(ReportListActivity.class).setup();
	}

	static ReportRecord rec(long id, long time, String plate, int status) {
		ArrayList<String> media = new ArrayList<>(List.of("content://media/external/video/media/" + id));
		return new ReportRecord(id, time, 0, 0, "中正路", "", -1, plate, "", "", media, status, 0, "");
	}

	/**
	 * Collects TextViews depth-first in tree order, hidden ones included; TextView subclasses
	 * count too.
	 */
	static void views(View v, List<TextView> out) {
		if (v instanceof TextView) out.add((TextView) v);
		if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), out);
	}

	List<TextView> views() {
		List<TextView> out = new ArrayList<>();
		views(ctl.get().getWindow().getDecorView(), out);
		return out;
	}

	String text() {
		StringBuilder sb = new StringBuilder();
		for (TextView t : views()) sb.append(t.getText()).append('\n');
		return sb.toString();
	}

	TextView find(String s) {
		// Matches by substring and takes the first TextView in tree order; if none matches, the
		// test fails with s as the message.
		for (TextView t : views()) if (t.getText().toString().contains(s)) return t;
		throw new AssertionError(s);
	}

	@Test
	public void tabsShowTheirReportsNewestFirst() {
		String t = text();
		// Tree order stands for screen order here: AAA, the newest, must come before BBB.
		assertTrue(t, t.indexOf("AAA-1111") >= 0 && t.indexOf("AAA-1111") < t.indexOf("BBB-2222"));
		assertFalse(t.contains("CCC-3333"));
		assertTrue(t, t.contains("照片／影片：1 個") && t.contains("還剩 4 天"));
		find("已送出").performClick();
		t = text();
		assertTrue(t.contains("CCC-3333") && !t.contains("AAA-1111") && !t.contains("還剩"));
		find("不成立").performClick();
		assertTrue(text().contains("沒有「不成立」的檢舉"));
	}

	@Test
	public void rowTapOpensEditorWithItsId() {
		((View) find("BBB-2222").getParent()).performClick();
		Intent i = shadowOf(ctl.get()).getNextStartedActivity();
		assertEquals(ReportEditActivity.class.getName(), i.getComponent().getClassName());
		// getLongExtra gives -1 if the id is missing or was put as an int, so either case fails
		// here.
		assertEquals(2L, i.getLongExtra("id", -1));
	}

	@Test
	public void statusChangeShowsAfterResume() {
		for (Object o : ReportStore.INSTANCE.loadReports(app)) if (((ReportRecord) o).reportId == 1) ((ReportRecord) o).status = 2;
		ReportStore.INSTANCE.saveReports(app);
		// The status was changed only in the store, so the list has to be read again on resume for
		// AAA to move tabs.
		ctl.pause().resume();
		assertFalse(text().contains("AAA-1111"));
		find("成立").performClick();
		assertTrue(text().contains("AAA-1111"));
	}
}
