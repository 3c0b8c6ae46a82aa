/*
 * Robolectric tests of MainActivity's camera screen. They cover the first-run intro and permission
 * request, photos and videos that become reports in ReportStore, persisted mode and microphone
 * buttons, and the report list button. They also cover drive mode handing recording to a bound
 * LoopService. Camera, location and geocoder answers come from Robolectric shadows. launch skips
 * the intro by seeding the "hui" preferences, and setUp clears the static state that other tests
 * share.
 */
package com.dalnovex.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.camera.effects.OverlayEffect;

import app.location.GeocodeReceiver;
import app.location.LocationTracker;
import app.location.MediaFiles;
import app.location.ReportRecord;
import app.location.ReportStore;
import app.location.ServiceBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Granted up front by launch so the activity's permission checks pass without asking.
	 */
	static final String[] GRANTED = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Static state outlives a test in the shared sandbox.
		ReportStore.reports = null;
		LoopService.recording = false;
		LocationTracker.INSTANCE.setStarted(false);
		LocationTracker.lastLocation = null;
		LocationTracker.addressText = "";
		LocationTracker.areaName = "";
	}

	// A later start: the intro was accepted and the permissions granted.
	MainActivity launch(String mode) {
		shadowOf(app).grantPermissions(GRANTED);
		// commit writes synchronously, so the activity built next already reads the intro flag and
		// the mode.
		SharedPreferences.Editor e = app.getSharedPreferences("hui", 0).edit().putBoolean("intro", true);
		if (mode != null) e.putString("mode", mode);
		e.commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(Duration.ZERO);
		return a;
	}

	static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	static List<ReportRecord> reports(MainActivity a) {
		return ReportStore.INSTANCE.loadReports(a);
	}

	@Test
	public void introThenPreviewBound() {
		// A fresh install has no intro flag, so the message box and the intro dialog are shown.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.msgBox.getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(a.getPrefs().getBoolean("intro", false));
		// The host's part: the user allows everything asked for.
		ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
		shadowOf(app).grantPermissions(request.requestedPermissions);
		// An int array of zeros means every entry is PERMISSION_GRANTED, so this reports every
		// permission allowed.
		a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
		idle(Duration.ZERO);
		// Once permitted, both capture use cases carry the overlay effect, the message box gives
		// way to the shutter, and location tracking is running.
		assertTrue(a.imageCapture.getEffect() instanceof OverlayEffect);
		assertTrue(a.videoCapture.getEffect() instanceof OverlayEffect);
		assertEquals(View.GONE, a.msgBox.getVisibility());
		assertEquals(View.VISIBLE, a.shutter.getVisibility());
		assertTrue(LocationTracker.INSTANCE.getStarted());
	}

	@Test
	public void photoWithFixBecomesReportAndNextPhotoJoinsIt() {
		MainActivity a = launch(null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0421);
		fix.setLongitude(121.5198);
		fix.setSpeed(10f);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The reading reaches the tracker when the looper idles; 10 m/s becomes the 36 km/h
		// checked below.
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		idle(Duration.ZERO);
		// The geocoder's answer for the fix, as the app's receiver gets it.
		Address address = new Address(Locale.TAIWAN);
		address.setAddressLine(0, "100臺灣臺北市中正區重慶南路一段122號");
		address.setAdminArea("臺北市");
		new GeocodeReceiver().onGeocode(List.of(address));

		a.shutter.performClick();
		idle(Duration.ZERO);
		assertEquals(1, reports(a).size());
		ReportRecord r = reports(a).get(0);
		assertEquals(25.0421, r.lat, 1e-9);
		assertEquals(121.5198, r.lng, 1e-9);
		assertEquals("臺北市中正區重慶南路一段122號", r.address);
		assertEquals("臺北市", r.county);
		assertEquals(36, r.speed);
		// The list button shows the number of stored reports.
		assertEquals("檢舉清單（1）", a.listBtn.getText().toString());
		assertTrue(a.savedBar.getText().toString().startsWith("照片已存，新增一筆檢舉"));
		// The first capture in photo mode stored an image, not a video.
		assertFalse(MediaFiles.isVideo(a, Uri.parse(r.media.get(0))));

		// Two minutes hide the saved bar. They also stay inside the 3-minute, same-place window,
		// so the next photo joins the report instead of starting a new one.
		idle(Duration.ofMinutes(2));
		assertEquals(View.GONE, a.savedBar.getVisibility());
		a.shutter.performClick();
		idle(Duration.ZERO);
		assertEquals(1, reports(a).size());
		// r is the cached object, so its media list grew in place.
		assertEquals(2, r.media.size());
		assertTrue(a.savedBar.getText().toString().startsWith("照片已存，併入前一筆檢舉（共 2 個檔案）"));
		// Tapping the bar opens the report.
		a.savedBar.performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(ReportEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit screen receives the report's id as a long extra.
		assertEquals(r.reportId, edit.getLongExtra("id", -1));
	}

	@Test
	public void videoRecordingBecomesReport() {
		MainActivity a = launch("video");
		a.shutter.performClick();
		idle(Duration.ZERO);
		assertEquals(View.VISIBLE, a.timerText.getVisibility());
		// After 3.5 s the timer shows whole elapsed seconds, and the shutter has become the stop
		// button.
		idle(Duration.ofMillis(3500));
		assertEquals("● 00:03", a.timerText.getText().toString());
		assertEquals("停止", a.shutter.getText().toString());
		a.shutter.performClick();
		idle(Duration.ZERO);
		// The second tap ends the recording, clears activeRecording, hides the timer and stores
		// one report whose media is a video.
		assertNull(a.activeRecording);
		assertEquals(View.GONE, a.timerText.getVisibility());
		assertEquals(1, reports(a).size());
		assertTrue(MediaFiles.isVideo(a, Uri.parse(reports(a).get(0).media.get(0))));
		assertTrue(a.savedBar.getText().toString().startsWith("影片已存"));
	}

	@Test
	public void modeAndMicButtonsPersist() {
		MainActivity a = launch(null);
		assertEquals("模式：拍照", a.modeBtn.getText().toString());
		a.modeBtn.performClick();
		assertEquals("模式：錄影", a.modeBtn.getText().toString());
		assertEquals("收音：開", a.micBtn.getText().toString());
		a.micBtn.performClick();
		assertEquals("收音：關", a.micBtn.getText().toString());
		// A new activity reads the preferences: the mode chosen above is stored as 2, with the
		// microphone off.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(2, again.mode);
		assertFalse(again.micEnabled);
	}

	@Test
	public void listButtonOpensReportList() {
		MainActivity a = launch(null);
		assertEquals("檢舉清單（0）", a.listBtn.getText().toString());
		a.listBtn.performClick();
		assertEquals(ReportListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void driveShutterStartsLoopService() {
		MainActivity a = launch("drive");
		// Built but not created. bindService for LoopService is routed to a ServiceBinder wrapping
		// this instance, so the activity binds to it.
		LoopService service = Robolectric.buildService(LoopService.class).get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LoopService.class), new ServiceBinder(service));
		a.shutter.performClick();
		// The first time, the drive intro comes first.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(a.getPrefs().getBoolean("driveIntro", false));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("start", start.getAction());
		assertEquals(LoopService.class.getName(), start.getComponent().getClassName());
		assertEquals(0, start.getIntExtra("rot", -1));
		// The microphone was left on, so the start intent asks for sound.
		assertTrue(start.getBooleanExtra("mic", false));
		idle(Duration.ZERO);
		// After binding, the activity holds the service and is registered as its callback, and its
		// own image capture no longer carries an effect.
		assertSame(service, a.loopService);
		assertSame(a, service.activityCallback);
		assertNull(a.imageCapture.getEffect());
	}
}
