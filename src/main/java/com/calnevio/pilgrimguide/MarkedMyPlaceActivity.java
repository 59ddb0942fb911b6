/*
 * Lets the user mark where they are staying, either by picking one of four preset places or by
 * typing a custom name, and then sends that choice to a remote service. onCreate builds the
 * five-row list and registers this activity as the adapter's click listener.
 * onRecycleViewItemClick opens a confirm or text-entry dialog that sets placeName and calls
 * submitLocation. submitLocation reads the residence name and coordinates from the launching
 * intent's "bundle" extra and queues a GET request on the shared queue; on success it returns to
 * MainActivity. The one ProgressDialog field is reused for every submission and is dismissed on
 * each response path.
 */
package com.calnevio.pilgrimguide;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.MarkedMyPlaceRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.MarkedPlace;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives row clicks from the list adapter; the tapped position decides whether a preset name or
 * typed text becomes placeName.
 */
public class MarkedMyPlaceActivity extends AppCompatActivity implements MarkedMyPlaceRecycleViewAdapter.OnRecycleViewItemClickListener {

    Toolbar tb;
    RecyclerView rvMarkedMyPlace;
    MarkedMyPlaceRecycleViewAdapter adapter;
    ArrayList<MarkedPlace> arrMarkedPlace;
    BroadcastReceiver broadcastReceiver;
    /**
     * placeName is set by the dialogs just before submitLocation runs; residenceName comes from
     * the "name" key of the intent bundle.
     */
    String placeName, residenceName;
    /**
     * Extras of the launching intent, read without a null check both here and in submitLocation.
     */
    Bundle bundle;
    ProgressDialog dialog;
    Context mActivity;
    Utility utility;

    /**
     * Names sent for rows 0 to 3, in the same order as the first four rows of arrMarkedPlace; row
     * 4 has no entry because its name is typed by the user.
     */
    private String[] locations = {
            "Dhaka", "Makkah", "Madinah", "Minah"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utility = new Utility(this);

        // The theme has to be chosen before super.onCreate and setContentView so that the inflated
        // views use it; a stored "no" is replaced by "Green", and any other unknown value leaves
        // the activity's declared theme unchanged.
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Green")){
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")){
            setTheme(R.style.AppThemeBlue);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_marked_my_place);
        initializeActionBar();

        // Precondition: the launching intent carries a "bundle" extra with "name" and, optionally,
        // "fromLat"/"fromLng"; without that extra the read below throws a NullPointerException.
        bundle = getIntent().getBundleExtra("bundle");

        rvMarkedMyPlace = (RecyclerView) findViewById(R.id.rcv_marked_myPlace);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMarkedMyPlace.setLayoutManager(layoutManager);

        residenceName = bundle.getString("name");
        dialog = new ProgressDialog(this);
        arrMarkedPlace = new ArrayList<>();
        arrMarkedPlace.add(new MarkedPlace(getString(R.string.dhakahouse)));
        arrMarkedPlace.add(new MarkedPlace(getString(R.string.meccahouse)));
        arrMarkedPlace.add(new MarkedPlace(getString(R.string.modinaHouse)));
        arrMarkedPlace.add(new MarkedPlace(getString(R.string.minaHouse)));
        // This fifth row, at index 4, is the free-text entry handled separately in
        // onRecycleViewItemClick.
        arrMarkedPlace.add(new MarkedPlace(getString(R.string.othersHouse)));

        adapter = new MarkedMyPlaceRecycleViewAdapter(this, arrMarkedPlace);
        adapter.setOnRecycleViewItemClickListener(this);

