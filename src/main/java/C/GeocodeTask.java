/*
 * Reverse-geocodes one location fix: run creates a Geocoder for the stored context and passes the
 * fix's latitude and longitude, with a new GeocodeReceiver, to GeocoderUtil.reverseGeocode.
 */
package C;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;

import java.util.Locale;

import app.location.GeocodeReceiver;
import app.location.GeocoderUtil;

/**
 * Looks up the address of one fix, queued by LocationTracker on its geocoding thread.
 */
public final class GeocodeTask implements Runnable {
    public final Context context;
    public final int kind;
    public final Location location;

    public GeocodeTask(Context context, int kind, Location location) {
        this.context = context;
        this.kind = kind;
        this.location = location;
    }

    @Override
    public final void run() {
        // Locale.TAIWAN asks the geocoder for Taiwan-style Traditional Chinese address text,
        // whatever the device language is.
        GeocoderUtil.reverseGeocode(new Geocoder(context, Locale.TAIWAN),
                location.getLatitude(), location.getLongitude(), new GeocodeReceiver());
    }
}
