/*
 * Receives geocoding results and passes only the first address to
 * LocationTracker.updateFromAddress; an empty list leaves the tracker untouched, and a null list
 * throws.
 */
package app.location;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

public final class GeocodeReceiver implements Geocoder.GeocodeListener {
    @Override
    public final void onGeocode(List list) {
        Intrinsics.checkNotNullParameter(list, "list");
        Address address = (Address) CollectionsKt.firstOrNull(list);
        if (address != null) LocationTracker.updateFromAddress(address);
    }
}
