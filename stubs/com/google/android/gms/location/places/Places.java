// Stand-in for Google Play services' com.google.android.gms.location.places.Places, which is not
// available here: the two API names that MainActivity gives its GoogleApiClient.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public class Places {
    public static final Api GEO_DATA_API = new Api();
    public static final Api PLACE_DETECTION_API = new Api();
}
