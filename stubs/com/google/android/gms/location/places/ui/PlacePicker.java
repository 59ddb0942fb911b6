// Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlacePicker, which
// is not available here. No picker screen exists: IntentBuilder.build gives an intent with the
// action ACTION_PICK_PLACE, and whoever answers it (the host, or a test) returns a result intent
// with these extras, which getPlace reads:
//   "name"      String  the place's name
//   "address"   String  the place's address
//   "latitude"  double
//   "longitude" double
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static Place getPlace(Intent intent, Context context) {
        return new Place(intent.getStringExtra("name"), intent.getStringExtra("address"),
                new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)));
    }

    public static class IntentBuilder {
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
