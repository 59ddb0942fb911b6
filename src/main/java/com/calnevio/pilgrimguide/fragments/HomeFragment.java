/*
 * Shows the home screen as a set of buttons that all pass their clicks to one listener supplied by
 * the host, which tells them apart by view. The banner image follows the theme stored in
 * preferences, and the chat and contacts buttons are hidden when the profile has no passport
 * number. The fragment also hides the refresh and place-picker menu items that other fragments
 * show. The search view only logs what is typed.
 */
package com.calnevio.pilgrimguide.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Utility;

public class HomeFragment extends Fragment implements View.OnClickListener {

    Button bPrayerTime, bSasthoKendro, bHajiDoa, bPothonirdeshok, bProyojonioKotha, bNews, bHajjProcedure, btnHajirTottho, btnHajjJogajog, btnWeather, btnNamaj, btnHajj, btnPrp, bOitihashikSthan;
    Button btnChat;
    FloatingActionButton btnContacts;
    /**
     * Must be set through setOnButtonClickListener before the first click, because onClick calls
     * it without a null check.
     */
    OnButtonCliclListener listener;
    /**
     * Holds the menu passed to onCreateOptionsMenu so onResume can hide the items again after
     * another fragment has shown them.
     */
    Menu m;
    SearchView sv;
    ImageView bannerImageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);

        bPrayerTime = (Button) v.findViewById(R.id.btnNamajerSuchi);
        bNews = (Button) v.findViewById(R.id.btnNews);
        bHajjProcedure = (Button) v.findViewById(R.id.btnHajjProcedure);
        bSasthoKendro = (Button) v.findViewById(R.id.btnSasthokendro);
        btnHajirTottho = (Button) v.findViewById(R.id.btnHajirTottho);
        bHajiDoa = (Button) v.findViewById(R.id.btnHajjDoa);
        bPothonirdeshok = (Button) v.findViewById(R.id.btnPothhNirdeshok);
        bProyojonioKotha = (Button) v.findViewById(R.id.btnProyojonioTottho);
        btnHajjJogajog = (Button) v.findViewById(R.id.btnHajjJogajog);
        btnWeather = (Button) v.findViewById(R.id.btnWeather);
        btnNamaj = (Button) v.findViewById(R.id.btnNamaj);
        btnHajj = (Button) v.findViewById(R.id.btnHajjSite);
        btnPrp = (Button) v.findViewById(R.id.btnPrpSite);
        bOitihashikSthan = (Button) v.findViewById(R.id.btnOitihasikSthan);
        btnChat = (Button) v.findViewById(R.id.btnChat);
        btnContacts = (FloatingActionButton) v.findViewById(R.id.btnContacts);


        bannerImageView = (ImageView) v.findViewById(R.id.imageView);
        Utility utility = new Utility(getActivity());

        // A theme other than Green or Blue keeps whatever drawable the layout itself gives the
        // banner.
        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            bannerImageView.setImageDrawable(getResources().getDrawable(R.drawable.hajj_guide_banner));
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            bannerImageView.setImageDrawable(getResources().getDrawable(R.drawable.hajj_guide_banner_blue));
        }

        //hide chat and contact buttons if the profile has no passport number
        if (utility.getProfile().getPassportNumber().equalsIgnoreCase("")) {
            btnChat.setVisibility(View.GONE);
            btnContacts.setVisibility(View.GONE);
        }

        // The press effect is added to the 14 grid buttons, but not to the chat button or the
        // contacts button.
        Utility.buttonEffect(bPrayerTime);
        Utility.buttonEffect(bSasthoKendro);
        Utility.buttonEffect(bHajiDoa);
        Utility.buttonEffect(bPothonirdeshok);
        Utility.buttonEffect(bProyojonioKotha);
        Utility.buttonEffect(bOitihashikSthan);
        Utility.buttonEffect(bNews);
        Utility.buttonEffect(bHajjProcedure);
        Utility.buttonEffect(btnHajjJogajog);
        Utility.buttonEffect(btnWeather);
        Utility.buttonEffect(btnNamaj);
        Utility.buttonEffect(btnHajirTottho);
        Utility.buttonEffect(btnHajj);
        Utility.buttonEffect(btnPrp);


        // All 16 views share this fragment as their click listener, and onClick forwards the
        // tapped view to the host.
        bPrayerTime.setOnClickListener(this);
        bSasthoKendro.setOnClickListener(this);
        bHajiDoa.setOnClickListener(this);
        bPothonirdeshok.setOnClickListener(this);
        bProyojonioKotha.setOnClickListener(this);
        bOitihashikSthan.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnContacts.setOnClickListener(this);

        bNews.setOnClickListener(this);
        bHajjProcedure.setOnClickListener(this);
        btnHajjJogajog.setOnClickListener(this);
        btnWeather.setOnClickListener(this);
        btnNamaj.setOnClickListener(this);
        btnHajirTottho.setOnClickListener(this);
        btnHajj.setOnClickListener(this);
        btnPrp.setOnClickListener(this);


        sv = (SearchView) v.findViewById(R.id.sv);
        // Both callbacks only log the text and return true, which tells the SearchView the query
        // was handled.
        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.i("HAJJ_SV", query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i("HAJJ_SV", newText);
                return true;
            }
        });
        return v;
    }

    public void setOnButtonClickListener(OnButtonCliclListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View view) {
        try {
            // Only an IllegalStateException thrown by the host's handler is caught and logged; any
            // other exception, including the one from an unset listener, propagates.
            listener.OnButtonClick(view);
        } catch (IllegalStateException ie) {
            ie.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // m is null until the options menu has been created, so on the first resume only the title
        // is set.
        if (m != null) {
            m.findItem(R.id.action_refresh).setVisible(false);
            // The place-picker item is hidden only here, while onCreateOptionsMenu hides just the
            // refresh item.
            m.findItem(R.id.action_pickPlace).setVisible(false);

        }
        getActivity().setTitle(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        m = menu;

        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Implemented by the host so that one method receives every home-screen button click.
     */
    public interface OnButtonCliclListener {

        void OnButtonClick(View v);
    }

}
