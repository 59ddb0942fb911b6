// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer, which is not
// available here: the stand-in maps need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
