// Stand-in for RxLocation's location part (RxLocation.location()), which asks Google Play services
// for locations; Play services is not available here. updates() listens to Android's
// LocationManager (GPS provider, delivered on the main thread), ends after the request's number of
// updates, fails with a TimeoutException on the main thread when the RxLocation default timeout
// passes without a location, and stops listening when disposed.
package com.patloew.rxlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;

public class FusedLocation {
    private final RxLocation rxLocation;

    FusedLocation(RxLocation rxLocation) {
        this.rxLocation = rxLocation;
    }

    public Observable<Location> updates(final LocationRequest request) {
        Observable<Location> updates = Observable.create(new ObservableOnSubscribe<Location>() {
            @SuppressLint("MissingPermission")
            @Override
            public void subscribe(final ObservableEmitter<Location> emitter) throws Exception {
                final LocationManager locationManager =
                        (LocationManager) rxLocation.context.getSystemService(Context.LOCATION_SERVICE);
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        emitter.onNext(location);
                    }
                };
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        locationManager.removeUpdates(listener);
                    }
                });
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                        listener, Looper.getMainLooper());
            }
        }).take(request.getNumUpdates());
        if (rxLocation.timeoutUnit != null) {
            updates = updates.timeout(rxLocation.timeoutTime, rxLocation.timeoutUnit, AndroidSchedulers.mainThread());
        }
        return updates;
    }
}
