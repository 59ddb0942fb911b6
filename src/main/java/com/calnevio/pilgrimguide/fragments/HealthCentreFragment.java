/*
 * onAttach stores the context first, and onCreateView then builds the dialog, the location
 * settings and the MapView, which calls onMapReady once the map is ready. onMapReady uses a saved
 * location or asks for a fresh fix. parseHealthCentres then marks that position and sends the
 * nearby search, tagged "healthcenter", and jsonParser adds one marker per result. onPause cancels
 * that tag and the location subscription while leaving the progress dialog up. onResume uses the
 * still-showing dialog to run onMapReady again.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.LocationService;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.HealthCareCentre;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.patloew.rxlocation.RxLocation;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map of the health centres near the pilgrim's current location, from the places nearby search.
 * The pilgrim and each centre get a marker.
 */
public class HealthCentreFragment extends Fragment implements OnMapReadyCallback {
    MapView mapView;
    GoogleMap gMap;
    /**
     * Set in onAttach, which runs before onCreateView needs it.
     */
    Context mActivity;
    /**
     * One high-accuracy update, configured in locationSetUp.
     */
    LocationRequest request;
    /**
     * Created for each fresh fix request and null before the first one; onPause disposes its
     * subscription.
     */
    LocationService locationService;
    /**
     * Showing while a fix or search is in progress; onResume reads this to decide whether to start
     * again.
     */
    ProgressDialog pdialog;
    /**
     * Reset only when the view is created; each parsed result is appended.
     */
    ArrayList<HealthCareCentre> arrHealthcareCentre;
    Utility utility;
    RxLocation rxLocation;

    public HealthCentreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_health_centre, container, false);

        // Both need the context that onAttach set.
        utility = new Utility(mActivity);
        pdialog = new ProgressDialog(mActivity);
        pdialog.setMessage(getString(R.string.loading));
        // Runs before the map can be ready, so rxLocation and request exist when onMapReady asks
        // for a fix.
        locationSetUp();
        arrHealthcareCentre = new ArrayList<>();
        mapView = (MapView) v.findViewById(R.id.mapHealthCentre);
        // onCreate must run before getMapAsync; the lifecycle overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the activity's refresh action, which this screen does not use.
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    private void locationSetUp() {
        rxLocation = new RxLocation(mActivity);
        // Location calls made through rxLocation give up after 15 seconds.
        rxLocation.setDefaultTimeout(15, TimeUnit.SECONDS);
        // Asks for a single fix and then stops; the interval is 500 ms.
        request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setNumUpdates(1)
                .setInterval(500);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // Set on every resume because other screens set their own title.
        getActivity().setTitle(R.string.health_centre);
        // A fix or search still loading when the screen paused was stopped there, so it is asked for again.
        if (gMap != null && pdialog.isShowing()) {
            onMapReady(gMap);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same tag as in parseHealthCentres; the cancelled request calls neither listener, so the
        // dialog stays showing for onResume.
        GlobalData.getInstance().cancelPendingRequests("healthcenter");
        if (locationService != null) {
            // Stops waiting for a fix that was still pending.
            locationService.disposeDisposable();
        }
        // The MapView must get the same lifecycle calls as the fragment.
        mapView.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        // Without either permission the method returns quietly, with no marker and no request;
        // permission is not asked for here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A location saved within the last hour is used as it is; otherwise a fresh fix is
        // requested and saved, as on the prayer location map.
        TempLocation tmpLocation = utility.getSavedlocation(0);
        if (tmpLocation != null) {
            parseHealthCentres(tmpLocation);
        } else if (!Utility.isGpsEnabled(mActivity)) {
            buildAlertMessageNoGps(mActivity);
        } else {
            // Shown before the fix, so an unfinished load can be detected in onResume.
            pdialog.show();
            locationService = new LocationService();
            LocationService.LocationResponseCallback callback = new LocationService.LocationResponseCallback() {
                @Override
                public void onSuccess(Location location) {
                    // The current time is stored with the position, so the saved location's age
                    // can be judged on the next visit.
                    TempLocation tmpL = new TempLocation(location.getLatitude(), location.getLongitude(), System.currentTimeMillis());
                    utility.saveLocation("temporaryLocation", tmpL);
                    parseHealthCentres(tmpL);
                }

                @Override
                public void onError(Throwable throwable) {
                    // After a failure or timeout the dialog closes, so onResume does not retry.
                    pdialog.dismiss();
                    S.T(mActivity.getApplicationContext(), getString(R.string.location_not_found));
                }
            };
            locationService.makeLocationRequest(rxLocation, request, callback);
        }
    }

    /**
     * Marks the pilgrim, then asks the nearby search for the health centres around that position.
     */
    private void parseHealthCentres(TempLocation tmpLocation) {
        LatLng myLatLng = new LatLng(tmpLocation.getLati(), tmpLocation.getLng());
        // The pilgrim's marker has an empty title; zoom 14 frames the area around it.
        gMap.addMarker(new MarkerOptions().position(myLatLng).title(""));
        gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 14));

        // When offline, the pilgrim's marker still shows, but no search is sent.
        if (!Utility.isNetworkAvailable(mActivity)) {
            pdialog.dismiss();
            S.T(mActivity, getString(R.string.no_internet));
            return;
        }
        // Shown here too, because the saved-location path reaches this method without a dialog.
        pdialog.show();
        // Constants.URL_PLACES_API must end ready for the position; the search covers 5000 m
        // around it, for places of type hospital.
        String url = Constants.URL_PLACES_API + tmpLocation.getLati() + "," + tmpLocation.getLng() + "&radius=5000&type=hospital&key=YOUR_GOOGLE_API_KEY";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog closes even if the answer cannot be
                // read.
                pdialog.dismiss();
                jsonParser(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                S.T(mActivity.getApplicationContext(), getString(R.string.nodatafromapi));
            }
        });
        // The tag must match the one cancelled in onPause.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "healthcenter");
    }

    /**
     * Reads each result's name, vicinity and geometry.location and adds its marker.
     */
    private void jsonParser(JSONObject response) {
        try {
            // A missing "results" array throws JSONException and shows the no-data message.
            JSONArray results = response.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                // name and geometry.location are required; vicinity uses optString, so without one
                // the title reads "Name, ".
                HealthCareCentre centre = new HealthCareCentre(result.getString("name"), result.optString("vicinity"),
                        location.getDouble("lat"), location.getDouble("lng"));
                arrHealthcareCentre.add(centre);
                // The marker title shows the name and address together.
                gMap.addMarker(new MarkerOptions().position(new LatLng(centre.getLat(), centre.getLng()))
                        .title(centre.getName() + ", " + centre.getAddress()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            S.T(mActivity.getApplicationContext(), getString(R.string.nodatafromapi));
        }
    }

    private void buildAlertMessageNoGps(final Context c) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(getString(R.string.no_gps))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings screen.
                        c.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Closes the dialog; nothing is loaded.
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
}
