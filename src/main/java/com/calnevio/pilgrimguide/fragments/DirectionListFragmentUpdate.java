/*
 * Shows a grid of locations, loaded from a cached file named direction.json in the app's files
 * directory and refreshed from a remote service, and opens a map or another screen when an item is
 * tapped. On resume the cached list is drawn by parseLocation, and either doFirstRequest or
 * process decides whether to fetch fresh data. parseLocationFromServer merges the server list into
 * the cache, writes it back and hands the result to loadRCV, which filters it and appends fixed
 * navigation entries. The cache file, the last-sync time stored under the key
 * timeSyncPosonderSthan, and the swipe spinner are shared by every path. onAttach must run before
 * onCreateView, and a non-null arguments bundle is required.
 */
package com.calnevio.pilgrimguide.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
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
import com.calnevio.pilgrimguide.adapters.HajjLocationGridViewAdapter;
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

public class DirectionListFragmentUpdate extends Fragment implements HajjLocationGridViewAdapter.OnRecycleViewItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MenuItem.OnMenuItemClickListener
{
    /**
     * Root view inflated in onCreateView; it is also the anchor for the empty-list message in
     * loadRCV.
     */
    View v;
    HajjLocationGridViewAdapter adapter;
    GridView grv;
    Button bChangeLoc;
    TextView tvCurrentLoc;
    /**
     * Holds the fragment most recently built in onRecycleViewItemClick for a fragment transaction.
     */
    Fragment fr;
    /**
     * Arguments bundle most recently built for a DirectionFragment in onRecycleViewItemClick.
     */
    Bundle b;
    /**
     * Assigned in onAttach, which the framework calls before onCreateView, so it is already set
     * when Utility and ProgressDialog are built from it.
     */
    Context mActivity;
    /**
     * Filter passed to loadRCV. 0 keeps favourites, 1 keeps non-favourites, and 2 to 5 keep
     * non-favourites of one type. onResume resets it to 0.
     */
    int tabPos = 0;
    Utility utility;
    /**
     * Snapshots taken at the start of each process call and used only within that call.
     */
    boolean isLocationAvailable, isNetworkAvailable, isLastSync;
    TextView txtView;
    private SwipeRefreshLayout swipeRefreshLayout;
    ProgressDialog pdialog;
    public DirectionListFragmentUpdate()
    {
        // Required empty public constructor
    }

