/*
 * onCreateView sets up an empty list and calls parsePrayerSchedule. That method reads the saved
 * prayer location, builds a month request that includes the device's UTC offset, and sends it
 * tagged "prayerSchedule". jsonParser picks today's entry, replaces the adapter and sets the
 * header. onPause cancels the request and records in loadCancelled whether it was still running,
 * and onResume sends it again in that case.
 */
package com.calnevio.pilgrimguide.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.PrayerTimeRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.PrayerTime;
import com.calnevio.pilgrimguide.models.TempLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prayer schedule for the saved prayer location: the month's schedule is asked for, and today's
 * five times are shown under today's date.
 */
public class TimeFragment extends Fragment {

    RecyclerView rcv;
    TextView tvHeader;
    Context mActivity;
    ArrayList<PrayerTime> arrPrayerTime;
    PrayerTimeRecycleViewAdapter adapter;
    ProgressDialog pdialog;
    Utility utility;
    /**
     * True when onPause cancelled a load that was still running.
     */
    boolean loadCancelled;

    public TimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_time, container, false);
        // Uses the context stored in onAttach.
        utility = new Utility(mActivity);
        pdialog = new ProgressDialog(mActivity);
        pdialog.setMessage(getString(R.string.loading));
        tvHeader = v.findViewById(R.id.tvScheduleHeader);
        rcv = v.findViewById(R.id.rcvSchedule);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        arrPrayerTime = new ArrayList<>();
        // Empty until an answer arrives; jsonParser replaces this adapter.
        adapter = new PrayerTimeRecycleViewAdapter(mActivity, arrPrayerTime);
        rcv.setAdapter(adapter);
        // Each time the view is created, the schedule is asked for again.
        parsePrayerSchedule();
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.prayer_schedule);
        // The flag is cleared before the request is sent, so each pause leads to at most one new
        // request.
        if (loadCancelled && !pdialog.isShowing()) {
            loadCancelled = false;
            parsePrayerSchedule();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        GlobalData.getInstance().cancelPendingRequests("prayerSchedule");
        // A cancelled request calls neither listener: its dialog is closed here, and onResume
        // asks for the schedule again.
        loadCancelled = pdialog.isShowing();
        // Closed here because the cancelled request's listeners never run.
        pdialog.dismiss();
    }

    private void parsePrayerSchedule() {
        // The prayer location is saved by the prayer time screen; a time of 0 means none is saved.
        TempLocation location = utility.getSavedlocationPrayer(0);
        // Returns without a request, leaving the list empty.
        if (location.getTime() == 0) {
            S.T(mActivity.getApplicationContext(), getString(R.string.location_not_found));
            return;
        }
        // Offline, no dialog is shown and nothing is sent.
        if (!Utility.isNetworkAvailable(mActivity)) {
            S.T(mActivity, getString(R.string.no_internet));
            return;
        }
        // The same Calendar picks the month for the URL and the day in jsonParser, so the day
        // always belongs to the month asked for.
        final Calendar c = Calendar.getInstance();
        // The offset from UTC in hours, e.g. 6 or 5.5.
        double gmt = TimeZone.getDefault().getOffset(c.getTimeInMillis()) / 3600000.0;
        // Whole offsets print without a decimal: 6.0 gives "6" and -5.0 gives "-5", while 5.5
        // stays "5.5".
        String gmtString = (gmt == Math.floor(gmt)) ? String.valueOf((long) gmt) : String.valueOf(gmt);
        // Constants.URL_PRAYER_TIME must end ready for the latitude; Calendar's month starts at 0,
        // so January is sent as mm=1.
        String url = Constants.URL_PRAYER_TIME + location.getLati() + "&lng=" + location.getLng()
                + "&yy=" + c.get(Calendar.YEAR) + "&mm=" + (c.get(Calendar.MONTH) + 1) + "&gmt=" + gmtString + "&m=json";
        // Shown before sending; onPause reads it to set loadCancelled.
        pdialog.show();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pdialog.dismiss();
                jsonParser(response, c);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pdialog.dismiss();
                S.T(mActivity.getApplicationContext(), getString(R.string.nodatafromapi));
            }
        });
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "prayerSchedule");
    }

    /**
     * The answer holds one object per day of the month, keyed "1".."31"; today's five times are
     * shown, each with today's date as its header.
     */
    private void jsonParser(JSONObject response, Calendar c) {
        try {
            // Day 7 looks up key "7"; a missing day or prayer key throws JSONException, shows the
            // no-data message and leaves the list unchanged.
            JSONObject day = response.getJSONObject(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
            // Two-digit day and month, then the four-digit year, separated by dashes.
            String header = new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
            // A new list and adapter replace the old ones, so a repeated load does not add rows
            // twice.
            arrPrayerTime = new ArrayList<>();
            arrPrayerTime.add(new PrayerTime(header, getString(R.string.fajr), day.getString("fajr")));
            arrPrayerTime.add(new PrayerTime(header, getString(R.string.zuhr), day.getString("zuhr")));
            arrPrayerTime.add(new PrayerTime(header, getString(R.string.asr), day.getString("asr")));
            arrPrayerTime.add(new PrayerTime(header, getString(R.string.maghrib), day.getString("maghrib")));
            arrPrayerTime.add(new PrayerTime(header, getString(R.string.isha), day.getString("isha")));
            adapter = new PrayerTimeRecycleViewAdapter(mActivity, arrPrayerTime);
            rcv.setAdapter(adapter);
            // Only the header goes through Utility.convertToBanglaNum; each row keeps the plain
            // header text.
            tvHeader.setText(Utility.convertToBanglaNum(header));
        } catch (JSONException e) {
            e.printStackTrace();
            S.T(mActivity.getApplicationContext(), getString(R.string.nodatafromapi));
        }
    }
}
