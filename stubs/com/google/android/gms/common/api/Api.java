// Stand-in for Google Play services' com.google.android.gms.common.api.Api, which is not available
// here: a name for an API given to GoogleApiClient.Builder.addApi (see Places).
package com.google.android.gms.common.api;

public class Api {
}
