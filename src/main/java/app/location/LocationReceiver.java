/*
 * Forwards each location fix to LocationTracker.updateLocation, throwing on a null location before
 * the tracker is touched.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

import android.location.Location;
import android.location.LocationListener;

public final class LocationReceiver implements LocationListener {
    @Override
    public final void onLocationChanged(Location loc) {
        Intrinsics.checkNotNullParameter(loc, "loc");
        LocationTracker.updateLocation(loc);
    }
}
