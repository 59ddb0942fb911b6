/*
 * Shows the ayah list of one surah passed in the launching intent, and lets the user pick one of
 * three languages. The user can download, delete, play, stream or open each ayah or the whole
 * surah. Playback runs in SoundPlayerService, which gets audio sources as a String array under
 * "soundurl" and control extras (pause, seek position, volume) through repeated startService
 * calls. The service reports its state back through broadcasts whose actions are listed in
 * setUpIntentFilter, and playerStateReceiver turns them into visibility and seek bar changes.
 * Downloads are handed to DownloaderIntentService, and DownloadManager completion broadcasts make
 * the list and the full-surah icons refresh. Local audio is looked up under external storage as
 * /<language>/<surahNumber>/<surahNumber>-<ayat>.mp3, and the shared fields tmpSelectedLanguage,
 * path and the saved row selection tie these steps together.
 */
package com.calnevio.pilgrimguide;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.AyahsRecycleViewAdapter;
import com.calnevio.pilgrimguide.models.Surah;
import com.calnevio.pilgrimguide.services.DownloaderIntentService;
import com.calnevio.pilgrimguide.services.SoundPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen for one surah. It is its own listener for taps and long taps on ayah rows and for the
 * language radio group, so every adapter it builds is wired back to this instance.
 */
