// Stand-in for RxLocation's geocoding part (RxLocation.geocoding()), not available here without
// Google Play services. fromLocation asks Android's Geocoder for the location's first address
// when subscribed; the Maybe is empty when there is none.
package com.patloew.rxlocation;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Maybe;

public class Geocoding {
    private final RxLocation rxLocation;

    Geocoding(RxLocation rxLocation) {
        this.rxLocation = rxLocation;
    }

    public Maybe<Address> fromLocation(final Location location) {
        return Maybe.fromCallable(new Callable<Address>() {
            @Override
            public Address call() throws Exception {
                List<Address> addresses = new Geocoder(rxLocation.context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
            }
        });
    }
}
