/*
 * Shows a page in a WebView and lets the user pull down to refresh it from the pilgrim profile
 * service. The first load uses the intent's "url" extra, which may be a web address or HTML text.
 * A swipe calls processProfile, which checks network state and the stored sync time. It then
 * either sends a Volley request through parseProfile or redisplays the profile details cached in
 * GlobalData. A successful response rebuilds the profile and saves it with a new sync time under
 * the key "timeSyncHajirProfile". It then reloads the WebView and refreshes the "Updated" label.
 */
package com.calnevio.pilgrimguide;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Profile;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own refresh listener, so every pull-down gesture on the swipe layout ends up in
 * onRefresh.
 */
public class WebActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{
    WebView wv;
    String url;
    Toolbar tb;
    private SwipeRefreshLayout swipeRefreshLayout;
    Utility utility;
    Context mActivity;
    BroadcastReceiver broadcastReceiver;
    TextView textViewSyncTime;
    ProgressDialog dialog;
    String title;
    /**
     * Both are recomputed at the start of every processProfile call and only steer that call.
     */
    boolean isNetworkAvailable,isLastSync;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utility = new Utility(this);
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else {
            if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
                setTheme(R.style.AppTheme);
            } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
                setTheme(R.style.AppThemeBlue);

            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // initializeActionBar reads the theme through utility, which is why utility is created
        // above before either helper runs.
        initializeActionBar();
        initializer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initializer() {
        utility = new Utility(this);
        dialog=new ProgressDialog(this);
        wv = (WebView) findViewById(R.id.wvProfile);
        textViewSyncTime=(TextView)findViewById(R.id.sync_time);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_profile_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the work until the swipe layout is attached, so the spinner can be shown;
        // the first load uses the "url" extra and makes no profile request.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);

                                        // A missing extra is passed as null and ends up displayed
                                        // as the text "null" by setWebViewDefaults.
                                        setWebViewDefaults(getIntent().getStringExtra("url"));
                                    }
                                }
        );
        mActivity = this;
        showUpdateTime();
    }

    /**
     * Hides the label when the saved profile has an empty passport number or no sync time is
     * stored; otherwise it shows the stored time formatted by utility.getTime.
     */
    public void showUpdateTime() {
        if (utility.getProfile().getPassportNumber().equalsIgnoreCase(""))
        {
            textViewSyncTime.setVisibility(View.INVISIBLE);
        }
        else
        {
            String lasttime=utility.getLastSyncTime("timeSyncHajirProfile");
            if (lasttime.equalsIgnoreCase(""))
            {
                textViewSyncTime.setVisibility(View.INVISIBLE);
            }
            else {
                textViewSyncTime.setText("Updated " + utility.getTime(lasttime));
                textViewSyncTime.setVisibility(View.VISIBLE);
            }
        }
    }
    private void setWebViewDefaults(String url) {
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        String generatedHtml = "";

        generatedHtml += url;

        if (generatedHtml.length() < 10) {
            wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", generatedHtml, "text/html", "UTF-8", "");
        } else if (generatedHtml.substring(0, 10).contains("http://") || generatedHtml.substring(0, 10).contains("https://")) {
            wv.loadUrl(generatedHtml);
        } else {
            wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", generatedHtml, "text/html", "UTF-8", "");
        }
        // The spinner is cleared as soon as loading starts, not when the page finishes, and the
        // label is refreshed on every load path that passes through here.
        swipeRefreshLayout.setRefreshing(false);
        showUpdateTime();
    }

    private void initializeActionBar() {
        tb = (Toolbar) findViewById(R.id.app_bar);
        // Matches the toolbar colour to the saved theme; any other value leaves the colour from
        // the layout.
        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));

        }
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // onResume runs after onCreate and applies the "title" extra through setTitle on every
        // resume, while this sets the toolbar title once from "webHeader".
        tb.setTitle(getIntent().getStringExtra("webHeader"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initializeActionBar closes this screen rather than going to a
        // parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends one profile request and, on success, replaces the global profile and redisplays its
     * details. It needs GlobalData to hold a profile already, since the registration key is read
     * from it.
     */
    private void parseProfile() {

        swipeRefreshLayout.setRefreshing(true);
        Profile hajirProfileData = GlobalData.getInstance().getProfile();

        // The request body is JSON built by concatenation from the registration key, the time,
        // longitude and latitude of saved location slot 2, the device id and the app version; it
        // is sent as the "param" query value.
        final String REQUEST_PROFILE = "{\"bdHajjRequest\":{\"regKey\":\"" + hajirProfileData.getRegKey()
                + "\",\"lastLatLongDateTime\":\"" + utility.getSavedlocation(2).getTime()
                + "\",\"lastLongitude\":\"" + utility.getSavedlocation(2).getLng()
                + "\",\"requestType\":\"MY_PROFILE\",\"lang\":\"BN\",\"lastLatitude\":\""
                + utility.getSavedlocation(2).getLati() + "\",\"deviceId\":\""
                + Utility.getDeviceId(WebActivity.this)
                + "\",\"version\":\"" + Constants.version + "\"}}\n\n";

        JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.GET,
                "https://api.service.example:8092/hajj/api?module=getAppData&user_name=USER_NAME&password=PASSWORD&param="
                        + REQUEST_PROFILE,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("response", response.toString());
                        try {
                            final JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));
                            final JSONObject responseStatus = new JSONObject(hajjResponse.getString("responseStatus"));

                            // Only response code "07" counts as success; any other code just stops
                            // the spinner and keeps the current page.
                            if (responseStatus.getString("responseCode").contentEquals("07")) {
                                Profile profile = new Profile();
                                final JSONObject profileInfo = new JSONObject(hajjResponse.getString("profileInfo"));
                                // The registration key is carried over from the current global
                                // profile rather than read from profileInfo.
                                profile.setRegKey(GlobalData.getInstance().getProfile().getRegKey());
                                profile.setName(profileInfo.getString("pilgrimName"));
                                profile.setId(profileInfo.getString("pilgrimId"));
                                profile.setExpiryDate(profileInfo.getString("passportExpiryDate"));
                                profile.setDateOfBirth(profileInfo.getString("dateOfbirth"));
                                profile.setPhotoUrl(profileInfo.getString("photo"));
                                profile.setPassportNumber(profileInfo.getString("passportNumber"));
                                profile.setLocation(utility.getStringFromPref("postCurrentLoc"));

                                JSONArray detailsArray = profileInfo.getJSONArray("details");
                                StringBuilder detailsStringBuilder = new StringBuilder();

                                // details arrive as base64 parts that are joined into one page
                                for (int detailsIndex = 0; detailsIndex < detailsArray.length(); detailsIndex++) {
                                    // Parts are appended in array order, so an empty details array
                                    // produces an empty page.
                                    JSONObject object = detailsArray.getJSONObject(detailsIndex);
                                    detailsStringBuilder.append(Utility.
                                            getEncodedFromBase64(object.getString("part")));
                                }
                                profile.setDetails(detailsStringBuilder.toString());
                                GlobalData.getInstance().setProfile(profile);
                                S.L("json length", profileInfo.getString("details").length() + "");
                                // The order matters: the global profile is set first, then
                                // persisted, then the sync time is stamped. Only after that is the
                                // page reloaded, so the label shown by setWebViewDefaults reflects
                                // the new time.
                                utility.saveProfile(GlobalData.getInstance().getProfile());
                                utility.putLastSyncTime("timeSyncHajirProfile", utility.getCurrentTime());
                                setWebViewDefaults(GlobalData.getInstance().getProfile().getDetails());
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            S.T(WebActivity.this.getApplicationContext(), e.getMessage());
                            Log.i("pil", e.getMessage());
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, including the ParseError produced below, is
                        // reported with the same no-internet message.
                        S.T(WebActivity.this.getApplicationContext(), getString(R.string.no_internet));
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);

                    // Volley returns null here when the headers forbid caching; a new entry is
                    // created so the response is still stored.
                    if (cacheEntry == null) {
                        cacheEntry = new Cache.Entry();
                    }

                    final int cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache will be hit, but also refreshed on background
                    final int cacheExpired = 7 * 24 * 60 * 60 * 1000; // in 7 days this cache entry expires completely

                    // Both limits count from receipt; at a time T the entry is fresh until T plus
                    // 180000 ms and is dropped at T plus 604800000 ms, which still fits in an int.
                    long mNow = System.currentTimeMillis();
                    final long softExpire = mNow + cacheHitButRefreshed;
                    final long ttl = mNow + cacheExpired;

                    cacheEntry.data = response.data;
                    cacheEntry.softTtl = softExpire;
                    cacheEntry.ttl = ttl;

                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }

                    cacheEntry.responseHeaders = response.headers;

                    // The charset comes from the Content-Type header; an unsupported one or text
                    // that is not JSON becomes a ParseError.
                    final String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    parsed = Response.success(new JSONObject(jsonString), cacheEntry);
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    parsed = Response.error(new ParseError(e));
                }
                return parsed;
            }

            @Override
            protected void deliverResponse(JSONObject response) {
                super.deliverResponse(response);
            }

            @Override
            public void deliverError(VolleyError error) {
                super.deliverError(error);
            }

            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                return super.parseNetworkError(volleyError);
            }
        };

        // GlobalData's shared queue runs the request; Volley delivers both listeners on the main
        // thread, so they may touch the views directly.
        GlobalData.getInstance().addToRequestQueue(profileRequest);
    }

    @Override
    public void onRefresh(){
        processProfile();
    }

    /**
     * Chooses between a network fetch and the cached details. When isLastSync is false, it fetches
     * if the network is up and otherwise only shows a toast. When a sync is stored, a recent one
     * shows cached details without a request, and an older one fetches if online or falls back to
     * the cached details offline.
     */
    public void processProfile() {
        isNetworkAvailable = Utility.isNetworkAvailable(mActivity);
        isLastSync = utility.isLastSync("timeSyncHajirProfile");
        if (isLastSync == false)
        {
            if (isNetworkAvailable == false)
            {
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));
                if (isLastSync == true){
                    setWebViewDefaults(GlobalData.getInstance().getProfile().getDetails());
                }
            }
            else
            {
                swipeRefreshLayout.setRefreshing(true);
                try {
                    parseProfile();
                } catch (Exception e) {}

            }
        }
        else
        {
            String time=utility.getLastSyncTime("timeSyncHajirProfile");
            // The current time and the stored time are compared by isLastSyncLessThanOneMinute; a
            // true result skips the request entirely.
            boolean bol=utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(),time);
            Log.e("boolean val",""+bol);
            if (bol == false)
            {
                if (isNetworkAvailable == false)
                {
                    swipeRefreshLayout.setRefreshing(false);
                    S.T(mActivity, getString(R.string.no_internet));
                    // The offline fallback reloads only when GlobalData, its profile and its
                    // details are all present, so nothing is loaded otherwise.
                    if (GlobalData.getInstance() != null && GlobalData.getInstance().getProfile() != null && GlobalData.getInstance().getProfile().getDetails() != null) {
                        setWebViewDefaults(GlobalData.getInstance().getProfile().getDetails());
                    }
                }
                else
                {
                    swipeRefreshLayout.setRefreshing(true);
                    try {
                        parseProfile();
                    } catch (Exception e) {
                    }
                }
            }
            else
            {

                // A missing global profile would throw here; the exception is printed and the page
                // stays as it was.
                try {
                    setWebViewDefaults(GlobalData.getInstance().getProfile().getDetails());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Runs only in this branch and covers the paths where setWebViewDefaults, which also
            // refreshes the label, is not reached.
            showUpdateTime();

        }
    }
}
