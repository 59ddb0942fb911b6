/*
 * Shows a list of historical places, loaded either from a cached JSON file in the app's files
 * directory or from a Volley server request, with the swipe-to-refresh spinner marking each load.
 * Which source is used depends on network availability and the last sync time stored under
 * "timeSyncHistorical", checked in doFirstRequest, onRefresh and the cache-failure path. A server
 * response is merged with the cached list, written back to the cache as a JSON array, shown
 * through jsonParser, and the sync time is stored. Requests carry the tag "historicalplace" so
 * that onPause can cancel them and onResume can send them again. Tapping an item opens a detail
 * screen and rewrites the cache with that item's old_data cleared.
 */
package com.calnevio.pilgrimguide.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.HandleCommonClassMethod;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.WebActivityWithImage;
import com.calnevio.pilgrimguide.adapters.CommonClassRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.CommonModelClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own list click, menu click and swipe-refresh listener, so every load path below
 * runs through the same few methods.
 */
public class HistoricalPlaceFragment extends Fragment implements CommonClassRecycleViewAdapter.OnRecycleViewItemClickListener, MenuItem.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rcv;
    ProgressDialog pdialog;
    CommonClassRecycleViewAdapter adapter;
    Context mActivity;
    TextView txtView;
    /**
     * Holds the unpublished ids from the latest server response that had a non-empty cached list;
     * it stays null until then and is handed to every adapter built in jsonParser.
     */
    String[] array = null;
    Utility utility;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Records whether onPause interrupted a running load, so that onResume sends the request once
     * more.
     */
    boolean loadCancelled;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_historical_place, container, false);
        // mActivity is already set here because onAttach runs before onCreateView.
        utility = new Utility(mActivity);
        rcv = (RecyclerView) v.findViewById(R.id.rcv_hPlace);
        txtView = (TextView) v.findViewById(R.id.sync_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_historical_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The Runnable runs once the view is attached, which is after doFirstRequest below has
        // already started a load, so the cache is read again at that point.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(true);

                parseHistoricalPlace();
            }
        });
        showUpdateTime();
        doFirstRequest();
        return v;
    }

    /**
     * Picks the first data source: offline or within the recent-sync window it uses the cache,
     * otherwise it asks the server.
     */
    public void doFirstRequest() {
        if (Utility.isNetworkAvailable(mActivity)) {

            String lastSynctime = utility.getLastSyncTime("timeSyncHistorical");
            // An empty stored time means no sync has happened yet; the cache is still tried first,
            // and its failure path falls back to the server.
            if (lastSynctime.equalsIgnoreCase("")) {

                swipeRefreshLayout.setRefreshing(true);
                parseHistoricalPlace();

            } else {
                // When isLastSyncLessThanThirtyMinute returns true the cached file is used; when
                // it returns false a fresh server request is made.
                boolean bol = utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(), lastSynctime);

                if (bol) {

                    swipeRefreshLayout.setRefreshing(true);
                    parseHistoricalPlace();

                } else {
                    try {


                        swipeRefreshLayout.setRefreshing(true);
                        parseHistoricalPlaceFromServer();

                    } catch (NullPointerException en) {
                        en.printStackTrace();
                    }
                }
            }

        } else {

            swipeRefreshLayout.setRefreshing(true);
            parseHistoricalPlace();
        }


    }

    /**
     * Sets the "Updated" label from the stored sync time, and is called after every load so the
     * label follows each new sync.
     */
    public void showUpdateTime() {

        String lastSynctime = utility.getLastSyncTime("timeSyncHistorical");

        if (lastSynctime.equalsIgnoreCase("")) {
            // INVISIBLE rather than GONE keeps the label's space in the layout while no sync time
            // exists.
            txtView.setVisibility(View.INVISIBLE);
        } else {

            // When isLessThanTwentyFourHours returns true the label is removed; only older sync
            // times are shown, as "Updated " followed by the formatted time from getTime.
            boolean bol = utility.isLessThanTwentyFourHours(utility.getCurrentTime(), lastSynctime);

            if (bol) {

                txtView.setVisibility(View.GONE);


            } else {
                txtView.setText("Updated " + utility.getTime(lastSynctime));
                txtView.setVisibility(View.VISIBLE);
            }
        }//end of else

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the requests queued under the tag passed to addToRequestQueue in
        // parseHistoricalPlaceFromServer.
        GlobalData.getInstance().cancelPendingRequests("historicalplace");
        // A cancelled request calls neither listener: its spinner is stopped here, and onResume
        // sends the request again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request is sent, so later resumes don't send it again,
        // and the check on isRefreshing skips the resend when a load has already restarted the
        // spinner.
        if (loadCancelled && !swipeRefreshLayout.isRefreshing()) {
            loadCancelled = false;
            try {
                swipeRefreshLayout.setRefreshing(true);
                parseHistoricalPlaceFromServer();
            } catch (NullPointerException en) {
                en.printStackTrace();
            }
        }
        // Set on every resume because the host activity's title is shared with the other
        // fragments.
        getActivity().setTitle(R.string.historical_places);
    }

    @Override
    public void onRefresh() {
        // A swipe has already turned the spinner on, while a click on the refresh menu item has
        // not, so the spinner is only started here when needed.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }


        if (Utility.isNetworkAvailable(mActivity)) {
            String lastSynctime = utility.getLastSyncTime("timeSyncHistorical");
            if (lastSynctime.equalsIgnoreCase("")) {

                try {


                    parseHistoricalPlaceFromServer();

                } catch (NullPointerException en) {
                    en.printStackTrace();
                }

            } else {
                // A refresh within the window reported by isLastSyncLessThanOneMinute is served
                // from the cache, so repeated pulls in quick succession don't reach the server.
                boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
                Log.e("boolean val", "" + bol);
                if (bol) {

                    parseHistoricalPlace();


                } else {

                    try {


                        parseHistoricalPlaceFromServer();

                    } catch (NullPointerException en) {
                        en.printStackTrace();
                    }
                }
            }
        } else {

            // Offline, nothing is loaded: the label is refreshed, the spinner stops and a
            // no-internet toast is shown.
            showUpdateTime();
            swipeRefreshLayout.setRefreshing(false);
            S.T(mActivity, getString(R.string.no_internet));
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }


    /**
     * Reads historicalplace.json as a JSON array of CommonModelClass items and shows it, and any
     * exception during this falls through to the catch block.
     */
    private void parseHistoricalPlace() {

        try {
            showUpdateTime();

            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/historicalplace.json");

            // A cache that holds a raw server response object rather than an array fails to parse
            // here and also takes the catch path.
            JSONArray jsonArray = new JSONArray(responseString);


            ArrayList<CommonModelClass> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {
            }.getType());

            jsonParser(listdata);
            // The spinner is stopped only on success; each failure branch below either stops it
            // itself or leaves that to the server request's listeners.
            swipeRefreshLayout.setRefreshing(false);


        } catch (Exception e) {
            e.printStackTrace();

            // With a connection, every branch below sends a server request, whatever the stored
            // sync time is.
            if (Utility.isNetworkAvailable(mActivity)) {
                String lastSynctime = utility.getLastSyncTime("timeSyncHistorical");
                if (lastSynctime.equalsIgnoreCase("")) {

                    try {


                        parseHistoricalPlaceFromServer();

                    } catch (NullPointerException en) {
                        en.printStackTrace();
                    }

                } else {
                    // After a failed cache read the server is asked whatever the last sync time,
                    // so an empty list loads and the spinner stops.
                    boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);

                    if (bol) {

                        try {


                            parseHistoricalPlaceFromServer();

                        } catch (NullPointerException en) {
                            en.printStackTrace();
                        }


                    } else {

                        showUpdateTime();
                        try {
                            parseHistoricalPlaceFromServer();
                        } catch (NullPointerException en) {
                            en.printStackTrace();
                        }
                    }
                }
            } else {

                // Without a connection and without a usable cache, the spinner stops and the user
                // sees a no-internet toast.
                showUpdateTime();
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));
            }
        }

    }

    /**
     * Builds a JSON request with the saved location, registration key and device id, sends it as a
     * GET with Volley and merges the reply with the cached list in the listener.
     */
    private void parseHistoricalPlaceFromServer() {

        // The two request strings differ only in the trailing "data":[] field;
        // HandleCommonClassMethod.getUrl receives both along with the cache file name and returns
        // the text that is sent.
        String fullUrl = "{\"bdHajjRequest\":{" + "\"regKey\":" + "\"" + GlobalData.getInstance().getProfile().getRegKey() + "\"" + "," + "\"lastLatLongDateTime\":" + "\"" + utility.getSavedlocation(2).getTime() + "\"" + "," + "\"lastLongitude\":" + "\"" + utility.getSavedlocation(2).getLng() + "\"" + "," +
                "\"requestType\":" + "\"" + "HISTORICAL_PLACE" + "\"" + "," + "\"lang\":" + "\"" + "BN" + "\"" + "," + "\"lastLatitude\":" + "\"" + utility.getSavedlocation(2).getLati() + "\"" + "," + "\"deviceId\":" + "\"" + Utility.getDeviceId(mActivity) + "\"" + "," + "\"version\":" + "\"" + Constants.version + "\"" + "," + "\"data\":" + "[" + "]" + "}}";
        String REQUEST_HISTORICAL_PLACE = "{\"bdHajjRequest\":{" + "\"regKey\":" + "\"" + GlobalData.getInstance().getProfile().getRegKey() + "\"" + "," + "\"lastLatLongDateTime\":" + "\"" + utility.getSavedlocation(2).getTime() + "\"" + "," + "\"lastLongitude\":" + "\"" + utility.getSavedlocation(2).getLng() + "\"" + "," +
                "\"requestType\":" + "\"" + "HISTORICAL_PLACE" + "\"" + "," + "\"lang\":" + "\"" + "BN" + "\"" + "," + "\"lastLatitude\":" + "\"" + utility.getSavedlocation(2).getLati() + "\"" + "," + "\"deviceId\":" + "\"" + Utility.getDeviceId(mActivity) + "\"" + "," + "\"version\":" + "\"" + Constants.version + "\"" + "}}";
        String fullRequest = HandleCommonClassMethod.getUrl(fullUrl, REQUEST_HISTORICAL_PLACE, mActivity, "historicalplace.json");


        // The JSON request text is appended as the value of the param query field.
        final String REQUEST_URL = "https://api.pilgrim.example:8092/hajj/api?module=getAppData&user_name=USER_NAME&password=PASSWORD&param=" + fullRequest;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {


                    String responseString = null;
                    try {
                        // If the cache can't be read, responseString stays null and oldList stays
                        // empty, so the response is shown on its own.
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/historicalplace.json");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<CommonModelClass> oldList = new ArrayList<>();
                    ArrayList<CommonModelClass> newList = HandleCommonClassMethod.getArrList(response, "placeList", "hPlace");
                    if (responseString != null) {
                        // the cached file holds either a raw server response or a saved list
                        String subStrRes = "";
                        // Only the first 25 characters are checked for the raw-response marker;
                        // for example {"bdHajjResponse":{ places the marker within the first 17
                        // characters, while a shorter string keeps subStrRes empty and goes to the
                        // array branch.
                        if (responseString.length() >= 25)
                            subStrRes = responseString.substring(0, 25);

                        if (subStrRes.contains("bdHajjResponse")) {
                            JSONObject obj = new JSONObject(responseString);
                            oldList = HandleCommonClassMethod.getArrList(obj, "placeList", "hPlace");


                        } else {

                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);

                            oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {
                            }.getType());

                        }//else end

                    }//if end


                    JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));
                    JSONArray arrJson = hajjResponse.getJSONArray("unpublished_data");
                    // When the server sends no places and no unpublished ids, the cached list is
                    // shown unchanged and the file is not rewritten.
                    if (newList.size() <= 0 && arrJson.length() <= 0) {
                        jsonParser(oldList);


                    } else {
                        if (oldList.size() > 0) {


                            // The unpublished ids are copied into the field so that getNewList and
                            // the adapter built later in jsonParser both receive them.
                            array = new String[arrJson.length()];
                            for (int i = 0; i < arrJson.length(); i++) {
                                array[i] = arrJson.getString(i);
                            }

                            newList = HandleCommonClassMethod.getNewList(oldList, newList, array);


                        }//if oldList>0

                        Gson gson = new GsonBuilder().create();
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();

                        // The merged list is saved as a plain JSON array, so the next read takes
                        // the Gson branch above and parseHistoricalPlace can parse it.
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "historicalplace.json");
                        jsonParser(newList);


                    }//newList end


                    // The sync time is stored only after a response is handled without error, so
                    // after a JSONException the next refresh asks the server again.
                    utility.putLastSyncTime("timeSyncHistorical", utility.getCurrentTime());
                    showUpdateTime();
                    swipeRefreshLayout.setRefreshing(false);


                } catch (JSONException e) {
                    swipeRefreshLayout.setRefreshing(false);
                    showUpdateTime();

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley error, a timeout as well as an HTTP failure, produces the same
                // no-internet toast.
                S.T(mActivity.getApplicationContext(), getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
            }
        });

        // Timeout of 30000 ms with one retry; with Volley's default backoff multiplier of 1 the
        // retry waits up to 60000 ms, so a failure can take about 90 s to report.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "historicalplace");


    }

    /**
     * A non-empty list replaces the adapter with a new one; an empty list leaves any adapter
     * already shown and only posts a no-data toast.
     */
    private void jsonParser(ArrayList<CommonModelClass> list) {


        if (list.size() > 0) {
            adapter = new CommonClassRecycleViewAdapter(mActivity, list, array);
            adapter.setOnRecycleViewItemClickListener(HistoricalPlaceFragment.this);

            rcv.setAdapter(adapter);
        } else {
            S.T(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.nodatafromapi));
            showUpdateTime();
        }


    }

    @Override
    public void onRecycleViewItemClick(View v, List<CommonModelClass> model, int position) {

        Intent goWeb = new Intent(mActivity, WebActivityWithImage.class);
        goWeb.putExtra("title", getString(R.string.historical_places));
        goWeb.putExtra("titlekoronio", model.get(position).getTitle());
        goWeb.putExtra("url", model.get(position).getDetails());
        goWeb.putExtra("Imageurl", model.get(position).getImage());
        goWeb.putExtra("soundurl", model.get(position).getAudio());
        goWeb.putExtra("videoUrl", model.get(position).getVideo());


        // Clearing old_data on the tapped item and writing the whole list back stores that change
        // in the cache before the detail screen opens.
        model.get(position).setOld_data("");

        Gson gson = new GsonBuilder().create();
        JsonArray jsArray = gson.toJsonTree(model).getAsJsonArray();

        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "historicalplace.json");

        // The list is redrawn so that the cleared old_data shows at once.
        adapter.notifyDataSetChanged();
        startActivity(goWeb);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh item is made visible here because HomeFragment hides it.
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        onRefresh();
        // Returning false doesn't consume the click, so the activity's normal options-item
        // handling also runs after onRefresh.
        return false;
    }
}
