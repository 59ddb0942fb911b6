/*
 * Shows one guide page in a WebView, with an optional header image, a video button and an audio
 * player panel. The page comes from the url extra, or else from the entry at the position extra in
 * emergencycontact.json in the app's files directory. Audio controls send start intents with
 * extras to SoundPlayerService. The service reports its state through broadcasts that
 * playerStateReceiver maps onto the buttons and seek bars; onResume registers the receiver and
 * onPause unregisters it. For an item titled MIS Reports, onPause saves the WebView state into
 * WebViewStateHolder, and a later setup restores it while the GlobalData load flag is still true.
 */
package com.calnevio.pilgrimguide;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.CommonModelClass;
import com.calnevio.pilgrimguide.services.SoundPlayerService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Implements View.OnClickListener only for the audio and video buttons; the play, pause and stop
 * icons and both seek bars use their own anonymous listeners.
 */
public class WebActivityWithImage extends AppCompatActivity implements View.OnClickListener{
    WebView wv;
    NetworkImageView iv;
    TextView tvStatus,tvPlayer;
    Toolbar tb;
    Button bAudio, bVideo;
    IntentFilter filter;
    BroadcastReceiver broadcastReceiver, playerStateReceiver;
    SeekBar skAudioBar, skVolumeBar;
    String itemTitle="";
    /**
     * Shared by both seek bars: set true when a touch starts on either bar and false when it is
     * released.
     */
    private boolean mUserIsSeeking =false;
    /**
     * The page to show. It comes from the url extra or from the emergency contact file, and stays
     * empty when neither supplies one.
     */
    String url="";
    /**
     * Loading dialog shown just before every load or state restore; it is dismissed in
     * onPageFinished, in onReceivedError of the default client, or in onDestroy.
     */
    private ProgressDialog progressBar;
    ProgressDialog dialog;
    ProgressBar musicLoadingProgress;
    ImageView btnplay, btnstop, btnpause;
    LinearLayout llPlaysong;

    /**
     * Created here before the theme check and created again in initializer.
     */
    Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Web Activityyy", "webbbb");
        utility = new Utility(WebActivityWithImage.this);
        // The theme must be set before super.onCreate and setContentView so the layout is inflated
        // with it. A stored value of no is first saved as Green, so later launches take the Green
        // branch; any other unmatched value skips setTheme entirely.
        if(utility.getThemeFromPref().equalsIgnoreCase("no"))
        {
            utility.saveTheme("theme","Green");
            setTheme(R.style.AppTheme);
        }
        else if(utility.getThemeFromPref().equalsIgnoreCase("Green"))
        {
            setTheme(R.style.AppTheme);
        }
        else if(utility.getThemeFromPref().equalsIgnoreCase("Blue"))
        {
            setTheme(R.style.AppThemeBlue);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_activity_with_image);
        // itemTitle decides whether the MIS Reports save and restore path runs. A value saved in
        // onSaveInstanceState overrides the one derived from the titlekoronio extra.
        itemTitle= String.valueOf(Utility.getEncodedFromBase64(getIntent().getStringExtra("titlekoronio")));
        if (savedInstanceState != null ) {
            if (savedInstanceState.containsKey("itemTitle")){
                itemTitle = savedInstanceState.getString("itemTitle");
            }
        }

