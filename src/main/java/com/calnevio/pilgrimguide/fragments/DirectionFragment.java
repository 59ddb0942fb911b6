/*
 * Shows places for one category tab, reading them from a cached direction.json file in app storage
 * and refreshing that cache from a remote JSON service. onResume runs parseLocation on a posted
 * runnable and calls doFirstRequest. doFirstRequest uses the network state and the stored sync
 * time to choose between the cache and parseLocationFromServer. parseLocation falls back to
 * process when the cache cannot be read, and process applies the one-minute and flagrefresh rules
 * before requesting the server. A server response is merged with the cached list, written back to
 * direction.json and handed to loadRCV, which keeps only the entries that match tabPos.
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
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.MapDirectionActivity;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.SignUpActivity;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.HandleCommonClassMethodLocation;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.HajjLocationRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.HajjLocation;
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

/**
 * One instance handles list item clicks, swipe refresh, the change-location button and the refresh
 * menu item, so all four reach the same fields and spinner.
 */
public class DirectionFragment extends Fragment implements HajjLocationRecycleViewAdapter.OnRecycleViewItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MenuItem.OnMenuItemClickListener {

    View v;
    RecyclerView rcv;
    private SwipeRefreshLayout swipeRefreshLayout;
    HajjLocationRecycleViewAdapter adapter;
    Utility utility;
    /**
     * Filter index read from the "pos" argument; loadRCV knows values 0 to 5, and any other value
     * gives an empty list.
     */
    int tabPos = 0;
    Button bChangeLoc;
    /**
     * Set in onAttach, which runs before onCreateView builds utility, the layout manager and the
     * dialog with it.
     */
    Context mActivity;
    TextView tvCurrentLoc;
    ProgressDialog pdialog;
    /**
     * Recomputed at the start of each process call and read only inside it.
     */
    boolean isLocationAvailable;
    boolean isNetworkAvailable;
    boolean isLastSync;
    TextView txtView;

