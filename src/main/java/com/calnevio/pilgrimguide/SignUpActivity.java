/*
 * Registers the user with a remote service and then loads the user's profile before opening the
 * main screen. The "type" intent extra chosen at launch decides which of the two buttons is
 * visible. Each button calls registrationProcess with a country, which fills the post* fields that
 * both network callbacks later read. Only a "07" response code moves on: the registration reply
 * saves the submitted values to preferences and chains parseProfile with the returned regKey. The
 * profile reply builds a Profile, stores it in GlobalData and saves it, then starts MainActivity
 * and finishes. One ProgressDialog spans both requests and is dismissed on every failure path,
 * after the profile step, and in onPause.
 */
package com.calnevio.pilgrimguide;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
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

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {
    boolean isFirstRun=true;
    /**
     * The post* fields are written into the registration JSON and, after a "07" reply, into
     * preferences; postBirthday, postName and postYear keep their empty defaults in this code.
     */
    String postBirthday="";
    String postNatonality="";
    String postEmail="";
    String postMobileNo="";
    String postName="";
    String postYear="";
    /**
     * Stored as the string "1" under "postCheckedValue" on a "07" registration reply.
     */
    int isCheckedValue=1;
    String postPilgrimId="";
    /**
     * Fixed value that is saved to preferences, set as the profile location and passed to
     * MainActivity as the "loc" extra.
     */
    String postCurrentLocation="Dhaka";
    Utility utility;
    /**
     * Filled from the "type" extra in onCreate; initializer calls equalsIgnoreCase on it, so the
     * launching intent must supply that extra.
     */
    String intentValue="";
    Button btnYes;
    Button btnNo;
    EditText etPassport;
    ProgressDialog dialog;
    /**
     * 1 for the Bangladesh branch and 0 otherwise; saved as "postNationalityIndex".
     */
    private int nSelectedIndex;

    Toolbar tb;

    TextView tvTracking;
    TextView tvTrackingKi;
    /**
     * The theme has to be chosen before super.onCreate and setContentView so the inflated layout
     * uses it. A stored "no" is replaced by "Green", and any unknown value keeps the default
     * theme. utility must be set before initializeActionBar runs, because that method reads the
     * theme again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utility=new Utility(this);

        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            setTheme(R.style.AppThemeBlue);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        intentValue=getIntent().getStringExtra("type");


        initializeActionBar();

        initializer();

    }

    private void initializer() {
        utility=new Utility(this);

        dialog = new ProgressDialog(this);

        isFirstRun=true ;
        etPassport=(EditText)findViewById(R.id.etPassportId);

        tvTracking=(TextView)findViewById(R.id.textView4);
        tvTrackingKi=(TextView)findViewById(R.id.textView3);

        // Prefills the value that a previous "07" registration saved under "pas".
        etPassport.setText(utility.getStringFromPref("pas"));
        btnYes=(Button)findViewById(R.id.buttonYes);
        btnNo=(Button)findViewById(R.id.buttonNo);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        tvTracking.setOnClickListener(this);

        // Visibility by type: "yes" and "1" hide the No button. "no" hides the Yes button, both
        // tracking texts and the passport field. "0" hides the Yes button and the passport field
        // but leaves the tracking link visible. Any other value shows everything.
        if(intentValue.equalsIgnoreCase("yes")){
            btnNo.setVisibility(View.GONE);

        }else if(intentValue.equalsIgnoreCase("no")){
            btnYes.setVisibility(View.GONE);
            tvTracking.setVisibility(View.GONE);
            tvTrackingKi.setVisibility(View.GONE);
            etPassport.setVisibility(View.GONE);
        }else if(intentValue.equalsIgnoreCase("1")){
            btnNo.setVisibility(View.GONE);

        }else if(intentValue.equalsIgnoreCase("0")){
            btnYes.setVisibility(View.GONE);
            etPassport.setVisibility(View.GONE);
        }



    }

    private void initializeActionBar() {
        tb=(Toolbar)findViewById(R.id.app_bar);

        // onCreate has already turned "no" into "Green", so the only values left to handle are
        // Green, Blue or an unknown value, which keeps the layout's color.
        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));

        }


        setSupportActionBar(tb);

    }

    public void cancel(View view){
        finish();
    }
    /**
     * Any country equal to "Bangladesh", ignoring case, needs a passport/tracking number. Any
     * other string sends an empty trackingNo with nationality "Other". Email and mobile number are
     * fixed per branch and not read from any view.
     */
    public void registrationProcess(String country){


        if(country.equalsIgnoreCase("Bangladesh")){
            postPilgrimId=etPassport.getText().toString();

            // The check returns before the dialog is shown, so there is nothing to dismiss.
            // isEmpty does not trim, so a value of only spaces passes.
            if(postPilgrimId.isEmpty()){
                S.T(getApplicationContext(),getString(R.string.passport_required));
                return;
            }

            postNatonality="Bangladesh";
             postEmail="user.one@example.com";
             postMobileNo="01700000000";
            nSelectedIndex=1;


        }else{
            postPilgrimId="";
            postNatonality="Other";
            postEmail="user.two@example.com";
            postMobileNo="01700000000";
            nSelectedIndex=0;

        }




        // Shown before the request is queued. Every error branch and the final profile step
        // dismiss it.
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();

        // The request body is built by string concatenation in the bdHajjRequest/regData shape and
        // then appended after param= in the query string. Only the name goes through
        // Utility.getEncodedString. The location, regKey and expiry fields are sent empty.
        String REQUEST_REGISTRATION="{\"bdHajjRequest\":{\"regData\":{\"dateOfBirth\":\""+postBirthday+"\",\"lastLatLongDateTime\":\"\",\"trackingNo\":\""+postPilgrimId+"\",\"lastLatitude\":\"\",\"version\":\"" + Constants.version + "\",\"currentLocation\":\"\",\"userType\":\"Pre_registered_pilgrim\",\"passportExpiryDt\":\"\",\"regKey\":\"\",\"nationality\":\""+postNatonality+"\",\"email\":\""+postEmail+"\",\"mobileNo\":\""+postMobileNo+"\",\"name\":\""+ Utility.getEncodedString(postName)+"\",\"lastLongitude\":\"\",\"deviceId\":\""+ Utility.getDeviceId(this)+"\"},\"lang\":\"BN\",\"year\":\""+postYear+"\",\"requestType\":\"REGISTRATION\"}}";

        // credentials are masked in the log
        S.L("url", "https://api.example:8092/hajj/api?module=getAppData&user_name=***&password=***&param=" + REQUEST_REGISTRATION);

            JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, "https://api.example:8092/hajj/api?module=getAppData&user_name=API_USER&password=API_PASSWORD&param=" + REQUEST_REGISTRATION, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.i("response", response.toString());
                    try {
                        // getString on a nested object returns its JSON text, which is parsed
                        // again. This works whether bdHajjResponse arrives as an object or as a
                        // JSON-encoded string.
                        JSONObject job = new JSONObject(response.getString("bdHajjResponse"));
                        JSONObject responseStatus = new JSONObject(job.getString("responseStatus"));
                        // The dialog stays open on this branch because parseProfile dismisses it
                        // when the second request finishes.
                        if (responseStatus.getString("responseCode").contentEquals("07")) {

                            utility.putStringInPref("tmpName",postName);
                            utility.putStringInPref("tmpEmail",postEmail);
                            utility.putStringInPref("tmpDob",postBirthday);
                            // "pas" is the key initializer reads to prefill the passport field
                            // next time.
                            utility.putStringInPref("pas",postPilgrimId);
                            utility.putStringInPref("postCurrentLoc",postCurrentLocation);
                            utility.putStringInPref("tmpMobile",postMobileNo);

                            utility.putStringInPref("postNationalityIndex",String.valueOf(nSelectedIndex));

                            utility.putStringInPref("postCheckedValue",String.valueOf(isCheckedValue));


                            // The regKey comes from responseStatus, not from the outer response
                            // object.
                            parseProfile(responseStatus.getString("regKey"));
                        }else{
                            dialog.dismiss();

                            // If errorDesc is missing, this getString throws and the catch below
                            // handles it.
                            S.T(getApplicationContext(),responseStatus.getString("errorDesc"));
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        e.printStackTrace();
                        S.T(getApplicationContext(),e.getMessage());
                        Log.i("pil",e.getMessage());
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    dialog.dismiss();

                    // Network and auth failures show no_internet, while server, parse and timeout
                    // errors show nodatafromapi. Any other VolleyError subtype only dismisses the
                    // dialog.
                    if (error instanceof NetworkError) {
                        S.T(getApplicationContext(),getString(R.string.no_internet));

                    } else if (error instanceof ServerError) {
                        S.T(getApplicationContext(),getString(R.string.nodatafromapi));
                    } else if (error instanceof AuthFailureError) {
                        S.T(getApplicationContext(),getString(R.string.no_internet));

                    } else if (error instanceof ParseError) {
                        S.T(getApplicationContext(),getString(R.string.nodatafromapi));
                    } else if (error instanceof NoConnectionError) {
                        S.T(getApplicationContext(),getString(R.string.no_internet));

                    } else if (error instanceof TimeoutError) {
                        S.T(getApplicationContext(),getString(R.string.nodatafromapi));
                    }

                }

            }
            );

            // 30000 ms initial timeout, one retry, multiplier 1.0. DefaultRetryPolicy adds timeout
            // × multiplier, so the retry waits 60000 ms, for up to about 90 s in total.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1,
                    1.0f));
            // The "signup" tag lets onPause cancel this request. Volley does not deliver callbacks
            // for a cancelled request, so onPause dismisses the dialog itself.
            GlobalData.getInstance().addToRequestQueue(mRequest,"signup");

    }

    @Override
    protected void onPause() {
        super.onPause();
        dialog.dismiss();
        GlobalData.getInstance().cancelPendingRequests("signup");

    }

    /**
     * Sends a MY_PROFILE request for regKey, attaching the time, longitude and latitude from
     * utility.getSavedlocation(2). That method is called once per value.
     */
    private void parseProfile(final String regKey) {
        String REQUEST_PROFILE = "{\"bdHajjRequest\":{\"regKey\":"
                + "\"" + regKey + "\""
                + ",\"lastLatLongDateTime\":\""+utility.getSavedlocation(2).getTime()+"\",\"lastLongitude\":\""+utility.getSavedlocation(2).getLng()+"\",\"requestType\":\"MY_PROFILE\",\"lang\":\"BN\",\"lastLatitude\":\""+utility.getSavedlocation(2).getLati()+"\"," + "\"deviceId\":\""+Utility.getDeviceId(this)+"\"," + "\"version\":\"" + Constants.version + "\"}}\n\n";


            // Like registration, the JSON travels as the param query value of a GET.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.example:8092/hajj/api?module=getAppData&user_name=API_USER&password=API_PASSWORD&param=" + REQUEST_PROFILE, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.i("response", response.toString());
                    try {
                        JSONObject job = new JSONObject(response.getString("bdHajjResponse"));
                        JSONObject responseStatus = new JSONObject(job.getString("responseStatus"));
                        if (responseStatus.getString("responseCode").contentEquals("07")) {
                            Profile tmpProfile = new Profile();

                            // Every profile field is read with getString, so a missing key throws
                            // and goes to the catch below instead of leaving a partial Profile.
                            JSONObject profileObject = new JSONObject(job.getString("profileInfo"));

                            tmpProfile.setRegKey(regKey);
                            tmpProfile.setName(profileObject.getString("pilgrimName"));
                            tmpProfile.setId(profileObject.getString("pilgrimId"));
                            tmpProfile.setExpiryDate(profileObject.getString("passportExpiryDate"));
                            tmpProfile.setDateOfBirth(profileObject.getString("dateOfbirth"));

                            tmpProfile.setPhotoUrl(profileObject.getString("photo"));
                            tmpProfile.setPassportNumber(profileObject.getString("passportNumber"));
                            // The location comes from the local postCurrentLocation, not from the
                            // response.
                            tmpProfile.setLocation(postCurrentLocation);
                            // Each element's "part" is base64-decoded and appended in array order.
                            // For parts [p0, p1] the details are decode(p0)+decode(p1), and an
                            // empty array gives an empty string.
                            JSONArray detailsArray = profileObject.getJSONArray("details");
                            // join all detail parts into one string
                            StringBuilder stringBuilder = new StringBuilder();

                            for (int i = 0; i < detailsArray.length(); i++) {
                                JSONObject temp = detailsArray.getJSONObject(i);
                                stringBuilder.append(Utility.getEncodedFromBase64(temp.getString("part")));
                            }

                            tmpProfile.setDetails(stringBuilder.toString());


                            // The profile is set in GlobalData first, and saveProfile then reads
                            // it back from there.
                            GlobalData.getInstance().setProfile(tmpProfile);

                            //saving
                                    utility.saveProfile(GlobalData.getInstance().getProfile());


                        } else {
                            // The return statements here and in the catch skip the navigation
                            // below, so the user stays on this screen.
                            dialog.dismiss();

                            S.T(getApplicationContext(),responseStatus.getString("errorDesc"));
                            return;
                        }

                    } catch (JSONException e) {
                        dialog.dismiss();
                        e.printStackTrace();
                        S.T(getApplicationContext(),e.getMessage());

                        Log.i("pil",e.getMessage());
                        return;
                    }
                    // Reached only after the profile has been stored and saved.
                    dialog.dismiss();
                    // Folder creation runs on its own thread so the UI thread is not blocked. It
                    // is not joined, so navigation goes ahead at once.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            Utility.createSurahFolders();
                        }
                    };
                    t.start();
                    Intent goDashBoard = new Intent(SignUpActivity.this, MainActivity.class);
                    // With CLEAR_TOP, if MainActivity is already in the task, the activities above
                    // it are removed. This screen also finishes itself.
                    goDashBoard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    goDashBoard.putExtra("id", regKey);
                    goDashBoard.putExtra("loc", postCurrentLocation);
                    startActivity(goDashBoard);
                    finish();


                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    dialog.dismiss();

                    if (error instanceof NetworkError) {
                        S.T(getApplicationContext(),getString(R.string.no_internet));

                    } else if (error instanceof ServerError) {
                        S.T(getApplicationContext(),getString(R.string.nodatafromapi));
                    } else if (error instanceof AuthFailureError) {
                        S.T(getApplicationContext(),getString(R.string.no_internet));

                    } else if (error instanceof ParseError) {
                        S.T(getApplicationContext(),getString(R.string.nodatafromapi));
                    } else if (error instanceof NoConnectionError) {
                        S.T(getApplicationContext(),getString(R.string.no_internet));

                    } else if (error instanceof TimeoutError) {
                        S.T(getApplicationContext(),getString(R.string.nodatafromapi));
                    }


                }

            }

            ) {

                // Replaces the server's cache headers with fixed lifetimes. For 3 minutes (180000
                // ms) a cached copy is served as-is. After that and up to 7 days (604800000 ms,
                // which still fits in the int product) it is served and then refreshed. After 7
                // days the network is used.
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // parseCacheHeaders can return null, for example on no-store, so a fresh
                        // entry is created to keep caching.
                        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                        if (cacheEntry == null) {
                            cacheEntry = new Cache.Entry();
                        }
                        final long cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache will be hit, but also refreshed on background
                        final long cacheExpired = 7*24 * 60 * 60 * 1000; // in 7 days this cache entry expires completely
                        long now = System.currentTimeMillis();
                        final long softExpire = now + cacheHitButRefreshed;
                        final long ttl = now + cacheExpired;
                        cacheEntry.data = response.data;
                        cacheEntry.softTtl = softExpire;
                        cacheEntry.ttl = ttl;
                        String headerValue;
                        // Date and Last-Modified are copied only when present; otherwise they keep
                        // the entry's defaults.
                        headerValue = response.headers.get("Date");
                        if (headerValue != null) {
                            cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
                        }
                        headerValue = response.headers.get("Last-Modified");
                        if (headerValue != null) {
                            cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
                        }
                        cacheEntry.responseHeaders = response.headers;
                        // The charset comes from the Content-Type header. Volley's parseCharset
                        // falls back to ISO-8859-1 when none is given.
                        final String jsonString = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                        return Response.success(new JSONObject(jsonString), cacheEntry);
                    } catch (UnsupportedEncodingException e) {
                        return Response.error(new ParseError(e));
                    } catch (JSONException e) {
                        return Response.error(new ParseError(e));
                    }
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
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    1,
                    1.0f));
            // Queued without the "signup" tag that onPause cancels by.
            GlobalData.getInstance().addToRequestQueue(jsonObjectRequest);

    }



    /**
     * Yes sends the Bangladesh branch and No sends the other branch. The tracking text opens
     * TrackingActivity, and clicks from any other view do nothing.
     */
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.buttonYes){
            registrationProcess("Bangladesh");
        }else if(view.getId()==R.id.buttonNo){
            registrationProcess("Other");
        }else if(view.getId()==R.id.textView4){
            Intent intent = new Intent(SignUpActivity.this,TrackingActivity.class);
            startActivity(intent);

        }
    }
}
