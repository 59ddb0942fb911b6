/*
 * onCreate prepares an RxLocation client and a single-update, high-accuracy request.
 * onStartCommand asks for a fix at once and enqueues labelled work, and onHandleWork, on seeing
 * that label, starts a fixed-rate Timer that asks again each period. Each request goes through a
 * fresh LocationService, and its success callback writes the fix through Utility and
 * MyDatabaseHelperAdapter. onDestroy stops the timer and disposes the latest LocationService.
 */
package com.calnevio.pilgrimguide.services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.JobIntentService;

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
 * Saves a single high-accuracy fix under "temporaryLocation" and in the LOCATION table, then
 * repeats every 59 minutes from a Timer.
 */
public class LocationJobIntentService extends JobIntentService {
    /**
     * Holds the application context assigned in onCreate, and is used for the GPS check, the
     * RxLocation client and the database adapter.
     */
    Context mActivity;
    LocationService locationService;
    /**
     * request and rxLocation are built once in locationSetUp and reused by every location request
     * this instance makes.
     */
    LocationRequest request;

    RxLocation rxLocation;
    Timer timer;
    /**
     * 3,540,000 ms is 59 × 60,000 ms, that is 59 minutes, and serves as both the timer's first
     * delay and its period.
     */
    Long requestTimeService;
    Utility utility;
    // Job-ID must be unique across your whole app.
    static final int JOB_ID = 9537;

    @Override
    public void onCreate() {
        super.onCreate();
        utility = new Utility(getApplicationContext());
        mActivity = getApplicationContext();
        // Must run after mActivity is assigned, because locationSetUp hands mActivity to
        // RxLocation.
        locationSetUp();
        // Asks GlobalData to cancel any pending requests tagged "tentlocation" before this service
        // starts its own requests.
        GlobalData.getInstance().cancelPendingRequests("tentlocation");
        if(locationService!=null)
        {
            locationService.disposeDisposable();
        }

    }
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Before O, enqueueWork starts this service again with the labelled work, which the parent
        // queues for onHandleWork.
        if (intent != null && intent.hasExtra("label")) {
            return super.onStartCommand(intent, flags, startId);
        }
        // An unlabelled start fetches a fix immediately, then enqueues labelled work so the
        // repeating timer is set up in onHandleWork rather than here.
        sendRequestToUpdateLocation();
        Intent work = new Intent();
        work.putExtra("label", "sendRequestToUpdateLocation");
        enqueueWork(getApplicationContext(), work);

        // START_STICKY lets the system recreate the service after it is killed. The restart passes
        // a null intent, which takes the unlabelled path above and so requests a fix and enqueues
        // work again.
        return START_STICKY;
    }

    /**
     * Wraps JobIntentService's static enqueueWork with this class and JOB_ID, so every caller uses
     * the same job id.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, LocationJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Runs on JobIntentService's background thread; intents without the expected label are
        // ignored.
        if (intent.hasExtra("label")) {
            String label = intent.getStringExtra("label");
            if (label != null && label.equals("sendRequestToUpdateLocation")) {
                // Work enqueued again replaces the running timer.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                requestTimeService = 3540000L;

                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        requestTimeService = 3540000L;
                        // Runs on the Timer's own thread, not the main thread, so the location
                        // request and its callback start from there.
                        sendRequestToUpdateLocation();
                    }
                }, requestTimeService, requestTimeService);


            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops further ticks, but a request already in flight is handled by the
        // dispose call below.
        if (timer != null) {
            timer.cancel();
        }
        if(locationService!=null)
        {
            locationService.disposeDisposable();
        }


    }
    /**
     * Does nothing when GPS is off, or when neither fine nor coarse location permission is
     * granted; one of the two is enough for the request to go ahead.
     */
    public void sendRequestToUpdateLocation() {

        if (Utility.isGpsEnabled(mActivity)) {


            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // no location permission granted: skip the request
            }
            else {
                // A new LocationService is created for each request and replaces the field, so
                // onDestroy disposes only the most recent one.
                locationService = new LocationService();

                LocationService.LocationResponseCallback callback = new LocationService.LocationResponseCallback() {
                    @Override
                    public void onSuccess(Location location) {

                        // The fix is stamped with System.currentTimeMillis() at callback time, not
                        // with the Location's own timestamp, then written twice: once through
                        // Utility and once as a new database row.
                        TempLocation tmpL=new TempLocation(location.getLatitude(),location.getLongitude(),System.currentTimeMillis());
                        utility.saveLocation("temporaryLocation",tmpL);
                        new MyDatabaseHelperAdapter(mActivity).insertData(tmpL);

                    }

                    // Errors are dropped with no retry; the next attempt happens only on the next
                    // timer tick or a fresh start.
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
        // With the 15-second default timeout, a request that gets no fix in time ends instead of
        // waiting indefinitely.
        rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);

        // setNumUpdates(1) ends each subscription after one fix; the 500 ms interval only sets how
        // fast that first fix is sought.
        request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(500);

    }


}
