/*
 * Inflates the layout, loads the bundled help page into the WebView with UTF-8 as the default text
 * encoding, and sets the title on each resume. It also asks for options-menu callbacks so that it
 * can hide the refresh action.
 */
package com.calnevio.pilgrimguide.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calnevio.pilgrimguide.R;

/**
 * Shows the bundled help.html page, and hides the refresh action.
 */
public class HelpFragment extends Fragment {
    /**
     * Holds the help page loaded from the app's assets.
     */
    WebView wb;

    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        wb = (WebView) v.findViewById(R.id.wvhelp);
        WebSettings webSettings = wb.getSettings();
        // Used when the page declares no encoding of its own, so its non-ASCII text displays
        // correctly.
        webSettings.setDefaultTextEncodingName("utf-8");
        wb.loadUrl("file:///android_asset/help.html");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.help_title);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and can hide refresh.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
