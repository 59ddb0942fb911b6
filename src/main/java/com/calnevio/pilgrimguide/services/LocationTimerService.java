/*
 * A started service doing the same work as LocationJobIntentService without the job queue.
 * onStartCommand both requests a fix at once and (re)starts a 59-minute fixed-rate Timer. The
 * timer, the fresh LocationService per request and the success callback share this instance's
 * fields. onDestroy stops the timer and disposes the latest LocationService.
 */
package com.calnevio.pilgrimguide.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.Utils.LocationService;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.databasehelper.MyDatabaseHelperAdapter;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Started, not bound. It requests a fix now, then every 59 minutes, and saves each one under
 * "temporaryLocation" and in the LOCATION table.
 */
public class LocationTimerService extends Service {
    Context mActivity;
    LocationService locationService;
    LocationRequest request;

    RxLocation rxLocation;
    Timer timer;
    /**
     * 3,540,000 ms, that is 59 minutes, used for both the first delay and the period of the timer.
     */
    Long requestTimeService;
    Utility utility;
    public LocationTimerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so this service must be driven through startService, never
        // bindService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        utility = new Utility(getApplicationContext());
        mActivity = getApplicationContext();
        // Placed after mActivity is set, because the RxLocation client is built from it.
        locationSetUp();
        GlobalData.getInstance().cancelPendingRequests("tentlocation");
        if(locationService!=null)
        {
            locationService.disposeDisposable();
        }

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start requests a fix immediately, before the timer is reset; the timer below then
        // counts 59 minutes from the latest start.
        sendRequestToUpdateLocation();
        // A further start replaces the running timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        requestTimeService = 3540000L;

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                requestTimeService = 3540000L;
                sendRequestToUpdateLocation();
            }
        }, requestTimeService, requestTimeService);

        // The intent is never read, so the null intent from a sticky restart is fine: it requests
        // a fix and restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this the Timer's thread would keep firing requests after the service is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if(locationService!=null)
        {
            locationService.disposeDisposable();
        }


    }
    public void sendRequestToUpdateLocation() {

        if (Utility.isGpsEnabled(mActivity)) {


            // At least one of fine or coarse location permission must be granted; otherwise this
            // tick is skipped silently.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission granted: skip the request
            }
            else {
                // Replaces any earlier LocationService, so only the latest is disposed in
                // onDestroy.
                locationService = new LocationService();

                LocationService.LocationResponseCallback callback = new LocationService.LocationResponseCallback() {
                    @Override
                    public void onSuccess(Location location) {

                        // Time comes from System.currentTimeMillis() when the callback runs, not
                        // from the Location itself.
                        TempLocation tmpL=new TempLocation(location.getLatitude(),location.getLongitude(),System.currentTimeMillis());
                        utility.saveLocation("temporaryLocation",tmpL);
                        new MyDatabaseHelperAdapter(mActivity).insertData(tmpL);

                    }

                    // Failures are ignored; nothing is saved and no retry is made until the next
                    // tick.
                    @Override
                    public void onError(Throwable throwable) {


                    }

                };
                locationService.makeLocationRequest(rxLocation, request, callback);

            }



        }


    }
    private void locationSetUp()
    {


        rxLocation = new RxLocation(mActivity);
        rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);

        // One high-accuracy update per request, sought at a 500 ms interval and bounded by
        // RxLocation's 15-second timeout set above.
        request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(500);

    }
}
