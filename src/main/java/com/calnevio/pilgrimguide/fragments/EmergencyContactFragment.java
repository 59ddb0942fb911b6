/*
 * Shows a list of emergency contacts, read from the emergencycontact.json cache file or fetched
 * through VolleyService under the tag "emergencycontact". A sync time saved under
 * "timeSyncEmergencyContact" decides whether the cache is read or the server is called, and it
 * drives the "Updated" label. Server results pass through the callback built in
 * initVolleyCallback, which merges them with the cached list, writes the file back and rebuilds
 * the adapter. The swipe spinner is on for every load, and each path stops it when it ends.
 * onPause cancels a pending request and onResume sends it again.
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

import com.android.volley.VolleyError;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.HandleCommonClassMethod;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.Utils.VolleyService;
import com.calnevio.pilgrimguide.WebActivityWithImage;
import com.calnevio.pilgrimguide.adapters.CommonClassRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.CommonModelClass;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles three user actions: a tap on a list item, a swipe refresh and the toolbar refresh item;
 * the last two both end in refreshingData.
 */
public class EmergencyContactFragment extends Fragment implements CommonClassRecycleViewAdapter.OnRecycleViewItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, MenuItem.OnMenuItemClickListener {

    /**
     * Set in onAttach, which runs before onCreateView, so Utility and the layout manager get a
     * valid context.
     */
    Context mActivity;
    VolleyService mVolleyService;
    /**
     * Must be assigned before mVolleyService is built, because the service is given this callback
     * in its constructor.
     */
    VolleyService.IResult mResultCallback = null;
    CommonClassRecycleViewAdapter adapter;
    RecyclerView rcv;
    ProgressDialog pdialog;
    Utility utility;
    /**
     * IDs from the last response's "unpublished_data" array; it stays null until a response
     * arrives while a non-empty cached list exists, and it is handed to every new adapter.
     */
    String[] array = null;
    TextView txtView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when a load was running as the fragment paused, so onResume knows to request it again.
     */
    boolean loadCancelled;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_emergency_contact, container, false);

        // Runs first so that mResultCallback is non-null when it is passed to VolleyService on the
        // next line.
        initVolleyCallback();
        mVolleyService = new VolleyService(mResultCallback, getContext());
        utility = new Utility(mActivity);

        rcv = (RecyclerView) v.findViewById(R.id.rcv_emergency);
        txtView=(TextView) v.findViewById(R.id.sync_time);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);


        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_emergency_contact_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The posted runnable runs after layout and shows the cache at once; doFirstRequest below
        // runs synchronously and may also start a server request in the same pass.
        swipeRefreshLayout.post(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                parseEmergencyContact();
            }

        });

        showUpdateTime();
        doFirstRequest();
        return v;
    }


    /**
     * Picks the first data source: with no network, or no sync time, it reads the cache. Otherwise
     * isLastSyncLessThanThirtyMinute chooses between the cache (true) and the server (false).
     */
    public void doFirstRequest() {
        if (Utility.isNetworkAvailable(mActivity)) {

            String lastSynctime=utility.getLastSyncTime("timeSyncEmergencyContact");
            if (lastSynctime.equalsIgnoreCase("")){
                swipeRefreshLayout.setRefreshing(true);
                parseEmergencyContact();
            }
            else {
                boolean bol=utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(),lastSynctime);
                if (bol){
                    swipeRefreshLayout.setRefreshing(true);
                    parseEmergencyContact();
                }
                else {
                    // A NullPointerException raised while the request is built is only printed;
                    // the spinner turned on above stays on.
                    try{
                        swipeRefreshLayout.setRefreshing(true);
                        parseEmergencyContactFromServer();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }

        } else {
            swipeRefreshLayout.setRefreshing(true);
            parseEmergencyContact();
        }

    }

    /**
     * Sets the label from the saved sync time. With no sync it is INVISIBLE, so it keeps its
     * space. When isLessThanTwentyFourHours is true it is GONE. Otherwise it shows "Updated "
     * followed by the value from getTime.
     */
    public void showUpdateTime(){
        String lastSynctime=utility.getLastSyncTime("timeSyncEmergencyContact");
        if (lastSynctime.equalsIgnoreCase("")){
            txtView.setVisibility(View.INVISIBLE);
        } else if (utility.isLessThanTwentyFourHours(utility.getCurrentTime(),lastSynctime)){
            txtView.setVisibility(View.GONE);
        } else {
            txtView.setText("Updated "+utility.getTime(lastSynctime));
            txtView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //pause request
        GlobalData.getInstance().cancelPendingRequests("emergencycontact");
        // A cancelled request calls neither listener: its spinner is stopped here, and onResume
        // sends the request again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Sends the request again only if onPause cut one off and no other load has turned the spinner
     * back on since then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (loadCancelled && !swipeRefreshLayout.isRefreshing()) {
            loadCancelled = false;
            try {
                swipeRefreshLayout.setRefreshing(true);
                parseEmergencyContactFromServer();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        getActivity().setTitle(R.string.details_emergency);
    }

    @Override
    public void onRefresh() {
        refreshingData();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * Shows the cached list. Any exception, such as a missing file, text that is not a JSON array
     * or a Gson mapping failure, falls through to the network fallback below.
     */
    private void parseEmergencyContact() {

        try {

            showUpdateTime();
            // The path must match the file name that notifySuccess and onRecycleViewItemClick
            // write to.
            String responseString=Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/emergencycontact.json");
            JSONArray jsonArray = new JSONArray(responseString);
            // The text is parsed as a JSONArray first, so a cached object or other non-array text
            // throws here and reaches the fallback.
            ArrayList<CommonModelClass> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {}.getType());
            jsonParser(listdata);
            swipeRefreshLayout.setRefreshing(false);


        } catch (Exception e) {
            e.printStackTrace();

            // With a network, each of the three branches below asks the server. The spinner is
            // left on here, and notifySuccess or notifyError stops it.
            if (Utility.isNetworkAvailable(mActivity)){
            String lastSynctime=utility.getLastSyncTime("timeSyncEmergencyContact");
            if (lastSynctime.equalsIgnoreCase("")){
                try{
                    parseEmergencyContactFromServer();
                }catch (NullPointerException en){
                    en.printStackTrace();
                }
            }
           else {
                // The result only decides whether showUpdateTime runs first; the server is called
                // either way.
                boolean bol=utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(),lastSynctime);
                if (bol){
                    try{
                        parseEmergencyContactFromServer();
                    }catch (NullPointerException en){
                        en.printStackTrace();
                    }

                }
                else {
                    showUpdateTime();
                    try{
                        parseEmergencyContactFromServer();
                    }catch (NullPointerException en){
                        en.printStackTrace();
                    }
                }
            }

        }
        else {
                // Without a network and without a readable cache, nothing is shown: the label is
                // refreshed, the spinner stops and a toast reports no internet.
                showUpdateTime();
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity,getString(R.string.no_internet));
        }

        }


    }

    /**
     * Builds two request bodies, one with an empty "data" array and one without it. It passes
     * both, along with the cache file name, to HandleCommonClassMethod.getUrl. The result is sent
     * as the param query value.
     */
    private void parseEmergencyContactFromServer() {

        String fullUrl = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime() + "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"EMERGENCY_CONTACT\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) + "\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";
        String REQUEST_EmergencyContact = "{\"bdHajjRequest\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime() + "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"EMERGENCY_CONTACT\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) + "\",\"version\":\"" + Constants.version + "\"}}";

        String fullRequest=HandleCommonClassMethod.getUrl(fullUrl,REQUEST_EmergencyContact,mActivity,"emergencycontact.json");
        // The tag "emergencycontact" is the one onPause cancels; the answer reaches
        // mResultCallback.
        mVolleyService.getDataVolley("emergencycontact", "https://api.example:8092/hajj/api?module=getAppData&user_name=API_USER&password=API_PASSWORD&param=" + fullRequest);

    }

    /**
     * Shows the list only if it is non-empty; for an empty list it shows a toast and keeps the
     * adapter that is already set.
     */
    private void jsonParser(ArrayList<CommonModelClass> list) {
      if (list.size()>0){
            // A new adapter is built on each load and given the current unpublished IDs in array.
            adapter = new CommonClassRecycleViewAdapter(mActivity, list,array);
            adapter.setOnRecycleViewItemClickListener(this);
            rcv.setAdapter(adapter);
        }

        else {
            S.T(mActivity.getApplicationContext(),mActivity.getResources().getString(R.string.nodatafromapi));
        }

    }

    @Override
    public void onRecycleViewItemClick(View v, List<CommonModelClass> model, int position) {

        // Guards against a position past the end of the list the adapter passed in.
        if (position <model.size()) {
            Intent goWeb=new Intent(mActivity, WebActivityWithImage.class);
            goWeb.putExtra("title",getString(R.string.emergencyContact));
            goWeb.putExtra("titlekoronio",model.get(position).getTitle());
            goWeb.putExtra("position",position);
            goWeb.putExtra("Imageurl",model.get(position).getImage());
            goWeb.putExtra("soundurl",model.get(position).getAudio());
            goWeb.putExtra("videoUrl",model.get(position).getVideo());
            goWeb.putExtra("isweb",model.get(position).getWebview());

            // mark the item as read and persist the list
            model.get(position).setOld_data("");
            JsonArray jsArray = new Gson().toJsonTree(model).getAsJsonArray();
            Utility.writeToFileDirectory(mActivity,jsArray.toString(),"emergencycontact.json");
            // After the cache file is rewritten, the adapter redraws so the item's cleared
            // old_data flag shows at once.
            adapter.notifyDataSetChanged();

            startActivity(goWeb);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, Android never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Shows the shared refresh item and sends its clicks to onMenuItemClick.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * The swipe and the menu item both lead here. If the last sync is under a minute old, the
     * cache is reread. If there is no sync time, or it is older, the server is asked.
     */
    public void refreshingData() {
        if (!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }
        //checking data time
        if (Utility.isNetworkAvailable(mActivity)){
            String lastSynctime=utility.getLastSyncTime("timeSyncEmergencyContact");
            if (lastSynctime.equalsIgnoreCase("")){
                //do from server

                try{
                    parseEmergencyContactFromServer();
                }catch (NullPointerException en){
                    en.printStackTrace();
                }

            }else {
                // Example: a sync 40 seconds ago gives true, so the cache is reread; one 5 minutes
                // ago gives false, so the server is asked.
                boolean bol=utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(),lastSynctime);
                Log.e("boolean val",""+bol);
                if (bol){
                    parseEmergencyContact();
                }
                else {
                    //do from server
                    try{
                        parseEmergencyContactFromServer();
                    }catch (NullPointerException en){
                        en.printStackTrace();
                    }
                }

            }
        }
        else {
            // Offline refresh leaves the current list in place and only stops the spinner.
            showUpdateTime();
            swipeRefreshLayout.setRefreshing(false);
            S.T(mActivity,getString(R.string.no_internet));
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        onRefresh();
        // Returning false does not consume the click, so the normal menu handling still runs after
        // the refresh.
        return false;
    }

    /**
     * Builds the Volley callback. The constructor is given this object, so this method must run
     * before the service is created.
     */
    void initVolleyCallback(){
        mResultCallback = new VolleyService.IResult(){
            @Override
            public void notifySuccess(String requestType, JSONObject response) {
                try {
                    String responseString=null;
                    try{
                        // A missing or unreadable cache leaves responseString null, and getOldList
                        // then builds the old list from that null.
                        responseString=Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/emergencycontact.json");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // newList comes from "contactList"/"contact" in the response, and oldList
                    // comes from the same keys in the cached text.
                    ArrayList<CommonModelClass> newList=HandleCommonClassMethod.getArrList(response,"contactList","contact");
                    ArrayList<CommonModelClass> oldList=HandleCommonClassMethod.getOldList(responseString,"contactList","contact");

                    // The "bdHajjResponse" value is itself parsed as an object, and
                    // "unpublished_data" must be an array in it; otherwise this throws and the
                    // catch below runs.
                    JSONObject obj=new JSONObject(response.getString("bdHajjResponse"));
                    JSONArray arrJson = obj.getJSONArray("unpublished_data");

                    // When the server sends no contacts and no unpublished IDs, the cached list is
                    // shown again and the file is not rewritten.
                    if (newList.size()<=0&&arrJson.length()<=0){
                        jsonParser(oldList);
                    }else {

                        // The unpublished IDs are copied into array only when a cached list
                        // exists. getNewList then merges the old list, the new list and those IDs.
                        if (oldList.size()>0){
                            array= new String[arrJson.length()];
                            for (int i=0; i<arrJson.length();i++){
                                array[i]=arrJson.getString(i);
                            }
                            newList=HandleCommonClassMethod.getNewList(oldList,newList,array);

                        }

                        Gson gson = new GsonBuilder().create();
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                        // The merged list replaces the cache file before it is shown, so a later
                        // parseEmergencyContact reads the same data.
                        Utility.writeToFileDirectory(mActivity,jsArray.toString(),"emergencycontact.json");
                        jsonParser(newList);
                    }
                    // The sync time is saved after every parsed response, including one that
                    // changed nothing, so refreshingData rereads the cache within the next minute.
                    utility.putLastSyncTime("timeSyncEmergencyContact",utility.getCurrentTime());
                    showUpdateTime();
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    // On a malformed response the sync time is not updated, so the next refresh
                    // asks the server again.
                    swipeRefreshLayout.setRefreshing(false);
                    showUpdateTime();

                }
            }

            // A failed request shows the no-internet toast whatever the cause, and the list on
            // screen is left unchanged.
            @Override
            public void notifyError(String requestType, VolleyError error) {
                S.T(mActivity.getApplicationContext(),getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();

            }
        };


    }

}
