/*
 * Shows current weather for Dhaka, Mecca and Medina, fetched from OpenWeatherMap or read back from
 * JSON files saved by earlier fetches. A refresh starts on view creation, on a swipe or from the
 * action-bar button. Each refresh goes through parseDataWhenRefresh, which either sends three
 * Volley requests at once or, when isLastSyncLessThanThirtyMinute holds or the device is offline,
 * reads the saved Dhaka file. jsonParser fills the shared weather field and calls setViews, which
 * draws one city's card and then calls jsonParser for the next city, so cards are drawn in the
 * chain Dhaka, Mecca, Medina. A stored sync time drives both the thirty-minute choice and the
 * "Updated" label. Requests tagged "weather" are cancelled on pause and sent again on resume if
 * the spinner was still on.
 */
package com.calnevio.pilgrimguide.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Weather;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment shows the details of the weather of Dhaka, Mecca and Madina.
 */
public class WeatherFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MenuItem.OnMenuItemClickListener {

    /**
     * Context from onAttach, used for toasts, file paths and file writes, so those calls need the
     * fragment attached.
     */
    Context mActivity;
    /**
     * Created with each new view in onCreateView; reads and writes the stored sync time and raw
     * JSON under string keys.
     */
    Utility utility;
    /**
     * Label under the cards for the last sync time; showUpdateTime alone sets its text and
     * visibility.
     */
    TextView txtView;
    /**
     * Scratch model shared by every city: jsonParser replaces it, and setViews reads it fully
     * before starting the next city, which replaces it again.
     */
    Weather weather;

    //    imgDhaka, imgMecca, imgMadina are the images of weather are shown by assigning a url path (NetworkImageView)
    NetworkImageView imgDhaka,imgMecca,imgMadina;

    //    tvTempXXXX, tvPressureXXXX, tvMeghXXXX, tvSunriseXXXX, tvSunsetXXXX are shows detail of weather (TextView)
    TextView tvTempDhaka, tvPressureDhaka, tvMeghDhaka, tvWindDhaka, tvCloudsDhaka, tvSunriseDhaka, tvSunsetDhaka;
    TextView tvTempMecca, tvPressureMecca, tvCloudsMeghMecca, tvWindMecca, tvCloudsMecca, tvSunriseMecca, tvSunsetMecca;
    TextView tvTempMadina, tvPressureMadina, tvCloudsMeghMadina, tvWindMadina, tvCloudsMadina,tvSunriseMadina, tvSunsetMadina;

    //jsonDhaka, madinadatajson, moccadatajson hold weather data of each city
    JSONObject jsonDhaka,madinadatajson,moccadatajson;

