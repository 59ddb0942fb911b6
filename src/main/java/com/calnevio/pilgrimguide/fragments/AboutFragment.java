/*
 * Fragment for the About screen. It shows the device id, a fixed API address as text, and the
 * bundled about.html page in a WebView. It enables its options menu only to hide the refresh item.
 */
package com.calnevio.pilgrimguide.fragments;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.TextView;

import com.calnevio.pilgrimguide.R;
import com.calnevio.pilgrimguide.Utils.Utility;

public class AboutFragment extends Fragment {
    WebView wb;
    ProgressDialog dialog;
    TextView textViewUrl;
    TextView tvDeviceId;
    Context mActivity;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_about, container, false);

        wb = (WebView) v.findViewById(R.id.wvabout);
        textViewUrl = (TextView) v.findViewById(R.id.tvUrl);
        tvDeviceId = (TextView) v.findViewById(R.id.tvDeviceId);
        tvDeviceId.setText(Utility.getDeviceId(getContext()));
        // mActivity is set in onAttach, which runs before onCreateView, so the dialog gets a
        // non-null context here.
        dialog = new ProgressDialog(mActivity);
        setWebViewDefaults();



        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The address text is set again on every resume, so it always shows this fixed value.
        textViewUrl.setText("https://api.pilgrim.example:8092/hajj/api?module=getAppData&user_name=YOUR_USER_NAME&password=YOUR_PASSWORD&param=");
        getActivity().setTitle(R.string.about_title);
    }

    private void setWebViewDefaults() {
        WebSettings webSettings = wb.getSettings();
        // JavaScript is enabled for the local page loaded below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        wb.loadUrl("file:///android_asset/about.html");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept for building views in onCreateView.
        this.mActivity = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This fragment inflates no menu of its own, so action_refresh is an item already in the
        // menu it receives, hidden here for this screen.
        menu.findItem(R.id.action_refresh).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
