/*
 * Shows a Google map with a marker at the user's location and moves the camera to fit both that
 * marker and the location saved under 2. When the map is ready, and a location permission is
 * granted, the location saved under 0 is used if one exists. Otherwise, with GPS on, one
 * high-accuracy fix is requested through LocationService and RxLocation while a progress dialog
 * shows. Both paths end in jsonParser, which draws the marker, fits the camera and closes the
 * dialog. The fragment forwards its lifecycle to the MapView, stops the pending fix in onPause,
 * and onResume asks again if the dialog shows that a fix was cut off.
 */
package com.calnevio.pilgrimguide.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.LocationService;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.HealthCareCentre;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.patloew.rxlocation.RxLocation;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PrayerTimeLocationFragment extends Fragment implements OnMapReadyCallback {
    MapView mapView;
    GoogleMap gMap;
    Context mActivity;
    Location loc;
    LocationRequest request;
    LocationService locationService;
    ProgressDialog pdialog;
    ArrayList<HealthCareCentre> arrHealthcareCentre;
    /**
     * Markers added by jsonParser, one per call.
     */
    public ArrayList<Marker> markers;
    /**
     * Every position the camera must fit; each jsonParser call adds the marker point and the
     * location saved under 2, so the list grows with each call until onCreateView creates a new
     * one.
     */
    ArrayList<LatLng> lineLatLng;
    Utility utility;
    TempLocation tmpLocation;
    RxLocation rxLocation;

    public PrayerTimeLocationFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_prayer_time_location, container, false);

        // mActivity is set in onAttach, which runs before onCreateView, so both helpers get a live
        // context.
        utility = new Utility(mActivity);
        pdialog = new ProgressDialog(mActivity);
        pdialog.setMessage(getString(R.string.loading));
        // Must run before getMapAsync, because onMapReady hands rxLocation and request to the
        // location service.
        locationSetUp();
        /*
        * Google Map Initialization
        * */
        mapView = (MapView) v.findViewById(R.id.map);
        // MapView needs the fragment to forward its lifecycle. onCreate must run before
        // getMapAsync, and the onResume, onPause, onLowMemory and onDestroyView overrides forward
        // the rest.
        mapView.onCreate(savedInstanceState);
        // Created before getMapAsync because onMapReady may reach jsonParser, which adds to both
        // lists.
        lineLatLng = new ArrayList<>();
        markers = new ArrayList<>();
        mapView.getMapAsync(this);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item stays as the host
        // menu left it.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This screen has no reload, so the host's refresh item is hidden; findItem returns null
        // if the menu lacks that id, and the call would then throw.
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * Prepares the one-shot fix: high accuracy, a single update, a 500 ms interval, and a
     * 15-second default timeout for RxLocation calls.
     */
    private void locationSetUp() {
        rxLocation = new RxLocation(mActivity);
        rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);
        /*Location services*/
        request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(500);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView belongs to the inflated view, so it is destroyed with the view, not in
        // onDestroy.
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // A fix still loading when the screen paused was disposed there, so it is asked for again.
        if (gMap != null && pdialog.isShowing()) {
            onMapReady(gMap);
        }
    }

    /**
     * Common end of both location paths. It adds a blank-titled marker at the location, records
     * that point, fits the camera around it and the location saved under 2, then dismisses the
     * dialog. It needs gMap, so it is only reached from onMapReady.
     */
    private void jsonParser(TempLocation tmpLocation) {

        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(tmpLocation.getLati(), tmpLocation.getLng())).title("");

        markers.add(gMap.addMarker(markerOptions));
        lineLatLng.add(new LatLng(tmpLocation.getLati(), tmpLocation.getLng()));

        // Example: a marker at (10.0, 20.0) and a saved location at (10.5, 20.2) give bounds from
        // (10.0, 20.0) to (10.5, 20.2). If the two are equal, the bounds collapse to one point.
        // The saved location must exist, or the dereference throws.
        animateToMarkerBounds(new LatLng(utility.getSavedlocation(2).getLati(), utility.getSavedlocation(2).getLng()));
        pdialog.dismiss();
    }

    /*
    * Moves the camera so that all collected positions are inside the visible bounds
    * */
    private void animateToMarkerBounds(LatLng fromPosition) {

        // fromPosition stays in the list, so later calls keep it inside the bounds too.
        lineLatLng.add(fromPosition);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latlng : lineLatLng) {
            builder.include(latlng);
        }

        LatLngBounds bounds = builder.build();
        // Only 3 pixels of margin, so points on the edge of the bounds sit almost at the map
        // border.
        int padding = 3; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        gMap.animateCamera(cu);
    }

    /**
     * Asks the user to turn on location, and only its buttons close it. Enable opens the system
     * location settings and No just closes the dialog. Either way, no fix is requested from here.
     */
    private void buildAlertMessageNoGps(final Context c) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(getString(R.string.no_gps))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.enable),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                c.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops queued network requests tagged "healthcenter" from the shared GlobalData queue.
        GlobalData.getInstance().cancelPendingRequests("healthcenter");
        if (locationService != null) {
            // Stops an unfinished fix; pdialog stays showing, so onResume knows to ask again.
            locationService.disposeDisposable();
        }
        if (gMap != null) {
            //Check location permission
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Turning the my-location layer off needs a location permission, hence the same
                // check as in onMapReady.
                gMap.setMyLocationEnabled(false);
            }
        }
        mapView.onPause();
    }

    /**
     * Runs when the map is ready, and again from onResume for a fix that was cut off. Without fine
     * or coarse permission it stops after hiding the button, with no marker, no request and no
     * dialog.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        gMap.getUiSettings().setMyLocationButtonEnabled(false);


        //Check location permission
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gMap.setMyLocationEnabled(true);
            /*
            * Map Initialization
            * */
            MapsInitializer.initialize(mActivity);
            // A location saved under 0 is drawn at once; only when none exists is GPS checked and
            // a new fix requested.
            tmpLocation = utility.getSavedlocation(0);
            /*
            * Checking previous location info, if not available then we will check the GPS status then
            * Make a location request to find out the current location
            * */
            if (tmpLocation == null) {
                if (!Utility.isGpsEnabled(mActivity)) {
                    buildAlertMessageNoGps(mActivity);
                } else {
                    // Shown before the request and dismissed by jsonParser on success or by
                    // onError; onResume reads isShowing to tell that a fix was cut off.
                    pdialog.show();
                    locationService = new LocationService();
                    LocationService.LocationResponseCallback callback = new LocationService.LocationResponseCallback() {
                        @Override
                        public void onSuccess(Location location) {
                            loc = location;
                            TempLocation tmpL = new TempLocation(location.getLatitude(), location.getLongitude(), System.currentTimeMillis());
                            // The new fix is stored under "temporaryLocation", with the current
                            // time, before it is drawn.
                            utility.saveLocation("temporaryLocation", tmpL);
                            jsonParser(tmpL);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // On failure the dialog closes, the location_not_found text goes to
                            // S.T, and no marker is drawn.
                            pdialog.dismiss();
                            S.T(mActivity.getApplicationContext(), getString(R.string.location_not_found));
                        }
                    };
                    locationService.makeLocationRequest(rxLocation, request, callback);
                }
            } else {
                jsonParser(tmpLocation);
            }


        }


    }
}
