// Stand-in for Google Play services' com.google.android.gms.maps.MapView, which is not available
// here: a plain view that draws no map. getMapAsync hands its one GoogleMap to the callback on the
// main thread (a later call gets the same map), unless the view was destroyed first; the lifecycle
// calls are accepted, and isResumed (stand-in only) tells whether onResume came after onPause.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();
    private boolean destroyed;
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
    }
}
