// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings, which is not
// available here: no map controls are drawn, so settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {
    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
