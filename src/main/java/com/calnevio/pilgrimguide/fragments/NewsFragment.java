/*
 * Shows a news list in a RecyclerView, taking it either from a cached news.json file in the app's
 * files directory or from a server request sent through Volley, with the swipe-to-refresh spinner
 * showing while a load runs. The last sync time, stored under "timeSyncNews", decides which source
 * is used. parseNews reads the cache and falls back to the server on any exception.
 * parseNewsFromServer merges the server list into the cached one, rewrites the file, records the
 * sync time and rebinds the list through jsonParser. onPause cancels the "news"-tagged request and
 * onResume sends it again; tapping an item clears its old_data mark, saves the list and opens a
 * detail screen.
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements CommonClassRecycleViewAdapter.OnRecycleViewItemClickListener, MenuItem.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView rcv;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so every later use
     * sees a non-null context.
     */
    Context mActivity;
    CommonClassRecycleViewAdapter adapter;
    ProgressDialog pdialog;
    TextView txtView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only when onPause stopped a running load; onResume reads it, clears it and resends the
     * request.
     */
    boolean loadCancelled;
    Utility utility;
    /**
     * Ids copied from the response's unpublished_data array, filled only when a non-empty cached
     * list exists; null until then, and passed to every adapter jsonParser builds.
     */
    String[] array = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news, container, false);
        utility = new Utility(mActivity);
        rcv = (RecyclerView) v.findViewById(R.id.rcv_news);
        txtView = (TextView) v.findViewById(R.id.sync_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_news_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // post defers this until the view is attached, so doFirstRequest below runs first and this
        // cache read follows it.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        parseNews();
                                    }
                                }
        );
        showUpdateTime();

        doFirstRequest();
        return v;
    }


    /**
     * Picks the first source: offline or never synced reads the cache, a sync the helper judges
     * under one minute old reads the cache, and anything older asks the server.
     */
    public void doFirstRequest() {

        if (Utility.isNetworkAvailable(mActivity)) {

            String lastSynctime = utility.getLastSyncTime("timeSyncNews");
            // An empty stored time means no server load has completed yet.
            if (lastSynctime.equalsIgnoreCase("")) {
                swipeRefreshLayout.setRefreshing(true);
                parseNews();
            } else {

                if (utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime)) {
                    parseNews();
                } else {
                    try {
                        swipeRefreshLayout.setRefreshing(true);
                        parseNewsFromServer();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
            parseNews();
        }

    }

    /**
     * Never synced hides the label but keeps its space; a sync the helper judges under twenty-four
     * hours old removes it (GONE); older syncs show "Updated " plus the formatted time.
     */
    public void showUpdateTime() {
        String lastSynctime = utility.getLastSyncTime("timeSyncNews");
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
    public void onResume() {
        super.onResume();
        // The isRefreshing check keeps this from starting a second request while a load is already
        // showing its spinner.
        if (loadCancelled && !swipeRefreshLayout.isRefreshing()) {
            loadCancelled = false;
            try {
                swipeRefreshLayout.setRefreshing(true);
                parseNewsFromServer();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }


        getActivity().setTitle(R.string.news);

    }

    /**
     * Same choice as doFirstRequest, except that a first sync goes straight to the server.
     * Offline, the spinner stops and a no-internet toast shows.
     */
    @Override
    public void onRefresh() {
        // Also reached from the menu refresh item, where the spinner is not yet running.
        if (!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);
        if (Utility.isNetworkAvailable(mActivity)) {
            String lastSynctime = utility.getLastSyncTime("timeSyncNews");
            if (lastSynctime.equalsIgnoreCase("")) {
                try {
                    parseNewsFromServer();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

            } else {
                boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
                Log.e("boolean val", bol + "");
                if (bol) {
                    parseNews();
                } else {
                    try {
                        parseNewsFromServer();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {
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
     * The cache must hold a plain JSON array. A missing file, an unreadable file or any other
     * shape ends in the catch, which asks the server when online, whatever the sync time.
     */
    private void parseNews() {
        try {
            showUpdateTime();
            // Whatever parseNewsFromServer or onRecycleViewItemClick last wrote is read back here.
            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/news.json");
            JSONArray jsonArray = new JSONArray(responseString);
            // The text is parsed with org.json first, so a cached JSON object rather than an array
            // throws and takes the server fallback.
            ArrayList<CommonModelClass> listdata = new Gson().fromJson(jsonArray.toString(),
                    new TypeToken<List<CommonModelClass>>() {
                    }.getType());
            jsonParser(listdata);
            // Only the success path stops the spinner here; the fallback paths leave it to the
            // server callbacks or the offline branch.
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {

            e.printStackTrace();
            if (Utility.isNetworkAvailable(mActivity)) {
                String lastSynctime = utility.getLastSyncTime("timeSyncNews");
                if (lastSynctime.equalsIgnoreCase("")) {
                    try {
                        parseNewsFromServer();
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }

                } else {
                    // Both branches ask the server; the one-minute result only decides whether the
                    // label is refreshed before the request.
                    boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
                    if (bol) {
                        try {
                            parseNewsFromServer();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        showUpdateTime();
                        try {
                            parseNewsFromServer();
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } else {
                showUpdateTime();
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));
            }
        }
    }


    private void parseNewsFromServer() {


        // Both request bodies carry the same fields from saved location slot 2; the first adds an
        // empty "data" array. getUrl receives both together with the cache file name and returns
        // the param value.
        String fullUrl = "{" + "\"bdHajjRequest\"" + ":" + "{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime() +
                "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"" + "NEWS" +
                "\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) + "\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";

        String REQUEST_NEWS = "{" + "\"bdHajjRequest\"" + ":" + "{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime() +
                "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng() + "\",\"requestType\":\"" + "NEWS" +
                "\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) + "\",\"version\":\"" + Constants.version + "\"}}";
        String fullRequest = HandleCommonClassMethod.getUrl(fullUrl, REQUEST_NEWS, mActivity, "news.json");
        // The JSON request text is appended as the param query value of a GET request; the reply
        // must be a JSON object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.pilgrimguide.example:8092/hajj/api?module=getAppData&user_name=API_USER&password=API_PASSWORD&param=" + fullRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String responseString = null;
                    try {
                        // A missing or unreadable cache leaves responseString null, so oldList
                        // stays empty and no merge happens.
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/news.json");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<CommonModelClass> oldList = new ArrayList<CommonModelClass>();
                    // The current server items, read from the response's newsList/news entries.
                    ArrayList<CommonModelClass> newList = HandleCommonClassMethod.getArrList(response, "newsList", "news");

                    if (responseString != null) {
                        // The cached file holds either a raw server response or a saved list
                        String subStrRes = "";
                        // A file shorter than 25 characters keeps an empty prefix and always takes
                        // the Gson branch below.
                        if (responseString.length() >= 25)
                            subStrRes = responseString.substring(0, 25);
                        if (subStrRes.contains("bdHajjResponse")) {
                            JSONObject obj = new JSONObject(responseString);
                            oldList = HandleCommonClassMethod.getArrList(obj, "newsList", "news");
                        } else {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = null;
                            JsonObject jsonObject = null;
                            // An array becomes a list, a single object becomes a one-item list,
                            // and any other JSON leaves the list empty.
                            if (jsonParser.parse(responseString).isJsonArray()) {
                                jsonArray = jsonParser.parse(responseString).getAsJsonArray();
                            } else if (jsonParser.parse(responseString).isJsonObject()) {
                                jsonObject = jsonParser.parse(responseString).getAsJsonObject();
                            }
                            ArrayList<CommonModelClass> listdata = new ArrayList<>();
                            if (jsonArray != null) {
                                listdata = new Gson().fromJson(jsonArray.toString(),
                                        new TypeToken<List<CommonModelClass>>() {
                                        }.getType());
                            } else if (jsonObject != null) {
                                CommonModelClass commonModelClass = new Gson().fromJson(jsonObject.toString(),
                                        CommonModelClass.class);
                                listdata.add(commonModelClass);
                            }
                            oldList = listdata;
                        }

                    }



                    // The bdHajjResponse value is parsed again as JSON; if it or unpublished_data
                    // is missing, a JSONException jumps to the catch below.
                    JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));

                    JSONArray arrJson = hajjResponse.getJSONArray("unpublished_data");


                    // With nothing new and nothing unpublished, the cached list is shown and the
                    // file is left as it is.
                    if (newList.size() <= 0 && arrJson.length() <= 0) {
                        jsonParser(oldList);
                    } else {
                        if (oldList.size() > 0) {
                            // For example ["12","15"] becomes {"12","15"}; getNewList combines the
                            // cached list, the new list and these ids into the list that is saved.
                            array = new String[arrJson.length()];
                            for (int i = 0; i < arrJson.length(); i++) {
                                array[i] = arrJson.getString(i);
                            }
                            newList = HandleCommonClassMethod.getNewList(oldList, newList, array);
                        }
                        // Saved as a plain JSON array, the shape parseNews needs on its next read.
                        Gson gson = new GsonBuilder().create();
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "news.json");

                        jsonParser(newList);


                    }

                    // Recorded after every parsed response, including an empty one, so a refresh
                    // within the next minute reads the cache.
                    utility.putLastSyncTime("timeSyncNews", utility.getCurrentTime());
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
                // Every Volley error, a timeout included, shows the same no-internet toast.
                S.T(mActivity, getString(R.string.no_internet));
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
            }
        });
        // 30 s initial timeout, one retry, backoff multiplier 1; Volley doubles the timeout for
        // the retry, so a request can take about 30 s + 60 s before failing.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1));

        // The "news" tag is what onPause cancels by.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "news");

    }


    @Override
    public void onRecycleViewItemClick(View v, List<CommonModelClass> model, int position) {
        Intent goWeb = new Intent(mActivity, WebActivityWithImage.class);
        goWeb.putExtra("title", getString(R.string.details_news));
        goWeb.putExtra("url", model.get(position).getDetails());
        goWeb.putExtra("titlekoronio", model.get(position).getTitle());
        goWeb.putExtra("Imageurl", model.get(position).getImage());
        goWeb.putExtra("soundurl", model.get(position).getAudio());
        goWeb.putExtra("videoUrl", model.get(position).getVideo());
        model.get(position).setOld_data("");
        JsonArray jsArray = new Gson().toJsonTree(model).getAsJsonArray();
        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "news.json");
        adapter.notifyDataSetChanged();
        startActivity(goWeb);
    }

    /**
     * Each call builds a fresh adapter with the current array; an empty list keeps whatever
     * adapter was set before and only shows a toast.
     */
    private void jsonParser(ArrayList<CommonModelClass> list) {

        if (list.size() > 0) {
            adapter = new CommonClassRecycleViewAdapter(mActivity, list, array);
            adapter.setOnRecycleViewItemClickListener(this);
            rcv.setAdapter(adapter);
        } else {
            S.T(mActivity.getApplicationContext(), mActivity.getResources().getString(R.string.nodatafromapi));
            showUpdateTime();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalData.getInstance().cancelPendingRequests("news");
        // A cancelled request calls neither listener: its spinner is stopped here, and onResume
        // sends the request again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The refresh item is looked up in the menu the host has already filled; this fragment
        // only shows it and hooks its click.
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning false leaves the click unconsumed, so the normal menu item selection callbacks
        // still receive it.
        onRefresh();
        return false;
    }
}
