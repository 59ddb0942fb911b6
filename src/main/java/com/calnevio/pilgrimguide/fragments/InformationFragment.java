/*
 * Shows a list of information entries in a RecyclerView, loading them from the cached file
 * info.json or from a server through a Volley GET request. On view creation, swipe refresh and the
 * action-bar refresh item, connectivity and the sync time saved under "timeSyncInformationt"
 * decide whether to read the cache or ask the server. A server reply is merged with the cached
 * list using the ids in "unpublished_data", written back to info.json, stamped with a new sync
 * time and handed to the adapter. The swipe layout's refreshing flag is the shared loading state:
 * each load path sets it first and clears it when done, and onPause/onResume use it to resend a
 * request that was cancelled. Clicking an entry opens a detail screen and rewrites the cache with
 * that entry's old_data cleared.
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

public class InformationFragment extends Fragment implements CommonClassRecycleViewAdapter.OnRecycleViewItemClickListener,MenuItem.OnMenuItemClickListener,
        SwipeRefreshLayout.OnRefreshListener{
    RecyclerView rcv;
    TextView txtView;
    CommonClassRecycleViewAdapter adapter;
    Utility utility;
    ProgressDialog pdialog ;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so the Utility and
     * layout manager built there get a non-null context.
     */
    Context mActivity;
    /**
     * Ids from the last merge's "unpublished_data", passed as the adapter's third argument; null
     * until a merge with a non-empty cached list has run.
     */
    String[] array = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when onPause cancelled a load that was still running, so onResume knows to resend it.
     */
    boolean loadCancelled;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_information, container, false);
        utility = new Utility(mActivity);
        rcv=(RecyclerView)v.findViewById(R.id.rcv_information);
        txtView =(TextView)v.findViewById(R.id.sync_time);
        LinearLayoutManager llm=new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(llm);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_info_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The posted runnable runs after onCreateView returns, so doFirstRequest below picks its
        // path first and the cached list is then parsed as well, whatever that path was.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                parseInformation();
            }
        });
        showUpdateTime();
        doFirstRequest();
        return v;

    }

    /**
     * Chooses the first load: online with no saved sync time, or with one that
     * isLastSyncLessThanThirtyMinute rejects, asks the server; online with a sync time the helper
     * accepts, or offline, reads the cache.
     */
    public void doFirstRequest(){
        if (Utility.isNetworkAvailable(mActivity)) {
            String lastSynctime = utility.getLastSyncTime("timeSyncInformationt");
            if (lastSynctime.equalsIgnoreCase("")) {
                try {
                    swipeRefreshLayout.setRefreshing(true);
                    // A NullPointerException while building the request is only printed; the
                    // spinner set just above is not cleared on that path.
                    parseInfoFromServer();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            } else {
                if (utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(), lastSynctime)) {
                    swipeRefreshLayout.setRefreshing(true);
                    parseInformation();
                } else {
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                        parseInfoFromServer();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            swipeRefreshLayout.setRefreshing(true);
            parseInformation();
        }
    }

    /**
     * Three label states: no sync yet hides the label but keeps its space (INVISIBLE); a sync the
     * 24-hour check accepts removes it (GONE); an older sync shows "Updated " plus the formatted
     * time.
     */
    public void showUpdateTime(){
        String lastSynctime = utility.getLastSyncTime("timeSyncInformationt");
        if (lastSynctime.equalsIgnoreCase("")) {
            txtView.setVisibility(View.INVISIBLE);
        } else {
            if(utility.isLessThanTwentyFourHours(utility.getCurrentTime(),lastSynctime)){
                txtView.setVisibility(View.GONE);
            }else {
                txtView.setText("Updated "+utility.getTime(lastSynctime));
                txtView.setVisibility(View.VISIBLE);
            }}

    }
    @Override
    public void onPause() {
        super.onPause();
        GlobalData.getInstance().cancelPendingRequests("info");
        // A cancelled request calls neither listener: its spinner is stopped here, and onResume
        // sends the request again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
        swipeRefreshLayout.setRefreshing(false);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resends only if onPause stopped a load and no other load has started since; the flag is
        // reset first so one cancel gives one retry.
        if (loadCancelled && !swipeRefreshLayout.isRefreshing()) {
            loadCancelled = false;
            try {
                swipeRefreshLayout.setRefreshing(true);
                parseInfoFromServer();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        getActivity().setTitle(R.string.information);
    }

    /**
     * Unlike doFirstRequest, uses the one-minute check, and offline it does not read the cache: it
     * only refreshes the label and stops the spinner.
     */
    @Override
    public void onRefresh() {
        // Swipe gestures set the flag themselves; this covers calls from onMenuItemClick, where
        // nothing has set it yet.
        if(!swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(true);
        }

        if(Utility.isNetworkAvailable(mActivity)){
            String lastSynctime = utility.getLastSyncTime("timeSyncInformationt");
            if(lastSynctime.equalsIgnoreCase("")){
                try {
                    parseInfoFromServer();
                }catch (NullPointerException ne){
                    ne.printStackTrace();
                }
            }else{
                boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(),lastSynctime);
                Log.e("boolean val",bol+"");
                if(bol){
                    parseInformation();
                }else {
                    try {
                        parseInfoFromServer();
                    }catch (NullPointerException ne){
                        ne.printStackTrace();
                    }
                }
            }
        }else{
            showUpdateTime();
            swipeRefreshLayout.setRefreshing(false);
            S.T(mActivity,getString(R.string.no_internet));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity=context;
    }

    /*
    PARSE INFORMATION FROM SAVED .JSON FILE
    IF FILE IS AVAILABLE PARSE ELSE REQUEST FROM SERVER
     */

    private void parseInformation(){
        try{
            showUpdateTime();
            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/info.json");
            JSONArray jsonArray = new JSONArray(responseString);
            ArrayList<CommonModelClass> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>(){}.getType());
            jsonParser(listdata);
            swipeRefreshLayout.setRefreshing(false);
        }catch (Exception e1){
            if(Utility.isNetworkAvailable(mActivity)){
                String lastSynctime = utility.getLastSyncTime("timeSyncInformationt");
                if(lastSynctime.equalsIgnoreCase("")){
                    try {
                        parseInfoFromServer();
                    }catch (NullPointerException ne){
                        ne.printStackTrace();
                    }
                }else{
                    // Both outcomes of this check ask the server; the label is refreshed before
                    // the request only when the check fails.
                    boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(),lastSynctime);
                    if(bol){
                        try {
                            parseInfoFromServer();
                        }catch (NullPointerException ne){
                            ne.printStackTrace();
                        }
                    }else {
                        showUpdateTime();
                        try {
                            parseInfoFromServer();
                        }catch (NullPointerException ne){
                            ne.printStackTrace();
                        }
                    }
                }
            }else {
                showUpdateTime();
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity,getString(R.string.no_internet));
            }
        }
    }

    /*
    PARSE DATA FROM SERVER
     */
    private void parseInfoFromServer(){
        // Same request body as REQUEST_INFORMATION plus an empty "data" array; both are passed
        // with "info.json" to getUrl, whose result becomes the param query value.
        String fullUrl = "{\"bdHajjRequest\":{\"regKey\":\""+GlobalData.getInstance().getProfile().getRegKey()+"\",\"lastLatLongDateTime\":\"" +
                utility.getSavedlocation(2).getTime()+"\",\"lastLongitude\":\""+utility.getSavedlocation(2).getLng()+"\",\"requestType\":\"INFORMATION\",\"lang\":\"BN\"," +
                "\"lastLatitude\":\""+utility.getSavedlocation(2).getLati()+"\",\"deviceId\":\""+ Utility.getDeviceId(mActivity)+"\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";
        String REQUEST_INFORMATION = "{\"bdHajjRequest\":{\"regKey\":\""+GlobalData.getInstance().getProfile().getRegKey()+"\",\"lastLatLongDateTime\":\"" +
                utility.getSavedlocation(2).getTime()+"\",\"lastLongitude\":\""+utility.getSavedlocation(2).getLng()+"\",\"requestType\":\"INFORMATION\",\"lang\":\"BN\"," +
                "\"lastLatitude\":\""+utility.getSavedlocation(2).getLati()+"\",\"deviceId\":\""+ Utility.getDeviceId(mActivity)+"\",\"version\":\"" + Constants.version + "\"}}";
        String fullRequest = HandleCommonClassMethod.getUrl(fullUrl,REQUEST_INFORMATION, mActivity,"info.json");
        // Sent as a GET with the whole request in the query string, so any change to the body
        // fields changes the URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://api.pilgrim.example:8092/hajj/api?module=getAppData&user_name=YOUR_USER_NAME&password=YOUR_PASSWORD&param="+fullRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseString = null;
                    try {
                        // If the cache cannot be read, responseString stays null and oldList stays
                        // empty, so the server list is written without merging.
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/info.json");
                    }catch (Exception ed){
                        ed.printStackTrace();
                    }
                    ArrayList<CommonModelClass> oldList = new ArrayList<>();
                    ArrayList<CommonModelClass> newList = HandleCommonClassMethod.getArrList(response,"informationList","information");
                    if(responseString !=null){
                        // saved file is either a raw server response or a stored list
                        if(responseString.substring(0,Math.min(25,responseString.length())).contains("bdHajjResponse")){
                            JSONObject obj = new JSONObject(responseString);
                            oldList = HandleCommonClassMethod.getArrList(obj,"informationList","information");
                        }else {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);
                            oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>() {
                            }.getType());
                        }
                    }
                    JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));
                    JSONArray arrJson = hajjResponse.getJSONArray("unpublished_data");
                    // Example: cache holds 5 entries and the server sends 2 new ones and 1
                    // unpublished id; getNewList(old, new, ids) builds the result, which replaces
                    // info.json and goes to the adapter.
                    if(newList.size() > 0 || arrJson.length() >0) {
                        // With an empty cache the server list is stored as is and the unpublished
                        // ids are not applied.
                        if (oldList.size() > 0) {
                            // array keeps the ids for the adapter, while deletedIDs is passed to
                            // getNewList. The field is only set here, so otherwise the adapter
                            // gets null or ids from an earlier merge.
                            String[] deletedIDs = new String[arrJson.length()];
                            array = new String[arrJson.length()];
                            for (int i = 0; i < arrJson.length(); i++) {
                                array[i] = arrJson.getString(i);
                                deletedIDs[i] = arrJson.getString(i);
                            }
                            newList = HandleCommonClassMethod.getNewList(oldList,newList,deletedIDs);
                        }
                        Gson gson = new GsonBuilder().create();
                        final JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                        Utility.writeToFileDirectory(mActivity,jsArray.toString(),"info.json");
                        jsonParser(newList);
                    }
                    else
                    {
                        // Nothing new and nothing unpublished: the cached list is shown again and
                        // info.json is left untouched.
                        jsonParser(oldList);

                    }

                    // The sync time is stored on both branches, which restarts the thirty-minute
                    // and one-minute windows the load paths check.
                    utility.putLastSyncTime("timeSyncInformationt", utility.getCurrentTime());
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
                S.T(mActivity.getApplicationContext(),getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
            }
        });
        // 30000 ms timeout per try, with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The "info" tag is what onPause cancels by.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest,"info");
    }

    /*
    SEND PARSED INFORMATION LIST TO RECYCLEVIEW ADAPTER
     */
    private void jsonParser(ArrayList<CommonModelClass> list){
        if (list.size() >0){
            adapter=new CommonClassRecycleViewAdapter(mActivity,list,array);
            adapter.setOnRecycleViewItemClickListener(InformationFragment.this);
            rcv.setAdapter(adapter);
        }else{
            S.T(mActivity.getApplicationContext(),mActivity.getResources().getString(R.string.nodatafromapi));
            showUpdateTime();
        }
    }
    /*
    RECYCLEVIEW ITEM CLICK LISTENER
     */
    @Override
    public void onRecycleViewItemClick(View v, List<CommonModelClass> model, int position) {
        Intent goWeb= new Intent(mActivity,WebActivityWithImage.class);
        goWeb.putExtra("title",getString(R.string.information));
        goWeb.putExtra("url",model.get(position).getDetails());
        goWeb.putExtra("titlekoronio",model.get(position).getTitle());
        goWeb.putExtra("Imageurl",model.get(position).getImage());
        goWeb.putExtra("soundurl",model.get(position).getAudio());
        goWeb.putExtra("videoUrl",model.get(position).getVideo());
        model.get(position).setOld_data("");
        JsonArray jsArray = new Gson().toJsonTree(model).getAsJsonArray();
        // Written before startActivity, so a later cache read in this fragment already sees the
        // cleared old_data.
        Utility.writeToFileDirectory(mActivity,jsArray.toString(),"info.json");
        adapter.notifyDataSetChanged();


        startActivity(goWeb);
    }
    /*
   FOR ACTION BAR REFRESH BUTTON
    */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the refresh
        // item gets no listener.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Assumes the host's menu already contains action_refresh; findItem returns null
        // otherwise.
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        onRefresh();
        // Returning false does not consume the click, so normal menu handling also runs after
        // onRefresh.
        return false;
    }
}
