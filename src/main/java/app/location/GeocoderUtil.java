/*
 * Passes a coordinate pair to the platform Geocoder's asynchronous lookup, asking for at most one
 * address, which is delivered to the receiver.
 */
package app.location;

import android.location.Geocoder;

/**
 * 座標轉地址，結果交給 receiver。
 */
public abstract class GeocoderUtil {

    public static void reverseGeocode(Geocoder geocoder, double lat, double lng,
                                      final GeocodeReceiver receiver) {
        geocoder.getFromLocation(lat, lng, 1, receiver);
    }
}
