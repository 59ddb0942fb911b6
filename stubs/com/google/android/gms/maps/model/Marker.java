// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker, which is not
// available here: a marker the stand-in GoogleMap keeps (nothing is drawn) until remove() takes it
// out.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        position = options.getPosition();
        title = options.getTitle();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        owner.remove(this);
    }
}
