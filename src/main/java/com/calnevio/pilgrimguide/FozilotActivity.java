/*
 * Shows one supplication's text and header from a serialized Doa passed in the "surah" extra, and
 * drives audio playback of its verses through SoundPlayerService. The activity holds no player of
 * its own. Play, pause and both seek bars build an intent carrying one extra (URL array, pause
 * flag, seek position or volume) and call startService, while stop calls stopService.
 * playerStateReceiver turns the action strings the service broadcasts into which of play, pause
 * and stop is visible; it is registered in onResume and by listen, and unregistered in onPause.
 * Utility.isMyServiceRunning decides whether a press starts playback, resumes it or is ignored.
 */
package com.calnevio.pilgrimguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Doa;
import com.calnevio.pilgrimguide.services.SoundPlayerService;

public class FozilotActivity extends AppCompatActivity{
	TextView txtfozilot;
	TextView txtHeader;
	TextView tvPlayer;
	Toolbar tb;
	Utility utility;
	/**
	 * Read from the "surah" extra and dereferenced in onCreate and listen without a null check, so
	 * the launching intent must carry it.
	 */
	Doa tempDoa;
	/**
	 * Verse numbers from the Doa split on "#"; for "1#2#3" this holds three entries and listen
	 * builds three URLs.
	 */
	String[] ayatNumbers;
	private boolean mUserIsSeeking = false;
	BroadcastReceiver broadcastReceiver;
	Button btnAudio;
	ImageView btnplay, btnstop, btnpause;
	LinearLayout llPlaysong;
	SeekBar skAudioBar, skVolumeBar;
	ProgressBar musicLoadingProgress;
	TextView tvStatus;
	/**
	 * Rebuilt by setUpIntentFilter before each registerReceiver call.
	 */
	IntentFilter filter;
	BroadcastReceiver playerStateReceiver;
    @Override
     protected void onCreate(Bundle savedInstanceState) {
        /*
        Initialize the utility and set theme
         */
        utility = new Utility(this);
        // A stored "no" is replaced by Green and saved, so initializeActionBar later reads Green;
        // any value other than no, Green or Blue leaves the manifest theme. setTheme has to run
        // before super.onCreate and setContentView for the inflated views to use it.
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            setTheme(R.style.AppThemeBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fozilot);
        initializeActionBar();
        tempDoa = (Doa) getIntent().getSerializableExtra("surah");
		txtfozilot = (TextView) findViewById(R.id.txtFozilot);
		txtHeader = (TextView) findViewById(R.id.txtHeader);
		btnAudio = (Button)findViewById(R.id.buttonAudio);
		btnplay = (ImageView) findViewById(R.id.btnPlay);
		btnpause = (ImageView) findViewById(R.id.btnPause);
		btnstop = (ImageView) findViewById(R.id.btnStop);
		tvPlayer = (TextView) findViewById(R.id.textNowPlaying);
		llPlaysong = (LinearLayout) findViewById(R.id.linearLayoutPlayingSong);
		// The literal text "null" hides the audio button and the player row; the split below still
		// runs and yields the single entry "null".
		if (tempDoa.getAyatNumbers().equalsIgnoreCase("null")){
			btnAudio.setVisibility(View.GONE);
			llPlaysong.setVisibility(View.GONE);
		}
		txtfozilot.setText(Utility.getEncodedFromBase64(tempDoa.getFozilot()));
		txtHeader.setText(tempDoa.getSurahName());
		ayatNumbers = tempDoa.getAyatNumbers().split("#");
		tvPlayer.setText(tempDoa.getSurahName());
		musicLoadingProgress = (ProgressBar)findViewById(R.id.music_loading);
		skAudioBar= (SeekBar) findViewById(R.id.seekbarAudio);
		skAudioBar.setEnabled(false);
		skVolumeBar= (SeekBar) findViewById(R.id.seekbarVolume);
		// Max and progress are both Constants.maxVolume, so the volume bar starts full.
		skVolumeBar.setMax(Constants.maxVolume);
		skVolumeBar.setProgress(Constants.maxVolume);
		 /*
	          * Create an broadcast listener
	          * Inherits anonymous BroadcastReceiver Class
	          */

		initializeSeekbar();
		// Only four of the seven actions in setUpIntentFilter have a branch here; the rest leave
		// the buttons as they are.
		playerStateReceiver = new BroadcastReceiver() {
			/*
	                  * Checks which action does the intent indicates
	                  * From service class
	                  * It perform the appropriate switch action
	                  */
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("preparing".equals(intent.getAction())){
					tvPlayer.setText("loading");
					// Play and stop follow whether the service is running; pause ends up visible
					// in both cases because of the line after this branch.
					if (Utility.isMyServiceRunning(getApplicationContext())) {
						btnstop.setVisibility(View.VISIBLE);
						btnplay.setVisibility(View.GONE);
						btnpause.setVisibility(View.VISIBLE);
					} else {
						btnstop.setVisibility(View.GONE);
						btnplay.setVisibility(View.VISIBLE);
					}
					btnpause.setVisibility(View.VISIBLE);
				}else if ("playing".equals(intent.getAction())){
					Log.i("receiver called","playing");
					btnplay.setVisibility(View.GONE);
					btnpause.setVisibility(View.VISIBLE);
					btnstop.setVisibility(View.VISIBLE);
				}else if ("stopped".equals(intent.getAction())){
					Log.i("receiver called","Stopped");
					// A "stopped" broadcast while the service still runs keeps pause and stop
					// showing; otherwise only play remains.
					if (Utility.isMyServiceRunning(getApplicationContext())) {
						btnstop.setVisibility(View.VISIBLE);
						btnpause.setVisibility(View.VISIBLE);
						btnplay.setVisibility(View.GONE);
					}else {
						btnstop.setVisibility(View.GONE);
						btnpause.setVisibility(View.GONE);
						btnplay.setVisibility(View.VISIBLE);
					}
				}else if ("prepareerror".equals(intent.getAction())){
					// After a preparation error play returns and pause hides, while stop stays
					// only if the service is still running.
					btnpause.setVisibility(View.GONE);
					btnplay.setVisibility(View.VISIBLE);
					if (Utility.isMyServiceRunning(getApplicationContext())) {
						btnstop.setVisibility(View.VISIBLE);
					}else {
						btnstop.setVisibility(View.GONE);
					}
				}
			}
		};
        btnplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listen(v);
            }
        });
		btnpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The service gets musicPause=true here and musicPause=false from listen when it
				// is already running.
				Intent goPlaySurah = new Intent(FozilotActivity.this, SoundPlayerService.class);
				goPlaySurah.putExtra("musicPause", true);
				startService(goPlaySurah);
			}
		});
		btnstop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pressing stop when no service is running does nothing.
				if (Utility.isMyServiceRunning(getApplicationContext())) {
					Intent goPlaySurah = new Intent(FozilotActivity.this, SoundPlayerService.class);
					stopService(goPlaySurah);
				}
			}
		});
		// Runs last, after the receiver and all listeners exist.
		initializePlayer();
    }
	/**
	 * With no service running, registers the receiver and starts the service with one MP3 URL per
	 * verse; otherwise it only sends musicPause=false. Example: resource URL R, language extra L,
	 * surah 2 and verses "5#6" give R + "L/2/2-5.mp3" and R + "L/2/2-6.mp3".
	 */
	public void listen(View view) {
		if (!Utility.isMyServiceRunning(getApplicationContext())) {
			setUpIntentFilter();
			registerReceiver(playerStateReceiver, filter);
			Intent goPlaySurah = new Intent(FozilotActivity.this, SoundPlayerService.class);
			String[] temFullUrlArray = new String[ayatNumbers.length];
			for (int i = 0; i < ayatNumbers.length; i++) {
				temFullUrlArray[i] = new String();
				temFullUrlArray[i] = tempDoa.getSurahResourceUrl() + getIntent().getStringExtra("language") + "/" + tempDoa.getSurahNumber() + "/" + tempDoa.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
			}
			tvPlayer.setText(tempDoa.getSurahName());
			goPlaySurah.putExtra("soundurl", temFullUrlArray);
			goPlaySurah.putExtra("title", tempDoa.getSurahName());
			startService(goPlaySurah);

		}else {
			Intent goPlaySurah = new Intent(FozilotActivity.this, SoundPlayerService.class);
			goPlaySurah.putExtra("musicPause", false);
			startService(goPlaySurah);

		}
	}

    /**
     * Looks up app_bar, so it must run after setContentView; a theme other than Green or Blue
     * keeps the layout's toolbar color.
     */
    private void initializeActionBar(){
		/*
		Initialize the action bar with the theme colour and back button
		 */
		tb = (Toolbar) findViewById(R.id.app_bar);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ayahs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here; the Home/Up button ends the activity.
        boolean returnValue = true;
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }else {
			// Items other than Home go to the superclass, and its result is passed back.
			returnValue = super.onOptionsItemSelected(item);

		}
        return returnValue;
    }

	/*
	onResume()
	sets the toolbar title and registers the broadcast listener
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The title comes from the "title" extra of the launching intent on every resume.
		tb.setTitle(getIntent().getStringExtra("title"));
		setUpIntentFilter();
		registerReceiver(playerStateReceiver, filter);
	}
	/*
	onPause()
	Helper method to remove/unregister broadcast listener
	 */
	@Override
	protected void onPause() {

		super.onPause();
		unregisterReceiver(playerStateReceiver);

	}
	/*
	setUpIntentFilter()
	A Helper method to listen to different intent actions from the service class
	 */
	private void setUpIntentFilter(){
		// A fresh filter on each call, so the instance handed to registerReceiver always has these
		// seven actions.
		filter = new IntentFilter();
		filter.addAction("playing");
		filter.addAction("preparing");
		filter.addAction("stopped");
		filter.addAction("prepareerror");
		filter.addAction("before_playing");
		filter.addAction("paused");
		filter.addAction("initializePlayer");
	}
	/*
	initializeSeekbar()
	sends the position and volume chosen by the user to the service
	 */
	private void initializeSeekbar(){
		skAudioBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Last position the user dragged to; stays 0 until a drag happens, and is sent when
			// the touch ends.
			int userSelectedPosition = 0;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					userSelectedPosition = progress;
				}



			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mUserIsSeeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Each release sends one intent carrying userSelectedPosition; changes made from
				// code (fromUser false) never reach the service.
				mUserIsSeeking = false;
				Intent goPlaySurah = new Intent(FozilotActivity.this, SoundPlayerService.class);
				goPlaySurah.putExtra("userSelectedPosition", userSelectedPosition);
				startService(goPlaySurah);

			}
		});
		skVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			int userSelectedPosition = 0;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser){
					userSelectedPosition = progress;
				}



			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mUserIsSeeking = true;
				// A touch released without a drag sends the volume the bar shows.
				userSelectedPosition = seekBar.getProgress();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mUserIsSeeking = false;
				Intent goPlaySurah = new Intent(FozilotActivity.this, SoundPlayerService.class);
				// Sent in the range 0 to Constants.maxVolume, the bar's max set in onCreate.
				goPlaySurah.putExtra("userSelectedVolumePosition", userSelectedPosition);
				startService(goPlaySurah);
			}
		});
	}
	private void initializePlayer(){
		/*
        Checks whether the service is running when the user enters the app
        and, if so, starts it again.
         */
		if (Utility.isMyServiceRunning(getApplicationContext())) {
			// Unlike the play, pause and seek intents, this one carries no extras.
			Intent serviceIntent = new Intent(this, SoundPlayerService.class);
			startService(serviceIntent);
		}
	}

}
