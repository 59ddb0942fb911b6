/*
 * Shows a searchable list of Arafat tents, cached as a JSON array in the app's files folder as
 * "arafatlocation.json" and refreshed from a remote API. When the view is created, doFirstRequest
 * chooses between the cache and the server using network state and the sync time stored under
 * "timeSyncArafateObosthan". A posted task then also loads the cache. A server reply is merged
 * with the cached list, written back to the file and shown through jsonParser. If the cache cannot
 * be read, or the user swipes or taps refresh, process decides whether to fetch. onPause cancels
 * the request tagged "tentlocation", and onResume sends it again if a load was still running.
 */
package com.calnevio.pilgrimguide.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.MapDirectionActivity;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.HandleCommonClassMethodTent;

import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.TentLocationRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.Tent;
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

public class ArafatLocationFragment extends Fragment implements TentLocationRecycleViewAdapter.OnRecycleViewItemClickListener, MenuItem.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener {
    /**
     * The host context, set in onAttach and used for Utility, views, files and toasts.
     */
    Context mActivity;
    RecyclerView rcv;
    Utility utility;
    TextView txtView;
    TentLocationRecycleViewAdapter adapter;
    /**
     * These three flags are refreshed by each call to process.
     */
    boolean isLocationAvailable;
    boolean isNetworkAvailable;
    boolean isLastSync;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when onPause cancelled a request while the spinner was on. onResume then sends the
     * request again.
     */
    boolean loadCancelled;
    /**
     * The full list last shown. filter searches it, and a click rewrites the cache file from it.
     */
    ArrayList<Tent> arrTent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_arafat_location, container, false);
        // utility depends on mActivity, which onAttach has already set.
        utility = new Utility(mActivity);
        rcv = (RecyclerView) v.findViewById(R.id.rcv_arafat);
        txtView = (TextView) v.findViewById(R.id.sync_time);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_direction_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(this);
        // A new view loads anew below, so a load cancelled with the old view is not sent twice.
        loadCancelled = false;
        // post queues the cache load, so it runs after doFirstRequest below has already run in
        // this call.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                swipeRefreshLayout.setRefreshing(true);
                // Load the stored tent list from file
                parseArafatLocation();

            }
        });
        showUpdateTime();
        doFirstRequest();

        return v;
    }

    /**
     * Decision order: with no network, or when no sync time is stored (empty string), or when
     * isLastSyncLessThanThirtyMinute reports true, the cache is loaded. Only otherwise is the
     * server asked.
     */
    public void doFirstRequest() {
        if (Utility.isNetworkAvailable(mActivity)) {

            String lastSynctime = utility.getLastSyncTime("timeSyncArafateObosthan");
            if (lastSynctime.equalsIgnoreCase("")) {
                swipeRefreshLayout.setRefreshing(true);
                parseArafatLocation();
            } else {

                if (utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(), lastSynctime)) {

                    swipeRefreshLayout.setRefreshing(true);
                    parseArafatLocation();
                } else {
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                        parseArafatLocationFromServer();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }

            }

        } else {
            swipeRefreshLayout.setRefreshing(true);
            parseArafatLocation();
        }
    }

    /**
     * Hides the label with INVISIBLE, which keeps its space, when no sync was ever stored. Hides
     * it with GONE when isLessThanTwentyFourHours reports true. In every other case it shows
     * "Updated " and the formatted sync time.
     */
    public void showUpdateTime() {

        String lastSynctime = utility.getLastSyncTime("timeSyncArafateObosthan");
        if (lastSynctime.equalsIgnoreCase("")) {
            txtView.setVisibility(View.INVISIBLE);
        } else {
            if (utility.isLessThanTwentyFourHours(utility.getCurrentTime(), lastSynctime)) {
                txtView.setVisibility(View.GONE);
            } else {
                txtView.setText("Updated " + utility.getTime(lastSynctime));
                txtView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = context;
    }

    private void parseArafatLocationFromServer() {


        // The two request bodies differ only in the "data":[] field. Both are handed to getUrl
        // with the cache file name, and its result is the parameter sent.
        String fullUrl = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime() + "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"ARAFAT_TENT_LOCATION\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) + "\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";


       String REQUEST_TENT = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime() + "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"ARAFAT_TENT_LOCATION\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) + "\",\"version\":\"" + Constants.version + "\"}}";

        String fullRequest =  HandleCommonClassMethodTent.getUrl(fullUrl,REQUEST_TENT,mActivity,"arafatlocation.json");


        // The response listener merges the reply with the cached file, and the error listener only
        // resets the spinner and the label.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.pilgrim.example:8092/hajj/api?module=getAppData&user_name=YOUR_USER_NAME&password=YOUR_PASSWORD&param=" + fullRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    String responseString = null;
                    try {
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/arafatlocation.json");
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    ArrayList<Tent> oldList = new ArrayList<>();
                    ArrayList<Tent> newList = HandleCommonClassMethodTent.getArrList(response, "tentLocationList", "location");
                    if (responseString != null) {
                        // The first 25 characters tell the two file formats apart. A file that
                        // starts with {"bdHajjResponse" holds a whole earlier reply and is parsed
                        // as an object. Any other file is read as a plain array of Tent.
                        if (responseString.substring(0, 25).contains("bdHajjResponse")) {

                            //if the file contains old response (Old Data)
                            oldList = HandleCommonClassMethodTent.getArrList(new JSONObject(responseString), "tentLocationList", "location");
                        } else {
                            //It's new data Format of the json file
                            //so parse it New data
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);
                            oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Tent>>() {
                            }.getType());
                        }
                    }


                    // A non-empty reply is merged with the old list when one exists, saved as a
                    // plain JSON array and shown. An empty reply shows the old list and leaves the
                    // file unchanged.
                    if (newList.size() > 0) {
                        if (oldList.size() > 0) {
                            newList = HandleCommonClassMethodTent.getNewList(oldList, newList);
                        }
                        Gson gson1 = new GsonBuilder().create();
                        JsonArray jsArray1 = gson1.toJsonTree(newList).getAsJsonArray();
                        Utility.writeToFileDirectory(mActivity, jsArray1.toString(), "arafatlocation.json");
                        jsonParser(newList);
                    } else {
                        jsonParser(oldList);
                    }

                    // The sync time is recorded even when the server returned no tents.
                    utility.putLastSyncTime("timeSyncArafateObosthan", utility.getCurrentTime());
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

                showUpdateTime();
                // Every Volley error, including a timeout, shows the no-internet message.
                S.T(mActivity.getApplicationContext(), getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        int socketTimeout = 30000;
        // Each attempt waits 30000 ms, and one retry is allowed. With a backoff multiplier of 1,
        // the retry's timeout grows to 30000 + 30000 × 1 = 60000 ms, so a request can take up to
        // 90 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1);

        jsonObjectRequest.setRetryPolicy(policy);
        // The tag lets onPause cancel exactly this request with
        // cancelPendingRequests("tentlocation").
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "tentlocation");


    }

    /**
     * A non-empty list replaces arrTent and gets a new adapter. An empty list only shows a toast,
     * and the tents already on screen stay.
     */
    private void jsonParser(ArrayList<Tent> list) {
        if (list.size() > 0) {
            arrTent = list;
            adapter = new TentLocationRecycleViewAdapter(mActivity, list);
            adapter.setOnRecycleViewItemClickListener(this);
            rcv.setAdapter(adapter);
        } else {
            S.T(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.nodatafromapi));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the new request so the same cancellation is not replayed.
        if (loadCancelled) {
            loadCancelled = false;
            parseArafatLocationFromServer();
        }
    }

    /**
     * The cache must be a plain JSON array. A missing file, or one still in the old object format,
     * throws and falls through to process(1).
     */
    private void parseArafatLocation() {

        try {
            showUpdateTime();
            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/arafatlocation.json");
            JSONArray jsonArray = new JSONArray(responseString);
            arrTent = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Tent>>() {
            }.getType());
            jsonParser(arrTent);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            process(1);
        }

    }

    /**
     * When no sync was ever recorded, it fetches if the network is up and otherwise shows the
     * no-internet toast. When a sync exists and isLastSyncLessThanOneMinute reports true, it only
     * stops the spinner. In every other case it fetches, or shows the toast when offline.
     */
    private void process(int flag) {

        isLocationAvailable = utility.isLocationAvailable();
        isNetworkAvailable = Utility.isNetworkAvailable(mActivity);
        isLastSync = utility.isLastSync("timeSyncArafateObosthan");
        if (!isLastSync) {

            if (!isNetworkAvailable) {

                //For preventing loading circle and show message(No Internet Connnection available)
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));
            } else {
                //make the loading circle and call parseArafatLocationFromServer() function for connection api
                swipeRefreshLayout.setRefreshing(true);
                try {
                    parseArafatLocationFromServer();
                } catch (NullPointerException e) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            //Check the time diff between curent time and last time(one minute)
            String lastSynctime = utility.getLastSyncTime("timeSyncArafateObosthan");
            boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
            Log.e("boolean val", "" + bol);
            if (bol) {

                //NO need to parse from server
                swipeRefreshLayout.setRefreshing(false);
            } else {
                if (isNetworkAvailable) {
                    //Need to take data from server and store to file
                    swipeRefreshLayout.setRefreshing(true);
                    try {
                        parseArafatLocationFromServer();
                    } catch (NullPointerException e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    //It'll show no internet connection
                    S.T(mActivity, getString(R.string.no_internet));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            // The label is refreshed here only in the branch where a sync time exists.
            showUpdateTime();
        }


    }

    @Override
    public void onRecycleViewItemClick(View v, List<Tent> model, int position) {

        // The map screen receives the tapped tent and the saved location at index 2 as its start
        // point.
        Intent goMap = new Intent(mActivity, MapDirectionActivity.class);
        goMap.putExtra("title", getString(R.string.arafat_location));
        goMap.putExtra("fromLat", utility.getSavedlocation(2).getLati());
        goMap.putExtra("fromLng", utility.getSavedlocation(2).getLng());
        goMap.putExtra("tent", model.get(position));
        // The old_data mark is cleared on the tapped tent, and then the whole of arrTent is
        // written back so the change survives a reload. filter builds its lists from the same Tent
        // instances held in arrTent.
        model.get(position).setOld_data("");


        JsonArray jsArray = new Gson().toJsonTree(arrTent).getAsJsonArray();

        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "arafatlocation.json");
        adapter.notifyDataSetChanged();

        startActivity(goMap);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels only requests tagged "tentlocation", so other queued requests keep running.
        GlobalData.getInstance().cancelPendingRequests("tentlocation");
        // A cancelled request calls neither listener: the spinner stays on, and onResume asks again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void onRefresh() {
        // A swipe has already turned the spinner on, while a tap on the refresh item has not, so
        // it is set here only when needed.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // process receives 2 here and 1 from parseArafatLocation.
        process(2);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        // Tapping refresh is routed through onMenuItemClick to onRefresh, the same path as a
        // swipe.
        refreshItem.setOnMenuItemClickListener(this);
        menu.findItem(R.id.action_search).setVisible(true);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        this.onRefresh();
        // Returning false leaves the click unconsumed, so other handlers for the item still run.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // arrTent and adapter stay null until a list is first shown, so typing before then
            // raises the NullPointerException caught here.
            filter(newText);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return false;
    }

    void filter(String text) {
        List<Tent> tents = new ArrayList<>();
        for (Tent d : arrTent) {
            // The match is a case-sensitive substring test. An empty query matches every tent, so
            // clearing the search box brings back the full list.
            if (d.getTent().contains(text)) {
                tents.add(d);
            }
        }
        adapter.updateList(tents);
    }
}
