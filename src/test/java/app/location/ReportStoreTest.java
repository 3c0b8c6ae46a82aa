/*
 * Tests of ReportStore, the JSON-backed list of ReportRecords cached in the static reports field.
 * They cover save and reload, the rule by which recordViolation joins a new clip to a recent
 * pending report, deletion by id, refusal to overwrite a file that did not load completely, and
 * ReportRecord.daysLeft. setUp clears the cache so each test starts from the file on disk.
 */
package app.location;

import static org.junit.Assert.*;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class ReportStoreTest {
	Context app = RuntimeEnvironment.getApplication();
	ReportStore store = ReportStore.INSTANCE;
	/**
	 * T is an arbitrary epoch millisecond and DAY is one day in milliseconds; they place records
	 * on different days.
	 */
	static final long T = 1_750_000_000_000L, DAY = 86400000L;

	@Before
	public void setUp() {
		ReportStore.reports = null;
	}

	static Location at(double lat) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(121.512);
		return l;
	}

	/**
	 * Records a clip named after its time, with a fixed address, county and speed of 36. It
	 * returns recordViolation's pair: the report the clip went to, and TRUE when that report was
	 * newly created.
	 */
	Pair clip(long time, Location loc) {
		return store.recordViolation(app, "content://media/" + time, time, loc, "重慶南路", "臺北市", 36);
	}

	/**
	 * A blank pending record with only id and time set, for tests that build the list by hand.
	 */
	static ReportRecord rec(long id, long time) {
		return new ReportRecord(id, time, 0, 0, "", "", -1, "", "", "", new ArrayList<>(), 0, 0, "");
	}

	@Test
	public void savedReportLoadsBackNewestFirst() {
		clip(T - DAY, null);
		ReportRecord r = (ReportRecord) clip(T, at(25.04)).getFirst();
		r.plate = "ABC-1234";
		r.type = "闖紅燈";
		r.note = "右轉";
		r.status = 1;
		r.sentAt = T + DAY;
		r.caseNo = "A123";
		store.saveReports(app);
		assertTrue(new File(app.getFilesDir(), "reports.json").exists());
		// Clearing the cache forces loadReports to parse reports.json, so the checks below test
		// the stored form. assertNotSame confirms the objects are fresh.
		ReportStore.reports = null;
		List<ReportRecord> list = store.loadReports(app);
		assertEquals(2, list.size());
		ReportRecord b = list.get(0);
		assertNotSame(r, b);
		assertEquals(r.reportId, b.reportId);
		assertEquals(T, b.time);
		assertEquals(25.04, b.lat, 0);
		assertEquals(121.512, b.lng, 0);
		assertEquals("重慶南路", b.address);
		assertEquals("臺北市", b.county);
		assertEquals(36, b.speed);
		assertEquals("ABC-1234", b.plate);
		assertEquals("闖紅燈", b.type);
		assertEquals("右轉", b.note);
		assertEquals(List.of("content://media/" + T), b.media);
		assertEquals(1, b.status);
		assertEquals(T + DAY, b.sentAt);
		assertEquals("A123", b.caseNo);
		// The record from a day earlier comes second: loaded lists are ordered newest first.
		assertEquals(T - DAY, list.get(1).time);
	}

	@Test
	public void clipJoinsPendingReportWithin3MinutesAnd200m() {
		ReportRecord sent = (ReportRecord) clip(T, at(25.04)).getFirst();
		// A report marked sent (status 1) takes no more clips, so the clip 10 s later opens a new
		// one.
		sent.status = 1;
		Pair p = clip(T + 10_000, at(25.04));
		assertEquals(Boolean.TRUE, p.getSecond());
		ReportRecord r = (ReportRecord) p.getFirst();
		// ~100 m away, 179 s later: joins.
		assertSame(r, clip(T + 189_000, at(25.0409)).getFirst());
		// No coordinates: time alone decides.
		assertEquals(Boolean.FALSE, clip(T + 70_000, null).getSecond());
		// r now holds three clips: its own at T+10 000, the one 179 s later about 100 m away, and
		// the one at T+70 000 without coordinates.
		assertEquals(3, r.media.size());
		// ~300 m away: a new report.
		assertEquals(Boolean.TRUE, clip(T + 70_000, at(25.0427)).getSecond());
		// Exactly 3 minutes later at the same place: a new report.
		assertEquals(Boolean.TRUE, clip(T + 190_000, at(25.04)).getSecond());
		// There are four reports: the sent one, r, the one 0.0027° (about 300 m) away, and the one
		// exactly 180 000 ms after r began. The last shows the 3-minute window excludes its end.
		assertEquals(4, store.loadReports(app).size());
	}

	@Test
	public void fileThatFailsToLoadIsNotOverwritten() throws Exception {
		File f = new File(app.getFilesDir(), "reports.json");
		// The bare 0 in the array is not a record, so the load keeps only the record before it.
		String text = "[" + rec(1, T).toJson() + ", 0, " + rec(2, T - DAY).toJson() + "]";
		Files.writeString(f.toPath(), text);
		assertEquals(1, store.loadReports(app).size());
		// Recording a clip normally saves the list. After a load that lost records, the file must
		// still hold exactly the text written above.
		clip(T, null);
		assertEquals(text, Files.readString(f.toPath()));
	}

	@Test
	public void deleteRemovesEveryRecordWithTheId() {
		// The returned list is the store's cache, so the records added to it are what deleteReport
		// filters and writes out.
		List<ReportRecord> list = store.loadReports(app);
		list.add(rec(1, T));
		list.add(rec(2, T - DAY));
		list.add(rec(1, T - 2 * DAY));
		store.deleteReport(app, 1);
		ReportStore.reports = null;
		list = store.loadReports(app);
		assertEquals(1, list.size());
		assertEquals(2, list.get(0).reportId);
	}

	@Test
	public void daysLeftCountsCalendarDaysToTheDeadline() {
		// The app reads Robolectric's clock.
		long noon = ReportStore.toNoon(ShadowSystem.currentTimeMillis());
		// daysLeft counts calendar days to a 7-day deadline. A time 11 h after today's noon is
		// still today (7 left). Just before today's midnight counts as yesterday (6 left). Seven
		// days back is the last day (0), and eight days back gives −1.
		assertEquals(7, ReportRecord.daysLeft(rec(1, noon + 11 * 3600000L)));
		assertEquals(6, ReportRecord.daysLeft(rec(1, noon - 12 * 3600000L - 1)));
		assertEquals(0, ReportRecord.daysLeft(rec(1, noon - 7 * DAY)));
		assertEquals(-1, ReportRecord.daysLeft(rec(1, noon - 8 * DAY)));
	}
}
