// Stand-in for RxLocation (com.patloew.rxlocation.RxLocation), which only talks to Google Play
// services, not available here. Its location updates come from Android's LocationManager and its
// geocoding from Android's Geocoder (see FusedLocation and Geocoding).
package com.patloew.rxlocation;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class RxLocation {
    final Context context;
    long timeoutTime;
    TimeUnit timeoutUnit;

    public RxLocation(Context context) {
        this.context = context;
    }

    public void setDefaultTimeout(long time, TimeUnit unit) {
        timeoutTime = time;
        timeoutUnit = unit;
    }

    public FusedLocation location() {
        return new FusedLocation(this);
    }

    public Geocoding geocoding() {
        return new Geocoding(this);
    }
}
