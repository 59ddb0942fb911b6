// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient, which is
// not available here. There is no Play services program to connect to: connect() reports
// connected to the callbacks at once, and disconnect() does nothing.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final ConnectionCallbacks connectionCallbacks;

    private GoogleApiClient(ConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    public void connect() {
        if (connectionCallbacks != null) {
            connectionCallbacks.onConnected(null);
        }
    }

    public void disconnect() {
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private ConnectionCallbacks connectionCallbacks;

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks = callbacks;
            return this;
        }

        // Kept only for the caller's chain: the stand-in never fails.
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks);
        }
    }
}