    /**
     * No stored sync time hides the label but keeps its space (INVISIBLE); a sync under
     * twenty-four hours old removes it (GONE); only an older sync shows "Updated" with the time
     * from utility.getTime.
     */
    public void showUpdateTime() {
        String lastSynctime = utility.getLastSyncTime("timeSyncPosonderSthan");
        if(lastSynctime.equalsIgnoreCase(""))
        {
            txtView.setVisibility(View.INVISIBLE);
        } else{
            if (utility.isLessThanTwentyFourHours(utility.getCurrentTime(), lastSynctime)) {
                txtView.setVisibility(View.GONE);
            } else {
                txtView.setText("Updated " + utility.getTime(lastSynctime));
                txtView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Throws if the fragment was created without arguments; a bundle without "pos" gives 0,
        // the favourites filter.
        tabPos = getArguments().getInt("pos");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_refresh).setVisible(true);
        /* pick place is only offered when the profile has a passport number */
        if (utility.getProfile().getPassportNumber().equalsIgnoreCase("")) {
            menu.findItem(R.id.action_pickPlace).setVisible(false);
        } else {
            menu.findItem(R.id.action_pickPlace).setVisible(true);
        }
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        // Only the refresh item gets this fragment as its click listener; pick place is only shown
        // or hidden here.
        refreshItem.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false does not consume the click, so normal menu handling still runs after the
        // refresh starts.
        onRefresh();
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each level is checked in turn, so a missing GlobalData, profile or location leaves the
        // label empty instead of throwing.
        if (GlobalData.getInstance() != null) {
            if (GlobalData.getInstance().getProfile() != null) {
                if (GlobalData.getInstance().getProfile().getLocation() != null) {
                    tvCurrentLoc.setText(GlobalData.getInstance().getProfile().getLocation());
                } else {
                    tvCurrentLoc.setText("");
                }
            } else {
                tvCurrentLoc.setText("");
            }
        } else {
            tvCurrentLoc.setText("");
        }
        getActivity().setTitle(R.string.direction_title);
        // This is posted so the spinner is set after the view is laid out. Both this runnable and
        // doFirstRequest can call parseLocation, so the cache may be read twice per resume.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                parseLocation();
            }
        });
        // Runs at once, while the posted runnable waits for layout, so a stale sync can have a
        // cache read and a server request in progress together.
        doFirstRequest();
    }

    /*we dont need to do server call every single time, we check the last sync time and only go to the server when it is old enough*/
    public void doFirstRequest() {
        if (utility.isNetworkAvailable(mActivity)) {
            String lastSynctime = utility.getLastSyncTime("timeSyncPosonderSthan");
            // With no recorded sync, the cache is read. If the cache is missing, parseLocation falls
            // through to process(1).
            if(lastSynctime.equalsIgnoreCase("")){
                swipeRefreshLayout.setRefreshing(true);
                parseLocation();
            }
            else
            {
                // Example: a sync 10 minutes old reads the cache; one 45 minutes old sends a
                // server request.
                if (utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(), lastSynctime)) {
                    swipeRefreshLayout.setRefreshing(true);
                    parseLocation();
                } else {
                    // A NullPointerException while building the request, such as a null profile,
                    // is only printed here.
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                        parseLocationFromServer();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(true);
            parseLocation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_direction, container, false);
        // Utility is built here, after onAttach has set mActivity.
        utility = new Utility(mActivity);

        rcv = (RecyclerView) v.findViewById(R.id.rcv_hajjLocation);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);

        txtView = (TextView) v.findViewById(R.id.sync_time);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_direction_refresh_layout);
        bChangeLoc = (Button) v.findViewById(R.id.bChangeLoc);
        tvCurrentLoc = (TextView) v.findViewById(R.id.tvCurrentLoc);
        pdialog = new ProgressDialog(mActivity);
        pdialog.setMessage(getString(R.string.loading));
        swipeRefreshLayout.setOnRefreshListener(this);
        bChangeLoc.setOnClickListener(this);
        // Sets the sync label from the stored time before any list is loaded.
        showUpdateTime();
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * Builds two JSON request bodies from the profile's regKey and location and the saved position
     * at index 2, passes both with the file name direction.json to
     * HandleCommonClassMethodLocation.getUrl, and sends the result as the param query value of a
     * GET request.
     */
    private void parseLocationFromServer() {

        // Differs from REQUEST_LOCATION only by the trailing empty "data" array.
        String fullUrl = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey()
                + "\",\"locationType\":\""
                + GlobalData.getInstance().getProfile().getLocation()
                + "\",\"lastLatLongDateTime\":\""
                + utility.getSavedlocation(2).getTime()
                + "\",\"lastLongitude\":\""
                + utility.getSavedlocation(2).getLng()
                + "\",\"requestType\":\"LOCATION_LIST\",\"lang\":\"BN\",\"lastLatitude\":\""
                + utility.getSavedlocation(2).getLati()
                + "\",\"deviceId\":\""
                + Utility.getDeviceId(mActivity)
                + "\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";

        String REQUEST_LOCATION = "{\"bdHajjRequest\":{\"regKey\":\""
                + GlobalData.getInstance().getProfile().getRegKey()
                + "\",\"locationType\":\""
                + GlobalData.getInstance().getProfile().getLocation()
                + "\",\"lastLatLongDateTime\":\""
                + utility.getSavedlocation(2).getTime()
                + "\",\"lastLongitude\":\""
                + utility.getSavedlocation(2).getLng()
                + "\",\"requestType\":\"LOCATION_LIST\",\"lang\":\"BN\",\"lastLatitude\":\""
                + utility.getSavedlocation(2).getLati()
                + "\",\"deviceId\":\""
                + Utility.getDeviceId(mActivity)
                + "\",\"version\":\"" + Constants.version + "\"}}";

        String fullRequest = HandleCommonClassMethodLocation.getUrl(fullUrl, REQUEST_LOCATION, mActivity, "direction.json");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.guide-service.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_API_PASSWORD&param=" + fullRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A JSONException from either parse stops the spinner without stamping a sync
                // time, so the next doFirstRequest goes to the server again.
                try {
                    String responseString = null;
                    try {
                        // The old cache is read so it can be merged; a read failure leaves
                        // responseString null and oldList empty.
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/direction.json");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<HajjLocation> oldList = new ArrayList<HajjLocation>();
                    ArrayList<HajjLocation> newList = HandleCommonClassMethodLocation.getArrList(response);
                    if (responseString != null) {
                        // Two cache shapes are accepted: a stored response object, found by
                        // "bdHajjResponse" in its first 25 characters, or a bare array as written
                        // below.
                        if (responseString.substring(0, 25).contains("bdHajjResponse")) {
                            JSONObject obj = new JSONObject(responseString);
                            oldList = HandleCommonClassMethodLocation.getArrList(obj);
                        } else {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);
                            oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<HajjLocation>>() {
                            }.getType());
                        }
                    }

                    // An empty server list leaves the cache file unchanged and shows the old list.
                    // Otherwise the lists are merged by getNewList when a cache exists, and the
                    // result replaces direction.json as a bare array, the only shape parseLocation
                    // can read.
                    if (newList.size() > 0) {
                        if (oldList.size() > 0) {
                            newList = HandleCommonClassMethodLocation.getNewList(oldList, newList);
                        }
                        Gson gson = new GsonBuilder().create();
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "direction.json");
                        loadRCV(tabPos, newList);
                    } else {
                        loadRCV(tabPos, oldList);
                    }
                    // Stamped even when the server sent no entries, so doFirstRequest reads the
                    // cache for the next thirty minutes and process skips refreshes for one
                    // minute.
                    utility.putLastSyncTime("timeSyncPosonderSthan", utility.getCurrentTime());
                    showUpdateTime();
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    //error in parsing
                    swipeRefreshLayout.setRefreshing(false);
                    showUpdateTime();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error stops the spinner and refreshes the label but keeps
                // the old sync time, so the next attempt is not held back.
                S.T(mActivity.getApplicationContext(), getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
            }
        });
        // 30-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The "direction" tag pairs with cancelPendingRequests in onPause, so callbacks stop once
        // the fragment is paused.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "direction");
    }

    /**
     * Tab 0 keeps favourites and tab 1 all non-favourites; tabs 2 to 5 keep non-favourites whose
     * locType equals Hotel, bdoffice, Hospital or Others exactly, case included. Example: tab 2
     * with a favourite Hotel, a plain Hotel and a Hospital shows only the plain Hotel.
     */
    private void loadRCV(int i, ArrayList<HajjLocation> arrHajjLocation) {
        ArrayList<HajjLocation> tmpArrHajjLoc = new ArrayList<>();

        if (i == 0) {
            for (HajjLocation hl : arrHajjLocation) {
                if (hl.isFav()) {
                    tmpArrHajjLoc.add(hl);
                }
            }
        } else if (i == 1) {
            for (HajjLocation hl : arrHajjLocation) {
                if (!hl.isFav()) {
                    tmpArrHajjLoc.add(hl);
                }
            }
        } else if (i == 2) {
            for (HajjLocation hl : arrHajjLocation) {
                if (!hl.isFav() && hl.getLocType().contentEquals("Hotel")) {
                    tmpArrHajjLoc.add(hl);
                }
            }
        } else if (i == 3) {
            for (HajjLocation hl : arrHajjLocation) {
                if (!hl.isFav() && hl.getLocType().contentEquals("bdoffice")) {
                    tmpArrHajjLoc.add(hl);
                }
            }
        } else if (i == 4) {
            for (HajjLocation hl : arrHajjLocation) {
                if (!hl.isFav() && hl.getLocType().contentEquals("Hospital")) {
                    tmpArrHajjLoc.add(hl);
                }
            }
        } else if (i == 5) {
            for (HajjLocation hl : arrHajjLocation) {
                if (!hl.isFav() && hl.getLocType().contentEquals("Others")) {
                    tmpArrHajjLoc.add(hl);
                }
            }


        }

        rcv.removeAllViews();
        // A new adapter and layout manager are set on every load; the adapter field then refers to
        // the list now shown, which onRecycleViewItemClick notifies.
        adapter = new HajjLocationRecycleViewAdapter(mActivity, tmpArrHajjLoc);
        adapter.setOnRecycleViewItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        rcv.setAdapter(adapter);

        // An empty filtered result still replaces the list, and S.S is then called with the root
        // view and a fixed message.
        if(tmpArrHajjLoc.size()==0){
            S.S(v,"ডাটা পাওয়া যায়নি।","OK");
        }
    }

    /**
     * Origin is the saved position at index 2; destination is a Tent built from the clicked item's
     * area and coordinates.
     */
    @Override
    public void onRecycleViewItemClick(View v, List<HajjLocation> model, int position) {
        Intent goMap = new Intent(mActivity, MapDirectionActivity.class);
        goMap.putExtra("title", getString(R.string.direction_title));
        Log.e("lat", String.valueOf(utility.getSavedlocation(2).getLati()));
        Log.e("long", String.valueOf(utility.getSavedlocation(2).getLng()));
        goMap.putExtra("fromLat", utility.getSavedlocation(2).getLati());
        goMap.putExtra("fromLng", utility.getSavedlocation(2).getLng());
        Tent t = new Tent(model.get(position).getLocArea(), model.get(position).getLat(), model.get(position).getLng());

        goMap.putExtra("tent", t);
        // Clearing old_data and notifying the adapter redraws the row before the map opens; the
        // change is held in memory only and is not written to direction.json.
        model.get(position).setOld_data("");
        adapter.notifyDataSetChanged();
        startActivity(goMap);
    }


    /**
     * Swipe and menu refresh both end here; the spinner is turned on first so either route shows
     * it while process decides.
     */
    @Override
    public void onRefresh() {
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        process(2);

    }

    @Override
    public void onClick(View v) {
        //change location
        Intent i = new Intent(mActivity, SignUpActivity.class);
        // The stored postNationalityIndex preference is passed as the "type" extra.
        i.putExtra("type", utility.getStringFromPref("postNationalityIndex"));
        startActivity(i);
    }

    @Override
    public void onPause() {
        super.onPause();

        GlobalData.getInstance().cancelPendingRequests("direction");
    }

    /**
     * With a recorded sync and flagrefresh not 5, a sync under one minute old only stops the
     * spinner; otherwise the server is asked when the network is up. With no recorded sync, or
     * flagrefresh 5, the server is asked whenever the network is available. Example: a refresh 40
     * seconds after a sync does nothing; one two minutes after it sends a request.
     */
    private void process(int flag) {
        isLocationAvailable = utility.isLocationAvailable();
        isNetworkAvailable = utility.isNetworkAvailable(mActivity);
        isLastSync = utility.isLastSync("timeSyncPosonderSthan");
        // 5 is put here by DirectionListFragment when it is opened with "frommain"; a missing key
        // reads as 0.
        int refreshflag = getArguments().getInt("flagrefresh", 0);

        if (isLastSync && refreshflag != 5) {
            String lastSynctime = utility.getLastSyncTime("timeSyncPosonderSthan");
            boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
            Log.e("boolean val", bol + "");
            if (bol) {
                swipeRefreshLayout.setRefreshing(false);
            } else {
                if (isNetworkAvailable) {
                    swipeRefreshLayout.setRefreshing(true);
                    try {
                        parseLocationFromServer();
                    } catch (NullPointerException ne) {
                        swipeRefreshLayout.setRefreshing(false);
                        ne.printStackTrace();
                    }
                } else {
                    S.T(mActivity, getString(R.string.no_internet));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
            showUpdateTime();
        } else if (!isNetworkAvailable) {
            swipeRefreshLayout.setRefreshing(false);
            S.T(mActivity, getString(R.string.no_internet));

        } else {

            swipeRefreshLayout.setRefreshing(true);
            if (refreshflag == 5) {
                S.T(mActivity, "Location Saved! It may available after one minute.");
            }
            try {
                parseLocationFromServer();
            } catch (NullPointerException ne) {
                swipeRefreshLayout.setRefreshing(false);
                ne.printStackTrace();
            }

            // Removing it makes flagrefresh 5 apply only once; "pos" stays for a recreated
            // fragment.
            getArguments().remove("flagrefresh");
        }
    }

    /**
     * Any failure falls back to process(1): a missing file, bad JSON, or a cached full response
     * object that is not an array. process never calls parseLocation, so this cannot loop.
     */
    private void parseLocation() {
        try {
            String responseString = null;
            showUpdateTime();
            responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/direction.json");
            // JSONArray rejects the stored response-object form, which sends that cache shape to
            // the fallback below.
            JSONArray jsonArray = new JSONArray(responseString);
            ArrayList<HajjLocation> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<HajjLocation>>() {
            }.getType());
            loadRCV(tabPos, listdata);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            process(1);
        }
    }
}