        utility = new Utility(this);
        mActivity = this;
        rvMarkedMyPlace.setAdapter(adapter);
    }

    private void initializeActionBar() {
        tb = (Toolbar) findViewById(R.id.app_bar);
        // Only Green and Blue tint the toolbar; other values keep the layout's own background.
        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
        }

        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public void onRecycleViewItemClick(View v, List<MarkedPlace> model, final int position) {
        // Index 4 is the last row, which has no preset in locations, so a text field is shown
        // instead of a yes/no question.
        if(position == 4) {

            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setIcon(R.drawable.e_splash);
            builderSingle.setTitle("আপনার বর্তমান অবস্থানের নাম লিখুন:");

            final EditText input = new EditText(this);
            builderSingle.setView(input);

            builderSingle.setNegativeButton(
                    "বাতিল করুন",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builderSingle.setPositiveButton(
                    "সংরক্ষন করুন",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empty input is ignored and the dialog closes without a request;
                            // whitespace-only text is not empty and is sent as typed.
                            if (!input.getText().toString().isEmpty()) {
                                placeName = input.getText().toString();
                                try {
                                    submitLocation();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

            builderSingle.show();

        } else {

            // Set before the dialog opens, so choosing the negative button still leaves placeName
            // holding this value until the next tap; tapping row 1, for example, sets it to
            // "Makkah".
            placeName = locations[position];
            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setIcon(R.drawable.e_splash);
            builderSingle.setTitle(arrMarkedPlace.get(position).getTitle() + " নির্বাচন করতে চান?");

            builderSingle.setNegativeButton(
                    "না",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builderSingle.setPositiveButton(
                    "হ্যা",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        try {
                            submitLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    });

            builderSingle.show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The wait dialog of a request still in flight goes with the window.
        dialog.dismiss();
    }

    /**
     * Needs placeName and residenceName set beforehand; both pass through
     * Utility.getEncodedString, while regKey and deviceId are inserted as they are.
     */
    private void submitLocation() {

        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();

        // latLong joins two doubles with a comma: fromLat 21.42 and fromLng 39.82 give
        // "21.42,39.82", and a bundle without them gives "0.0,0.0".
        String REQUEST_LOCATION_UPDATE = "{\"bdHajjRequest\":{\"lang\":\"EN\",\"requestType\":\"LOCATION_UPDATE\"," +
                "\"locationData\":{\"regKey\":\"" + GlobalData.getInstance().getProfile().getRegKey() +
                "\",\"locationArea\":\"" + Utility.getEncodedString(placeName) +
                "\",\"LocationName\":\"" + Utility.getEncodedString(residenceName) +
                "\",\"deviceId\":\"" + Utility.getDeviceId(this) +
                "\",\"latLong\":\"" + bundle.getDouble("fromLat", 0) + "," + bundle.getDouble("fromLng", 0) + "\"}}}";

        // Log only the request payload, not the URL carrying the credentials
        S.L("request", REQUEST_LOCATION_UPDATE);

        // The whole JSON text is appended as the param value of the query string, so it travels
        // with a GET and no request body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "https://api.service.example:8092/hajj/api?module=getAppData&user_name=app_user&password=YOUR_PASSWORD&param=" + REQUEST_LOCATION_UPDATE,
                new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject response) {
                        Log.i("response", response.toString());

                        try {
                            // Each level is read as a string and parsed again into a JSONObject; a
                            // missing key throws JSONException, which the catch below handles.
                            JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));
                            JSONObject responseStatus = new JSONObject(hajjResponse.getString("responseStatus"));

                            // Only response code "07" counts as success: the dialog closes,
                            // MainActivity is brought forward with CLEAR_TOP and a
                            // "from"="markedplace" extra, and this activity finishes; any other
                            // code shows the server's errorDesc and keeps this screen open.
                            if (responseStatus.getString("responseCode").contentEquals("07")) {
                                dialog.dismiss();
                                Intent intent = new Intent(MarkedMyPlaceActivity.this, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("from", "markedplace");
                                startActivity(intent);
                                finish();
                            } else {
                                dialog.dismiss();
                                S.T(getApplicationContext(), responseStatus.getString("errorDesc"));
                            }

                        } catch (JSONException e) {
                            // Parse failures also dismiss the dialog and show the exception
                            // message, so the list stays usable for another try.
                            dialog.dismiss();
                            e.printStackTrace();
                            S.T(getApplicationContext(), e.getMessage());
                            Log.i("pil", e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures end here; dismissing the dialog lets the user
                        // pick again from the list.
                        dialog.dismiss();
                        S.T(getApplicationContext(), error.getMessage());
                    }
                });

        GlobalData.getInstance().addToRequestQueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ayahs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initializeActionBar, only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
