/*
 * Keeps a process-wide record of the best recent location fix and the address and area name
 * derived from it. start, once location permission is granted, registers locationReceiver for GPS
 * and network updates on the main looper. updateLocation stores fixes and throttles geocoding work
 * onto a single background thread. updateFromAddress turns an Address into cleaned text and an
 * area name. start must run first, because appContext stays null until then and updateLocation
 * only stores the fix.
 */
package app.location

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import C.GeocodeTask

object LocationTracker {

    @JvmField
    @Volatile var lastLocation: Location? = null
    @JvmField
    @Volatile var areaName: String = ""
    @JvmField
    @Volatile var addressText: String = ""             // cleaned-up first address line

    var appContext: Context? = null
    var locationManager: LocationManager? = null
    var started = false

    var lastGeocodedLocation: Location? = null
    var lastGeocodeTime = 0L

    /**
     * A single thread runs geocode tasks one at a time, in the order they are submitted.
     */
    val geocodeExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    val locationReceiver = LocationReceiver()

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean {
        val fine = PackageManager.PERMISSION_GRANTED ==
                context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        return fine || PackageManager.PERMISSION_GRANTED ==
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @JvmStatic
    fun start(context: ContextWrapper) {
        // started is set only after the permission check passes, so a call made without permission
        // can be retried later.
        if (started) return
        if (!hasLocationPermission(context)) return

        appContext = context.applicationContext
        locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        started = true

        val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        for (provider in providers) {
            // Each provider has its own try, so an exception from one still lets the other
            // register.
            try {
                if (locationManager!!.allProviders.contains(provider)) {
                    val last = locationManager!!.getLastKnownLocation(provider)
                    if (last != null) {
                        updateLocation(last)
                    }
                    // GPS asks for an update every 1000 ms and network every 5000 ms; a minimum
                    // distance of 0 reports every fix.
                    locationManager!!.requestLocationUpdates(
                        provider,
                        if (provider == LocationManager.GPS_PROVIDER) 1000L else 5000L,
                        0f,
                        locationReceiver,
                        Looper.getMainLooper()
                    )
                }
            } catch (_: Exception) {
                // ignore provider errors
            }
        }
    }

    // Accept the candidate when there is no fix yet, the stored fix is older than 10s,
    // or the candidate is not much less accurate than the stored one.
    private fun isBetterLocation(candidate: Location): Boolean {
        val previous = lastLocation ?: return true
        // A stored fix that is, for example, 12 s old is replaced whatever the candidate's
        // accuracy.
        val timeDiffMs = (SystemClock.elapsedRealtimeNanos() - previous.elapsedRealtimeNanos) / 1_000_000
        if (timeDiffMs > 10_000L) return true

        // With a stored accuracy of 10 m, a candidate of 15 m is accepted and one of 16 m is
        // rejected.
        return candidate.accuracy <= previous.accuracy * 1.5f
    }

    @JvmStatic
    fun updateLocation(location: Location) {
        // GPS fixes replace the stored one even when they fail the accuracy test.
        val shouldReplace = isBetterLocation(location) || location.provider == LocationManager.GPS_PROVIDER
        if (shouldReplace) {
            lastLocation = location
        }
        // cur can be the older stored fix when the incoming one was rejected.
        val cur = lastLocation ?: location

        val app = appContext ?: return
        val last = lastGeocodedLocation
        val now = SystemClock.elapsedRealtime()

        // A fix 25 m from the last geocoded point waits; one 40 m away geocodes once 4 s have
        // passed.
        val distanceOk = last == null || !(last.distanceTo(cur) < 30f)   // ~30m
        val timeOk     = now - lastGeocodeTime >= 4_000L                 // 4s

        if (last == null || (distanceOk && timeOk)) {
            if (Geocoder.isPresent()) {
                // The stamp is set before submitting, so fixes that arrive while a task runs are
                // throttled.
                lastGeocodedLocation = cur
                lastGeocodeTime = now
                geocodeExecutor.execute(
                    GeocodeTask(app, 9, cur)
                )
            }
        }
    }

    @JvmStatic
    fun updateFromAddress(address: Address) {
        // ── Build cleaned address text ──
        val line = address.getAddressLine(0) ?: return
        var full = line.trim()
        full = full.replace("^\\d{3,6}".toRegex(), "")  // remove leading zipcode
        full = full.replace("^(台灣|臺灣|Taiwan)".toRegex(), "")
        // The postal code is stripped a second time in case it came after the country prefix.
        full = full.replace("^\\d{3,6}".toRegex(), "")  // again after stripping country
        full = full.replace(",?\\s*(台灣|臺灣|Taiwan)$".toRegex(), "")
        addressText = full.trim()
            .replace("台北", "臺北")
            .replace("台中", "臺中")
            .replace("台南", "臺南")
            .replace("台東", "臺東")

        // Null admin areas become empty strings, and every 台 becomes 臺, so catalog names are
        // matched in a single form.
        val allAddressText = buildString {
            append(line)
            append(" ")
            append(address.adminArea ?: "")
            append(" ")
            append(address.subAdminArea ?: "")
        }.replace("台", "臺")

        // A highway match wins over any catalog area.
        if (allAddressText.contains("國道|高速公路|快速公路".toRegex())) {
            areaName = "國道（公路警察局）"
            return
        }

        // the last entry of the area list is never matched
        val areaKeys = ViolationCatalog.sources.dropLast(1)
        // The first catalog entry found in the text wins; if none matches, areaName keeps its
        // previous value.
        for (entry in areaKeys) {
            if (allAddressText.contains(entry.name)) {
                areaName = entry.name
                return
            }
        }
    }

    @JvmStatic
    fun getCoordinatesText(): String {
        val l = lastLocation ?: return ""
        // Locale.US keeps a dot as the decimal separator on every device.
        return String.format(Locale.US, "%.5f, %.5f", l.latitude, l.longitude)
    }

    @JvmStatic
    fun getSpeedKmh(): Int? {
        val l = lastLocation ?: return null
        if (!l.hasSpeed()) return null

        val fixAgeMs = (SystemClock.elapsedRealtimeNanos() - l.elapsedRealtimeNanos) / 1_000_000
        // A speed more than 5 s old is reported as unknown rather than stale.
        if (fixAgeMs > 5_000L) return null

        // For example, 10 m/s rounds to 36 km/h.
        val iv = Math.round(l.speed * 3.6f)  // m/s to km/h
        return iv
    }
}
