/*
 * Robolectric tests of the location side. A simulated GPS reading flows through LocationTracker
 * into a geocode request, and GeocodeReceiver or updateFromAddress turns the returned Address into
 * address text and an area name. A throttle limits how often lookups happen, and OverlayRenderer
 * turns the current location, address and time into text lines burned into frames. The tracker and
 * renderer keep their state in statics and singletons, so setUp clears each of them before every
 * test.
 */
package app.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Statics outlive a test in the shared sandbox. Without this reset, a location or lookup
		// time from an earlier test would suppress or skew the next geocode.
		LocationTracker.lastLocation = null;
		LocationTracker.addressText = "";
		LocationTracker.areaName = "";
		LocationTracker.INSTANCE.setStarted(false);
		LocationTracker.INSTANCE.setLastGeocodedLocation(null);
		LocationTracker.INSTANCE.setLastGeocodeTime(0);
		OverlayRenderer.lastSecond = -1;
	}

	/**
	 * A GPS reading stamped now on both the wall clock and the elapsed-time clock. Its 10 m/s
	 * speed is shown as 36 km/h (10 × 3.6) by the overlay and in reports.
	 */
	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(5);
		l.setSpeed(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	static Address address(String line, String admin) {
		Address a = new Address(Locale.TAIWAN);
		a.setAddressLine(0, line);
		a.setAdminArea(admin);
		return a;
	}

	@Test
	public void gpsFixIsGeocodedIntoAddressAndCounty() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationTracker.start(app);
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix(25.04, 121.512));
		// Idling delivers the simulated reading to the listener that start registered. It then
		// becomes both lastLocation and the last location sent for geocoding.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25.04, LocationTracker.lastLocation.getLatitude(), 1e-9);
		assertSame(LocationTracker.lastLocation, LocationTracker.INSTANCE.getLastGeocodedLocation());
		// The queued lookup's own Geocoder answers nothing here; the host's answer comes next.
		LocationTracker.INSTANCE.getGeocodeExecutor().submit(() -> {}).get();
		// The normalised result drops the leading country name and postal code and writes 台 as 臺.
		// This holds for both the address line and the county taken from the admin area.
		new GeocodeReceiver().onGeocode(List.of(address("台灣100台北市中正區重慶南路一段122號", "台北市")));
		assertEquals("臺北市中正區重慶南路一段122號", LocationTracker.addressText);
		assertEquals("臺北市", LocationTracker.areaName);
	}

	/**
	 * Moves the main-looper clock on by ms, reports a location at the given latitude, and returns
	 * whichever location was last sent for geocoding.
	 */
	Location geocodedAfter(long ms, double lat) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		LocationTracker.updateLocation(fix(lat, 121.512));
		return LocationTracker.INSTANCE.getLastGeocodedLocation();
	}

	@Test
	public void geocodesAtMostEvery4sAnd30m() {
		LocationTracker.INSTANCE.setAppContext(app);
		Location first = geocodedAfter(0, 25.04);
		assertSame(first, geocodedAfter(3999, 25.0409)); // 100 m, too soon
		assertSame(first, geocodedAfter(1, 25.0402)); // 22 m from the last lookup
		assertNotSame(first, geocodedAfter(0, 25.0409));
	}

	@Test
	public void freewayAddressGoesToHighwayPolice() {
		// The postal code and trailing country are stripped, and a freeway address is credited to
		// the highway police rather than the county.
		LocationTracker.updateFromAddress(address("320桃園市中壢區國道1號, 台灣", "桃園市"));
		assertEquals("桃園市中壢區國道1號", LocationTracker.addressText);
		assertEquals("國道（公路警察局）", LocationTracker.areaName);
	}

	@Test
	public void overlayShowsTimeSpeedAddressAndGps() {
		LocationTracker.lastLocation = fix(25.04, 121.512);
		LocationTracker.addressText = "臺北市中正區重慶南路一段122號";
		// GregorianCalendar months start at 0, so this is January. The first line also shows 10
		// m/s as 36 km/h, and the GPS line prints five decimals.
		long time = new GregorianCalendar(2025, 0, 2, 3, 4, 5).getTimeInMillis();
		List<String> lines = OverlayRenderer.INSTANCE.buildOverlayLines(time);
		assertEquals(List.of("2025/01/02 03:04:05  時速 36 km/h", "臺北市中正區重慶南路一段122號",
				"GPS 25.04000, 121.51200"), lines);
		Bitmap b = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
		OverlayRenderer.INSTANCE.drawOverlay(new Canvas(b), 1920, 1080, lines);
		// The text block sits at the bottom left of a 1920×1080 frame, so a pixel near that corner
		// is painted while the centre stays fully transparent.
		assertNotEquals(0, b.getPixel(30, 1050));
		assertEquals(0, b.getPixel(1000, 500));
	}
}
