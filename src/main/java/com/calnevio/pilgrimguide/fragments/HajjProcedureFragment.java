/*
 * Shows a list of hajj procedure items in a RecyclerView. The list comes either from the cached
 * JSON file hajjprocedure.json in the app's files directory or from a Volley request to the
 * server. A server reply is merged with the cached list, written back to that file and stamped
 * with a sync time under the key "timeSyncKoronio", which later calls compare against to choose
 * file or network. The swipe-refresh spinner is shared state across these paths: each load turns
 * it on and each outcome turns it off. onAttach must run before onCreateView, since the stored
 * context feeds every other method.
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
 * Also acts as the adapter's click listener, the refresh menu item's listener and the
 * pull-to-refresh listener, so taps, menu presses and swipes all reach the same load logic.
 */
public class HajjProcedureFragment extends Fragment implements CommonClassRecycleViewAdapter.OnRecycleViewItemClickListener,
MenuItem.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    Utility utility;
    RecyclerView rcv;
    CommonClassRecycleViewAdapter adapter;
    TextView txtView;
    ProgressDialog pdialog;
    /**
     * Set in onAttach and used as the context for files, toasts, network checks and intents; it
     * stays null if a method runs before attachment.
     */
    Context mActivity;

    /**
     * Unpublished ids from the last server reply, handed to each new adapter; it stays null until
     * a reply arrives while a cached list exists, and otherwise keeps its earlier value.
     */
    String[] array = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when onPause stopped a spinner that was running, so onResume knows to send the request
     * again.
     */
    boolean loadCancelled;
    Menu menu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hajj_procedure, container, false);
        // Needs mActivity, which onAttach has already set by this point.
        utility = new Utility(mActivity);

        rcv = (RecyclerView) v.findViewById(R.id.rcv_hajjPro);
        txtView = (TextView) v.findViewById(R.id.sync_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_hajjProcedure_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the spinner and file read until the layout is attached. The runnable runs
        // after doFirstRequest below has returned, so the cached file is parsed again once the
        // view is laid out, whichever branch doFirstRequest took.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                parseHajjProcedure();
            }
        });
        showUpdateTime();
        doFirstRequest();
        return v;

    }

    public void doFirstRequest() {

        // Online with a sync under thirty minutes old, or never synced, reads the file; online
        // with an older sync goes to the server; offline always reads the file.
        if (Utility.isNetworkAvailable(mActivity)) {
            String lastSynctime = utility.getLastSyncTime("timeSyncKoronio");
            if (lastSynctime.equalsIgnoreCase("")) { // no data from server, pick data from local file
                swipeRefreshLayout.setRefreshing(true);
                parseHajjProcedure();
            } else {
                if (utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(), lastSynctime)) {
                    swipeRefreshLayout.setRefreshing(true);
                    parseHajjProcedure();
                } else {
                    // Building the request dereferences the profile and saved location, so a null
                    // there surfaces as the NullPointerException caught below.
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                        parseHajjProcedureFromServer();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(true);
            parseHajjProcedure();
        }
    }

    /**
     * Three outcomes: never synced hides the label but keeps its space, a sync within 24 hours
     * removes it from layout, and an older sync shows e.g. "Updated " plus the formatted time from
     * two days ago.
     */
    public void showUpdateTime() {
        String lastSynctime = utility.getLastSyncTime("timeSyncKoronio");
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
    public void onPause() {
        super.onPause();
        // The tag matches the one used in addToRequestQueue, so only this screen's request is
        // cancelled.
        GlobalData.getInstance().cancelPendingRequests("hajjprocedure");
        // A cancelled request calls neither listener: its spinner is stopped here, and onResume
        // sends the request again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always goes to the server, whatever the cached state, because only a network load can
        // have been cut off by the cancel.
        if (loadCancelled && !swipeRefreshLayout.isRefreshing()) {
            loadCancelled = false;
            try {
                swipeRefreshLayout.setRefreshing(true);
                parseHajjProcedureFromServer();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        getActivity().setTitle(R.string.hajj_procedure);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public void onRefresh() {
        // onRefresh is also called from the menu item, where no swipe has started the spinner.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        if (Utility.isNetworkAvailable(mActivity)) { // network is available
            String lastSynctime = utility.getLastSyncTime("timeSyncKoronio");
            if (lastSynctime.equalsIgnoreCase("")) { // never synced, fetch from server

                try {
                    parseHajjProcedureFromServer();
                } catch (NullPointerException ne) {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    ne.printStackTrace();
                }
            } else {
                // A sync under one minute old reuses the file instead of calling the server again,
                // which limits repeated pulls to one request a minute.
                boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
                Log.e("boolean val", "" + bol);
                if (bol) {
                    parseHajjProcedure();
                } else {
                    try {
                        parseHajjProcedureFromServer();
                    } catch (NullPointerException ne) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        ne.printStackTrace();
                    }
                }
            }

        } else { //  network is not available


            // Refreshes the label before the toast so the user sees how old the shown data is.
            showUpdateTime();
            swipeRefreshLayout.setRefreshing(false);
            S.T(mActivity, getString(R.string.no_internet));

        }
    }

    private void parseHajjProcedure() {
        try {
            showUpdateTime();
            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/hajjprocedure.json");
            Log.e("haj koronio", "" + responseString);
            // The file must hold a bare JSON array; a missing file, or one holding the wrapped
            // server object, throws here and lands in the catch below.
            JSONArray jsonArray = new JSONArray(responseString);
            ArrayList<CommonModelClass> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {
                    }.getType());
            jsonParser(listdata);

            // Reached only after a successful parse; an empty list still stops the spinner here
            // after jsonParser's toast.
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e1) {
            e1.printStackTrace();
            // local file missing or unreadable, fall back to the server
            if (Utility.isNetworkAvailable(mActivity)) {
                String lastSynctime = utility.getLastSyncTime("timeSyncKoronio");
                if (lastSynctime.equalsIgnoreCase("")) {

                    try {
                        parseHajjProcedureFromServer();
                    } catch (NullPointerException ne) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        ne.printStackTrace();
                    }
                } else {
                    boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
                    if (bol) {
                        try {
                            parseHajjProcedureFromServer();
                        } catch (NullPointerException ne) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            ne.printStackTrace();
                        }
                    } else {
                        showUpdateTime();
                        try {
                            parseHajjProcedureFromServer();
                        } catch (NullPointerException ne) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            ne.printStackTrace();
                        }
                    }

                }

            } else {
                // Offline with no readable file leaves the list empty and tells the user.
                showUpdateTime();
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));

            }
        }
    }

    private void parseHajjProcedureFromServer(){
        // The two request bodies are identical except that this one carries an empty "data" array;
        // both are built from the profile key, the saved location, the device id and the app
        // version.
        String fullUrl = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\""
                + utility.getSavedlocation(2).getTime() + "\",\"lastLongitude\":\"" +
                utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"HAJJ_PROCEDURE" +
                "\",\"lang\":\"BN\",\"lastLatitude\":\"" +
                utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) +
                "\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";
        String REQUEST_HAJJ_PROCEDURE = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\""
                + utility.getSavedlocation(2).getTime() + "\",\"lastLongitude\":\"" +
                utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"HAJJ_PROCEDURE" +
                "\",\"lang\":\"BN\",\"lastLatitude\":\"" +
                utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) +
                "\",\"version\":\"" + Constants.version + "\"}}";

        // HandleCommonClassMethod.getUrl receives both bodies and the cache file name, and its
        // result becomes the param value of the GET query.
        String fullRequest = HandleCommonClassMethod.getUrl(fullUrl, REQUEST_HAJJ_PROCEDURE, mActivity, "hajjprocedure.json");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://api.pilgrim-guide.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_API_PASSWORD&param="
                + fullRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseString = null;
                    try {
                        // A missing or unreadable cache leaves responseString null, which skips
                        // building the old list below.
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/hajjprocedure.json");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<CommonModelClass> oldList = new ArrayList<>();
                    ArrayList<CommonModelClass> newList = HandleCommonClassMethod.getArrList(response, "procedureList", "procedure");

                    if (responseString!=null) {
                        String subStrRes = "";
                        // Only the first 25 characters are checked; a cache shorter than that
                        // leaves subStrRes empty and takes the bare-array branch.
                        if (responseString.length() >= 25) {
                            subStrRes = responseString.substring(0, 25);
                        }

                        // A cache starting with the server envelope is read like a reply;
                        // otherwise it is the list this class writes itself.
                        if (subStrRes.contains("bdHajjResponse")) {
                            JSONObject obj = new JSONObject(responseString);
                            oldList = HandleCommonClassMethod.getArrList(obj, "procedureList", "procedure");

                        } else {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);
                            oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {
                            }.getType());
                        }
                    }
                    /// taking unpublished data array
                    JSONObject hajjResponse=new JSONObject(response.getString("bdHajjResponse"));
                    // A reply without "bdHajjResponse" or "unpublished_data" throws JSONException,
                    // which stops the spinner without storing a sync time.
                    JSONArray arrJson = hajjResponse.getJSONArray("unpublished_data");
                    // With no new items and no unpublished ids the cached list is shown as it is
                    // and the file is left untouched.
                    if (newList.size() <= 0 && arrJson.length() <= 0  ) {
                        jsonParser(oldList);
                    } else {

                        // Merging only happens when a cached list exists; on a first sync the
                        // server list is stored as it came.
                        if (oldList.size()>0) {
                            array = new String[arrJson.length()];
                            for (int i = 0; i < arrJson.length(); i++) {
                                array[i] = arrJson.getString(i);
                            }
                            newList = HandleCommonClassMethod.getNewList(oldList, newList, array);
                        }

                        Gson gson = new GsonBuilder().create();
                        //Use GSON to serialize Array List to JSON
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                        // Stored as a bare array, so later reads of the file take the array branch
                        // above.
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "hajjprocedure.json");
                        jsonParser(newList);
                    }
                    // Recorded on both branches, so an empty reply still counts as a sync for the
                    // thirty-minute and one-minute checks.
                    utility.putLastSyncTime("timeSyncKoronio", utility.getCurrentTime());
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
                // Any Volley failure, including a timeout, is reported with the no-internet
                // message.
                S.T(mActivity.getApplicationContext(), getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();

            }
        });
        // 30 second timeout per attempt, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "hajjprocedure");
    }

    /**
     * Builds a new adapter on every call rather than updating the old one; an empty list keeps
     * whatever adapter is already set.
     */
    private void jsonParser(ArrayList<CommonModelClass> list) {

        if (list.size() > 0) {
            adapter = new CommonClassRecycleViewAdapter(mActivity, list ,array);
            adapter.setOnRecycleViewItemClickListener(this);
            rcv.setAdapter(adapter);
        } else {
            S.T(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.nodatafromapi));
            showUpdateTime();
        }
    }

    @Override
    public void onRecycleViewItemClick(View v, List<CommonModelClass> model, int position) {
        Intent goWeb = new Intent(mActivity, WebActivityWithImage.class);
        goWeb.putExtra("title", getString(R.string.hajj_procedure));
        // Title, details, image, audio and video of the tapped item are passed as extras to the
        // detail screen.
        goWeb.putExtra("titlekoronio",model.get(position).getTitle());
        goWeb.putExtra("url", model.get(position).getDetails());
        goWeb.putExtra("Imageurl", model.get(position).getImage());
        goWeb.putExtra("soundurl", model.get(position).getAudio());
        goWeb.putExtra("videoUrl",model.get(position).getVideo());


            // Write Old Data
        model.get(position).setOld_data("");
        // Rewrites the whole cached file from the adapter's list, so the cleared old_data flag
        // survives the next file read.
        JsonArray jsArray = new Gson().toJsonTree(model).getAsJsonArray();
        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "hajjprocedure.json");
        // Redraws rows from the list that was just changed, before the new screen opens.
        adapter.notifyDataSetChanged();

        startActivity(goWeb);
    }

    /*
    *        Setting Menu
    *
    * */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Expects the host's menu to contain action_refresh already; this fragment only makes it
        // visible and routes its clicks here.
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        onRefresh();
        // Returning false leaves the click unconsumed, so the host's normal menu handling still
        // receives it.
        return false;
    }
}