    //Swipe-to-refresh container of the weather cards
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when onPause cancelled requests while the spinner was on; onResume then sends all three
     * requests again and clears it.
     */
    boolean loadCancelled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weather, container, false);

        utility = new Utility(getContext());
        // Must run before the post below and before showUpdateTime, since both use
        // swipeRefreshLayout and txtView found here.
        initializer(v);
        // A new view loads anew below, so a load cancelled with the old view is not sent twice.
        loadCancelled = false;

        // Start a refresh once the layout is ready
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // The spinner stays on until jsonParser finishes a city, the error listener runs,
                // or a saved-file read fails.
                swipeRefreshLayout.setRefreshing(true);
                parseDataWhenRefresh();
            }
        });

        // Shows the label from the sync time stored earlier, before any reply for this view has
        // arrived.
        showUpdateTime();
        return v;
    }

    /**
     * Declare all textview and assign as its onxml file
     *
     * @param v
     */
    private void initializer(View v) {
        txtView = (TextView) v.findViewById(R.id.sync_time);

        //Dhaka widget
        tvTempDhaka = (TextView)v.findViewById(R.id.tvTempDhaka);
        tvPressureDhaka = (TextView)v.findViewById(R.id.tvPressureDhaka);
        tvMeghDhaka = (TextView)v.findViewById(R.id.tvCloudsMeghDhaka);
        tvWindDhaka = (TextView)v.findViewById(R.id.tvWindDhaka);
        tvCloudsDhaka = (TextView)v.findViewById(R.id.tvCloudsDhaka);
        tvSunriseDhaka = (TextView)v.findViewById(R.id.tvsunriseDhaka);
        tvSunsetDhaka = (TextView)v.findViewById(R.id.tvsunsetDhaka);
        imgDhaka = (NetworkImageView)v.findViewById(R.id.networkImageViewDhaka);

        //Mecca widget
        imgMecca = (NetworkImageView)v.findViewById(R.id.networkImageViewMecca);
        tvTempMecca = (TextView)v.findViewById(R.id.tvTempMecca);
        tvPressureMecca = (TextView)v.findViewById(R.id.tvPressureMecca);
        tvCloudsMeghMecca = (TextView)v.findViewById(R.id.tvCloudsMeghMecca);
        tvWindMecca = (TextView)v.findViewById(R.id.tvWindMecca);
        tvCloudsMecca = (TextView)v.findViewById(R.id.tvCloudsMecca);
        tvSunriseMecca = (TextView)v.findViewById(R.id.tvsunriseMecca);
        tvSunsetMecca = (TextView)v.findViewById(R.id.tvsunsetMecca);

        //Madina widget
        imgMadina = (NetworkImageView)v.findViewById(R.id.networkImageViewMadina);
        tvTempMadina = (TextView)v.findViewById(R.id.tvTempMadina);
        tvPressureMadina = (TextView)v.findViewById(R.id.tvPressureMadina);
        tvCloudsMeghMadina = (TextView)v.findViewById(R.id.tvCloudsMeghMadina);
        tvWindMadina = (TextView)v.findViewById(R.id.tvWindMadina);
        tvCloudsMadina = (TextView)v.findViewById(R.id.tvCloudsMadina);
        tvSunriseMadina = (TextView)v.findViewById(R.id.tvsunriseMadina);
        tvSunsetMadina = (TextView)v.findViewById(R.id.tvsunsetMadina);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_weather_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same "weather" tag that parseWeather gives each request, so all three are
        // dropped together.
        GlobalData.getInstance().cancelPendingRequests("weather");
        // A cancelled request calls neither listener: the spinner stays on, and onResume asks again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the toasts, file access and Utility calls made after attach.
        mActivity = context;
    }

    /**
     * Request a JsonObject to fetch weather details of the place whose name passed as a parameter
     * @param place
     */
    private void parseWeather(final String place) {
        // The callers pass "Dhaka", "mecca" or "medina" as the city. With no units parameter the
        // API reports temperature in kelvin, which setViews converts.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "http://api.openweathermap.org/data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APP_ID&q=" + place, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //JSON is different for dhaka, mecca and madina so as its convenient on jsonParser method json passed accordingly
                if(place.equalsIgnoreCase("Dhaka")){
                    // Each reply is saved under a file name that must match the one read back in
                    // setViews or parseDataWhenRefresh, and is also kept in a field for the
                    // in-memory chain.
                    Utility.writeToFileDirectory(mActivity, response.toString(), "weatherdhaka.json");
                    jsonDhaka = response;
                }
                else if(place.equalsIgnoreCase("mecca")){
                    Utility.writeToFileDirectory(mActivity, response.toString(), "weathermocca.json");
                    moccadatajson = response;
                }
                else if(place.equalsIgnoreCase("medina")){
                    Utility.writeToFileDirectory(mActivity, response.toString(), "weathermodina.json");
                    //Stores the time of this sync
                    utility.putLastSyncTime("timeSyncWeather", utility.getCurrentTime());

                    madinadatajson = response;
                }
                //Once all three replies are in, show the fetched weather on the views, starting with Dhaka
                if (jsonDhaka != null && moccadatajson != null && madinadatajson != null) jsonParser(jsonDhaka, "Dhaka", 1);
                //Stores the time of this sync
                utility.putLastSyncTime("timeSyncWeather", utility.getCurrentTime());
                // Until all three fields are set, only the label changes here; the cards and
                // spinner wait for the remaining replies.
                showUpdateTime();
                Log.e("success2",response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A single failed request stops the spinner and shows the toast, while the other
                // two requests keep running.
                swipeRefreshLayout.setRefreshing(false);
                showUpdateTime();
                S.T(mActivity.getApplicationContext(), getString(R.string.no_internet));
                showUpdateTime();
            }
        })
        {
            //Parses the network response with locally set cache times and stores the raw JSON
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this on a worker thread, so UI work inside it is posted to the main
                // thread.
                Response<JSONObject> resp=null;
                try {
                    Log.e("success1",String.valueOf(response.statusCode));
                    // A 200 means a fresh body from the network, so the label is refreshed on the
                    // UI thread.
                    if(response.statusCode == 200 ) {
                        Log.e("success1",String.valueOf(response.statusCode));//NOT 304
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateTime();
                            }
                        });
                    }
                    // Starts from the server's cache headers, or from an empty entry when the
                    // headers allow no caching. The times are then replaced below.
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    if (cacheEntry == null) {
                        cacheEntry = new Cache.Entry();
                    }

                    // Cache times set locally
                    final long cacheHitButRefreshed = 60 * 1000; // in 1 minute cache will be hit, but also refreshed on background
                    final long cacheExpired = 3 * 60 * 1000; // in 3 minutes this cache entry expires completely
                    final long now = System.currentTimeMillis();
                    // Example: if now is T ms, softTtl is T+60000 and ttl is T+180000. A repeat
                    // request within a minute is served from cache; one between one and three
                    // minutes is served from cache and also fetched again in the background.
                    final long softExpire = now + cacheHitButRefreshed;
                    final long ttl = now + cacheExpired;
                    cacheEntry.data = response.data;
                    cacheEntry.softTtl = softExpire;
                    cacheEntry.ttl = ttl;
                    String headerValue;
                    headerValue = response.headers.get("Date");
                    if (headerValue != null) {
                        // The server date and Last-Modified let Volley send conditional headers
                        // when it fetches this URL again.
                        cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    headerValue = response.headers.get("Last-Modified");
                    if (headerValue != null) {
                        cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                    }
                    cacheEntry.responseHeaders = response.headers;
                    // Decodes with the charset from Content-Type, or Volley's default when none is
                    // given; an unknown charset ends in the ParseError branch.
                    final String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // All three replies write this same key, so it holds whichever city's reply
                    // was parsed last.
                    utility.putLastSyncTime("dataWeather",jsonString);
                    // Handing the entry to Response.success makes the queue cache it with the
                    // times set above.
                    resp = Response.success( new JSONObject(jsonString), cacheEntry);

                } catch (UnsupportedEncodingException e) {
                    // A ParseError reaches onErrorResponse, which stops the spinner and shows the
                    // no-internet toast.
                    resp = Response.error(new ParseError(e));
                } catch (JSONException e) {
                    resp = Response.error(new ParseError(e));
                }
                return resp;
            }

            // These overrides only call Volley's defaults.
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
        // The first attempt has a 30-second timeout, and one retry is allowed. With multiplier 1.0
        // the retry's timeout grows by 30000 to 60000 ms, so a request can run about 90 s before
        // the error listener is called.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

        // The "weather" tag lets onPause cancel all three requests with one call.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "weather");
    }

    /**
     * Parse data by parameters otherwise return when exception thrown
     *
     * @param response
     * @param city
     * @param n
     */
    private void jsonParser(JSONObject response,String city, int n) {
        try {
            // A fresh object for each call, so values from the previous city never carry over.
            weather = new Weather();

            // Only the first entry of the "weather" array is read; an empty array or a missing key
            // throws JSONException and skips this city's card.
            JSONArray weatherArray = response.getJSONArray("weather");
            weather.setId(weatherArray.getJSONObject(0).getInt("id"));
            weather.setMain(weatherArray.getJSONObject(0).getString("main"));
            weather.setDesc(weatherArray.getJSONObject(0).getString("description"));
            weather.setIcon(weatherArray.getJSONObject(0).getString("icon"));

            //main
            JSONObject main = new JSONObject(response.getString("main"));
            weather.setTemp(main.getDouble("temp"));
            weather.setPressure(main.getDouble("pressure"));
            weather.setHumidity(main.getDouble("humidity"));

            //wind
            JSONObject wind = new JSONObject(response.getString("wind"));
            weather.setSpeed(wind.getDouble("speed"));

            //clouds
            JSONObject clouds = new JSONObject(response.getString("clouds"));
            weather.setClouds(clouds.getInt("all"));

            //sys
            JSONObject sys = new JSONObject(response.getString("sys"));
            // Sunrise and sunset stay in seconds here; setViews multiplies them by 1000.
            weather.setSunrise(sys.getLong("sunrise"));
            weather.setSunset(sys.getLong("sunset"));

            // setViews also starts the next city, so the lines below run only after the rest of
            // the chain has returned; the innermost call turns the spinner off first.
            setViews(city, n);
            swipeRefreshLayout.setRefreshing(false);
            showUpdateTime();
        } catch (final JSONException e) {
            // A malformed reply stops the spinner and shows the same toast as a network failure.
            // The later cities are not drawn, because setViews was not reached.
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
            S.T(mActivity.getApplicationContext(), getString(R.string.no_internet));

            Log.i("pil",e.getMessage());
            showUpdateTime();
        }
        catch (final NullPointerException e){
            // A NullPointerException anywhere in parsing or drawing ends here: the spinner stops
            // and no toast is shown.
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
            showUpdateTime();
        }
    }

    /**
     * Parsed data pass to the top textview via setTexttoTextView() method according to selected city
     * All text converted to bangla number in order to show in textview
     *
     * @param city
     * @param n
     */
    private void setViews(String city, int n) {
        // contentEquals is case-sensitive, so city must be exactly "Dhaka", "mecca" or "medina",
        // as the callers pass it; any other name draws nothing and ends the chain.
        if (city.contentEquals("Dhaka")) {
            // Kelvin to Celsius: 303.15 minus 273.15 gives 30.0. That value is passed to tempround
            // with 1 and then converted by convertToBanglaNum.
            setTexttoTextView(tvTempDhaka, Utility.convertToBanglaNum(String.valueOf(Utility.tempround(weather.getTemp() - 273.15, 1))));
            // The whole string, unit included, goes through convertToBanglaNum, while the wind
            // line converts only the number and appends the unit after.
            setTexttoTextView(tvPressureDhaka, Utility.convertToBanglaNum(weather.getPressure() + " " + mActivity.getString(R.string.pascal)));
            setTexttoTextView(tvWindDhaka, Utility.convertToBanglaNum(String.valueOf(weather.getSpeed())) + " " + getString(R.string.mile));
            // Humidity and cloud percentages share this label; the next line shows the cloud
            // percentage alone.
            setTexttoTextView(tvCloudsDhaka, Utility.convertToBanglaNum(String.valueOf(weather.getHumidity())) + "% ও " + Utility.convertToBanglaNum(String.valueOf(weather.getClouds())) + "% ");
            setTexttoTextView(tvMeghDhaka, Utility.convertToBanglaNum(String.valueOf(weather.getClouds())) + "% ");
            // The API gives epoch seconds, and times 1000 gives milliseconds: for example, 1000 s
            // becomes 1000000 ms.
            setTexttoTextView(tvSunriseDhaka, Utility.convertToBanglaNum(Utility.getTimeFromMilli(weather.getSunrise() * 1000)));
            setTexttoTextView(tvSunsetDhaka, Utility.convertToBanglaNum(Utility.getTimeFromMilli(weather.getSunset() * 1000)));

            // The icon code from the reply picks the image, which is fetched through the shared
            // ImageLoader.
            imgDhaka.setImageUrl("http://openweathermap.org/img/w/" + weather.getIcon() + ".png", GlobalData.getInstance().getImageLoader());

            // n == 1 continues the chain on the JSON just fetched; any other value reads the next
            // city's saved file. A missing or corrupt file stops the chain here, with only a
            // logged trace.
            if (n == 1) {
                jsonParser(moccadatajson,"mecca", 1);
            } else {
                try{
                    String response = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/weathermocca.json");
                    jsonParser(new JSONObject(response), "mecca", 2);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else if (city.contentEquals("mecca")) {

            setTexttoTextView(tvTempMecca, Utility.convertToBanglaNum(String.valueOf(Utility.tempround(weather.getTemp() - 273.15, 1))));
            setTexttoTextView(tvPressureMecca, Utility.convertToBanglaNum(weather.getPressure() + " " + mActivity.getString(R.string.pascal)));
            setTexttoTextView(tvWindMecca, Utility.convertToBanglaNum(String.valueOf(weather.getSpeed())) + " " + getString(R.string.mile));
            setTexttoTextView(tvCloudsMecca, Utility.convertToBanglaNum(String.valueOf(weather.getHumidity())) + "% ও " + Utility.convertToBanglaNum(String.valueOf(weather.getClouds())) + "% ");
            setTexttoTextView(tvCloudsMeghMecca, Utility.convertToBanglaNum(String.valueOf(weather.getClouds())) + "% ");
            setTexttoTextView(tvSunriseMecca, Utility.convertToBanglaNum(Utility.getTimeFromMilli(weather.getSunrise() * 1000)));
            setTexttoTextView(tvSunsetMecca, Utility.convertToBanglaNum(Utility.getTimeFromMilli(weather.getSunset() * 1000)));

            imgMecca.setImageUrl("http://openweathermap.org/img/w/" + weather.getIcon() + ".png", GlobalData.getInstance().getImageLoader());
            // Mecca hands on to Medina the same way Dhaka hands on to Mecca.
            if (n == 1) {
                jsonParser(madinadatajson, "medina", 1);
            } else {
                try{
                    String response = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/weathermodina.json");
                    jsonParser(new JSONObject(response), "medina", 2);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        } else if (city.contentEquals("medina")) {
            setTexttoTextView(tvTempMadina, Utility.convertToBanglaNum(String.valueOf(Utility.tempround(weather.getTemp() - 273.15, 1))));
            setTexttoTextView(tvPressureMadina, Utility.convertToBanglaNum(weather.getPressure() + " " + mActivity.getString(R.string.pascal)));
            setTexttoTextView(tvWindMadina, Utility.convertToBanglaNum(String.valueOf(weather.getSpeed())) + " " + getString(R.string.mile));
            setTexttoTextView(tvCloudsMadina, Utility.convertToBanglaNum(String.valueOf(weather.getHumidity())) + "% ও " + Utility.convertToBanglaNum(String.valueOf(weather.getClouds())) + "% ");
            setTexttoTextView(tvCloudsMeghMadina, Utility.convertToBanglaNum(String.valueOf(weather.getClouds())) + "% ");
            setTexttoTextView(tvSunriseMadina, Utility.convertToBanglaNum(Utility.getTimeFromMilli(weather.getSunrise() * 1000)));
            setTexttoTextView(tvSunsetMadina, Utility.convertToBanglaNum(Utility.getTimeFromMilli(weather.getSunset() * 1000)));

            // Medina ends the chain; nothing further is called.
            imgMadina.setImageUrl("http://openweathermap.org/img/w/" + weather.getIcon() + ".png", GlobalData.getInstance().getImageLoader());
        }
    }

    private void setTexttoTextView(TextView tv, String temp) {
        tv.setText(temp);
    }

    // Displays update time in textview
    public void showUpdateTime() {
        // An empty string means no sync time has been stored yet.
        String lastSynctime = utility.getLastSyncTime("timeSyncWeather");
        if (lastSynctime.equalsIgnoreCase("")) {
            // INVISIBLE keeps the label's space in the layout, while GONE below removes it.
            txtView.setVisibility(View.INVISIBLE);
        }
        else if (utility.isLessThanTwentyFourHours(utility.getCurrentTime(), lastSynctime)) {
            txtView.setVisibility(View.GONE);
        }
        else {
            // Reached only when isLessThanTwentyFourHours returns false, so the label appears only
            // for older data.
            txtView.setText("Updated " + utility.getTime(lastSynctime));
            txtView.setVisibility(View.VISIBLE);
        }
    }
    /**
     *  Handles according to refresh performed
     */
    @Override
    public void onRefresh() {
        // A swipe has already turned the spinner on; the menu button reaches here with it off, so
        // it is turned on here.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        parseDataWhenRefresh();
    }

    /**
     * While refreshing, fetches the weather of each place, or shows the stored data when synced recently or offline
     */
    public void parseDataWhenRefresh() {
        // Offline, the saved files are always drawn and the toast shown, whatever the sync time.
        if (Utility.isNetworkAvailable(mActivity)) {
            String lastSynctime = utility.getLastSyncTime("timeSyncWeather");

            // With no stored sync time there are no saved files to rely on, so all three cities
            // are fetched.
            if (lastSynctime.equalsIgnoreCase("")) {
                // All three requests run at once, so replies may come back in any order; the
                // display waits for all three replies.
                parseWeather("Dhaka");
                parseWeather("mecca");
                parseWeather("medina");
            } else {
                // When this check holds, the saved files are drawn instead of fetching, which
                // starts the file-based chain with n = 2.
                boolean bol = utility.isLastSyncLessThanThirtyMinute(utility.getCurrentTime(), lastSynctime);
                if (bol) {
                    String response = null;
                    try {
                        response = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/weatherdhaka.json");
                        // If weatherdhaka.json is absent or unreadable, the catch stops the
                        // spinner and no card changes.
                        jsonParser(new JSONObject(response), "Dhaka", 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    showUpdateTime();
                }
                else {
                    parseWeather("Dhaka");
                    parseWeather("mecca");
                    parseWeather("medina");
                    // Runs right after queuing, so it still shows the old sync time; each reply
                    // calls it again.
                    showUpdateTime();
                }
            }
        }

        else {
            String response = null;
            try {
                response = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/weatherdhaka.json");
                jsonParser(new JSONObject(response), "Dhaka", 2);
            } catch (Exception e) {
                e.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
            }
            showUpdateTime();
            // The toast is shown even when saved data was drawn.
            S.T(mActivity, getString(R.string.no_internet));
        }
    }

    /**
     * Provide a refresh button on action bar to refresh the weather manually
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh button stays hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This fragment inflates no menu of its own; it only shows action_refresh and listens to
        // its clicks.
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setOnMenuItemClickListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        onRefresh();
        // Returning false leaves the click unconsumed, so the normal onOptionsItemSelected
        // handling still runs after the refresh.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.weather);
        // Only a load cut off by onPause is sent again, and it goes straight to the network,
        // skipping the thirty-minute check in parseDataWhenRefresh.
        if (loadCancelled) {
            loadCancelled = false;
            parseWeather("Dhaka");
            parseWeather("mecca");
            parseWeather("medina");
        }
    }

}
