/*
 * Lists the direction categories. Each tapped card replaces the frLayout container with
 * ArafatLocationFragment, TentLocationFragment or a DirectionFragment whose "pos" argument selects
 * its filter, and adds that change to the back stack. When its arguments carry "frommain",
 * onResume clears them and opens the favourites DirectionFragment with flagrefresh 5, so this
 * happens once. The refresh menu item stays hidden while this fragment is shown.
 */
package com.calnevio.pilgrimguide.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnevio.pilgrimguide.GlobalData;
import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Utility;

public class DirectionListFragment extends Fragment implements View.OnClickListener {
    /**
     * Reused by every click; each branch builds a new fragment and, for DirectionFragment, a new
     * argument bundle.
     */
    Fragment fr;
    Bundle b;
    LinearLayout rlTabu,rlArafat,relfav,reljonpriyo,relHotel,relOffice,relHospital,relOthers;
    TextView tvCurrentLoc;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View v=inflater.inflate(R.layout.fragment_direction_list,container,false);
        rlTabu=(LinearLayout)v.findViewById(R.id.relTabu);
        rlArafat=(LinearLayout)v.findViewById(R.id.relArafat);
        relfav=(LinearLayout)v.findViewById(R.id.relFav);
        reljonpriyo=(LinearLayout)v.findViewById(R.id.relJonopriyo);
        relHotel=(LinearLayout)v.findViewById(R.id.relHotel);
        relOffice=(LinearLayout)v.findViewById(R.id.relOffice);
        relHospital=(LinearLayout)v.findViewById(R.id.relHospital);
        relOthers=(LinearLayout)v.findViewById(R.id.relOthers);
        tvCurrentLoc = (TextView) v.findViewById(R.id.tvCurrentLoc);

        /* the favourite card is hidden when the profile has no passport number */
        Utility utility=new Utility(getActivity());
        // A profile with an empty passport number gets no favourites card, the same rule
        // DirectionFragment uses for pick place.
        if (utility.getProfile().getPassportNumber().equalsIgnoreCase("")) {
            v.findViewById(R.id.relFavCard).setVisibility(View.GONE);
        }

        rlTabu.setOnClickListener(this);
        rlArafat.setOnClickListener(this);
        relfav.setOnClickListener(this);
        reljonpriyo.setOnClickListener(this);
        relHotel.setOnClickListener(this);
        relOffice.setOnClickListener(this);
        relHospital.setOnClickListener(this);
        relOthers.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Cards map to "pos" as relFav 0, relJonopriyo 1, relHotel 2, relOffice 3, relHospital 4
        // and relOthers 5, matching the filters in DirectionFragment.loadRCV.
        switch (v.getId()) {
            case R.id.relArafat:
                fr=new ArafatLocationFragment();
                // addToBackStack(null) lets Back return to this list, which runs onResume again.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;
            case R.id.relTabu:
                fr=new TentLocationFragment();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;
            case R.id.relFav:
                fr=new DirectionFragment();
                b=new Bundle();
                b.putInt("pos", 0);
                fr.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;

            case R.id.relHotel:
                fr=new DirectionFragment();
                b=new Bundle();
                b.putInt("pos", 2);
                fr.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;

            case R.id.relJonopriyo:
                fr=new DirectionFragment();
                b=new Bundle();
                b.putInt("pos", 1);
                fr.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;

            case R.id.relOffice:
                fr=new DirectionFragment();
                b=new Bundle();
                b.putInt("pos", 3);
                fr.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;

            case R.id.relHospital:
                fr=new DirectionFragment();
                b=new Bundle();
                b.putInt("pos", 4);
                fr.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;

            case R.id.relOthers:
                fr=new DirectionFragment();
                b=new Bundle();
                b.putInt("pos", 5);
                fr.setArguments(b);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                break;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.direction_title);
        /*the profile may be null here */
        try {
            tvCurrentLoc.setText(GlobalData.getInstance().getProfile().getLocation());
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        Log.e("again","again");
        Bundle bundle=getArguments();
        if(bundle!=null) {
            // Only the presence of "frommain" matters; its value is never read.
            String fromMain = bundle.getString("frommain", null);
            if (fromMain != null) {
                fr = new DirectionFragment();
                b = new Bundle();
                b.putInt("pos", 0);
                //this flag makes DirectionFragment skip the last sync check and reload from the server
                b.putInt("flagrefresh",5);
                fr.setArguments(b);
                // Cleared before the transaction so that returning here from the back stack does
                // not open DirectionFragment again.
                getArguments().clear();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hidden here; DirectionFragment makes it visible again in its own onCreateOptionsMenu.
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
