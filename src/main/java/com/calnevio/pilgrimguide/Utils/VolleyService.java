/*
 * Builds a JSON GET request whose two listeners pass the answer or the error to the stored
 * callback, along with the caller's requestType. One callback can therefore tell several requests
 * apart. The request is tagged with that same requestType, so
 * GlobalData.cancelPendingRequests(requestType) cancels it.
 */
package com.calnevio.pilgrimguide.Utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.GlobalData;

import org.json.JSONObject;

/**
 * Sends a GET through GlobalData's queue, tagged with the request type, and hands the answer to
 * the callback on the main thread.
 */
public class VolleyService {

    /**
     * May be null; answers are then dropped without error.
     */
    IResult mResultCallback;
    Context mContext;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    public void getDataVolley(final String requestType, String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mResultCallback != null) {
                    mResultCallback.notifySuccess(requestType, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mResultCallback != null) {
                    mResultCallback.notifyError(requestType, error);
                }
            }
        });
        // 30000 ms timeout, one retry and backoff multiplier 1: the retry waits 30000 + 30000 × 1
        // = 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
        // An empty requestType tags the request with GlobalData.TAG instead.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, requestType);
    }

    /**
     * Both methods receive the requestType given to getDataVolley.
     */
    public interface IResult {
        void notifySuccess(String requestType, JSONObject response);

        void notifyError(String requestType, VolleyError error);
    }
}
