// Stand-in for Google Play services' GooglePlayServicesRepairableException, which is not
// available here. Declared by PlacePicker.IntentBuilder.build; the stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
