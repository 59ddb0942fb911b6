/*
 * Lists locations read from the local SQLite database through MyDatabaseHelperAdapter in a
 * RecyclerView, reloading the whole table on every swipe-to-refresh; no network is used. Tapping a
 * row opens MapDirectionActivity with saved location slot 2 as the start and the tapped row,
 * wrapped as a Tent, as the destination.
 */
package com.calnevio.pilgrimguide.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnevio.pilgrimguide.MapDirectionActivity;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.ObosthanSomuhoAdapter;
import com.calnevio.pilgrimguide.databasehelper.MyDatabaseHelperAdapter;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.calnevio.pilgrimguide.models.Tent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ObosthanSomuhoFragment extends Fragment implements ObosthanSomuhoAdapter.OnRecycleViewItemClickListener, SwipeRefreshLayout.OnRefreshListener  {
    RecyclerView rcv;
    Context mActivity;
    ObosthanSomuhoAdapter adapter;
    ProgressDialog pdialog;
    TextView txtView;
    Utility utility;
    MyDatabaseHelperAdapter myDatabaseAdapter;
    /**
     * Replaced on every load; the adapter is built around this list.
     */
    List<TempLocation> tempLocationArrayList;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_obosthan_somuho, container, false);
        utility = new Utility(mActivity);
        rcv = (RecyclerView) v.findViewById(R.id.rcv_emergency);
        txtView = (TextView) v.findViewById(R.id.sync_time);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_emergency_contact_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        myDatabaseAdapter = new MyDatabaseHelperAdapter(mActivity);

        // Deferred until the view is attached so the spinner appears before the first database
        // read.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        parseDataFromSqlite();
                                    }
                                }
        );

        return v;
    }


    @Override
    public void onRefresh() {
        // Re-reads the full table and replaces the adapter instead of updating the old one.
        swipeRefreshLayout.setRefreshing(true);
        parseDataFromSqlite();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }


    @Override
    public void onRecycleViewItemClick(View v, List<TempLocation> model, int position) {
        Intent goMap = new Intent(mActivity, MapDirectionActivity.class);

        goMap.putExtra("title",getString(R.string.direction_title));
        Log.e("lat",String.valueOf(utility.getSavedlocation(2).getLati()));
        Log.e("long",String.valueOf(utility.getSavedlocation(2).getLng()));
        goMap.putExtra("fromLat",utility.getSavedlocation(2).getLati());
        goMap.putExtra("fromLng",utility.getSavedlocation(2).getLng());
        Date date = new Date(model.get(position).getTime());
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
        Tent t = new Tent(dateFormatter.format(date), model.get(position).getLati(), model.get(position).getLng());
        goMap.putExtra("tent",t );
        startActivity(goMap);

    }

    /**
     * The query runs on the calling thread, which is the UI thread both from post and from
     * onRefresh, so the spinner stops only after the rows are bound.
     */
    public void parseDataFromSqlite() {
        tempLocationArrayList = myDatabaseAdapter.getAllLocation();
        adapter = new ObosthanSomuhoAdapter(mActivity, tempLocationArrayList);
        adapter.setOnRecycleViewItemClickListener(this);
        rcv.setAdapter(adapter);
        swipeRefreshLayout.setRefreshing(false);

    }
}
