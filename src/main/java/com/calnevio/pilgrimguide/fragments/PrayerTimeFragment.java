/*
 * Shows the five daily prayer times for the device's location in a list. It fetches them from a
 * public prayer-times web API and falls back to a JSON file and preference copies kept on the
 * device. A refresh can start automatically once the view is laid out, by swipe, or from the menu
 * item, and it runs through parseDataWhenRefresh. That method chooses between reading stored data
 * and fetching anew, based on a saved location, the last sync time, GPS, location permission and
 * network. A fresh fetch takes one location fix, saves it, builds the request URL from it, queues
 * the request under the tag "prayerTime", and reverse-geocodes the fix for the header. jsonParser
 * turns a response into list rows, onPause cancels the pending fix and tagged requests, and
 * onDestroy stops the geocoding.
 */
package com.calnevio.pilgrimguide.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.LocationService;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.PrayerTimeRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.PrayerTime;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Swipe refresh and the menu refresh item both land in onRefresh, so the two entry points share
 * one loading path.
 */
public class PrayerTimeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MenuItem.OnMenuItemClickListener {

    ImageButton imgBtnPrayerLocation;
    RecyclerView rcv;
    /**
     * Set in onAttach; onCreateView uses it to build Utility and RxLocation, so those fields exist
     * only after the fragment is attached.
     */
    Context mActivity;
    /**
     * jsonParser replaces this with a new list rather than clearing it, and builds a fresh adapter
     * around the new list.
     */
    ArrayList<PrayerTime> arrPrayerTime;
    PrayerTimeRecycleViewAdapter adapter;
    ProgressDialog pdialog;
    TextView tvPrayer;
    TextView txtView;
    Utility utility;
    /**
     * Built once in locationSetUp and reused for every fix request.
     */
    LocationRequest request;
    RxLocation rxLocation;
    LocationService locationService;
    Location loc;
    Location tempLocation;
    /**
     * Holds the latest reverse-geocoding subscription; each successful fix in
     * parseLocationFromServer overwrites it.
     */
    Disposable geocodeDisposable;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_prayer_time, container, false);
        arrPrayerTime = new ArrayList<>();
        // Must run before any refresh, because parseDataWhenRefresh and parseLocationFromServer
        // use locationService, rxLocation and request.
        locationSetUp();
        utility = new Utility(mActivity);
        rcv = v.findViewById(R.id.rcv_prayerTime);
        txtView=v.findViewById(R.id.sync_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        // The adapter starts on the empty list; rows appear only after jsonParser swaps in a new
        // adapter.
        adapter = new PrayerTimeRecycleViewAdapter(getContext(), arrPrayerTime);
        rcv.setAdapter(adapter);
        tvPrayer = v.findViewById(R.id.tvHeader);
        imgBtnPrayerLocation = v.findViewById(R.id.locationPrayerTime);
        imgBtnPrayerLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the content of frLayout with the location screen and adds the step to
                // the back stack, so Back returns here.
                PrayerTimeFragment.this.getFragmentManager().beginTransaction().replace(R.id.frLayout, new PrayerTimeLocationFragment()).addToBackStack(null).commit();
            }
        });
        swipeRefreshLayout= v.findViewById(R.id.swipe_weather_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout is attached, so the spinner set on the
        // next line is actually shown.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                parseDataWhenRefresh();
            }
        });
        // Shows the stored sync label at once, before the load posted above has run.
        showUpdateTime();
        return v;
    }

    /**
     * No stored sync time makes the label INVISIBLE, which keeps its space. A sync under 24 hours
     * old makes it GONE. An older sync shows "Updated" plus the time. For example, a sync 30 hours
     * ago is shown, and one 2 hours ago is hidden.
     */
    public void showUpdateTime(){
        String lastSynctime=utility.getLastSyncTime("timeSyncPrayer");
        if (lastSynctime.equalsIgnoreCase("")){
            txtView.setVisibility(View.INVISIBLE);
        }else {
            boolean lessThanTwentyFourHours=utility.isLessThanTwentyFourHours(utility.getCurrentTime(),lastSynctime);
            if (lessThanTwentyFourHours==true){
                txtView.setVisibility(View.GONE);
            }else {
                txtView.setText("Updated "+utility.getTime(lastSynctime));
                txtView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * With no saved location, GPS off only shows the dialog, and GPS on asks for a fix and loads
     * no times. With a saved location, no sync time fetches if online and otherwise toasts. A sync
     * under 30 minutes old reads the local file. An older sync fetches if online, and otherwise
     * reads the local file and toasts.
     */
    public  void parseDataWhenRefresh(){
        boolean isLocationAvailable=utility.isLocationPrayerAvailable();
        if (isLocationAvailable==false){
            if (!Utility.isGpsEnabled(mActivity)) {
                buildAlertMessageNoGps(mActivity);
            }else {
                // Without fine or coarse permission no fix is requested: the permission is asked for
                // and the spinner stops.
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // This path only stores the fix under "temporaryLocationPrayer"; the next refresh
                // finds a saved location and takes the other branch, which loads the times.
                LocationService.LocationResponseCallback callback=new LocationService.LocationResponseCallback() {
                    @Override
                    public void onSuccess(Location location) {
                        TempLocation tmpL= new TempLocation(location.getLatitude(), location.getLongitude(),
                                System.currentTimeMillis());
                        utility.saveLocationPrayer("temporaryLocationPrayer",tmpL);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        S.T(mActivity.getApplicationContext(),getString(R.string.location_not_found));
                    }
                };
                locationService.makeLocationRequest(rxLocation, request,callback);
            }
            // The spinner stops right away, without waiting for the fix that arrives later through
            // the callback.
            swipeRefreshLayout.setRefreshing(false);
        }else {
            // Reads the stored location at index 0; only this branch's sync-time checks decide
            // what is shown next.
            TempLocation tmpLoc= utility.getSavedlocationPrayer(0);
            Location location = new Location("dummyprovider");
            location.setLatitude(tmpLoc.getLati());
            location.setLongitude(tmpLoc.getLng());
            String lastSynctime=utility.getLastSyncTime("timeSyncPrayer");
            if (lastSynctime.equalsIgnoreCase("")){
                if (Utility.isNetworkAvailable(mActivity)) {
                    parseLocationFromServer();
                }else {
                    showUpdateTime();
                    swipeRefreshLayout.setRefreshing(false);
                    S.T(mActivity,getString(R.string.no_internet));
                }
            }else {
                // Compares the current time with the stored sync time; true means the stored file
                // is recent enough to show without a network call.
                boolean bol = utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(),lastSynctime);
                Log.e("boolean val",""+bol);
                if (bol==true){
                    showDataFromLocal();
                }else {
                    if (Utility.isNetworkAvailable(mActivity)) {
                        parseLocationFromServer();
                    }else {
                        showDataFromLocal();
                        S.T(mActivity,getString(R.string.no_internet));

                    }
                }
            }
        }
    }

    /**
     * The fix request asks for high accuracy, a single update and a 500 ms interval. RxLocation
     * gives up after 15 seconds by default, which reaches the callbacks as onError.
     */
    private void locationSetUp(){
        locationService = new LocationService();
        rxLocation = new RxLocation(mActivity);
        rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);
        request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(500);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later; Utility, RxLocation and the toasts all use this context.
        mActivity = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.namaj);
        // A load still running when the screen paused was stopped there, so it starts again.
        if (swipeRefreshLayout.isRefreshing()) {
            parseDataWhenRefresh();
        }
    }

    /**
     * Sets the header from the stored "locationName", then parses prayertime.json from the app's
     * files directory. Any exception, such as a missing file or bad JSON, only stops the spinner,
     * leaving the list unchanged and showing no message.
     */
    public void showDataFromLocal() {
        try{
            tvPrayer.setText(Utility.convertToBanglaCity(utility.getStringFromPref("locationName")));
            String jsonString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/prayertime.json");
            jsonParser(new JSONObject(jsonString));
            showUpdateTime();
            swipeRefreshLayout.setRefreshing(false);
        }catch (Exception e){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Requires GPS and a location permission; without either it shows stored data. On a fix it
     * saves the location, starts the times request and reverse-geocodes the fix, and the two run
     * independently.
     */
    private void parseLocationFromServer(){
        if (!Utility.isGpsEnabled(mActivity)) {
            buildAlertMessageNoGps(mActivity);
            showDataFromLocal();
        } else {
            // Without location permission it is asked for, and the last stored times are shown.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                showDataFromLocal();
                return;
            }
            LocationService.LocationResponseCallback callback=new LocationService.LocationResponseCallback() {
                @Override
                public void onSuccess(final Location newLocation) {
                    TempLocation tmpL = new TempLocation(newLocation.getLatitude(), newLocation.getLongitude(),
                            System.currentTimeMillis());
                    utility.saveLocationPrayer("temporaryLocationPrayer",tmpL);

                    Calendar c = Calendar.getInstance();
                    int month = c.get(Calendar.MONTH)+1;
                    TimeZone tz = TimeZone.getDefault();
                    // The URL uses the location read back from storage after the save above, not
                    // newLocation directly.
                    TempLocation location = utility.getSavedlocationPrayer(0);
                    // The timestamp is in seconds: 1700000000123 ms / 1000 gives 1700000000. The
                    // timezone is the device's zone ID, such as "Europe/London".
                    String PRAYER_API_NEW = "http://api.aladhan.com/timings/"+System.currentTimeMillis()/1000+"?&method=1&latitude="+location.getLati()+"&longitude="+location.getLng()+"&timezonestring="+tz.getID();
                    Log.e("Prayer Time","" + PRAYER_API_NEW);
                    parsePrayerTimeServer(PRAYER_API_NEW, c.get(Calendar.DAY_OF_MONTH));
                    // Geocoding runs on an io thread and delivers on the main thread, because both
                    // consumers write to tvPrayer.
                    Observable<Address> reverseGeocodeObservable = rxLocation.geocoding().fromLocation(newLocation).toObservable();
                    geocodeDisposable = reverseGeocodeObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Address>() {
                        @Override
                        public void accept(Address address) throws Exception {
                            // The locality is stored so showDataFromLocal and jsonParser can put
                            // it back into the header later.
                            utility.putStringInPref("locationName", address.getLocality());
                            tvPrayer.setText(Utility.convertToBanglaCity(address.getLocality()));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            S.T(mActivity.getApplicationContext(),getString(R.string.address_unavailable));
                            // Example of the cut below: "23.810331" has its dot at index 2, and 2
                            // + 5 = 7 gives "23.8103". A short "23.8" has length 4, and min(4, 7)
                            // keeps it whole.
                            String lat=String.valueOf(location.getLati());
                            String lon=String.valueOf(location.getLng());
                            // Fall back to the coordinates, cut to at most four decimals
                            utility.putStringInPref("locationName",Utility.convertToBanglaNum(lat.substring(0, Math.min(lat.length(), lat.indexOf(".") + 5)))+","+Utility.convertToBanglaNum(lon.substring(0, Math.min(lon.length(), lon.indexOf(".") + 5))));
                            tvPrayer.setText(utility.getStringFromPref("locationName"));
                        }
                    });
                }
                @Override
                public void onError(Throwable throwable) {
                    // A failed or timed-out fix falls back to the stored file and sync label.
                    showDataFromLocal();
                    S.T(mActivity.getApplicationContext(),getString(R.string.location_not_found));
                    showUpdateTime();
                }
            };
            locationService.makeLocationRequest(rxLocation, request,callback);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending location fix; the "prayerTime" tag then cancels queued or running
        // requests, so no callback fires while paused.
        if (locationService != null) {
            locationService.disposeDisposable();
        }
        GlobalData.getInstance().cancelPendingRequests("prayerTime");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reverse geocoding still running is stopped, as its callbacks need an attached fragment.
        if (geocodeDisposable != null) {
            // Dispose only stops delivery; a newer subscription may already have replaced an older
            // one in this field.
            geocodeDisposable.dispose();
        }
    }


    private void buildAlertMessageNoGps(final Context c) {
        // The dialog can't be dismissed by Back or an outside tap. Enable opens the system
        // location settings through the given context, and No just closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(getString(R.string.no_gps))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        c.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onRefresh() {
        // A swipe has already turned the spinner on; the menu path has not, so it is turned on
        // here.
        if (!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        parseDataWhenRefresh();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh item comes from a menu inflated outside this fragment; here it is only made
        // visible and wired to this listener.
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        onRefresh();
        // Returning false leaves the click unconsumed, so normal options-item handling still runs
        // after the refresh starts.
        return false;
    }


    /**
     * Builds a GET request with its own parseNetworkResponse, which runs on a Volley worker thread
     * and fixes the cache lifetime. The success listener runs on the main thread, storing the body
     * as prayertime.json and updating the sync time before filling the list. The error listener
     * redraws from the "dataPrayer" copy.
     */
    private void parsePrayerTimeServer(String postUrl, final int date){
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, postUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                utility.putStringInPref("prayerTimeLastUpdate", String.valueOf(System.currentTimeMillis()));
                // The file written here is what showDataFromLocal reads on later refreshes within
                // the 30-minute window.
                Utility.writeToFileDirectory(mActivity,response.toString(),"prayertime.json");
                // Stamping the sync time makes the next refresh in the next 30 minutes read the
                // file instead of the network.
                utility.putLastSyncTime("timeSyncPrayer",utility.getCurrentTime());
                try {
                    jsonParser(response);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(final VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
                // The last good body is stored through the sync-time setter under "dataPrayer"; if
                // it is empty or invalid, the JSONException is caught and the list stays as it
                // was.
                String responsestr=utility.getLastSyncTime("dataPrayer");
                try {
                    JSONObject response = new JSONObject(responsestr);
                    jsonParser(response);} catch (JSONException e) {
                    e.printStackTrace();
                }
                // getString throws IllegalStateException once the fragment is detached, so this
                // toast is guarded.
                try{
                    showUpdateTime();
                    S.T(mActivity.getApplicationContext(),getString(R.string.nodatafromapi));
                }
                catch (IllegalStateException esx){
                    esx.printStackTrace();
                }
            }
        }){
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsedResponse;
                try {
                    // Only a 200 status stamps the sync time here, and onResponse stamps it again
                    // on delivery.
                    if (response.statusCode == 200) {
                        Log.e("success1", String.valueOf(response.statusCode));
                        utility.putLastSyncTime("timeSyncPrayer",utility.getCurrentTime());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateTime();
                            }
                        });

                    }
                    // Cache the response regardless of the server's cache headers
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    // parseCacheHeaders gives null when the server forbids caching, so an empty
                    // entry is made and filled in.
                    if (cacheEntry == null) {
                        cacheEntry = new Cache.Entry();
                    }
                    final long now = System.currentTimeMillis();
                    // Soft expiry is one minute out: 1 * 60 * 1000 = 60000 ms after now.
                    final long softExpire = now + 1 * 60 * 1000;
                    // Hard expiry is three minutes out: 3 * 60 * 1000 = 180000 ms after now.
                    final long ttl = now + 3 * 60 * 1000;

                    // With this entry, Volley answers a repeat request within one minute from
                    // cache. Between one and three minutes it returns the cached copy and then
                    // refreshes it, and after three minutes it goes to the network.
                    cacheEntry.data = response.data;
                    cacheEntry.softTtl = softExpire;
                    cacheEntry.ttl = ttl;

                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        cacheEntry.serverDate =
                                HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.lastModified =
                                HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    cacheEntry.responseHeaders = response.headers;
                    // The charset comes from the Content-Type header, with Volley's default used
                    // when none is given.
                    final String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    parsedResponse = Response.success(new JSONObject(jsonString), cacheEntry);
                    // The raw body is stored under "dataPrayer" only once it parses as JSON; the
                    // error listener reads this key back to redraw the last good response.
                    utility.putLastSyncTime("dataPrayer",jsonString);
                } catch (UnsupportedEncodingException e) {
                    // A charset or JSON failure becomes a ParseError, which Volley routes to the
                    // error listener above.
                    parsedResponse = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    parsedResponse = Response.error(new ParseError(e));
                }
                return parsedResponse;
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                super.deliverResponse(response);
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };
        // Allows a 30 s timeout and one retry; with backoff 1 the retry's timeout grows to 30000 +
        // 30000 * 1 = 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // The "prayerTime" tag is what onPause uses to cancel this request.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "prayerTime");
    }


    /**
     * Expects data.timings with the keys Fajr, Dhuhr, Asr, Maghrib and Isha. A missing key raises
     * JSONException, which stops the spinner and toasts its message, and the list is left as it
     * was. Each row takes the header text as it stands before the header is reset from
     * "locationName" below.
     */
    private void jsonParser(JSONObject response) {
        try {
            JSONObject timingObject = response.getJSONObject("data").getJSONObject("timings");
            arrPrayerTime = new ArrayList<>();
            arrPrayerTime.add(new PrayerTime(tvPrayer.getText().toString(), getString(R.string.fajr), timingObject.getString("Fajr")));
            arrPrayerTime.add(new PrayerTime(tvPrayer.getText().toString(), getString(R.string.zuhr), timingObject.getString("Dhuhr")));
            arrPrayerTime.add(new PrayerTime(tvPrayer.getText().toString(), getString(R.string.asr), timingObject.getString("Asr")));
            arrPrayerTime.add(new PrayerTime(tvPrayer.getText().toString(), getString(R.string.maghrib), timingObject.getString("Maghrib")));
            arrPrayerTime.add(new PrayerTime(tvPrayer.getText().toString(), getString(R.string.isha), timingObject.getString("Isha")));
            // A new adapter is set each time rather than notifying the old one, because
            // arrPrayerTime now points to a new list.
            adapter = new PrayerTimeRecycleViewAdapter(mActivity, arrPrayerTime);
            rcv.setAdapter(adapter);
            tvPrayer.setText(Utility.convertToBanglaCity(utility.getStringFromPref("locationName")));
            swipeRefreshLayout.setRefreshing(false);

        } catch (JSONException e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
            S.T(mActivity.getApplicationContext(),e.getMessage());
        } catch (IllegalStateException e) {
            // Reached when getString runs on a detached fragment, for example when a response
            // arrives after leaving the screen.
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
            S.T(mActivity.getApplicationContext(),e.getMessage());
        }
    }
}