        // initializeActionBar reads the theme preference to colour the toolbar, and initializer
        // relies on setContentView having run so that findViewById finds the views.
        initializeActionBar();
        initializer();
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves its dialog showing; it goes with the window.
        progressBar.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
            // Clearing the load flag means the next MIS Reports visit loads the page fresh instead
            // of restoring the saved WebView state.
            GlobalData.getInstance().setLoad(false);
    }


    private void initializer() {
        utility = new Utility(WebActivityWithImage.this);
        dialog = new ProgressDialog(this);

        bAudio = (Button) findViewById(R.id.btnAudio);
        bVideo = (Button) findViewById(R.id.btnVideo);
        Utility.buttonEffect(bAudio);
        Utility.buttonEffect(bVideo);

        wv = (WebView) findViewById(R.id.wvImage);
        // Must exist before setWebViewDefaults or setWebViewDefaultsInsideWebView runs below,
        // because both call show on it.
        progressBar = Utility.getProgressDialog(this, getString(R.string.loading));
        iv = (NetworkImageView) findViewById(R.id.ivWeb);
        tvPlayer=(TextView) findViewById(R.id.textNowPlaying);
        llPlaysong=(LinearLayout) findViewById(R.id.linearLayoutPlayingSong);

        btnplay=(ImageView) findViewById(R.id.btnPlay);
        btnpause=(ImageView) findViewById(R.id.btnPause);
        btnstop=(ImageView) findViewById(R.id.btnStop);
        musicLoadingProgress = (ProgressBar) findViewById(R.id.music_loading);
        skAudioBar=(SeekBar) findViewById(R.id.seekbarAudio);
        skAudioBar.setEnabled(false);
        skVolumeBar=(SeekBar)findViewById(R.id.seekbarVolume);
        // The volume bar runs from 0 to Constants.maxVolume and starts at full volume; the stopped
        // broadcast resets it to this value.
        skVolumeBar.setMax(Constants.maxVolume);
        skVolumeBar.setProgress(Constants.maxVolume);
        initializeSeekbar();

        // set image url
        if(getIntent().getStringExtra("Imageurl").equalsIgnoreCase("")){
            iv.setVisibility(View.GONE);
        }
        iv.setImageUrl(getIntent().getStringExtra("Imageurl"), GlobalData.getInstance()
                .getImageLoader());

        // isweb is read only when the title equals the emergencyContact string; for every other
        // page isWeb stays empty and the default setup is used.
        String isWeb = "";
        if(getIntent().getStringExtra("title").equalsIgnoreCase( getString(R.string.emergencyContact))){
            isWeb = getIntent().getStringExtra("isweb");
        }

       // A url extra takes precedence over position. When both are absent, url stays empty.
       if (getIntent().hasExtra("url")){
            url = getIntent().getStringExtra("url");
        }else if (getIntent().hasExtra("position")){
           int position = getIntent().getIntExtra("position", 0);
           String jsonString;

           //now get info from emergencycontact.json
            try{
                // Reads the JSON array from the files directory, maps it through Gson into
                // CommonModelClass entries, and uses the details of the entry at position as the
                // page. Any failure, such as a missing file, bad JSON or a position past the end,
                // is printed and leaves url empty.
                jsonString = Utility.getStringFromFile(this.getFilesDir().getAbsolutePath()+"/emergencycontact.json");
                JSONArray jsonArray = new JSONArray(jsonString);
                Gson gson= new Gson();
                ArrayList<CommonModelClass> listdata = gson.fromJson(jsonArray.toString(), new TypeToken<List<CommonModelClass>>(){}.getType());
               url = listdata.get(position).getDetails();

            }catch (Exception e){
               e.printStackTrace();
            }
        }

        // Only an isweb value of yes, in any letter case, keeps link navigation inside the
        // WebView. An empty value or any other value uses setWebViewDefaults, which hands links to
        // other apps.
        if(isWeb.equalsIgnoreCase("")){
            setWebViewDefaults(url);
        }else if(isWeb.equalsIgnoreCase("yes")){
            setWebViewDefaultsInsideWebView(url);
        }else {
            setWebViewDefaults(url);
        }
        bAudio.setOnClickListener(this);
        bVideo.setOnClickListener(this);
        // An empty videoUrl hides the video button, so onClick is never reached for it.
        if (getIntent().getStringExtra("videoUrl").isEmpty()){
            bVideo.setVisibility(View.GONE);
        }
        // An empty soundurl hides both the audio button and the player panel. Otherwise the
        // now-playing label starts with the decoded titlekoronio value.
        if (getIntent().getStringExtra("soundurl").isEmpty()){
            bAudio.setVisibility(View.GONE);
            llPlaysong.setVisibility(View.GONE);
        }else{
            String tit= String.valueOf(Utility.getEncodedFromBase64(getIntent().getStringExtra("titlekoronio")));
            tvPlayer.setText(tit);
        }
        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stop is sent only while the service is running; the stopped broadcast then
                // decides how the controls look.
                if (Utility.isMyServiceRunning(getApplicationContext())){
                    Intent serviceIntent=new Intent(WebActivityWithImage.this, SoundPlayerService.class);
                    stopService(serviceIntent);
                }

            }
        });
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listen either starts the service fresh or resumes it, depending on whether it is
                // already running.
                listen(v);
            }
        });
        btnpause.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Intent serviceIntent=new Intent(WebActivityWithImage.this, SoundPlayerService.class);
                // Pause reuses the service's start intent, with musicPause set to true; listen
                // sends the same extra set to false to resume.
                serviceIntent.putExtra("musicPause", true);
                startService(serviceIntent);
            }
        });
        // Turns each service broadcast action into a UI state. The action strings must match those
        // added in setUpIntentFilter, or the broadcast never arrives here.
        playerStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("preparing".equals(intent.getAction())) {
                    //set ui statuses
                    musicLoadingProgress.setVisibility(View.VISIBLE);
                    // Play is disabled while the service prepares, so a second tap cannot send
                    // another start.
                    btnplay.setEnabled(false);

                } else if ("playing".equals(intent.getAction())) {
                    //update ui with data
                    btnplay.setEnabled(true);
                    // The seek bar is enabled only once playback reports playing. musicPosition,
                    // when present, moves the bar on the scale set by before_playing.
                    skAudioBar.setEnabled(true);
                    musicLoadingProgress.setVisibility(View.GONE);
                    btnplay.setVisibility(View.GONE);
                    btnpause.setVisibility(View.VISIBLE);
                    btnstop.setVisibility(View.VISIBLE);
                    if (intent.getExtras() != null && intent.getExtras().containsKey("musicPosition")) {
                        int musicPosition = intent.getIntExtra("musicPosition", 0);
                        skAudioBar.setProgress(musicPosition);
                    }

                } else if ("stopped".equals(intent.getAction())) {
                    // A stop broadcast while the service still runs keeps the active layout.
                    // Otherwise everything is reset to idle: the panel is hidden, the seek bar
                    // goes to 0, the volume goes back to maximum and the label shows the decoded
                    // title again.
                    if (Utility.isMyServiceRunning(getApplicationContext())){
                        btnstop.setVisibility(View.VISIBLE);
                        btnpause.setVisibility(View.VISIBLE);
                        btnplay.setVisibility(View.GONE);
                    }else {

                        btnplay.setEnabled(true);
                        btnstop.setVisibility(View.GONE);
                        btnpause.setVisibility(View.GONE);
                        btnplay.setVisibility(View.VISIBLE);
                        musicLoadingProgress.setVisibility(View.GONE);
                        llPlaysong.setVisibility(View.GONE);
                        skAudioBar.setProgress(0);
                        skVolumeBar.setProgress(Constants.maxVolume);
                        String tit= String.valueOf(Utility.getEncodedFromBase64(getIntent().getStringExtra("titlekoronio")));
                        tvPlayer.setText(tit);
                    }
                } else if ("prepareerror".equals(intent.getAction())) {
                    // After a prepare error, play is offered again, and stop stays visible only if
                    // the service is still running.
                    btnpause.setVisibility(View.GONE);
                    btnplay.setVisibility(View.VISIBLE);
                    if (Utility.isMyServiceRunning(getApplicationContext())){
                        btnstop.setVisibility(View.VISIBLE);
                    }else{
                        btnstop.setVisibility(View.GONE);
                    }

                } else if ("before_playing".equals(intent.getAction())) {
                    //update ui just before playing
                    int duration = intent.getIntExtra("musicDuration", 0);
                    // The duration becomes the bar's maximum, so later musicPosition values are on
                    // the same scale. For example, a duration of 180000 with a position of 90000
                    // puts the thumb at the middle.
                    skAudioBar.setMax(duration);
                    skAudioBar.setProgress(0);
                }else if ("paused".equals(intent.getAction())) {
                    btnpause.setVisibility(View.GONE);
                    btnplay.setVisibility(View.VISIBLE);
                } else if ("initializePlayer".equals(intent.getAction())) {
                    //set player number and song name if exists
                    //else set only song name as parameter
                    String player = intent.getStringExtra("player");
                    // A non-empty player is parsed as an integer; a value such as abc throws
                    // NumberFormatException. A nonzero number appends a fixed suffix and the
                    // number converted by Utility.convertToBanglaNum to songName. For example,
                    // player 3 shows songName, the suffix and the converted 3. Zero or an empty
                    // value shows songName alone.
                    if (!player.equals("")){
                        int ayatNumber = Integer.valueOf(player);
                        if (ayatNumber != 0) {
                            tvPlayer.setText(intent.getStringExtra("songName") + " \u0986\u09df\u09be\u09a4 \u09a8\u0982-" + Utility.convertToBanglaNum(intent.getStringExtra("player")));
                        } else {
                            tvPlayer.setText(intent.getStringExtra("songName"));
                        }
                    }else {
                            tvPlayer.setText(intent.getStringExtra("songName"));
                    }
                    // The playing layout is the default here; the musicPlaying and musicPause
                    // extras below adjust it.
                    btnstop.setVisibility(View.VISIBLE);
                    btnpause.setVisibility(View.VISIBLE);
                    btnplay.setVisibility(View.GONE);
                    //get the information of the service running
                    boolean isPlaying = intent.getBooleanExtra("musicPlaying",false);
                    // While playing, the seek bar is restored from duration and position.
                    // Otherwise the state is treated as still preparing: the spinner shows, play
                    // is disabled and stop is hidden.
                    if (isPlaying){
                        int duration = intent.getIntExtra("musicDuration", 0);
                        int musicPosition = intent.getIntExtra("musicPosition",0);
                        skAudioBar.setEnabled(true);
                        skAudioBar.setMax(duration);
                        skAudioBar.setProgress(musicPosition);
                    }else{
                        musicLoadingProgress.setVisibility(View.VISIBLE);
                        btnplay.setEnabled(false);
                        btnpause.setVisibility(View.GONE);
                        btnplay.setVisibility(View.VISIBLE);
                        btnstop.setVisibility(View.GONE);
                    }
                    // The volume bar takes the service's value and falls back to 0 when the extra
                    // is missing.
                    int volumePosition = intent.getIntExtra("userSelectedVolumePosition",0);
                    skVolumeBar.setProgress(volumePosition);

                    boolean isPause = intent.getBooleanExtra("musicPause",false);
                    // musicPause overrides the layout chosen above, so a paused service shows play
                    // instead of pause.
                    if (isPause) {
                        btnpause.setVisibility(View.GONE);
                        btnplay.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        // A start intent with no extras is sent only when the service is already running, so
        // opening a page never begins playback by itself.
        initializePlayer();
    }

    public void listen(View view) {
        // When no service is running, the receiver is registered with a fresh filter and the
        // service is started with soundurl and the decoded title. When one is running, musicPause
        // false asks it to resume.
        if (!Utility.isMyServiceRunning(getApplicationContext())){
            setUpIntentFilter();
            registerReceiver(playerStateReceiver, filter);
            Intent i=new Intent(WebActivityWithImage.this,SoundPlayerService.class);

            // soundurl is passed as a string array
            String[] temFullUrlArray = new String[1];
            // The service receives a single-element array holding this page's sound URL.
            temFullUrlArray[0] = getIntent().getStringExtra("soundurl");
            String tit= String.valueOf(Utility.getEncodedFromBase64(getIntent().getStringExtra("titlekoronio")));
            tvPlayer.setText(tit);
            i.putExtra("soundurl", temFullUrlArray);
            i.putExtra("title",tit);
            startService(i);
        } else {
            Intent serviceIntent=new Intent(WebActivityWithImage.this, SoundPlayerService.class);
            serviceIntent.putExtra("musicPause", false);
            startService(serviceIntent);
        }


    }

    /**
     * Enables JavaScript, DOM storage and UTF-8 text. Every link is handed to an outside app
     * through ACTION_VIEW, except file links on the WebResourceRequest path, which load in place.
     */
    private void setWebViewDefaults(String url){
            WebSettings settings = wv.getSettings();
            // Blocks file-URL pages from reaching other origins. The setter exists only from API
            // 16 (JELLY_BEAN), so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setDefaultTextEncodingName("utf-8");

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Page console output goes to logcat together with its source line and file, which
                // helps debug asset pages.
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return super.onConsoleMessage(cm);
            }


        });
        wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // The String overload sends every link to ACTION_VIEW and returns true, so the
                    // WebView itself never navigates. When no app can handle the link, the tap
                    // does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        // no app available to open the link
                    }
                    return true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request){

                    // File-scheme links load in this WebView; any other scheme is offered to an
                    // outside app. Both branches return true, because any navigation is started
                    // here by hand.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (request.getUrl().getScheme().equals("file")) {
                            // load content into webview directly
                            webView.loadUrl(request.getUrl().toString());
                        } else {
                            // launch system browser
                            Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException anfe) {
                                // no app available to open the link
                            }
                        }
                    }

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The dismiss is guarded and wrapped in a try block because the dialog may no
                    // longer be showing or attached. Setting the load flag allows onPause to save
                    // MIS Reports state and allows a later setup to restore it.
                    if (progressBar.isShowing()) {
                        try {
                            progressBar.dismiss();
                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }
                    GlobalData.getInstance().setLoad(true);
                }

                @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // A failed load only clears the dialog and leaves the load flag as it was.
                    if (progressBar.isShowing()) {
                        try {
                            progressBar.dismiss();
                        } catch (Exception ie) {
                            ie.printStackTrace();
                        }
                    }

                }
            });

        // MIS Reports restores its saved state, showing the same page when coming back
        if (itemTitle.equalsIgnoreCase("MIS Reports")) {
            // A restore needs both a saved bundle and the load flag. Back or Home clears the flag,
            // so leaving by those routes gives a fresh load next time.
            if (WebViewStateHolder.INSTANCE.getBundle()!= null && GlobalData.getInstance().isLoad()) {
                progressBar.show();
                wv.restoreState(WebViewStateHolder.INSTANCE.getBundle());
            }else {
                //Check if url is file
                String firstTenCharacter = url.substring(0, Math.min(10, url.length()));
                if(!firstTenCharacter.contains("http://") && !firstTenCharacter.contains("https://")){
                    //Show Loading
                    progressBar.show();
                    wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", url, "text/html", "utf-8", null);
                }
                else {
                    progressBar.show();
                    wv.loadUrl(url);
                }
            }

        }else {
            //Check if url is file
            String firstTenCharacter = url.substring(0, Math.min(10, url.length()));
            if(!firstTenCharacter.contains("http://") && !firstTenCharacter.contains("https://")){
                //Show Loading
                progressBar.show();
                wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", url, "text/html", "utf-8", null);
            }
            else {
                progressBar.show();
                wv.loadUrl(url);
            }
        }
    }

    /**
     * Same settings as setWebViewDefaults, but without the chrome client or the file-URL access
     * setting. Links load inside the same WebView instead of going to other apps.
     */
    private void setWebViewDefaultsInsideWebView(String url){
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setDefaultTextEncodingName("utf-8");

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // The link is loaded by hand and false is returned, so the WebView handles
                // navigation within this view.
                webView.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (progressBar.isShowing()) {
                    try {
                        progressBar.dismiss();
                    } catch (Exception ie) {
                        ie.printStackTrace();
                    }
                }
                // Sets the same load flag as the default client, so MIS Reports saving and
                // restoring works the same way on this path.
                GlobalData.getInstance().setLoad(true);
            }
        });
        // MIS Reports restores its saved state, showing the same page when coming back
        if (itemTitle.equalsIgnoreCase("MIS Reports")) {
            // This branch has the same restore conditions and file-or-URL test as in
            // setWebViewDefaults.
            if (WebViewStateHolder.INSTANCE.getBundle()!= null && GlobalData.getInstance().isLoad()) {
                progressBar.show();
                wv.restoreState(WebViewStateHolder.INSTANCE.getBundle());
            }else {
                //Check if url is file
                String firstTenCharacter = url.substring(0, Math.min(10, url.length()));
                if(!firstTenCharacter.contains("http://") && !firstTenCharacter.contains("https://")){
                    //Show Loading
                    progressBar.show();
                    wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", url, "text/html", "utf-8", null);
                }
                else {
                    progressBar.show();
                    wv.loadUrl(url);
                }
            }

        }else {
            //Check if url is file
            String firstTenCharacter = url.substring(0, Math.min(10, url.length()));
            if(!firstTenCharacter.contains("http://") && !firstTenCharacter.contains("https://")){
                //Show Loading
                progressBar.show();
                wv.loadDataWithBaseURL("file:///android_asset/pilgrimguide/", url, "text/html", "utf-8", null);
            }
            else {
                progressBar.show();
                wv.loadUrl(url);
            }
        }
    }

    private void initializeActionBar() {
        tb = (Toolbar) findViewById(R.id.app_bar);
        // The toolbar colour follows the theme preference. Because onCreate turns no into Green,
        // only an unknown value leaves the colour unset.
        if(utility.getThemeFromPref().equalsIgnoreCase("Green"))
        {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        else if (utility.getThemeFromPref().equalsIgnoreCase("Blue"))
        {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
        }
        setSupportActionBar(tb);
        // The up arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume. The receiver registered here is paired with the
        // unregister call in onPause.
        tb.setTitle(getIntent().getStringExtra("title"));
        setUpIntentFilter();
        registerReceiver(playerStateReceiver, filter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.

        savedInstanceState.putString("itemTitle", itemTitle);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_activity_with_image, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;
        // Home finishes the activity and clears the load flag, the same as Back. Every other item
        // is passed to the superclass.
        if (item.getItemId() == android.R.id.home) {

            finish();
            GlobalData.getInstance().setLoad(false);
            returnValue = true;
        }
        if (!returnValue) {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public void onClick(View view) {
        // The audio button toggles the player panel's visibility. The video button opens
        // VideoViewActivity with this page's videoUrl and title.
        if (view.getId() == R.id.btnAudio){
            if(llPlaysong.getVisibility() == View.VISIBLE){
               llPlaysong.setVisibility(View.GONE);
            }else {
               llPlaysong.setVisibility(View.VISIBLE);
            }
        }else if (view.getId() == R.id.btnVideo){
            Intent goVideo=new Intent(this,VideoViewActivity.class);
            goVideo.putExtra("videoUrl",getIntent().getStringExtra("videoUrl"));
            goVideo.putExtra("title",getIntent().getStringExtra("title"));
            startActivity(goVideo);
        }
    }

    /**
     * Enum singleton holding one WebView state Bundle for the life of the process. Every instance
     * of this activity shares it.
     */
    private enum WebViewStateHolder {

        INSTANCE;

        private Bundle bundle;

        /**
         * Each save replaces the earlier bundle, so only the most recent MIS Reports state is
         * kept.
         */
        public void saveWebViewState(final WebView webView) {
            bundle = new Bundle();
            webView.saveState(bundle);
        }

        /**
         * Null until the first save, which makes the MIS Reports path load the page instead of
         * restoring it.
         */
        public Bundle getBundle() {
            return bundle;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are not handled while the
        // activity is in the background.
        unregisterReceiver(playerStateReceiver);

        // State is saved only for MIS Reports and only while the load flag shows that a page has
        // finished loading.
        if (itemTitle.equalsIgnoreCase("MIS Reports")) {
            if (GlobalData.getInstance().isLoad()) {
                WebViewStateHolder.INSTANCE.saveWebViewState(wv);
            }
        }
    }

    private void setUpIntentFilter() {
        // A new filter is built on each call; its actions must match the strings compared in
        // playerStateReceiver.
        filter = new IntentFilter();
        filter.addAction("playing");
        filter.addAction("preparing");
        filter.addAction("stopped");
        filter.addAction("prepareerror");
        filter.addAction("before_playing");
        filter.addAction("paused");
        filter.addAction("initializePlayer");
    }

    private void initializeSeekbar() {
        skAudioBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The position is taken from the bar when a touch starts and from user drags, and sent
            // once on release. Progress set by broadcasts therefore never sends a seek back to the
            // service.
            int userSelectedPosition = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    userSelectedPosition = progress;
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                mUserIsSeeking = true;
                // A touch released without a drag sends the position the bar shows.
                userSelectedPosition = seekBar.getProgress();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mUserIsSeeking = false;
                // The position is sent to the service on release as userSelectedPosition, in the
                // units set by before_playing.
                Intent serviceIntent = new Intent(WebActivityWithImage.this, SoundPlayerService.class);
                serviceIntent.putExtra("userSelectedPosition", userSelectedPosition);
                startService(serviceIntent);

            }
        });
        // Follows the same touch and release pattern as the audio bar. The value runs from 0 to
        // Constants.maxVolume and is sent as userSelectedVolumePosition.
        skVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int userSelectedPosition = 0;
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                if (fromUser){
                    userSelectedPosition = progress;
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
                mUserIsSeeking = true;
                // A touch released without a drag sends the volume the bar shows.
                userSelectedPosition = seekBar.getProgress();
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                mUserIsSeeking = false;
                Intent serviceIntent = new Intent(WebActivityWithImage.this, SoundPlayerService.class);
                serviceIntent.putExtra("userSelectedVolumePosition", userSelectedPosition);
                startService(serviceIntent);
            }
        });
    }

    /**
     * No service is started unless one is already running.
     */
    private void initializePlayer() {
        if (Utility.isMyServiceRunning(getApplicationContext())){
            Intent serviceIntent=new Intent(WebActivityWithImage.this,SoundPlayerService.class);
            startService(serviceIntent);
        }

    }
}
