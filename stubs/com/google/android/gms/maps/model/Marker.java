// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker, which is not
// available here: a marker the stand-in GoogleMap keeps (nothing is drawn).
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final String title;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