    /**
     * Sets the sync label from the stored last-sync time. With no stored time the label is
     * INVISIBLE and still takes layout space. With a sync under 24 hours old it is GONE and takes
     * no space. Otherwise it reads "Updated " plus the formatted time. Requires utility and
     * txtView, so it is only valid after onCreateView.
     */
    public void showUpdateTime()
    {
        // update time -------------------------------------------
        String lastSynctime = utility.getLastSyncTime("timeSyncPosonderSthan");
        if(lastSynctime.equalsIgnoreCase("")){
            txtView.setVisibility(View.INVISIBLE);
        }else{
            boolean bol = utility.isLessThanTwentyFourHours(utility.getCurrentTime(),lastSynctime);
            if(bol){
                txtView.setVisibility(View.GONE);
            }else{
                txtView.setText("Updated "+utility.getTime(lastSynctime));
                txtView.setVisibility(View.VISIBLE);
            }
        }
        //----------------------------------------------------------
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call the host never calls onCreateOptionsMenu for this fragment, and the
        // refresh item would not be shown or wired.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(true);

        // The pick-place item is shown only when the profile has a non-empty passport number.
        if (utility.getProfile().getPassportNumber().equalsIgnoreCase(""))
            menu.findItem(R.id.action_pickPlace).setVisible(false);
        else
            menu.findItem(R.id.action_pickPlace).setVisible(true);


        MenuItem refreshMenu = menu.findItem(R.id.action_refresh);
        // A refresh tap goes to onMenuItemClick, which runs the same path as a swipe-to-refresh.
        refreshMenu.setOnMenuItemClickListener(this);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem)
    {
        onRefresh();
        // Returning false leaves the click unconsumed, so normal menu dispatch, including
        // onOptionsItemSelected, still runs.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume goes back to the favourites filter, whatever filter was in use before.
        tabPos = 0;

        // show current location --------------------------------
        if (GlobalData.getInstance() != null)
            if (GlobalData.getInstance().getProfile() != null)
            {
                // Each level of the GlobalData, profile and location chain is checked, and the
                // label is blanked if any level is null.
                if (GlobalData.getInstance().getProfile().getLocation() != null)
                    tvCurrentLoc.setText(GlobalData.getInstance().getProfile().getLocation());
                else
                    tvCurrentLoc.setText("");
            }
            else
                tvCurrentLoc.setText("");
        else
            tvCurrentLoc.setText("");
        //------------------------------------------

        getActivity().setTitle(R.string.direction_title);

        // The posted runnable runs on a later main-thread turn, after the rest of onResume. The
        // refresh-flag branch below therefore starts first, and the cached list is then drawn from
        // the file.
        swipeRefreshLayout.post(new Runnable()
        {
            @Override
            public void run()
            {
                swipeRefreshLayout.setRefreshing(true);
                // show all data ---------------------
                parseLocation();

            }
        });

        // refresh new data
        Bundle mBundle = getArguments();

        // getArguments() must not be null here, or this throws. Flag value 5 forces a server fetch
        // through process. Any other value, including a missing key, which reads as 0, goes
        // through doFirstRequest.
        int refreshFlag = mBundle.getInt("flagrefresh", 0);
        if (refreshFlag == 5)
        {
            if (!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(true);

            process(2);
        }
        else
        {
            doFirstRequest();
        }

    }

    /**
     * Picks the cached or the remote source. With no network, with no stored sync time, or with a
     * last sync under 30 minutes old, the list comes from direction.json. Only an online device
     * with an older sync calls the server.
     */
    public void doFirstRequest()
    {
        if (Utility.isNetworkAvailable(mActivity))
        {
            String lastSynctime = utility.getLastSyncTime("timeSyncPosonderSthan");
            if (lastSynctime.equalsIgnoreCase(""))
            {
                swipeRefreshLayout.setRefreshing(true);
                parseLocation();
            }
            else
            {
                boolean bol = utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(),lastSynctime);
                if (bol)
                {
                    swipeRefreshLayout.setRefreshing(true);
                    parseLocation();
                }
                else
                {
                    // A NullPointerException while building the request, for example from a
                    // missing profile, is logged and swallowed. The spinner set just above then
                    // stays on.
                    try
                    {
                        swipeRefreshLayout.setRefreshing(true);
                        parseLocationFromServer();
                    }
                    catch (NullPointerException ne)
                    {
                        ne.printStackTrace();
                    }
                }
            }
        }
        else
        {
            // Offline, only the cache can be used. If the file cannot be read, parseLocation falls
            // back to process, which shows the no-internet message.
            swipeRefreshLayout.setRefreshing(true);
            parseLocation();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_direction_list_fragment_update, container, false);

        // Depends on mActivity from onAttach. It must come before showUpdateTime, which reads
        // through utility.
        utility = new Utility(mActivity);

        grv = (GridView) v.findViewById(R.id.grv_directionList);
        txtView = (TextView) v.findViewById(R.id.sync_time);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_direction_refresh_layout);

        bChangeLoc = (Button) v.findViewById(R.id.bChangeLoc);

        tvCurrentLoc = (TextView) v.findViewById(R.id.tvCurrentLoc);

        pdialog = new ProgressDialog(mActivity);
        pdialog.setMessage(getString(R.string.loading));

        // Swipes go to onRefresh. The change-location button goes to onClick, the only click
        // listener this fragment registers.
        swipeRefreshLayout.setOnRefreshListener(this);
        bChangeLoc.setOnClickListener(this);

