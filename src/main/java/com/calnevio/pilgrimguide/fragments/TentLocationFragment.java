/*
 * Shows the tent list in a pull-to-refresh RecyclerView, filled from a cached tentlocation.json in
 * the app's files directory or from a server request. Opening the view reads the cache and, based
 * on how long ago the last sync stored under "timeSyncTaburObosthan" was, may also fetch from the
 * server. Pull and menu refresh go through process, which decides whether to fetch. A server
 * response is merged with the cached list, written back to the file and shown, and the sync time
 * is stamped. The search box filters the held list, and tapping a tent opens MapDirectionActivity
 * with the tent and a start point.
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

public class TentLocationFragment extends Fragment implements TentLocationRecycleViewAdapter.OnRecycleViewItemClickListener,
        MenuItem.OnMenuItemClickListener,SwipeRefreshLayout.OnRefreshListener,
SearchView.OnQueryTextListener{
    RecyclerView rcv;
    Context mActivity;
    /**
     * Full, unfiltered list last shown; filter searches it and item clicks write it back to
     * tentlocation.json.
     */
    ArrayList<Tent> arrTent;
    TentLocationRecycleViewAdapter adapter;
    Utility utility;
    /**
     * Snapshots that process takes each time it runs.
     */
    boolean isLocationAvailable;
    boolean isNetworkAvailable;
    boolean isLastSync;
    TextView txtView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when onPause cancelled a request while the spinner was on; onResume consumes it.
     */
    boolean loadCancelled;
    public TentLocationFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v =inflater.inflate(R.layout.fragment_tent_location, container, false);
        // mActivity comes from onAttach, which runs before onCreateView.
        utility=new Utility(mActivity);

        rcv=(RecyclerView)v.findViewById(R.id.rcv_tent);
        txtView=(TextView)v.findViewById(R.id.sync_time);
        /*Pull to refresh*/
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_direction_refresh_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);

        // A pull gesture calls onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
        // A new view loads anew below, so a load cancelled with the old view is not sent twice.
        loadCancelled = false;

        /*
        * Showing and Hiding refresh animation before making http call
        * */
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {

                // Posted, so it runs after doFirstRequest below has already run; it reads the
                // cache once more and stops the spinner if that read works.
                swipeRefreshLayout.setRefreshing(true);
                parseTentLocation();

            }
        });
        // Sets the label from the stored sync time before any load finishes.
        showUpdateTime();
        doFirstRequest();

        return v;

    }


    /**
     * Offline, with no recorded sync, or with a sync under five minutes old, it only reads the
     * cache; otherwise it fetches from the server around the location saved under 2. Example:
     * network on and a sync ten minutes old goes to the server.
     */
    public void doFirstRequest(){
        if (Utility.isNetworkAvailable(mActivity)){
            final String lastSynctime = utility.getLastSyncTime("timeSyncTaburObosthan");
            if (lastSynctime.equalsIgnoreCase("")){
                swipeRefreshLayout.setRefreshing(true);
                parseTentLocation();

            }else {
               boolean bol = utility.isLessThanFiveMinutes(utility.getCurrentTime(),lastSynctime);
                if (bol){
                    parseTentLocation();

                }else {
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                        // A NullPointerException here, for example from a null saved location,
                        // turns the spinner off and nothing is fetched.
                        parseTentLocationFromServer(utility.getSavedlocation(2).getLati(), utility.getSavedlocation(2).getLng());
                    } catch (NullPointerException e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }else {
            parseTentLocation();
        }
    }
    /**
     * With no sync time the label is hidden but keeps its space. A sync under 24 hours old removes
     * the label from the layout, and an older one shows "Updated " plus utility.getTime of the
     * stored time. Example: a sync 30 hours ago shows the label, and one 3 hours ago hides it.
     */
    public void showUpdateTime(){
        final String lastSynctime = utility.getLastSyncTime("timeSyncTaburObosthan");
        if (lastSynctime.equalsIgnoreCase("")){
            txtView.setVisibility(View.INVISIBLE);
        }else {
            boolean lessThanTwentyFourHours = utility.isLessThanTwentyFourHours(utility.getCurrentTime(), lastSynctime);
            if (lessThanTwentyFourHours){
                txtView.setVisibility(View.GONE);
            }else {
                txtView.setText("Updated " + utility.getTime(lastSynctime));
                txtView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }
    /**
     * lat and lng fill currentLatLong, while the last-position fields come from the location saved
     * under 2. Every caller in this class passes that same saved location, so both carry the same
     * point.
     */
    private void parseTentLocationFromServer(double lat, double lng) {


        // Two request bodies that differ only in the trailing "data":[] member. Both go to
        // HandleCommonClassMethodTent.getUrl with the cache file name, and its result becomes the
        // param of the GET URL.
        String fullUrl = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey()
                + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime()
                + "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng()
                + "\",\"requestType\":\"TENT_LOCATION\",\"currentLatLong\":\"" + lat + "," + lng
                + "\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati()
                + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity)
                + "\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";


        String REQUEST_TENT = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey()
                + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime()
                + "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng()
                + "\",\"requestType\":\"TENT_LOCATION\",\"currentLatLong\":\"" + lat + "," + lng
                + "\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati()
                + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity)
                + "\",\"version\":\"" + Constants.version + "\"}}";


        String fullRequest= HandleCommonClassMethodTent.getUrl(fullUrl,REQUEST_TENT,mActivity,"tentlocation.json");

        // Volley delivers onResponse and onErrorResponse on the main thread, so the views can be
        // changed there.
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET,
                "https://api.service.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_API_PASSWORD&param="
                        + fullRequest,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String responseString = null;
                    try {
                        // The current cache is read first so the fresh list can be merged with it;
                        // a read failure leaves responseString null and oldList empty.
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+ "/tentlocation.json");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<Tent> oldList = new ArrayList<>();
                    // Parsed with the same "tentLocationList" and "location" keys used for a raw
                    // response found in the cache.
                    ArrayList<Tent> newList = HandleCommonClassMethodTent.getArrList(response, "tentLocationList", "location");
                    if (responseString != null) {

                        // The cached file holds either a raw server response or a plain list of tents
                        if( responseString.substring(0, 25).contains("bdHajjResponse")){
                            // Only the first 25 characters are checked for the "bdHajjResponse"
                            // wrapper; without it the cache is read as a Gson list of Tent.
                            oldList = HandleCommonClassMethodTent.getArrList(new JSONObject(responseString), "tentLocationList", "location");

                        }else{
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);
                            oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Tent>>() {
                            }.getType());
                        }


                    }

                    // A non-empty fresh list replaces the cache, merged with the old list when
                    // that is non-empty. An empty fresh list leaves the file untouched and shows
                    // the old list, which may itself be empty and then gives the no-data message.
                    if (newList.size() > 0) {
                        if (oldList.size() > 0) {
                            newList = HandleCommonClassMethodTent.getNewList(oldList, newList);
                        }


                        Gson gson = new GsonBuilder().create();
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                        // Stored as a plain JSON array, so later reads take the Gson branch and
                        // parseTentLocation can open it with new JSONArray.
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "tentlocation.json");

                        jsonParser(newList);
                    } else {
                        jsonParser(oldList);
                    }

                    // Stamped after any successful parse, even when the server sent no tents; a
                    // JSONException skips it.
                    utility.putLastSyncTime("timeSyncTaburObosthan", utility.getCurrentTime());
                    showUpdateTime();
                    swipeRefreshLayout.setRefreshing(false);

                }catch (JSONException e){
                    swipeRefreshLayout.setRefreshing(false);
                    showUpdateTime();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error sends the no_internet text to S.T and stops the
                // spinner, leaving the sync time as it was.
                S.T(mActivity.getApplicationContext(),getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
            }
        });


        // 30-second timeout, one retry, default backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // The "tentlocation" tag lets onPause cancel this request.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "tentlocation");
    }

    /**
     * Shows the cached list without network. Any failure, such as no file or content that is not a
     * tent array, falls through to process with the spinner still on, and process decides whether
     * to fetch.
     */
    private void parseTentLocation(){
        try {

            showUpdateTime();
            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/tentlocation.json");
            JSONArray jsonArray = new JSONArray(responseString);
            arrTent = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Tent>>() {
            }.getType());
            jsonParser(arrTent);
            swipeRefreshLayout.setRefreshing(false);
        }catch (Exception e){
            e.printStackTrace();
            process();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelled) {
            // Cleared first so a later onResume does not send the same fetch again.
            loadCancelled = false;
            parseTentLocationFromServer(utility.getSavedlocation(2).getLati(), utility.getSavedlocation(2).getLng());
        }
    }

    /**
     * Decides whether a refresh fetches. With no recorded sync it fetches when online, or else
     * reports no internet. With a recorded sync it only stops the spinner if that sync is under
     * one minute old; otherwise it fetches when online. Example: a pull ten seconds after a sync
     * just stops the spinner.
     */
    private void process() {

        isLocationAvailable = utility.isLocationAvailable();
        isNetworkAvailable = Utility.isNetworkAvailable(mActivity);
        isLastSync = utility.isLastSync("timeSyncTaburObosthan");
        if (!isLastSync) {
            if (!isNetworkAvailable) {
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));
                showUpdateTime();
            } else {
                swipeRefreshLayout.setRefreshing(true);
                try {
                    parseTentLocationFromServer(utility.getSavedlocation(2).getLati(), utility.getSavedlocation(2).getLng());
                } catch (NullPointerException e) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        } else {
            final String lastSynctime = utility.getLastSyncTime("timeSyncTaburObosthan");
            boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
            Log.e("boolean val", "" + bol);
            if (bol) {
                swipeRefreshLayout.setRefreshing(false);

            } else {
                if (isNetworkAvailable) {
                    swipeRefreshLayout.setRefreshing(true);
                    try {
                        parseTentLocationFromServer(utility.getSavedlocation(2).getLati(), utility.getSavedlocation(2).getLng());
                    } catch (NullPointerException e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }


                } else {
                    S.T(mActivity, getString(R.string.no_internet));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            showUpdateTime();
        }
    }

    /**
     * A non-empty list becomes arrTent and gets a new adapter with this click listener. An empty
     * one leaves the current adapter and arrTent in place and sends the nodatafromapi text to S.T.
     */
    private void jsonParser(ArrayList<Tent> list){

        if(list.size() > 0) {

            arrTent = list;
            adapter = new TentLocationRecycleViewAdapter(mActivity, list);
            adapter.setOnRecycleViewItemClickListener(this);
            rcv.setAdapter(adapter);


        }else{
            S.T(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.nodatafromapi));

            showUpdateTime();
        }

    }

    @Override
    public void onRecycleViewItemClick(View v, List<Tent> model, int position) {
        Intent goMap=new Intent(mActivity,MapDirectionActivity.class);
        goMap.putExtra("title",getString(R.string.tent_location));
        goMap.putExtra("fromLat",utility.getSavedlocation(2).getLati());
        goMap.putExtra("fromLng",utility.getSavedlocation(2).getLng());
        goMap.putExtra("tent",model.get(position));

        model.get(position).setOld_data("");
        JsonArray jsArray = new Gson().toJsonTree(arrTent).getAsJsonArray();
        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "tentlocation.json");

        adapter.notifyDataSetChanged();
        startActivity(goMap);

    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels the request queued by parseTentLocationFromServer under its tag.
        GlobalData.getInstance().cancelPendingRequests("tentlocation");
        // A cancelled request calls neither listener: the spinner stays on, and onResume asks again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void onRefresh() {
        // The menu item arrives with the spinner off, so it is turned on here; a pull gesture has
        // already turned it on.
        if(!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        process();
    }

    /*
    * Menu Option added for  refresh
    *Search Feature Added
    * */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Both items must exist in the host menu; findItem returns null otherwise, and the calls
        // on it throw.
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setOnMenuItemClickListener(this);
        menu.findItem(R.id.action_search).setVisible(true);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search item's action view must be the support SearchView, or this cast fails.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {

        onRefresh();

        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try{
            // A NullPointerException, such as one thrown before any list or adapter exists, is
            // caught so typing leaves the list unchanged.
            filter(newText);
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }
        return false;
    }

    /**
     * Case-sensitive substring match on getTent over the full arrTent, keeping order. Example:
     * "A1" keeps "A12" and "BA1" but not "a12", and an empty query keeps every tent, which
     * restores the full list.
     */
    void filter(String text) {
        List<Tent> tents = new ArrayList<>();
        for (Tent d : arrTent) {
            if (d.getTent().contains(text)) {
                tents.add(d);
            }
        }

        adapter.updateList(tents);
    }

}
