/*
 * Lists the surahs used for Hajj supplications, from the hajjdoa.json cache or, if that cannot be
 * read, from a LIST_SURAH request sent with Volley under the tag "hajjdoa". One jsonParser handles
 * both the cached text and the live response: it checks the response code and fills arrSurah and a
 * new adapter. A successful server response is written to the cache. The search box filters
 * arrSurah by name or number. Tapping an item opens AyahsActivity with the chosen surah. onPause
 * cancels a pending request and closes its dialog, and onResume sends the request again.
 */
package com.calnevio.pilgrimguide.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.AyahsActivity;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.SurahRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.Surah;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reacts to list taps and to search text changes.
 */
public class HajjDoaFragment extends Fragment implements SurahRecycleViewAdapter.OnRecycleViewItemClickListener,SearchView.OnQueryTextListener{

    Context mActivity;
    SurahRecycleViewAdapter adapter;
    RecyclerView rcv;

    ArrayList<Surah> arrSurah;
    ProgressDialog pdialog;
    Utility utility;
    /**
     * Set in onPause when the loading dialog was showing, meaning a server request was cut off.
     */
    boolean downloadCancelled;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hajj_doa, container, false);
        utility = new Utility(mActivity);

         rcv=(RecyclerView)v.findViewById(R.id.rcv_hajjDoa);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);

        // The dialog is created before parseSurah, because parseSurahFromServer shows it straight
        // away.
        pdialog = new ProgressDialog(mActivity);
        pdialog.setMessage(getString(R.string.loading));

        try{
            parseSurah();
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }
        return v;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Shows the search item and hides the refresh item, because this list has no refresh action.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_search).setVisible(true);
       menu.findItem(R.id.action_refresh).setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The action view is cast to the support SearchView, so the menu item must declare that
        // class.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        //pause request
        GlobalData.getInstance().cancelPendingRequests("hajjdoa");
        // A cancelled request calls neither listener: its dialog is closed here, and onResume
        // sends the request again.
        downloadCancelled = pdialog.isShowing();
        pdialog.dismiss();

    }


    @Override
    public void onResume() {
        super.onResume();
        if (downloadCancelled && !pdialog.isShowing()) {
            downloadCancelled = false;
            parseSurahFromServer();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity=context;

    }

    /**
     * Falls back to the server only if the file cannot be read or is not a JSON object. A cached
     * object with the wrong structure is handled inside jsonParser, which shows a toast and does
     * not fall back.
     */
    private void parseSurah() {
        try {

            String responseString=Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath()+"/hajjdoa.json");
            jsonParser(new JSONObject(responseString));
        } catch (Exception e) {
            e.printStackTrace();
            if (Utility.isNetworkAvailable(mActivity)){
                try {
                    parseSurahFromServer();
                }
                catch (NullPointerException ne){
                    ne.printStackTrace();
                }

            }else {
                S.T(mActivity,getString(R.string.no_internet));
            }

        }
    }

    /**
     * Builds the LIST_SURAH request body from the profile's registration key, the saved location
     * and the device ID. The body is encoded with Utility.getEncodedString and sent as the param
     * value of a GET request.
     */
    private void parseSurahFromServer() {
        pdialog.show();
        String REQUEST_SURAH = "{\"bdHajjRequest\":{\"regKey\":\""+ GlobalData.getInstance().getProfile().getRegKey()+"\",\"lastLatLongDateTime\":\""+utility.getSavedlocation(2).getTime()+"\",\"lastLongitude\":\""+utility.getSavedlocation(2).getLng()+"\",\"requestType\":\"LIST_SURAH\",\"lang\":\"BN\",\"lastLatitude\":\""+utility.getSavedlocation(2).getLati()+"\",\"deviceId\":\""+Utility.getDeviceId(mActivity)+"\",\"version\":\"" + Constants.version + "\"}}";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.example:8092/hajj/api?module=getAppData&user_name=API_USER&password=API_PASSWORD&param=" + Utility.getEncodedString(REQUEST_SURAH), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a response whose surah list was read (code "07") is cached; later opens
                // read it back through parseSurah.
                jsonParser(response);
                if (arrSurah != null)
                    Utility.writeToFileDirectory(mActivity,response.toString(),"hajjdoa.json");

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                 pdialog.dismiss();
                 S.T(mActivity.getApplicationContext(),mActivity.getResources().getString(R.string.nodatafromapi));
            }
        });
        // The timeout is 30000 ms with one retry; with a backoff multiplier of 1.0 the retry waits
        // 30000 + 30000 × 1.0 = 60000 ms, so there are at most two attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // The "hajjdoa" tag is the one onPause cancels.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "hajjdoa");
    }

    /**
     * Reads the envelope: "bdHajjResponse" and its "responseStatus" are JSON text that is parsed
     * again. Code "07" means a surah list to read; any other code shows the server's errorDesc in
     * a toast.
     */
    private void jsonParser(JSONObject response) {
        Log.i("response", response.toString());
        try {
            JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));
            JSONObject responseStatus = new JSONObject(hajjResponse.getString("responseStatus"));
            if (responseStatus.getString("responseCode").contentEquals("07")) {
                JSONObject surahList = new JSONObject(hajjResponse.getString("surahList"));
                JSONArray SurahArray = surahList.getJSONArray("surah");
                // arrSurah is replaced before the loop, so it is non-null as soon as a "07"
                // response is reached. A JSONException part way through leaves the items read so
                // far.
                arrSurah = new ArrayList<Surah>();
                for (int i = 0; i < SurahArray.length(); i++) {
                    Surah tmpSurah = new Surah();
                    JSONObject tmpObj = SurahArray.getJSONObject(i);
                    tmpSurah.setSurahName(tmpObj.getString("surahName"));
                    tmpSurah.setSurahNumber(tmpObj.getString("surahNumber"));
                    tmpSurah.setSurahResourceUrl(tmpObj.getString("resource_url"));
                    tmpSurah.setAyatNumbers(tmpObj.getString("NumberOfAyahs"));
                    arrSurah.add(tmpSurah);
                }
                pdialog.dismiss();
                // An empty list keeps the old adapter and only shows the no-data toast.
                if (arrSurah.size()>0){
                    adapter = new SurahRecycleViewAdapter(mActivity, arrSurah);
                    adapter.setOnRecycleViewItemClickListener(this);
                    rcv.setAdapter(adapter);
                } else{S.T(mActivity.getApplicationContext(),mActivity.getResources().getString(R.string.nodatafromapi));
                }


            } else {
                pdialog.dismiss();
                S.T(mActivity.getApplicationContext(),responseStatus.getString("errorDesc"));
            }
        } catch (JSONException e) {
            // A missing key or malformed envelope closes the dialog and shows the exception
            // message as a toast.
            pdialog.dismiss();
            e.printStackTrace();
            S.T(mActivity.getApplicationContext(),e.getMessage());
            Log.i("pil",e.getMessage());

        }
    }


    @Override
    public void onRecycleViewItemClick(View v, List<Surah> model, int position) {
        Intent i = new Intent(mActivity, AyahsActivity.class);
        i.putExtra("title",getString(R.string.ayat));
        // The Surah object itself is passed as the extra, so AyahsActivity receives every field
        // set in jsonParser.
        i.putExtra("surah",model.get(position));
        startActivity(i);
    }
    /**
     * Returning false lets SearchView do its default submit action; the filtering already happens
     * as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters on every keystroke.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        filter(newText);
        return false;
    }

    /**
     * Builds a new list from arrSurah, so the full list is kept and a shorter query can widen the
     * results again.
     */
    void filter(String text) {
        // nothing loaded yet
        if (arrSurah == null || adapter == null) {
            return;
        }
        List<Surah> temp = new ArrayList<>();
        for (Surah d : arrSurah) {

            // The match is case-sensitive and substring-based. An empty query matches every surah,
            // so clearing the box restores the whole list. Example: "2" matches surah numbers 2,
            // 12 and 20.
            if (d.getSurahName().contains(text)||d.getSurahNumber().contains(text)) {
                temp.add(d);
            }

        }

        //update recyclerview
        adapter.updateList(temp);

    }
}
