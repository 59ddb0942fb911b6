/*
 * Shows a tent, passed as a serialized Tent in the "tent" extra, on an embedded MapView and can
 * draw a route to it. initializer requests the map; onMapReady stores it in gMap and, if a
 * location permission is held, adds the tent marker and zooms in. The direction menu item asks for
 * driving or walking, and DrawPolyLine then fetches route points from GMapV2Direction off the main
 * thread, draws them as a polyline and fits the camera around the route and a "Me" marker.
 * markers, lineLatLng, line and rectLine are shared between these steps, and each lifecycle
 * callback is forwarded to mapView, as MapView requires.
 */
package com.calnevio.pilgrimguide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.calnevio.pilgrimguide.Utils.GMapV2Direction;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.calnevio.pilgrimguide.models.Tent;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class MapDirectionActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    Context mActivity;
    /**
     * The tent marker is added first, and each drawn route appends a "Me" marker at the end.
     */
    public ArrayList<Marker> markers;
    Utility utility;
    GoogleMap gMap;
    /**
     * Points the camera bounds are built from: the tent, then the route points, then the start
     * position.
     */
    ArrayList<LatLng> lineLatLng;
    MapView mapView;
    /**
     * The route currently on the map; non-null once a route has been drawn.
     */
    Polyline line;
    Tent tmpTent;
    PolylineOptions rectLine;
    Toolbar tb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          /*
        Initialize the utility and set theme
         */
        utility = new Utility(this);
        // The theme must be set before super.onCreate; a stored "no" becomes a saved Green.
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            setTheme(R.style.AppThemeBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_direction);
           /*
	      * Initializing action bar
	      * Setting title and back button of the action bar
	      */
        tb = (Toolbar) findViewById(R.id.app_bar);
        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
        }
        // Replaced with a Utility on the application context, which DrawPolyLine later uses on its
        // background thread.
        utility = new Utility(getApplicationContext());
        mActivity = getApplicationContext();
        GlobalData.getInstance().cancelPendingRequests("tentlocation");
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mapView= (MapView) findViewById(R.id.map);
        // MapView has to receive onCreate with the saved state before initializer requests its
        // map.
        mapView.onCreate(savedInstanceState);
        initializer();
    }

    private void initializer(){
          /*
        Initializing the attributes
        and requesting the map
         */
        lineLatLng = new ArrayList<LatLng>();
        markers = new ArrayList<>();
        // Used by animateToTent and DrawPolyLine without a null check, so the extra is required.
        tmpTent = (Tent) getIntent().getSerializableExtra("tent");
        mapView.getMapAsync(this);
    }
    /**
     * Relies on gMap from onMapReady; the tent point it adds to lineLatLng is cleared and added
     * again by DrawPolyLine.
     */
    private void animateToTent(){
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(tmpTent.getLat(), tmpTent.getLng()))
                .title(tmpTent.getTent());
        markers.add(gMap.addMarker(markerOptions));
        lineLatLng.add(new LatLng(tmpTent.getLat(), tmpTent.getLng()));
        gMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(tmpTent.getLat(), tmpTent.getLng()), 16));

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMap = googleMap;
        gMap.getUiSettings().setMyLocationButtonEnabled(false);
        // setMyLocationEnabled needs a location permission; without either one, no tent marker,
        // marker listener or camera move is set up.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            gMap.setMyLocationEnabled(true);
            gMap.setOnMarkerClickListener(this);
            MapsInitializer.initialize(this);
            animateToTent();
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // gMap is null until onMapReady runs, and the permission check keeps setMyLocationEnabled
        // from throwing a SecurityException.
        if(gMap != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
                gMap.setMyLocationEnabled(false);
            }
        }
        mapView.onPause();
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        findViewById(R.id.sync_time).setVisibility(View.GONE);
        // Returning false keeps the map's default marker handling (center on the marker and open
        // its info window) after sync_time is hidden.
        return false;
    }
    /**
     * Fits the camera to every point in lineLatLng with 20 px padding; with the tent, the route
     * and the start point, the view spans all three.
     */
    private void animateToMarkerBounds(LatLng fromPosition){
        MarkerOptions markersource = new MarkerOptions().position(fromPosition).title("Me");
        markers.add(gMap.addMarker(markersource));
        lineLatLng.add(fromPosition);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latlng : lineLatLng) {
            builder.include(latlng);

        }
        LatLngBounds bounds = builder.build();
        int padding = 20;
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        gMap.animateCamera(cu);
    }
    @Override
    public void onResume(){
        super.onResume();
        mapView.onResume();
        // onPause turned the my-location layer off.
        if (gMap != null && (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            gMap.setMyLocationEnabled(true);
        }
        tb.setTitle(getIntent().getStringExtra("title"));
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        mapView.onDestroy();
    }
    @Override
    public void onLowMemory(){
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map_direction, menu);
        return true;
    }
    /**
     * Each button starts a new DrawPolyLine with the travel mode as its only parameter, which is
     * passed on to GMapV2Direction.getDocument.
     */
    private void makeDirectionAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.direction_title);
        builder.setPositiveButton(R.string.driving_distance, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new DrawPolyLine().execute("driving");
            }
        });
        builder.setNegativeButton(R.string.walking_distance, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                new DrawPolyLine().execute("walking");
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
          /*
        When back button pressed in the action bar it ends the activity
         */
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_direction) {
            makeDirectionAlert();

        }else if (id == android.R.id.home) {
            finish();
        }

        // Every item returns true, including ones this method does not handle.
        return true;
    }
    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
     * directions request and parsing stay off the UI thread while map changes happen on it.
     */
    class DrawPolyLine extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // The previous route and its start marker are removed before a new one is drawn, so
            // repeated choices do not stack lines or markers.
            if (line != null) {
                line.remove();
                // The last marker is the "Me" marker of the previous route; removing it from the
                // list and calling remove on it takes it off the map.
                markers.remove(markers.size() - 1).remove();
            }
        }
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute.
         */
        LatLng fromPosition;
        @Override
        protected Boolean doInBackground(String... params) {
            // The start point comes from utility.getSavedlocation(2).
            TempLocation tempLocation = utility.getSavedlocation(2);
            fromPosition = new LatLng(tempLocation.getLati(), tempLocation.getLng());
            LatLng toPosition = new LatLng(tmpTent.getLat(), tmpTent.getLng());
            // The bounds cover this route only.
            lineLatLng.clear();
            lineLatLng.add(toPosition);
            GMapV2Direction md = new GMapV2Direction();
            // params[0] is "driving" or "walking" from makeDirectionAlert; getDirection turns the
            // returned document into an ordered list of points.
            Document doc = md.getDocument(fromPosition, toPosition, params[0]);
            ArrayList<LatLng> directionPoint = md.getDirection(doc);
            // Seven pixels wide in a fixed color; each route point goes into both the polyline and
            // the bounds list.
            rectLine = new PolylineOptions().width(7).color(Color.parseColor("#ff4444"));
            for (int i = 0; i < directionPoint.size(); i++) {
                rectLine.add(directionPoint.get(i));
                lineLatLng.add(directionPoint.get(i));
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                animateToMarkerBounds(fromPosition);
                // line keeps the added polyline so the next onPreExecute can remove it.
                line = gMap.addPolyline(rectLine);
            }else{
                S.T(getApplicationContext(), getString(R.string.location_not_found));
            }
        }
    }

}