        showUpdateTime();
        return v;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mActivity = context;
    }

    /**
     * Builds a request that carries the profile's reg key and location type, the saved location
     * (from getSavedlocation(2)) with its time, the device id and the version. The result is
     * merged into direction.json and then displayed. It throws NullPointerException if GlobalData
     * has no profile; callers catch that.
     */
    private void parseLocationFromServer()
    {
        // Both payloads carry the same fields. This one also has an empty data array.
        final String fullUrl = "{\"bdHajjRequest\":{\"regKey\":\""+GlobalData.getInstance().getProfile().getRegKey() +"\",\"locationType\":\""+GlobalData.getInstance().getProfile().getLocation()+"\",\"lastLatLongDateTime\":\""+ utility.getSavedlocation(2).getTime() +"\",\"lastLongitude\":\""+ utility.getSavedlocation(2).getLng() +"\",\"requestType\":\"LOCATION_LIST\",\"lang\":\"BN\",\"lastLatitude\":\""+ utility.getSavedlocation(2).getLati() +"\",\"deviceId\":\""+Utility.getDeviceId(mActivity)+"\",\"version\":\"" + Constants.version + "\",\"data\":[]}}";
        final String REQUEST_LOCATION = "{\"bdHajjRequest\":{\"regKey\":\""+GlobalData.getInstance().getProfile().getRegKey()+"\",\"locationType\":\""+GlobalData.getInstance().getProfile().getLocation()+"\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime() +
                "\",\"lastLongitude\":\""+ utility.getSavedlocation(2).getLng() +"\",\"requestType\":\"LOCATION_LIST\",\"lang\":\"BN\",\"lastLatitude\":\"" + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\"" + Utility.getDeviceId(mActivity) + "\",\"version\":\"" + Constants.version + "\"}}";

        // Both payload forms and the cache file name go to getUrl, and its result becomes the
        // param query value of the GET URL below.
        final String fullRequest = HandleCommonClassMethodLocation.getUrl(fullUrl, REQUEST_LOCATION, mActivity, "direction.json");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://service.example:8092/hajj/api?module=getAppData&user_name=USER_NAME&password=PASSWORD&param="+fullRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.d("responseeeeeee",response.toString());

                // Stays null if the cache file cannot be read. In that case only the new list is
                // used.
                String responseString = null;
                try
                {
                    try
                    {
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/direction.json");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    ArrayList<HajjLocation> oldList = new ArrayList<>();

                    // Parsed before the cache is examined, so a fresh server list is available
                    // even if the cache is missing.
                    ArrayList<HajjLocation> newList = HandleCommonClassMethodLocation.getArrList(response);


                    if (responseString != null)
                    {
                        // The cache can hold either a raw response object or a bare array. Which
                        // one is present is decided by whether the text's first 25 characters
                        // contain the bdHajjResponse key.
                        if (responseString.substring(0, 25).contains("bdHajjResponse"))
                        {
                            JSONObject obj = new JSONObject(responseString);
                            oldList = HandleCommonClassMethodLocation.getArrList(obj);
                        }
                        else
                        {
                            JsonParser jsonParser = new JsonParser();
                            JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);

                            // A bare array is mapped by Gson straight onto HajjLocation objects,
                            // with no response wrapper.
                            oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<HajjLocation>>(){}.getType());
                        }
                    }

                    // A non-empty server list replaces what is shown. When a cache list also
                    // exists, the two are first combined by getNewList. An empty server list
                    // leaves the file untouched and shows the cached list.
                    if (newList.size() > 0)
                    {
                        if (oldList.size() > 0)
                        {
                            newList = HandleCommonClassMethodLocation.getNewList(oldList, newList);
                        }

                        Gson gson = new GsonBuilder().create();
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();

                        // The cache is always rewritten as a bare JSON array, which is the only
                        // form parseLocation accepts.
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "direction.json");

                        loadRCV(tabPos, newList);
                    }
                    else
                    {
                        loadRCV(tabPos, oldList);
                    }

                    // The sync time is stamped after any successfully parsed response, even one
                    // that left the cache unchanged. The 30-minute and one-minute checks elsewhere
                    // are measured from this time.
                    utility.putLastSyncTime("timeSyncPosonderSthan", utility.getCurrentTime());
                    showUpdateTime();
                    swipeRefreshLayout.setRefreshing(false);


                }
                catch (JSONException e)
                {
                    // A JSONException skips the sync stamp, so the next resume or refresh treats
                    // the data as not yet refreshed.
                    swipeRefreshLayout.setRefreshing(false);
                    showUpdateTime();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Shows Volley's error message as a toast and stops the spinner. The sync time is
                // not updated.
                S.T(mActivity.getApplicationContext(), error.getMessage());
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
            }
        });


        // Response caching is off, so every call reaches the service.
        jsonObjectRequest.setShouldCache(false);
        // Allows one retry. With a backoff multiplier of 1 the timeout grows by itself: the first
        // attempt waits 30000 ms and the retry waits 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        // The "direction" tag lets onPause cancel this request together with any others under the
        // same tag.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "direction");
    }


    /**
     * Builds the displayed list as the filtered server items followed by seven fixed local
     * entries. A tabPos outside 0 to 5 keeps no server items but still adds the local entries.
     */
    private void loadRCV(int tabPos, ArrayList<HajjLocation> arrHajjLocation)
    {
        ArrayList<HajjLocation> tmpArrHajjLoc = new ArrayList<>();

        if (tabPos == 0)
        {
            // get fav list
            for (HajjLocation hl : arrHajjLocation)
            {
                if (hl.isFav())
                    tmpArrHajjLoc.add(hl);
            }
        }
        else if (tabPos == 1)
        {
            // get other list
            for (HajjLocation hl : arrHajjLocation)
            {
                if (!hl.isFav())
                    tmpArrHajjLoc.add(hl);
            }
        }
        else if (tabPos == 2)
        {
            // get Hotel type
            for (HajjLocation hl : arrHajjLocation)
            {
                // The type filters (Hotel, bdoffice, Hospital, Others) are exact, case-sensitive
                // matches and exclude favourites.
                if (!hl.isFav() && hl.getLocType().contentEquals("Hotel"))
                    tmpArrHajjLoc.add(hl);
            }
        }
        else if (tabPos == 3)
        {
            // get Office type
            for (HajjLocation hl : arrHajjLocation)
            {
                if (!hl.isFav() && hl.getLocType().contentEquals("bdoffice"))
                    tmpArrHajjLoc.add(hl);
            }
        }
        else if (tabPos == 4)
        {
            // get Hospital type
            for (HajjLocation hl : arrHajjLocation)
            {
                if (!hl.isFav() && hl.getLocType().contentEquals("Hospital"))
                    tmpArrHajjLoc.add(hl);
            }
        }
        else if (tabPos == 5)
        {
            // get Others type
            for (HajjLocation hl : arrHajjLocation)
            {
                if (!hl.isFav() && hl.getLocType().contentEquals("Others"))
                    tmpArrHajjLoc.add(hl);
            }
        }

        // for local location ---------------------
        HajjLocation localTabu = new HajjLocation("\u09ae\u09bf\u09a8\u09be\u09af\u09bc \u09a4\u09be\u09ac\u09c1\u09b0 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8", "localTabu", "\u09ae\u09bf\u09a8\u09be\u09af\u09bc \u09a4\u09be\u09ac\u09c1\u09b0 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8", 0.000, 0.000,
                false, "", "", 0, "local");

        // Each local entry has zero coordinates, favourite set to false, and a locType such as
        // localArafat. onRecycleViewItemClick switches on that locType.
        HajjLocation localArafat = new HajjLocation("\u0986\u09b0\u09be\u09ab\u09be\u09a4\u09c7 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8", "localArafat", "\u0986\u09b0\u09be\u09ab\u09be\u09a4\u09c7 \u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8", 0.000, 0.000,
                false, "", "", 0, "local");

        HajjLocation localJonopriyo = new HajjLocation("\u099c\u09a8\u09aa\u09cd\u09b0\u09bf\u09df \u09b8\u09cd\u09a5\u09be\u09a8", "localJonopriyo", "\u099c\u09a8\u09aa\u09cd\u09b0\u09bf\u09df \u09b8\u09cd\u09a5\u09be\u09a8", 0.000, 0.000,
                false, "", "", 0, "local");

        HajjLocation localHotel = new HajjLocation("\u09b9\u09cb\u099f\u09c7\u09b2", "localHotel", "\u09b9\u09cb\u099f\u09c7\u09b2", 0.000, 0.000,
                false, "", "", 0, "local");

        HajjLocation localOffice = new HajjLocation("\u0985\u09ab\u09bf\u09b8", "localOffice", "\u0985\u09ab\u09bf\u09b8", 0.000, 0.000,
                false, "", "", 0, "local");

        HajjLocation localHospital = new HajjLocation("\u09b9\u09be\u09b8\u09aa\u09be\u09a4\u09be\u09b2", "localHospital", "\u09b9\u09be\u09b8\u09aa\u09be\u09a4\u09be\u09b2", 0.000, 0.000,
                false, "", "", 0, "local");

        HajjLocation localOthers = new HajjLocation("\u0985\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09af", "localOthers", "\u0985\u09a8\u09cd\u09af\u09be\u09a8\u09cd\u09af", 0.000, 0.000,
                false, "", "", 0, "local");


        // Added after the filtered items, so the navigation entries always come last in the grid,
        // in this fixed order.
        tmpArrHajjLoc.add(localTabu);
        tmpArrHajjLoc.add(localArafat);
        tmpArrHajjLoc.add(localJonopriyo);
        tmpArrHajjLoc.add(localHotel);
        tmpArrHajjLoc.add(localOffice);
        tmpArrHajjLoc.add(localHospital);
        tmpArrHajjLoc.add(localOthers);

        //------------------------------------------
        adapter = new HajjLocationGridViewAdapter(mActivity, tmpArrHajjLoc);
        // A new adapter is made on every load, so the click listener has to be attached again each
        // time.
        adapter.setOnRecycleViewItemClickListener(this);
        grv.setAdapter(adapter);

        if (tmpArrHajjLoc.size() == 0)
            S.S(v, "\u09a1\u09be\u099f\u09be \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf\u0964", "OK");
    }

    @Override
    public void onRecycleViewItemClick(View v, List<HajjLocation> model, int position)
    {
        // Favourite items open the map directly. Every other item is routed by its locType.
        HajjLocation location = model.get(position);
        if (location.isFav())
        {
            Intent goMap = new Intent(mActivity, MapDirectionActivity.class);
            goMap.putExtra("title",getString(R.string.direction_title));
            Log.e("lat", String.valueOf(utility.getSavedlocation(2).getLati()));
            Log.e("long", String.valueOf(utility.getSavedlocation(2).getLng()));
            // The route starts from the saved location from getSavedlocation(2), the same one sent
            // in the server request.
            goMap.putExtra("fromLat", utility.getSavedlocation(2).getLati());
            goMap.putExtra("fromLng", utility.getSavedlocation(2).getLng());

            // The destination is wrapped in a Tent built from the tapped item's area, latitude and
            // longitude.
            Tent t = new Tent(model.get(position).getLocArea(),model.get(position).getLat(),
                    model.get(position).getLng());

            goMap.putExtra("tent",t);
            adapter.notifyDataSetChanged();
            startActivity(goMap);
        }
        else
        {

            // Only the seven local entries match a case. A non-favourite server item with any
            // other type does nothing when tapped.
            switch (location.getLocType())
            {
                case "localTabu":
                    fr = new TentLocationFragment();
                    // replace together with addToBackStack lets Back return to this list.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frLayout, fr)
                            .addToBackStack(null)
                            .commit();
                    break;

                case "localArafat":
                    fr = new ArafatLocationFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frLayout, fr)
                            .addToBackStack(null)
                            .commit();
                    break;

                case "localJonopriyo":
                    fr = new DirectionFragment();
                    b = new Bundle();
                    // The pos values 2 to 5 in the cases below equal the tabPos numbers loadRCV
                    // uses for Hotel, Office, Hospital and Others.
                    b.putInt("pos", 1); // tab num
                    fr.setArguments(b);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frLayout, fr)
                            .addToBackStack(null)
                            .commit();
                    break;

                case "localHotel":
                    fr = new DirectionFragment();
                    b = new Bundle();
                    b.putInt("pos", 2); // tab num
                    fr.setArguments(b);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frLayout, fr)
                            .addToBackStack(null)
                            .commit();
                    break;

                case "localOffice":
                    fr = new DirectionFragment();
                    b = new Bundle();
                    b.putInt("pos", 3); // tab num
                    fr.setArguments(b);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frLayout, fr)
                            .addToBackStack(null)
                            .commit();
                    break;

                case "localHospital":
                    fr = new DirectionFragment();
                    b = new Bundle();
                    b.putInt("pos", 4); // tab num
                    fr.setArguments(b);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frLayout, fr)
                            .addToBackStack(null)
                            .commit();
                    break;

                case "localOthers":
                    fr = new DirectionFragment();
                    b = new Bundle();
                    b.putInt("pos", 5); // tab num
                    fr.setArguments(b);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.frLayout, fr)
                            .addToBackStack(null)
                            .commit();
                    break;
            }
        }
    }

    /**
     * Shared by the swipe gesture and the refresh menu item. Both lead into process.
     */
    @Override
    public void onRefresh()
    {
        // The spinner is only switched on when it is not already spinning.
        if(!swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(true);

        process(2);
    }

    @Override
    public void onClick(View v)
    {
        // Opens SignUpActivity with the type value from the postNationalityIndex preference.
        Intent i = new Intent(mActivity, SignUpActivity.class);
        i.putExtra("type", utility.getStringFromPref("postNationalityIndex"));
        startActivity(i);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels in-flight "direction" requests, so their callbacks do not touch this fragment's
        // views after it has left the screen.
        GlobalData.getInstance().cancelPendingRequests("direction");
    }

    /**
     * Decides whether to call the server. A missing sync or flag 5 fetches as soon as a network is
     * available. Otherwise a sync less than one minute old only stops the spinner, and an older
     * one fetches again.
     */
    private void process(int flag)
    {
        isLocationAvailable = utility.isLocationAvailable();
        isNetworkAvailable = Utility.isNetworkAvailable(mActivity);
        isLastSync = utility.isLastSync("timeSyncPosonderSthan");

        int refreshflag = getArguments().getInt("flagrefresh", 0);

        // Flag 5 forces a fetch even when a sync is already recorded.
        if (!isLastSync || refreshflag == 5)
        {
            if (!isNetworkAvailable)
            {
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));
            }
            else
            {
                swipeRefreshLayout.setRefreshing(true);

                // With flag 5 a fixed message is shown as a toast before the fetch starts.
                if (refreshflag == 5)
                    S.T(mActivity, "\u0985\u09ac\u09b8\u09cd\u09a5\u09be\u09a8 \u09b8\u0982\u09b0\u0995\u09cd\u09b7\u09bf\u09a4 ! \u098f\u099f\u09bf \u098f\u0995 \u09ae\u09bf\u09a8\u09bf\u099f \u098f\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09aa\u09be\u0993\u09af\u09bc\u09be \u09af\u09be\u09ac\u09c7\u0964");

                // refresh network
                try
                {
                    parseLocationFromServer();
                }
                catch (NullPointerException ne)
                {
                    swipeRefreshLayout.setRefreshing(false);
                    ne.printStackTrace();
                }

                // Clearing the arguments makes a later getInt("flagrefresh", 0) return 0, so flag
                // 5 triggers a forced fetch only once.
                getArguments().clear();
            }
        }
        else
        {
            String lastSynctime = utility.getLastSyncTime("timeSyncPosonderSthan");
            // A last sync under a minute old blocks another fetch. For example, a refresh 30
            // seconds after a sync just stops the spinner.
            boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
            Log.e("boolean val",""+bol);
            if (bol)
            {
                swipeRefreshLayout.setRefreshing(false);
            }
            else
            {
                if (isNetworkAvailable)
                {
                    swipeRefreshLayout.setRefreshing(true);
                    try
                    {
                        parseLocationFromServer();
                    }
                    catch (NullPointerException ne)
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        ne.printStackTrace();
                    }
                }
                else
                {
                    S.T(mActivity, getString(R.string.no_internet));
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            // Updates the label only in this branch. The forced branch relies on the response
            // callbacks to update it.
            showUpdateTime();
        }
    }

    /**
     * Draws the list from direction.json without using the network. It is called on resume, from
     * doFirstRequest, and as the offline path.
     */
    private void parseLocation()
    {
        try
        {
            showUpdateTime();

            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/direction.json");

            // parseLocation expects a bare JSON array. A missing file or one holding a response object
            // throws here and falls back to process.
            JSONArray jsonArray = new JSONArray(responseString);
            // Converts the parsed array to a string again so that Gson can map it onto
            // HajjLocation objects.
            ArrayList<HajjLocation> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<HajjLocation>>(){}.getType());
            loadRCV(tabPos, listdata);
            // Runs only if parsing and loading both succeeded. On failure process takes over the
            // spinner.
            swipeRefreshLayout.setRefreshing(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, such as a missing file, bad JSON or an empty list path, hands control
            // to process, which may fetch from the server.
            process(1);
        }


    }

}
