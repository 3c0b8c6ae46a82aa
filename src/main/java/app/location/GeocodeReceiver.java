package app.location;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

public final class GeocodeReceiver implements Geocoder.GeocodeListener {
    @Override
    public final void onGeocode(List list) {
        S0.d_2.e(list, "list");
        Address address = (Address) L0.d_2.z(list);
        // A null address leaves LocationTracker untouched.
        if (address != null) LocationTracker.updateFromAddress(address);
    }
}