public class AyahsActivity extends AppCompatActivity implements AyahsRecycleViewAdapter.OnRecycleViewItemClickListener, AyahsRecycleViewAdapter.OnRecycleViewLongItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Toolbar, coloured in initializeActionBar and titled from the "title" extra in onResume.
     */
    Toolbar tb;
    Button btnplay, btnPorun, btnFullSurah;
    ImageView btnstop, imgfulldown, imageViewFullDelete, imageViewFullPlay, imgPlayNextAll, imgPause, imgVolUp, imgVolDown;
    TextView tvPlayer, tvAythNumber, tvPlayerStatus;
    RecyclerView rcv;
    RadioGroup rg;
    Surah tmpSurah;
    /**
     * Tokens of the surah's ayat number string split on '#'. Index i here matches index i of
     * arrAyahs and gives the file name suffix for that ayah; a "0" token stands for the bismillah
     * row.
     */
    String[]ayatNumbers;
    /**
     * arrAyahs holds one display label per token of ayatNumbers; arrAyahstmp holds the same labels
     * without the first one and is the list every adapter shows.
     */
    ArrayList<String> arrAyahs,arrAyahstmp;
    /**
     * Index into langs: 0 is the default, and the radio group sets 1 or 2. The chosen string is
     * both the local folder name and the language segment of remote URLs.
     */
    int tmpSelectedLanguage = 0;
    String[] langs = {"arabic", "bangla", "english"};
    AyahsRecycleViewAdapter adapter;
    /**
     * selectedArrAyahs and selectedItemPosition are set when an ayah row body is tapped and read
     * later by playOneAyat when the play button is pressed.
     */
    List<String> selectedArrAyahs;
    int selectedItemPosition;
    /**
     * Maps each language index (same numbering as langs) to a short code.
     */
    HashMap<Integer, String> map;
    /**
     * Relative folder "/<language>/<surahNumber>" under external storage. Many methods rewrite it
     * before building file paths, and startRadioPlayService and startPlayingFullSurah read
     * whatever value the last caller left here.
     */
    String path = "";
    BroadcastReceiver broadcastReceiver;
    /**
     * Player broadcast filter, rebuilt by setUpIntentFilter before each registration of
     * playerStateReceiver.
     */
    IntentFilter filter;
    BroadcastReceiver playerStateReceiver;
    Intent serviceIntent;
    LinearLayout llMediaPlayer;
    RelativeLayout rlFullSura;
    /**
     * True while a finger is on either seek bar.
     */
    private boolean mUserIsSeeking = false;
    SeekBar skAudioBar, skVolumeBar;
    ProgressBar musicLoadingProgress;


    ProgressDialog pdialog;

    Utility utility;


    /**
     * Applies the stored theme before super.onCreate and setContentView so the inflated views pick
     * it up. It then binds the views and builds the ayah list, installs all click handlers, and
     * finally syncs the full-surah icons and any running player.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utility = new Utility(this);
        // The stored value "no" is treated as "no theme chosen yet": Green is saved and used. A
        // stored value that is neither Green nor Blue leaves the activity's declared theme in
        // place.
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else {
            if (utility.getThemeFromPref().equalsIgnoreCase("Green"))
                setTheme(R.style.AppTheme);
            else if (utility.getThemeFromPref().equalsIgnoreCase("Blue"))
                setTheme(R.style.AppThemeBlue);
        }
        // Must follow setTheme, which only takes effect for views inflated afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayahs);

        initializeActionBar();

        pdialog = new ProgressDialog(this);
        btnplay = (Button) findViewById(R.id.btnPlay);
        imgPause=(ImageView)findViewById(R.id.imgPause);
        btnstop = (ImageView) findViewById(R.id.btnStop);
        btnPorun = (Button) findViewById(R.id.buttonPorun);
        btnFullSurah = (Button) findViewById(R.id.bfullSurah);
        tvPlayer = (TextView) findViewById(R.id.textNowPlaying);
        imgfulldown = (ImageView) findViewById(R.id.imageViewFullDownload);
        imageViewFullDelete = (ImageView) findViewById(R.id.imageViewFullDelete);
        imageViewFullPlay = (ImageView) findViewById(R.id.imageViewPlayFull);
        llMediaPlayer = (LinearLayout) findViewById(R.id.mediaPlayer);
        rlFullSura = (RelativeLayout) findViewById(R.id.rlFullSura);
        imgPlayNextAll = (ImageView) findViewById(R.id.imgPlayNextAll);
        imgVolDown=(ImageView)findViewById(R.id.imgVolDown);
        imgVolUp=(ImageView)findViewById(R.id.imgVolUp);
        musicLoadingProgress = (ProgressBar) findViewById(R.id.music_loading);
        skAudioBar = (SeekBar) findViewById(R.id.seekbarAudio);
        // Seeking stays off until a "playing" or "initializePlayer" broadcast shows there is
        // something to seek in.
        skAudioBar.setEnabled(false);
        skVolumeBar = (SeekBar) findViewById(R.id.seekbarVolume);
        // Volume range is 0..Constants.maxVolume and starts at full volume; the "stopped" reset
        // returns it to the same value.
        skVolumeBar.setMax(Constants.maxVolume);
        skVolumeBar.setProgress(Constants.maxVolume);
        initializeSeekbar();
        
        pdialog.setMessage(getString(R.string.loading));
        // The launching intent must carry a Surah as serializable extra "surah"; without it the
        // next line throws a NullPointerException.
        tmpSurah = (Surah)getIntent().getSerializableExtra("surah");
        tvPlayer.setText(tmpSurah.getSurahName());

        // Keys 0, 1 and 2 match the indexes of langs.
        map = new HashMap<>();
        map.put(0, "ARB");
        map.put(1, "BN");
        map.put(2, "ENG");
        rcv = (RecyclerView) findViewById(R.id.rcv_Ayahs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);
        rg = (RadioGroup) findViewById(R.id.rgLang);
        arrAyahs = new ArrayList<>();
        arrAyahstmp = new ArrayList<>();
        selectedArrAyahs = new ArrayList<>();
        // For example "0#1#2" gives ["0","1","2"], which become three rows: bismillah, ayah 1 and
        // ayah 2. String.split always returns at least one element, so the remove(0) below has
        // something to remove.
        ayatNumbers = tmpSurah.getAyatNumbers().split("#");

        // Translates SoundPlayerService state broadcasts into player panel changes. It is
        // registered in onResume and unregistered in onPause, and the play paths also register it
        // right before starting the service so early broadcasts are not missed.
        playerStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // While the service prepares a source, the spinner shows and the play button is
                // disabled so it cannot be pressed twice.
                if ("preparing".equals(intent.getAction())) {

                    musicLoadingProgress.setVisibility(View.VISIBLE);
                    imageViewFullPlay.setEnabled(false);
                } else if ("playing".equals(intent.getAction())) {
                    musicLoadingProgress.setVisibility(View.GONE);
                    imageViewFullPlay.setEnabled(true);
                    skAudioBar.setEnabled(true);
                    imgPause.setVisibility(View.VISIBLE);
                    btnstop.setVisibility(View.VISIBLE);
                    imageViewFullPlay.setVisibility(View.GONE);
                    // The position extra is only read when the broadcast carries extras; otherwise
                    // the bar keeps its current progress.
                    if (intent.getExtras() != null) {
                        int musicPosition = intent.getIntExtra("musicPosition", 0);
                        skAudioBar.setProgress(musicPosition);
                    }
                } else if ("stopped".equals(intent.getAction())) {
                    // If the service is still alive, only the stop button is kept visible. Once it
                    // is gone, the whole panel returns to idle: hidden, progress 0, volume back to
                    // maximum, play button shown and enabled.
                    if (Utility.isMyServiceRunning(getApplicationContext())) {

                        btnstop.setVisibility(View.VISIBLE);
                    } else {

                        imageViewFullPlay.setEnabled(true);
                        btnstop.setVisibility(View.INVISIBLE);
                        imgPause.setVisibility(View.GONE);
                        imageViewFullPlay.setVisibility(View.VISIBLE);
                        imgPlayNextAll.setVisibility(View.VISIBLE);
                        llMediaPlayer.setVisibility(View.GONE);
                        skAudioBar.setProgress(0);
                        skVolumeBar.setProgress(Constants.maxVolume);
                        musicLoadingProgress.setVisibility(View.GONE);
                    }
                } else if ("prepareerror".equals(intent.getAction())) {
                    // After a prepare error, the stop button is shown only while the service is
                    // still running.
                    if (Utility.isMyServiceRunning(getApplicationContext())) {

                        btnstop.setVisibility(View.VISIBLE);
                    } else {
                        btnstop.setVisibility(View.INVISIBLE);
                    }
                } else if ("playerhead".equals(intent.getAction())) {
                    // "player" must be a numeric string, because Integer.valueOf throws on
                    // anything else. Position 0 shows just the name, while for example "5" shows
                    // the name, the fixed label and 5 written with Utility.convertToBanglaNum.
                    int position = Integer.valueOf(intent.getStringExtra("player"));
                    if (position != 0)
                        tvPlayer.setText(intent.getStringExtra("songName") + " আয়াত নং-" + Utility.convertToBanglaNum(intent.getStringExtra("player")));
                    else
                        tvPlayer.setText(intent.getStringExtra("songName"));

                } else if ("before_playing".equals(intent.getAction())) {
                    // Sent before playback starts: the seek bar range becomes the track duration
                    // reported by the service, and progress restarts at 0.
                    int duration = intent.getIntExtra("musicDuration", 0);
                    skAudioBar.setMax(duration);
                    skAudioBar.setProgress(0);
                } else if ("paused".equals(intent.getAction())) {
                    imgPause.setVisibility(View.GONE);
                    imageViewFullPlay.setVisibility(View.VISIBLE);
                } else if ("initializePlayer".equals(intent.getAction())) {

                    // Restores the whole panel from a snapshot of the service's state. Unlike
                    // "playerhead", an empty "player" string is allowed and shows only the name.
                    String player = intent.getStringExtra("player");
                    if (!player.equals("")) {
                        int position = Integer.valueOf(player);
                        if (position != 0)
                            tvPlayer.setText(intent.getStringExtra("songName") + " আয়াত নং-" + Utility.convertToBanglaNum(intent.getStringExtra("player")));
                        else
                            tvPlayer.setText(intent.getStringExtra("songName"));
                    } else {
                        tvPlayer.setText(intent.getStringExtra("songName"));
                    }

                    llMediaPlayer.setVisibility(View.VISIBLE);
                    btnstop.setVisibility(View.VISIBLE);
                    imgPause.setVisibility(View.VISIBLE);
                    imageViewFullPlay.setVisibility(View.GONE);
                    imgPlayNextAll.setVisibility(View.INVISIBLE);
                    boolean isPlaying = intent.getBooleanExtra("musicPlaying", false);

                    // When the snapshot says audio is playing, the seek bar is enabled and set to
                    // the reported duration and position. Otherwise the panel shows the loading
                    // state with the play button visible but disabled.
                    if (isPlaying) {
                        int duration = intent.getIntExtra("musicDuration", 0);
                        int musicPosition = intent.getIntExtra("musicPosition", 0);
                        skAudioBar.setEnabled(true);
                        skAudioBar.setMax(duration);
                        skAudioBar.setProgress(musicPosition);
                    } else {
                        musicLoadingProgress.setVisibility(View.VISIBLE);
                        imageViewFullPlay.setEnabled(false);
                        imgPause.setVisibility(View.GONE);
                        imageViewFullPlay.setVisibility(View.VISIBLE);
                        btnstop.setVisibility(View.GONE);

                    }
                    // Volume falls back to 0 when the snapshot has no volume extra.
                    int volumePosition = intent.getIntExtra("userSelectedVolumePosition", 0);
                    skVolumeBar.setProgress(volumePosition);
                    // A paused snapshot overrides the playing layout set above and shows play
                    // instead of pause.
                    boolean isPause = intent.getBooleanExtra("musicPause", false);
                    if (isPause) {
                        imgPause.setVisibility(View.GONE);
                        imageViewFullPlay.setVisibility(View.VISIBLE);
                    }

                }
            }
        };
        // Labels for every token: the bismillah string for "0", and otherwise the ayah label
        // followed by the number in Bangla digits.
        for(String s:ayatNumbers){
            if(s.contentEquals("0"))
                arrAyahs.add(getString(R.string.bismillah));
            else
                arrAyahs.add(getString(R.string.ayat_no) + Utility.convertToBanglaNum(s));
        }
        // Builds the same labels again into a separate list, so removing its first entry leaves
        // arrAyahs untouched for index lookups by position.
        for(String s:ayatNumbers){
            if(s.contentEquals("0"))
                arrAyahstmp.add(getString(R.string.bismillah));
            else
                arrAyahstmp.add(getString(R.string.ayat_no) + Utility.convertToBanglaNum(s));
        }
        arrAyahstmp.remove(0);
        // The adapter starts in the default language (index 0) and shows arrAyahstmp, the list
        // without the first label.
        adapter = new AyahsRecycleViewAdapter(this, arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
        adapter.setOnRecycleViewItemClickListener(this);
        adapter.setOnRecycleViewLongItemClickListener(this);
        rcv.setAdapter(adapter);
        rg.setOnCheckedChangeListener(this);

        // Stops playback only when the service is running, so a tap while idle does nothing.
        btnstop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utility.isMyServiceRunning(getApplicationContext())) {
                    serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
                    stopService(serviceIntent);
                }
            }
        });

        // Asks for confirmation and then deletes every downloaded file of this surah in the
        // current language. The adapter is rebuilt so rows show their new download state, and the
        // full-surah icons are recomputed.
        imageViewFullDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new AlertDialog.Builder(AyahsActivity.this)
                        .setTitle("Delete entry")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Recomputed at confirm time, so the folder matches the language
                                // selected when the user pressed yes.
                                path = "/" + langs[tmpSelectedLanguage] + "/" + tmpSurah.getSurahNumber();
                                File extStore = Environment.getExternalStorageDirectory();
                                File myFile = new File(extStore.toString() + path);
                                Utility.deleteAllFiles(myFile);
                                // Built with the application context, unlike the adapters built in
                                // onCreate and onCheckedChanged.
                                adapter = new AyahsRecycleViewAdapter(getApplicationContext(), arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
                                adapter.setOnRecycleViewItemClickListener(AyahsActivity.this);
                                adapter.setOnRecycleViewLongItemClickListener(AyahsActivity.this);
                                rcv.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                fullSurahDownloadImageChange();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })

                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }


        });

        // Opens an external web page for this surah in a viewer app. The URL differs only in the
        // language segment, and the Arabic form is the default when no branch matches.
        btnPorun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://www.quranwow.com/#/ch/" + tmpSurah.getSurahNumber() + "/t1/ar-allah/t2/ar-muyassar/a1/alafasy-64/a2/itania-64/v/0";
                String tmpLang = langs[tmpSelectedLanguage];
                if (tmpLang.equalsIgnoreCase("arabic"))
                    url = "http://www.quranwow.com/#/ch/" + tmpSurah.getSurahNumber() + "/t1/ar-allah/t2/ar-muyassar/a1/alafasy-64/a2/itania-64/v/0";
                else if (tmpLang.equalsIgnoreCase("bangla"))
                    url = "http://www.quranwow.com/#/ch/" + tmpSurah.getSurahNumber() + "/t1/ar-allah/t2/bn-bengali/a1/alafasy-64/a2/itania-64/v/0";
                else if (tmpLang.equalsIgnoreCase("english"))
                    url = "http://www.quranwow.com/#/ch/" + tmpSurah.getSurahNumber() + "/t1/ar-allah/t2/en-yusufali/a1/alafasy-64/a2/itania-64/v/0";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // A missing viewer app or a denied launch is caught, so the tap then has no effect
                // instead of crashing.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException | SecurityException ex) {

                }

            }
        });

        // readFullSurah sees this view's id and takes its download branch: it shows how many files
        // exist and offers a full download.
        imgfulldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readFullSurah(view);
            }
        });

        // With no service running, this starts fresh playback of either the whole surah or the
        // saved single ayah. With a service running, it sends "musicPause" false, which the pause
        // button sends as true.
        imageViewFullPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Utility.isMyServiceRunning(getApplicationContext())) {
                    // The tag is true after the full-surah row was tapped and false after an ayah
                    // row. With neither tap (the screen reopened during playback) it is null, and
                    // the whole surah plays.
                    boolean isFullSura = !Boolean.FALSE.equals(llMediaPlayer.getTag());
                    if (isFullSura) {
                        imgPlayNextAll.setVisibility(View.GONE);
                        readFullSurah(view);
                    } else
                        playOneAyat();
                } else {
                    // Shadows the serviceIntent field; only this local intent carries the resume
                    // extra.
                    Intent serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
                    serviceIntent.putExtra("musicPause", false);
                    startService(serviceIntent);
                }
            }
        });

        // Continues from the saved row to the end of the surah: the current service is stopped
        // first, then a new list starting at that position is played.
        imgPlayNextAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is an Integer set by initializePlayerForRecyclerViewItemClick, and stays
                // null until a middle row has been tapped.
                if (imgPlayNextAll.getTag() != null) {
                    Intent serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
                    stopService(serviceIntent);
                    int position = (int) imgPlayNextAll.getTag();
                    readFromNext(position);
                    skAudioBar.setProgress(0);
                }
            }
        });

        // Selects full-surah mode: the panel appears, the tag true makes the play button read the
        // whole surah, and "play from here" is hidden.
        rlFullSura.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llMediaPlayer.setVisibility(View.VISIBLE);
                llMediaPlayer.setTag(true);
                imgPlayNextAll.setVisibility(View.GONE);
                tvPlayer.setText(tmpSurah.getSurahName());

            }
        });

        // Sends "musicPause" true to the running service; the UI changes only when the "paused"
        // broadcast comes back.
        imgPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
                serviceIntent.putExtra("musicPause", true);
                startService(serviceIntent);
            }
        });
        // Sets the download or delete icon from the files already on disk before the user does
        // anything.
        fullSurahDownloadImageChange();
        // Reattaches to a service left running by an earlier visit to this screen.
        initializePlayer();
    }

    /**
     * Registers the download-complete receiver and the player receiver; onPause unregisters both,
     * so they are only active while the screen is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filterDownload = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filterDownload);
        // The toolbar title comes from the launching intent's "title" extra.
        tb.setTitle(getIntent().getStringExtra("title"));
        setUpIntentFilter();
        if (filterDownload != null) {
            registerReceiver(playerStateReceiver, filter);
        }
    }

    /**
     * Needs setContentView to have run first, because the toolbar is found by id. Its colour
     * follows the same theme preference as onCreate, and other values leave the layout's colour.
     */
    private void initializeActionBar() {
        tb = (Toolbar) findViewById(R.id.app_bar);
        if(utility.getThemeFromPref().equalsIgnoreCase("Green"))
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        else  if(utility.getThemeFromPref().equalsIgnoreCase("Blue"))
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Handles a tap on one part of an ayah row. The clicked view's id picks the action: the
     * download icon opens a confirm dialog, the delete icon asks to delete that ayah's file, and
     * the row body selects the ayah for playback. The folder path is set for the current language
     * first, because the download and delete helpers read it.
     */
    @Override
    public void onRecycleViewItemClick(View v, List<String> model, final int position) {

        final String tmpLang = langs[tmpSelectedLanguage];
        if (tmpLang.equalsIgnoreCase("arabic")) {
            path = "/arabic/" + tmpSurah.getSurahNumber();
        } else if (tmpLang.equalsIgnoreCase("bangla")) {
            path = "/bangla/" + tmpSurah.getSurahNumber();
        } else if (tmpLang.equalsIgnoreCase("english")) {
            path = "/english/" + tmpSurah.getSurahNumber();
        }


        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // The dialog text is the surah name plus the arrAyahs label at this position, the list
        // that still includes the first label.
        builder1.setMessage(tmpSurah.getSurahName() + this.arrAyahs.get(position));
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Download",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The network is checked when the user confirms rather than when the
                        // dialog opens.
                        if (Utility.isNetworkAvailable(getApplicationContext()))
                            downloadOneLine( tmpLang, position);
                        else {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        }
                    }
                });

        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Created for every tap, but shown only when the download icon was the clicked view.
        AlertDialog alert11 = builder1.create();

        if (tmpLang.equalsIgnoreCase("arabic")) {
            path = "/arabic/" + tmpSurah.getSurahNumber();
            if (v.getId() == R.id.imageViewDownload) {
                alert11.show();
            } else if (v.getId() == R.id.imageViewDelete) {
                delethAyth(position);
            } else if (v.getId() == R.id.rlAythOneLine) {
                initializePlayerForRecyclerViewItemClick(arrAyahs, position);
            }

        } else if (tmpLang.equalsIgnoreCase("bangla")) {
            path = "/bangla/" + tmpSurah.getSurahNumber();
            if (v.getId() == R.id.imageViewDownload) {
                alert11.show();
            } else if (v.getId() == R.id.imageViewDelete) {
                delethAyth(position);
            } else if (v.getId() == R.id.rlAythOneLine) {
                initializePlayerForRecyclerViewItemClick(arrAyahs, position);
            }
        } else if (tmpLang.equalsIgnoreCase("english")) {
            path = "/english/" + tmpSurah.getSurahNumber();
            if (v.getId() == R.id.imageViewDownload) {
                alert11.show();
            } else if (v.getId() == R.id.imageViewDelete) {
                delethAyth(position);
            } else if (v.getId() == R.id.rlAythOneLine) {
                initializePlayerForRecyclerViewItemClick(arrAyahs, position);
            }
        }
        // When nothing is playing, the header shows the tapped position; for example position 3
        // shows the surah name, the fixed label and 3 in Bangla digits.
        if (!Utility.isMyServiceRunning(getApplicationContext()))
            tvPlayer.setText(tmpSurah.getSurahName() + " আয়াত নং-" + Utility.convertToBanglaNum(String.valueOf(position)));

    }

    /**
     * Starts DownloaderIntentService for one ayah. The lists travel as Serializable values inside
     * Bundles under "ARRAYLIST" and "ARRAY", and these extra names are what the service receives.
     * savePath is the path field set by the tap handler, and tmpLang is not used to rebuild it
     * here.
     */
    private void downloadOneLine( String tmpLang, final int position) {
        Intent downloadServiceIntent = new Intent(AyahsActivity.this, DownloaderIntentService.class);
        downloadServiceIntent.putExtra("downloadType", "downloadOneAyat");
        downloadServiceIntent.putExtra("tmpSurah", tmpSurah);
        Bundle args = new Bundle();
        args.putSerializable("ARRAYLIST",arrAyahs);
        downloadServiceIntent.putExtra("arrAyahs",args);
        Bundle args2 = new Bundle();
        args2.putSerializable("ARRAY",ayatNumbers);
        downloadServiceIntent.putExtra("ayatNumbers", args2);
        downloadServiceIntent.putExtra("tmpLang", tmpLang);
        downloadServiceIntent.putExtra("ayatPosition", position);
        downloadServiceIntent.putExtra("savePath", path);
        startService(downloadServiceIntent);
    }

    /**
     * Remembers the tapped row for playOneAyat and opens the player panel. The tag false tells the
     * play button to play this single ayah.
     */
    private void initializePlayerForRecyclerViewItemClick(List<String> model, int position) {

        selectedArrAyahs = model;
        selectedItemPosition = position;
        llMediaPlayer.setVisibility(View.VISIBLE);
        // "Play from here" is hidden for position 1 and for the last position. For example, with 8
        // labels, positions 1 and 7 hide it, and position 3 shows it with tag 3.
        if (position == 1 || position + 1 == model.size()) {
            imgPlayNextAll.setVisibility(View.INVISIBLE);
        } else {
            imgPlayNextAll.setVisibility(View.VISIBLE);
            imgPlayNextAll.setTag(position);
        }
        llMediaPlayer.setTag(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ayahs, menu);
        return true;
    }

    /**
     * The toolbar up arrow closes this screen; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;

        if (item.getItemId() == android.R.id.home) {
            finish();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    /**
     * Switches the language and rebuilds the adapter, so rows show download state for the new
     * language's folder, then refreshes the full-surah icons. An id not matching any of the three
     * buttons changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        if (id == R.id.rbBn) {

            tmpSelectedLanguage = 1;
            adapter = new AyahsRecycleViewAdapter(AyahsActivity.this, arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
            adapter.setOnRecycleViewItemClickListener(AyahsActivity.this);
            adapter.setOnRecycleViewLongItemClickListener(AyahsActivity.this);
            rcv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            fullSurahDownloadImageChange();
        } else if (id == R.id.rbEn) {

            tmpSelectedLanguage = 2;
            adapter = new AyahsRecycleViewAdapter(AyahsActivity.this, arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
            adapter.setOnRecycleViewItemClickListener(AyahsActivity.this);
            adapter.setOnRecycleViewLongItemClickListener(AyahsActivity.this);
            rcv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            fullSurahDownloadImageChange();
        } else if (id == R.id.rbArb) {

            tmpSelectedLanguage = 0;
            adapter = new AyahsRecycleViewAdapter(AyahsActivity.this, arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
            adapter.setOnRecycleViewItemClickListener(AyahsActivity.this);
            adapter.setOnRecycleViewLongItemClickListener(AyahsActivity.this);
            rcv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            fullSurahDownloadImageChange();
        }
    }

    /**
     * Undoes both registrations made in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(playerStateReceiver);
        unregisterReceiver(downloadReceiver);

    }

    /**
     * Plays from the given position to the end of the surah. Each entry is the local file if it
     * exists and the remote URL otherwise, so downloaded and missing ayahs can mix in one list.
     * The three language branches build the same paths and differ only in logging. The position
     * must not exceed ayatNumbers.length, or the array size below becomes negative.
     */
    public void readFromNext(int position) {
        setUpIntentFilter();
        registerReceiver(playerStateReceiver, filter);
        String tmpLang = langs[tmpSelectedLanguage];
        serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
        int length = ayatNumbers.length;

        // For example, 8 tokens and position 3 give 5 slots; tokens 3..7 land in slots 0..4
        // through i - position.
        String[] temFullUrlArray = new String[ayatNumbers.length - position];
        if (langs[tmpSelectedLanguage].equalsIgnoreCase("arabic")) {
            for (int i = position; i < ayatNumbers.length; i++) {
                temFullUrlArray[i - position] = new String();
                path = "/" + langs[tmpSelectedLanguage] + "/" + tmpSurah.getSurahNumber();
                File extStore = Environment.getExternalStorageDirectory();
                // Local layout: <external
                // storage>/<language>/<surahNumber>/<surahNumber>-<ayat>.mp3; for example surah 2,
                // ayah 5 in Arabic is /arabic/2/2-5.mp3.
                File myFile = new File(extStore.toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3");
                if (myFile.exists()) {
                    Log.e("exist", Environment.getExternalStorageDirectory().toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3");
                    temFullUrlArray[i - position] = Environment.getExternalStorageDirectory().toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";

                } else {
                    Log.e("not exist", tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3");

                    // Remote layout mirrors the local one under the surah's resource URL:
                    // <resourceUrl><language>/<surahNumber>/<surahNumber>-<ayat>.mp3.
                    temFullUrlArray[i - position] = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
                }
            }
        } else if (langs[tmpSelectedLanguage].equalsIgnoreCase("bangla")) {
            for (int i = position; i < ayatNumbers.length; i++) {
                temFullUrlArray[i - position] = new String();
                path = "/" + langs[tmpSelectedLanguage] + "/" + tmpSurah.getSurahNumber();
                File extStore = Environment.getExternalStorageDirectory();
                File myFile = new File(extStore.toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3");
                if (myFile.exists()) {
                    temFullUrlArray[i - position] = Environment.getExternalStorageDirectory().toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
                } else {

                    temFullUrlArray[i - position] = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
                }
            }
        } else if (langs[tmpSelectedLanguage].equalsIgnoreCase("english")) {
            for (int i = position; i < ayatNumbers.length; i++) {
                temFullUrlArray[i - position] = new String();
                path = "/" + langs[tmpSelectedLanguage] + "/" + tmpSurah.getSurahNumber();
                File extStore = Environment.getExternalStorageDirectory();
                File myFile = new File(extStore.toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3");
                if (myFile.exists()) {
                    temFullUrlArray[i - position] = Environment.getExternalStorageDirectory().toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
                } else {
                    temFullUrlArray[i - position] = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
                }
            }
        }
        // The service receives the list under "soundurl" together with the surah name as title.
        serviceIntent.putExtra("soundurl", temFullUrlArray);
        serviceIntent.putExtra("title", tmpSurah.getSurahName());
        startService(serviceIntent);
        // The header shows the starting position in Bangla digits.
        tvPlayer.setText(tmpSurah.getSurahName() + " আয়াত নং-" + Utility.convertToBanglaNum(String.valueOf(position)));
    }

    /**
     * Shared handler for the full play button and the full download icon, told apart by the view's
     * id. It counts the files already in the language folder. Play uses local files when the count
     * reaches the number of ayah tokens, streams otherwise if a network is present, and shows a
     * toast without one. The download icon shows the count in a dialog that offers a full
     * download.
     */
    public void readFullSurah(View view) {
        // Registered before any playback starts so the first broadcasts reach the panel.
        setUpIntentFilter();
        registerReceiver(playerStateReceiver, filter);
        final String tmpLang = langs[tmpSelectedLanguage];
        if (tmpLang.equalsIgnoreCase("arabic")) {
            path = "/arabic/" + tmpSurah.getSurahNumber();
        } else if (tmpLang.equalsIgnoreCase("bangla")) {
            path = "/bangla/" + tmpSurah.getSurahNumber();
        } else if (tmpLang.equalsIgnoreCase("english")) {
            path = "/english/" + tmpSurah.getSurahNumber();
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(tmpSurah.getSurahName());
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Download",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is dismissed before the network check, so the toast appears
                        // without it.
                        dialog.cancel();
                        if (Utility.isNetworkAvailable(getApplicationContext())) {
                            downloadFullSurah(tmpLang);
                        } else {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        }
                    }
                });

        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        if (tmpLang.equalsIgnoreCase("arabic")) {
            path = "/arabic/" + tmpSurah.getSurahNumber();
            File extStore = Environment.getExternalStorageDirectory();
            File myFile = new File(extStore.toString() + path);
            // This is a count of files in the folder, compared with the token count. For example,
            // 7 tokens and 7 files play locally, while 6 files stream every ayah, including the 6
            // already on disk.
            int fileNumber = Utility.IsFoldercontainsFiles(myFile);
            if (view.getId() == R.id.imageViewPlayFull) {
                if (fileNumber >= ayatNumbers.length)
                    startPlayingFullSurah("download");
                else {
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        startPlayingFullSurah("stream");
                    } else {
                        S.T(getApplicationContext(), getString(R.string.no_internet));
                    }
                }
            } else if (view.getId() == R.id.imageViewFullDownload) {
                // Replaces the message set when the builder was created, so the dialog shows how
                // many files are already downloaded.
                builder1.setMessage(tmpSurah.getSurahName() + " Downloaded: " + fileNumber + " \nFull download?");
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        } else if (tmpLang.equalsIgnoreCase("bangla")) {
            path = "/bangla/" + tmpSurah.getSurahNumber();
            File extStore = Environment.getExternalStorageDirectory();
            File myFile = new File(extStore.toString() + path);
            int fileNumber = Utility.IsFoldercontainsFiles(myFile);
            if (view.getId() == R.id.imageViewPlayFull) {
                if (fileNumber >= ayatNumbers.length)
                    startPlayingFullSurah("download");
                else {
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        startPlayingFullSurah("stream");
                    } else {
                        S.T(getApplicationContext(), getString(R.string.no_internet));
                    }
                }
            } else if (view.getId() == R.id.imageViewFullDownload) {
                builder1.setMessage(tmpSurah.getSurahName() + " Downloaded: " + fileNumber + " \nFull download?");
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        } else if (tmpLang.equalsIgnoreCase("english")) {
            path = "/english/" + tmpSurah.getSurahNumber();
            File extStore = Environment.getExternalStorageDirectory();
            File myFile = new File(extStore.toString() + path);
            int fileNumber = Utility.IsFoldercontainsFiles(myFile);
            if (view.getId() == R.id.imageViewPlayFull) {
                if (fileNumber >= ayatNumbers.length)
                    startPlayingFullSurah("download");
                else {
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        startPlayingFullSurah("stream");
                    } else {
                        S.T(getApplicationContext(), getString(R.string.no_internet));
                    }
                }
            } else if (view.getId() == R.id.imageViewFullDownload) {
                builder1.setMessage(tmpSurah.getSurahName() + " Downloaded: " + fileNumber + " \nFull download?");
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }
    }

    /**
     * Same request as downloadOneLine but typed "downloadFullSurah" and without an ayah position.
     * savePath is the path readFullSurah set for the current language.
     */
    private void downloadFullSurah( String tmpLang) {

        Intent downloadServiceIntent = new Intent(AyahsActivity.this, DownloaderIntentService.class);
        downloadServiceIntent.putExtra("downloadType", "downloadFullSurah");
        downloadServiceIntent.putExtra("tmpSurah", tmpSurah);
        Bundle args = new Bundle();
        args.putSerializable("ARRAYLIST",arrAyahs);
        downloadServiceIntent.putExtra("arrAyahs",args);
        Bundle args2 = new Bundle();
        args2.putSerializable("ARRAY",ayatNumbers);
        downloadServiceIntent.putExtra("ayatNumbers", args2);
        downloadServiceIntent.putExtra("tmpLang", tmpLang);
        downloadServiceIntent.putExtra("savePath", path);
        startService(downloadServiceIntent);
    }


    /**
     * Lists the eight action strings playerStateReceiver tests. A new action sent by the service
     * also needs an entry here, or it never arrives. A new filter object is created on each call.
     */
    private void setUpIntentFilter() {
        filter = new IntentFilter();
        filter.addAction("playerhead");
        filter.addAction("playing");
        filter.addAction("preparing");
        filter.addAction("stopped");
        filter.addAction("prepareerror");
        filter.addAction("before_playing");
        filter.addAction("paused");
        filter.addAction("initializePlayer");
    }

    /**
     * Registers the receiver before starting the service so broadcasts from the start of playback
     * are caught.
     */
    private void startPlaying(List<String> model, int position, String type) {
        setUpIntentFilter();
        registerReceiver(playerStateReceiver, filter);
        startRadioPlayService(model, position, type);
    }

    /**
     * Builds the service intent from a label list and a position. A label equal to the full_surah
     * string streams all ayahs. Any other label plays only ayatNumbers[position], either remote
     * ("stream") or local under the current path ("download"). The position indexes both the
     * labels and ayatNumbers, so the labels must line up with ayatNumbers as arrAyahs does. A type
     * other than these two sends no "soundurl" extra.
     */
    private void startRadioPlayService(List<String> model, int position, String type) {
        serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
        String tmpLang = langs[tmpSelectedLanguage];
        if (!model.get(position).contentEquals(getString(R.string.full_surah))) {
            if (type.equalsIgnoreCase("stream")) {
                String url = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[position] + ".mp3";
                serviceIntent.putExtra("soundurl", new String[]{url});
                serviceIntent.putExtra("title", tmpSurah.getSurahName());
            } else if (type.equalsIgnoreCase("download")) {
                String url = Environment.getExternalStorageDirectory().toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[position] + ".mp3";
                serviceIntent.putExtra("soundurl", new String[]{url});
                serviceIntent.putExtra("title", tmpSurah.getSurahName());
            }

        } else {
            String[] temFullUrlArray = new String[ayatNumbers.length];
            for (int i = 0; i < ayatNumbers.length; i++) {
                temFullUrlArray[i] = new String();
                temFullUrlArray[i] = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
            }
            serviceIntent.putExtra("title", tmpSurah.getSurahName());
            serviceIntent.putExtra("soundurl", temFullUrlArray);
        }
        startService(serviceIntent);
    }

    /**
     * Stops a running service first, so the new list replaces the old playback instead of being
     * sent to it. "download" builds file paths from the path field, which readFullSurah sets just
     * before calling.
     */
    public void startPlayingFullSurah(String type) {
        if (Utility.isMyServiceRunning(getApplicationContext())) {
            serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
            stopService(serviceIntent);
        }
        String tmpLang = langs[tmpSelectedLanguage];
        serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
        String[] temFullUrlArray = new String[ayatNumbers.length];
        if (type.equalsIgnoreCase("stream")) {
            for (int i = 0; i < ayatNumbers.length; i++) {
                temFullUrlArray[i] = new String();
                temFullUrlArray[i] = tmpSurah.getSurahResourceUrl() + tmpLang + "/" + tmpSurah.getSurahNumber() + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
            }
        } else if (type.equalsIgnoreCase("download")) {
            for (int i = 0; i < ayatNumbers.length; i++) {
                temFullUrlArray[i] = new String();
                temFullUrlArray[i] = Environment.getExternalStorageDirectory().toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[i] + ".mp3";
            }
        }
        serviceIntent.putExtra("soundurl", temFullUrlArray);
        serviceIntent.putExtra("title", tmpSurah.getSurahName());
        startService(serviceIntent);

    }

    /**
     * Shows the delete icon when the language folder holds at least as many files as there are
     * ayah tokens, and the download icon otherwise. For example, 7 tokens and 7 files show delete,
     * while 6 files show download. This also resets path to the current language folder.
     */
    public void fullSurahDownloadImageChange() {
        path = "/" + langs[tmpSelectedLanguage] + "/" + tmpSurah.getSurahNumber();
        File extStore = Environment.getExternalStorageDirectory();
        File myFile = new File(extStore.toString() + path);
        int fileNumber = Utility.IsFoldercontainsFiles(myFile);
        if (fileNumber >= ayatNumbers.length) {
            imageViewFullDelete.setVisibility(View.VISIBLE);
            imgfulldown.setVisibility(View.INVISIBLE);
        } else {
            imageViewFullDelete.setVisibility(View.INVISIBLE);
            imgfulldown.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long press on a row asks to delete that ayah's file. The adapter and icons are refreshed
     * only if the file existed, so confirming on an ayah that was never downloaded changes
     * nothing.
     */
    @Override
    public void onRecycleViewLongItemClick(View v, List<String> model, final int position) {
        new AlertDialog.Builder(this)
                .setTitle("Delete entry")
                .setMessage("Are you sure you want to delete this entry?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        path = "/" + langs[tmpSelectedLanguage] + "/" + tmpSurah.getSurahNumber();
                        File extStore = Environment.getExternalStorageDirectory();
                        // The position indexes ayatNumbers directly to pick the file suffix.
                        File myFile = new File(extStore.toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[position] + ".mp3");
                        if (myFile.exists()) {
                            myFile.delete();
                            adapter = new AyahsRecycleViewAdapter(getApplicationContext(), arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
                            adapter.setOnRecycleViewItemClickListener(AyahsActivity.this);
                            adapter.setOnRecycleViewLongItemClickListener(AyahsActivity.this);
                            rcv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            fullSurahDownloadImageChange();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Same confirm-and-delete flow as a long press, reached through a row's delete icon from
     * onRecycleViewItemClick.
     */
    public void delethAyth(final int position) {
        new AlertDialog.Builder(this)
                .setTitle("Delete entry")
                .setMessage("Are you sure you want to delete this entry?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        path = "/" + langs[tmpSelectedLanguage] + "/" + tmpSurah.getSurahNumber();
                        File extStore = Environment.getExternalStorageDirectory();
                        File myFile = new File(extStore.toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[position] + ".mp3");
                        if (myFile.exists()) {
                            myFile.delete();
                            adapter = new AyahsRecycleViewAdapter(getApplicationContext(), arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
                            adapter.setOnRecycleViewItemClickListener(AyahsActivity.this);
                            adapter.setOnRecycleViewLongItemClickListener(AyahsActivity.this);
                            rcv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            fullSurahDownloadImageChange();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })

                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Registered in onResume for DownloadManager completion broadcasts. The download id from the
     * broadcast is used only to read that download's status, so any successful completion
     * delivered here refreshes the icons and rebuilds the list adapter.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager.Query query = new DownloadManager.Query();
                // A broadcast without an id queries id 0.
                query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor cursor = manager.query(query);
                // An empty cursor skips the refresh, but the cursor is still closed below.
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() > 0) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            fullSurahDownloadImageChange();
                            adapter = new AyahsRecycleViewAdapter(getApplicationContext(), arrAyahstmp, tmpSurah, langs[tmpSelectedLanguage]);
                            adapter.setOnRecycleViewItemClickListener(AyahsActivity.this);
                            adapter.setOnRecycleViewLongItemClickListener(AyahsActivity.this);
                            rcv.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                cursor.close();
            }
        }
    };

    /**
     * Starts streaming only when no service is running; with a service running the call does
     * nothing.
     */
    public void streamAyth(List<String> model, int position) {
        if (Utility.isMyServiceRunning(getApplicationContext())) {

        } else {

            startPlaying(model, position, "stream");
        }
    }

    /**
     * Plays the ayah saved by the last row tap. A local file is used when it exists and nothing is
     * playing; otherwise the ayah is streamed if a network is present, and a toast is shown
     * without one. Without an earlier row tap, the position is still 0.
     */
    private void playOneAyat() {
        String tmpLang = langs[tmpSelectedLanguage];
        path = "/" + tmpLang + "/" + tmpSurah.getSurahNumber();
        File extStore = Environment.getExternalStorageDirectory();
        File myFile = new File(extStore.toString() + path + "/" + tmpSurah.getSurahNumber() + "-" + ayatNumbers[selectedItemPosition] + ".mp3");
        if (myFile.exists()) {
            if (!Utility.isMyServiceRunning(getApplicationContext()))
                startPlaying(selectedArrAyahs, selectedItemPosition, "download");

        } else {
            if (Utility.isNetworkAvailable(getApplicationContext())) {
                streamAyth(selectedArrAyahs, selectedItemPosition);
            } else {
                S.T(getApplicationContext(), getString(R.string.no_internet));
            }
        }
    }

    /**
     * Both bars send their value to the service only when the finger lifts, not while dragging, so
     * one drag produces one intent. Each listener keeps its own last value.
     */
    private void initializeSeekbar() {
        skAudioBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int userSelectedPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves are kept; progress set by broadcasts does not change the value
                // sent on release.
                if (fromUser) {
                    userSelectedPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mUserIsSeeking = true;
                // A touch released without a drag sends the position the bar shows.
                userSelectedPosition = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mUserIsSeeking = false;
                Intent serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
                // The service receives the seek target under "userSelectedPosition", in the units
                // of the duration it reported in "before_playing".
                serviceIntent.putExtra("userSelectedPosition", userSelectedPosition);
                startService(serviceIntent);
            }
        });

        skVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int userSelectedPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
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

                Intent serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
                // Volume goes under "userSelectedVolumePosition", the same extra name the
                // "initializePlayer" broadcast carries back to restore this bar.
                serviceIntent.putExtra("userSelectedVolumePosition", userSelectedPosition);
                startService(serviceIntent);
            }
        });
    }

    /**
     * Sends a start intent with no extras, and only when the service already runs, so it adds no
     * sound list and starts no new playback from here.
     */
    private void initializePlayer() {
        if (Utility.isMyServiceRunning(getApplicationContext())) {
            Intent serviceIntent = new Intent(AyahsActivity.this, SoundPlayerService.class);
            startService(serviceIntent);
        }
    }
}
