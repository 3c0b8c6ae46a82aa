/*
 * Robolectric tests of LoopService, the foreground service that records the camera in back-to-back
 * one-minute segment files. On a "mark" command it exports the footage around the press into the
 * media store as a new report. Intents with the actions "start", "mark" and "stop" go through the
 * controller, and the main looper's clock moves recording forward. drain waits for the service's
 * executor before the tests check segments, files, the notification and ReportStore. The last
 * tests exercise pruneSegments and MediaFiles.mergeClips on small generated MP4 files.
 */
package com.dalnovex.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import app.location.LocationTracker;
import app.location.MediaFiles;
import app.location.ReportRecord;
import app.location.ReportStore;
import app.location.ServiceListener;
import app.location.TimedFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.TextTrackImpl;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopServiceTest {
	Application app;
	ServiceController<LoopService> controller;
	LoopService service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Static state outlives a test in the shared sandbox.
		ReportStore.reports = null;
	}

	@After
	public void tearDown() {
		// Destroying the service stops recording and its handlers, so no service keeps running
		// into the next test.
		if (controller != null) controller.destroy();
	}

	/**
	 * Starts with rotation 0 and the microphone off, then idles once so the first segment begins.
	 */
	void start() {
		controller = Robolectric.buildService(LoopService.class,
				new Intent("start").putExtra("rot", 0).putExtra("mic", false)).create().startCommand(0, 1);
		service = controller.get();
		idle(Duration.ZERO);
	}

	/**
	 * Later commands reuse the same controller, so they reach the instance already running.
	 */
	void command(String action) {
		controller.withIntent(new Intent(action)).startCommand(0, 2);
	}

	void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/**
	 * Submitting an empty task and waiting for it lets work queued earlier on the executor finish.
	 * Idling afterwards runs whatever that work posted back to the main thread.
	 */
	void drain() throws Exception {
		service.getExecutor().submit(() -> { }).get();
		idle(Duration.ZERO);
	}

	/**
	 * Text of the service's notification, which is posted under id 51.
	 */
	String text() {
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(51);
		return n.extras.getString(Notification.EXTRA_TEXT);
	}

	/**
	 * Joins the text of every sample in the first track. Each timed-text sample begins with a
	 * two-byte length, so decoding starts at offset 2.
	 */
	static String texts(Movie movie) {
		StringBuilder sb = new StringBuilder();
		for (Sample s : movie.getTracks().get(0).getSamples()) {
			ByteBuffer b = s.asByteBuffer();
			byte[] bytes = new byte[b.remaining()];
			b.get(bytes);
			sb.append(new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	@Test
	public void startRecordsSegmentsOneAfterAnother() throws Exception {
		// A leftover segment from an earlier run; start must clear the loop folder.
		File stale = new File(app.getExternalFilesDir("loop"), "seg_1.mp4");
		assertTrue(stale.createNewFile());
		start();
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("行車錄影中", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("存證", n.actions[0].title);
		assertEquals("停止", n.actions[1].title);
		// 61 s is one full 60 s segment plus one second of the next, which stays open with endTime
		// 0.
		idle(Duration.ofSeconds(61));
		drain();
		assertFalse(stale.exists());
		assertEquals(2, service.segments.size());
		TimedFile first = service.segments.get(0);
		assertEquals(60_000, first.endTime - first.startTime);
		assertTrue(first.file.length() > 0);
		assertEquals(0, service.segments.get(1).endTime);
		// Four more minutes push the oldest segment out of what is kept, so its file is deleted.
		// The new head starts exactly where the old one ended, so segments are contiguous.
		idle(Duration.ofMinutes(4));
		drain();
		assertFalse(first.file.exists());
		assertEquals(first.endTime, service.segments.get(0).startTime);
	}

	@Test
	public void markSavesTheMinuteAroundThePress() throws Exception {
		start();
		idle(Duration.ofSeconds(10));
		Location loc = new Location("gps");
		loc.setLatitude(25.04);
		loc.setLongitude(121.51);
		loc.setSpeed(10f);
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationTracker.lastLocation = loc;
		LocationTracker.addressText = "中山南路1號";
		LocationTracker.areaName = "臺北市";
		long press = ShadowSystem.currentTimeMillis();
		command("mark");
		// Right after the press, the notification says the clip goes to the album once 30 more
		// seconds are recorded.
		assertEquals("存證中…再錄 30 秒後存進相簿", text());
		List<String> messages = new ArrayList<>();
		service.activityCallback = new ServiceListener() {
			public void updateUi() { }
			public void showSavedMessage(String msg, boolean isError) { messages.add(msg); }
		};
		// A second mark while one is pending is refused with a message to the listener; it does
		// not replace the first.
		service.markSegment();
		service.activityCallback = null;
		assertTrue(messages.get(0).startsWith("上一段還在存"));
		// Changed after the press: the report must keep the address captured at the moment of the
		// press.
		LocationTracker.addressText = "別處";
		idle(Duration.ofSeconds(30));
		drain();
		List<ReportRecord> reports = ReportStore.INSTANCE.loadReports(app);
		assertEquals(1, reports.size());
		ReportRecord r = reports.get(0);
		assertEquals(25.04, r.lat, 1e-9);
		assertEquals("中山南路1號", r.address);
		assertEquals("臺北市", r.county);
		// 10 m/s × 3.6 = 36 km/h.
		assertEquals(36, r.speed);
		Uri uri = Uri.parse(r.media.get(0));
		try (Cursor c = app.getContentResolver().query(uri, new String[] {"_display_name", "relative_path"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			// The display name carries the press time as formatted by MediaFiles.dateFormat, and
			// the file lands in the app's folder under Movies.
			assertEquals("違規_行車_" + MediaFiles.dateFormat.format(new Date(press)) + ".mp4", c.getString(0));
			assertEquals("Movies/示範交通違規檢舉", c.getString(1));
		}
		assertEquals(1, service.markCount);
		// After the export, markCount is 1 and the notification returns to its idle text with that
		// count.
		assertEquals("已存證 1 段。按「存證」保存前後各 30 秒", text());
		// Recording began 10 s before the press and was closed 30 s after it: 40 one-second samples.
		File copy = new File(app.getCacheDir(), "copy.mp4");
		try (InputStream in = app.getContentResolver().openInputStream(uri)) {
			Files.copy(in, copy.toPath());
		}
		assertEquals(40, MovieCreator.build(copy.getPath()).getTracks().get(0).getSamples().size());
	}

	@Test
	public void stopExportsThePendingMarkAtOnce() throws Exception {
		start();
		idle(Duration.ofSeconds(10));
		command("mark");
		// Stopping 5 s after the mark, well before its 30 s run ends.
		idle(Duration.ofSeconds(5));
		command("stop");
		idle(Duration.ZERO);
		// Stopping moves the export onto the executor; the second drain also waits for executor
		// work queued while the first pass ran.
		drain();
		drain();
		assertEquals(1, ReportStore.INSTANCE.loadReports(app).size());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		// The export is saved without the 30 s wait. The service stopped itself, its notification
		// is gone, and the loop folder is empty.
		assertEquals(0, app.getExternalFilesDir("loop").list().length);
	}

	@Test
	public void pruneKeepsWhatAPendingMarkNeeds() throws Exception {
		// Created but not started, so no recording runs and segments can be filled by hand.
		controller = Robolectric.buildService(LoopService.class).create();
		service = controller.get();
		// The app reads System.currentTimeMillis() through Robolectric's clock.
		long now = ShadowSystem.currentTimeMillis();
		// A mark 200 s ago needs footage from 30 s before it, that is from 230 000 ms back.
		service.markTime = now - 200_000;
		// gone ends 250 s ago, before that window, and is dropped. kept ends 220 s ago, inside the
		// window, so it survives even though it is old.
		TimedFile gone = segment(now - 250_000), kept = segment(now - 220_000), recent = segment(now - 100_000);
		service.segments.addAll(List.of(gone, kept, recent));
		service.pruneSegments();
		drain();
		assertEquals(List.of(kept, recent), service.segments);
		assertFalse(gone.file.exists());
		assertTrue(kept.file.exists());
	}

	/**
	 * An empty file standing for a 60 s segment that ends at end.
	 */
	TimedFile segment(long end) throws Exception {
		File f = new File(app.getCacheDir(), "seg_" + end + ".mp4");
		assertTrue(f.createNewFile());
		return new TimedFile(end - 60_000, end, f);
	}

	/**
	 * Builds a 10 s MP4 whose text track has ten one-second lines, name0 to name9. The merged
	 * output then shows which seconds of which clip were kept.
	 */
	TimedFile clip(String name, long startTime) throws Exception {
		TextTrackImpl track = new TextTrackImpl();
		for (int i = 0; i < 10; i++) {
			track.getSubs().add(new TextTrackImpl.Line(i * 1000L, i * 1000L + 1000, name + i));
		}
		File f = new File(app.getCacheDir(), name + ".mp4");
		try (FileOutputStream out = new FileOutputStream(f)) {
			new DefaultMp4Builder().build(new Movie(List.<Track>of(track))).writeContainer(out.getChannel());
		}
		return new TimedFile(startTime, startTime + 10_000, f);
	}

	@Test
	public void mergeCutsEachClipToTheRangeInStartOrder() throws Exception {
		// The clips are given out of order: c at 30 s, b at 20 s, a at 10 s.
		List<TimedFile> clips = List.of(clip("c", 30_000), clip("b", 20_000), clip("a", 10_000));
		File merged = new File(app.getCacheDir(), "merged.mp4");
		try (FileOutputStream out = new FileOutputStream(merged)) {
			assertTrue(MediaFiles.mergeClips(clips, 15_000, 31_000, out.getFD()));
		}
		// The range 15 s to 31 s yields a's lines from second 5 on, all of b, and the lines of c
		// that start at 30 s and 31 s, sorted by start time.
		assertEquals("a5a6a7a8a9b0b1b2b3b4b5b6b7b8b9c0c1", texts(MovieCreator.build(merged.getPath())));
		try (FileOutputStream out = new FileOutputStream(merged)) {
			// The range 41–50 s lies after the last clip ends at 40 s, so nothing is merged and
			// false is returned.
			assertFalse(MediaFiles.mergeClips(clips, 41_000, 50_000, out.getFD()));
		}
	}
}
