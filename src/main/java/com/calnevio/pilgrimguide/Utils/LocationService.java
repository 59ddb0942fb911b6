/*
 * Subscribes to continuous location updates through RxLocation and forwards each fix or error to a
 * callback. The field holds only the latest subscription, so disposeDisposable stops that one, and
 * a subscription replaced by a second call is no longer reachable here.
 */
package com.calnevio.pilgrimguide.Utils;

import android.annotation.SuppressLint;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LocationService {


    Disposable disposable;
    /**
     * Lint's permission check is suppressed, so location permission must already be granted before
     * calling.
     */
    @SuppressLint("MissingPermission")
    public void makeLocationRequest(RxLocation rxLocation, LocationRequest locationRequest, final LocationResponseCallback callback){

         disposable = rxLocation.location().updates(locationRequest)
                .subscribe(new Consumer<Location>() {
                    @Override public void accept(Location location) throws Exception {
                        callback.onSuccess(location);
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // In RxJava an error ends the stream, so no onSuccess calls follow it.
                        callback.onError(throwable);
                    }
                });
    }

    public void disposeDisposable() {
        // Before any request the field is null and the call does nothing.
        if(disposable!=null){
            disposable.dispose();
        }
    }

    public interface LocationResponseCallback{
        void onSuccess (Location location);
        void onError(Throwable t);
    }

}
