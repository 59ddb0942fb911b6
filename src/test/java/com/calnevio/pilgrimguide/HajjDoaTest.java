/*
 * Drives the Hajj doa section through Robolectric: the surah list behind the home button, a
 * surah's ayah screen with its player controls and downloads, the doa page and the plain web page.
 * Each start the app sends to the player service is captured and replayed by deliver into one
 * SoundPlayerService controller. A create listener records every MediaPlayer's shadow in players,
 * in creation order, so tests assert on players.get(n). Every clip reports 4000 ms with no
 * preparation delay unless a test overrides it, and the idleFor advances are timed from that.
 * Empty files under external storage mark ayahs as downloaded, and download completion is faked by
 * writing the destination file and broadcasting DOWNLOAD_COMPLETE.
 */
package com.calnevio.pilgrimguide;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnevio.pilgrimguide.models.Doa;
import com.calnevio.pilgrimguide.models.Surah;
import com.calnevio.pilgrimguide.services.DownloaderIntentService;
import com.calnevio.pilgrimguide.services.SoundPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The surah list, a surah's ayahs with their audio and downloads, the doa page, the plain web page. */
@Config(shadows = HajjDoaTest.LegacyStorageRequest.class)
public class HajjDoaTest extends AppTestSupport {

    /**
     * The app targets SDK 28, so Android gives it legacy storage, where a download goes to any
     * folder of the external storage; Robolectric's request allows only the standard folders, as
     * for apps targeting SDK 29 or later (and puts a folder "/x" at the root, not in the storage).
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow is attached to, returned so that the builder chain the app
         * calls on keeps working.
         */
        @RealObject
        private DownloadManager.Request request;

        /**
         * Resolves dirType as a folder under the external storage root rather than a standard
         * public folder, so a destination such as arabic/1/1-2.mp3 ends up where the file helper
         * of the tests looks for it.
         */
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            // Creates the folder now so that completed can later create the destination file;
            // creating a file whose parent folder is missing fails.
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    /**
     * Base of every expected audio URL, which has the form language/surah/surah-ayah.mp3, for
     * example arabic/112/112-1.mp3.
     */
    private static final String AUDIO = "http://audio.example/quran/";
    /**
     * Filled by the create listener and cleared by nothing, so within one test index 0 is the
     * first player made and index 1 the next, for example the clip after a completion or a skipped
     * file.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Built on the first delivered start and reused after that, so later starts reach the same
     * service instance, as they would with a single running service.
     */
    private ServiceController<SoundPlayerService> service;
    /**
     * Start id handed to startCommand, incremented before each use so deliveries get ids 1, 2, 3
     * and so on.
     */
    private int starts;
    /**
     * The home activity last opened by openSurahs, kept so tests can reach its toolbar and search
     * view.
     */
    private MainActivity main;

    /**
     * Runs before each test, so every ShadowMediaPlayer hook is in place before any player is
     * created.
     */
    @Before
    public void signedUp() {
        registerPilgrim();
        // Every data source reports a 4000 ms duration and a 0 ms preparation delay, so a started
        // clip completes 4000 ms later.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Opens the surah list as the home button does and waits for its rows. */
    private RecyclerView openSurahs() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnHajjDoa).performClick();
        // The list loads asynchronously; waiting until the RecyclerView exists and has an adapter
        // is what the tests treat as the rows being ready.
        waitUntil(() -> main.findViewById(R.id.rcv_hajjDoa) != null
                && main.<RecyclerView>findViewById(R.id.rcv_hajjDoa).getAdapter() != null);
        return main.findViewById(R.id.rcv_hajjDoa);
    }

    private static List<String> texts(RecyclerView rv, int id) {
        // Without a measure and layout pass the RecyclerView has no child views and getChildCount
        // is 0; the 4000 px height is tall enough for every row of these lists to be laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        // Reads only rows that were laid out as children, so the result follows the adapter's
        // current, possibly filtered, contents.
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Opens the ayahs of the given surah of the list as a tap on it does. */
    private AyahsActivity openAyahs(int surah) {
        RecyclerView rv = openSurahs();
        // Called only to lay the list out so that getChildAt(surah) returns a row.
        texts(rv, R.id.tvTentTitle);
        rv.getChildAt(surah).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        // Drains the services queued by the home screen, so the next getNextStartedService in
        // deliver or urls returns a start sent by the ayah screen.
        while (shadowOf(app).getNextStartedService() != null) {
            // what the home screen started (location updates)
        }
        // Robolectric records started activities but does not launch them, so the ayah screen is
        // built from the captured intent.
        return Robolectric.buildActivity(AyahsActivity.class, next).setup().get();
    }

    /**
     * Lays the ayah list out first so getChildAt finds the row, then returns the view with the
     * given id inside it.
     */
    private static View row(AyahsActivity ayahs, int row, int id) {
        RecyclerView rv = ayahs.findViewById(R.id.rcv_Ayahs);
        texts(rv, R.id.tvTentTitle);
        return rv.getChildAt(row).findViewById(id);
    }

    /** Hands the app's next start of the player service to it, as Android would. */
    private void deliver() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Fails the test if the next started service is not the player service; a missing start
        // ends in a NullPointerException here.
        assertEquals(SoundPlayerService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(SoundPlayerService.class, intent).create();
        }
        // The same intent goes to startCommand, whether the service was just created or already
        // existed.
        service.withIntent(intent).startCommand(0, ++starts);
        // Runs the work the service posted to the main looper, such as starting playback and
        // updating the screen, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] urls(Intent intent) {
        // The playlist the app sends to the player service; each entry is either a remote URL or
        // the path of a downloaded file.
        return intent.getStringArrayExtra("soundurl");
    }

    private void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Lets the work started by the button run before the caller checks files or icons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeButtonListsTheSurahsAndATapOpensItsAyahs() {
        RecyclerView rv = openSurahs();
        // Rows appear in the server's order; row 1 is the surah the remaining tests open, number
        // 112.
        assertEquals(Arrays.asList("সূরা আল-ফাতিহা", "সূরা আল-ইখলাস", "সূরা আল-ফালাক", "সূরা আন-নাস"), texts(rv, R.id.tvTentTitle));
        rv.getChildAt(1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AyahsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("112", ((Surah) next.getSerializableExtra("surah")).getSurahNumber());
    }

    @Test
    public void theListComesFromTheCacheOnceLoadedAndSearchFindsByNameOrNumber() {
        openSurahs();
        // With the server stopped, the second open can only show rows the first open stored, which
        // is what the count of 4 checks.
        server.stop();
        RecyclerView rv = openSurahs();
        assertEquals(4, rv.getAdapter().getItemCount());
        // Runs posted work before the toolbar's menu is searched for the search item.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = main.findViewById(R.id.app_bar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // A number query matches only surah 113 and a query on part of a name matches only one
        // row, so search covers both fields.
        search.setQuery("113", false);
        assertEquals(Arrays.asList("সূরা আল-ফালাক"), texts(rv, R.id.tvTentTitle));
        search.setQuery("নাস", false);
        assertEquals(Arrays.asList("সূরা আন-নাস"), texts(rv, R.id.tvTentTitle));
    }

    @Test
    public void anAyahTappedAndPlayedStreamsThroughThePlayerService() {
        AyahsActivity ayahs = openAyahs(1);
        // Surah 112 shows four ayah rows, numbered 1 to 4.
        assertEquals(Arrays.asList("আয়াত নং-১", "আয়াত নং-২", "আয়াত নং-৩", "আয়াত নং-৪"),
                texts(ayahs.findViewById(R.id.rcv_Ayahs), R.id.tvTentTitle));
        row(ayahs, 0, R.id.rlAythOneLine).performClick();
        // Tapping an ayah row only reveals the player panel; playback waits for the play button.
        assertEquals(View.VISIBLE, ayahs.findViewById(R.id.mediaPlayer).getVisibility());
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        deliver();
        // With no language chosen the stream is the Arabic clip for ayah 1 of surah 112.
        assertEquals(DataSource.toDataSource(AUDIO + "arabic/112/112-1.mp3"), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(View.VISIBLE, ayahs.findViewById(R.id.imgPause).getVisibility());
        // Destroying the service ends its player so nothing keeps playing into the next test.
        service.destroy();
    }

    private static File file(String path) {
        // Same external storage root the LegacyStorageRequest shadow builds download folders
        // under.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Creates empty files with their parent folders; the tests show that an existing file is
     * enough for the app to play the local path instead of the URL.
     */
    private static void make(String... paths) throws Exception {
        for (String path : paths) {
            file(path).getParentFile().mkdirs();
            file(path).createNewFile();
        }
    }

    @Test
    public void fromAnAyahOnAndTheWholeSurahQueueTheLanguagesUrlsOrTheDownloadedFiles() throws Exception {
        make("bangla/112/112-3.mp3");
        AyahsActivity ayahs = openAyahs(1);
        // Switches the language to Bangla, so the queued files come from the bangla folder.
        ayahs.<RadioButton>findViewById(R.id.rbBn).setChecked(true);
        row(ayahs, 1, R.id.rlAythOneLine).performClick();
        ayahs.findViewById(R.id.imgPlayNextAll).performClick();
        // From ayah 2 on the queue holds ayahs 2, 3 and 4; ayah 3 exists on disk, so its local
        // path replaces its URL while the other two stay remote.
        assertArrayEquals(new String[]{AUDIO + "bangla/112/112-2.mp3", file("bangla/112/112-3.mp3").getPath(),
                AUDIO + "bangla/112/112-4.mp3"}, urls(shadowOf(app).getNextStartedService()));

        ayahs.findViewById(R.id.rlFullSura).performClick();
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        String[] all = urls(shadowOf(app).getNextStartedService());
        // The whole surah queues five clips, clip 0 before ayahs 1 to 4, and the first of them is
        // remote because no Bangla file 112-0 exists.
        assertEquals(5, all.length);
        assertEquals(AUDIO + "bangla/112/112-0.mp3", all[0]);

        ayahs.findViewById(R.id.buttonPorun).performClick();
        // This button opens a web page for surah 112 in a browser intent, asserted here as the
        // exact data string.
        assertEquals("http://www.quranwow.com/#/ch/112/t1/ar-allah/t2/bn-bengali/a1/alafasy-64/a2/itania-64/v/0",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pauseSeekVolumeResumeAndStopReachThePlayerAndTheSurahPlaysOn() {
        AyahsActivity ayahs = openAyahs(1);
        ayahs.findViewById(R.id.rlFullSura).performClick();
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        deliver();
        // Registers the player service as running with the ActivityManager shadow, as the running
        // helper further down does, so the controls send their commands to the service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SoundPlayerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));

        ayahs.findViewById(R.id.imgPause).performClick();
        deliver();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        assertEquals(View.VISIBLE, ayahs.findViewById(R.id.imageViewPlayFull).getVisibility());
        SeekBar.OnSeekBarChangeListener seek = shadowOf((SeekBar) ayahs.findViewById(R.id.seekbarAudio)).getOnSeekBarChangeListener();
        // Moving the bar to 1500 and letting go sends a seek that deliver passes on, leaving the
        // player at 1500 ms.
        seek.onProgressChanged(ayahs.findViewById(R.id.seekbarAudio), 1500, true);
        seek.onStopTrackingTouch(ayahs.findViewById(R.id.seekbarAudio));
        deliver();
        assertEquals(1500, players.get(0).getCurrentPositionRaw());
        SeekBar.OnSeekBarChangeListener volume = shadowOf((SeekBar) ayahs.findViewById(R.id.seekbarVolume)).getOnSeekBarChangeListener();
        // The volume bar at 25 gives a left volume of about 0.177 and at 50 gives 1.0, both
        // checked to within 0.001.
        volume.onProgressChanged(ayahs.findViewById(R.id.seekbarVolume), 25, true);
        volume.onStopTrackingTouch(ayahs.findViewById(R.id.seekbarVolume));
        deliver();
        assertEquals(0.177f, players.get(0).getLeftVolume(), 0.001f);
        volume.onProgressChanged(ayahs.findViewById(R.id.seekbarVolume), 50, true);
        volume.onStopTrackingTouch(ayahs.findViewById(R.id.seekbarVolume));
        deliver();
        assertEquals(1f, players.get(0).getLeftVolume(), 0.001f);
        // Play after a pause resumes player 0 rather than creating another player.
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        deliver();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Playback resumed at 1500 of 4000 ms, so 2500 ms remain; after 2600 ms clip 112-0 has
        // completed and the second player holds clip 112-1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        assertEquals(2, players.size());
        assertEquals(DataSource.toDataSource(AUDIO + "arabic/112/112-1.mp3"), players.get(1).getDataSource());
        ayahs.findViewById(R.id.btnStop).performClick();
        // The stop button asks Android to stop the service; the test then destroys it itself,
        // which ends the current player.
        assertEquals(SoundPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    /** Lets Utility.isMyServiceRunning see the player service running or not. */
    private void running(boolean running) {
        // An empty service list makes the check report the service as not running.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SoundPlayerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Arrays.asList(info) : Collections.emptyList());
    }

    /** Touches a seek bar of the screen and lets go without moving it. */
    private static void touch(SeekBar bar) {
        // Start and stop come with no onProgressChanged between them, so any seek or volume change
        // sent comes from the listener's own handling of the touch.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void anErrorAnswerIsNotCachedAndADownloadCutShortByLeavingRunsAgainOnReturn() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A registration key the server rejects; its error answer comes back as the Invalid regKey
        // toast.
        GlobalData.getInstance().getProfile().setRegKey("RK0");
        first.findViewById(R.id.btnHajjDoa).performClick();
        waitUntil(() -> "Invalid regKey".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh home screen with the valid key, so the list has to load again rather than reuse
        // the rejected answer.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        GlobalData.getInstance().getProfile().setRegKey(REG_KEY);
        home.get().findViewById(R.id.btnHajjDoa).performClick();
        // Runs the fragment transaction at once so the list's load has started before the pause
        // interrupts it.
        home.get().getSupportFragmentManager().executePendingTransactions();
        home.pause();
        // Pausing dismisses the loading dialog, and resuming has to load the list again, ending
        // with four rows and no dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        home.resume();
        waitUntil(() -> home.get().<RecyclerView>findViewById(R.id.rcv_hajjDoa).getAdapter() != null);
        assertEquals(4, home.get().<RecyclerView>findViewById(R.id.rcv_hajjDoa).getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aScreenReopenedDuringPlaybackPlaysTheSurahAgainOnceTheServiceEnded() {
        AyahsActivity first = openAyahs(1);
        first.findViewById(R.id.rlFullSura).performClick();
        first.findViewById(R.id.imageViewPlayFull).performClick();
        deliver();
        // Makes the reopened screen see the player service as running.
        running(true);
        AyahsActivity ayahs = Robolectric.buildActivity(AyahsActivity.class, first.getIntent()).setup().get();
        // The reopened screen sends the service its own start, which deliver checks and passes on,
        // and its player panel is shown.
        deliver();
        assertEquals(View.VISIBLE, ayahs.findViewById(R.id.mediaPlayer).getVisibility());
        ayahs.findViewById(R.id.imgPause).performClick();
        deliver();
        // Ends the service and marks it not running, so the next play has to start the whole surah
        // again with all five clips.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        running(false);
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        assertEquals(5, urls(shadowOf(app).getNextStartedService()).length);
    }

    @Test
    public void aDownloadedSurahWithAFileMissingSkipsItAndPlaysOn() throws Exception {
        // The folder holds five files, one of them not audio, while clip 112-0 is absent.
        make("arabic/112/112-1.mp3", "arabic/112/112-2.mp3", "arabic/112/112-3.mp3", "arabic/112/112-4.mp3", "arabic/112/notes.txt");
        // Makes setDataSource throw for the local path of clip 112-0, so the first player fails
        // and the service goes on to the next clip.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file("arabic/112/112-0.mp3").getPath()), new FileNotFoundException());
        AyahsActivity ayahs = openAyahs(1);
        ayahs.findViewById(R.id.rlFullSura).performClick();
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        deliver();
        // The second player gets the local file of ayah 1 and starts, so the failing clip was
        // skipped rather than stopping the surah.
        assertEquals(DataSource.toDataSource(file("arabic/112/112-1.mp3").getPath()), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        service.destroy();
    }

    @Test
    public void aCallWhilePausedKeepsThePauseAndATouchOfTheAudioBarKeepsThePosition() {
        AyahsActivity ayahs = openAyahs(1);
        ayahs.findViewById(R.id.rlFullSura).performClick();
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        deliver();
        running(true);
        ayahs.findViewById(R.id.imgPause).performClick();
        deliver();
        // The call listener belongs to the service, so its telephony manager is the one whose call
        // state changes.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        // After a ring and hang-up while paused there is still one player and it stays paused.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
        ayahs.findViewById(R.id.imageViewPlayFull).performClick();
        deliver();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Advances 2000 ms of playback, then waits for the seek bar's own updates to reach that
        // position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        SeekBar bar = ayahs.findViewById(R.id.seekbarAudio);
        waitUntil(() -> bar.getProgress() >= 2000);
        touch(bar);
        deliver();
        // A touch without movement must not send the player back to an earlier position such as 0.
        assertTrue(players.get(0).getCurrentPositionRaw() >= 2000);
        touch(ayahs.findViewById(R.id.seekbarVolume));
        deliver();
        // Touching the volume bar without moving it keeps full volume.
        assertEquals(1f, players.get(0).getLeftVolume(), 0.001f);
        service.destroy();
    }

    /** Runs the download service on the app's latest start of it; gives the download requests made. */
    private List<DownloadManager.Request> download() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Runs the download service on the same thread, so its DownloadManager requests exist once
        // this returns.
        Robolectric.buildIntentService(DownloaderIntentService.class, intent).create().startCommand(0, 1);
        ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        List<DownloadManager.Request> requests = new ArrayList<>();
        // Reads the queued requests by id from 0 up to the request count, in the order they were
        // queued.
        for (int id = 0; id < manager.getRequestCount(); id++) {
            requests.add(manager.getRequest(id));
        }
        return requests;
    }

    /** Lets the download manager report this download done, its file written. */
    private void completed(DownloadManager.Request request) throws Exception {
        long id = shadowOf(request).getId();
        // Creates the destination file first so that the app, on completion, finds the ayah on
        // disk.
        new File(shadowOf(request).getDestination().getPath()).createNewFile();
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Delivers the completion broadcast to the app's receivers before the caller checks the
        // icons.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadedAyahShowsItsDeleteIconUntilDeleted() throws Exception {
        // With this folder present, the first row of surah 1 is asserted to be ayah 2, and its
        // download uses 1-2.mp3.
        file("arabic/1").mkdirs();
        AyahsActivity ayahs = openAyahs(0);
        assertEquals("আয়াত নং-২", texts(ayahs.findViewById(R.id.rcv_Ayahs), R.id.tvTentTitle).get(0));
        row(ayahs, 0, R.id.imageViewDownload).performClick();
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        List<DownloadManager.Request> requests = download();
        assertEquals(1, requests.size());
        assertEquals(AUDIO + "arabic/1/1-2.mp3", shadowOf(requests.get(0)).getUri().toString());
        // The destination goes under the storage root through LegacyStorageRequest, at the same
        // path the file helper builds.
        assertEquals(file("arabic/1/1-2.mp3").getPath(), shadowOf(requests.get(0)).getDestination().getPath());

        completed(requests.get(0));
        assertEquals(View.VISIBLE, row(ayahs, 0, R.id.imageViewDelete).getVisibility());
        // Only the completed row switches to the delete icon; the next row still offers a
        // download.
        assertEquals(View.VISIBLE, row(ayahs, 1, R.id.imageViewDownload).getVisibility());
        row(ayahs, 0, R.id.imageViewDelete).performClick();
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        // Confirming the delete removes the file, and the row offers the download again.
        assertFalse(file("arabic/1/1-2.mp3").exists());
        assertEquals(View.VISIBLE, row(ayahs, 0, R.id.imageViewDownload).getVisibility());
    }

    @Test
    public void theWholeSurahDownloadFetchesOnlyTheMissingAyahsThenOffersDeletion() throws Exception {
        // Clips 0 and 1 already exist, so the whole-surah download asks only for clips 2, 3 and 4,
        // in that order.
        make("arabic/112/112-0.mp3", "arabic/112/112-1.mp3");
        AyahsActivity ayahs = openAyahs(1);
        ayahs.findViewById(R.id.imageViewFullDownload).performClick();
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        List<DownloadManager.Request> requests = download();
        List<String> uris = new ArrayList<>();
        for (DownloadManager.Request request : requests) {
            uris.add(shadowOf(request).getUri().toString());
        }
        assertEquals(Arrays.asList(AUDIO + "arabic/112/112-2.mp3", AUDIO + "arabic/112/112-3.mp3",
                AUDIO + "arabic/112/112-4.mp3"), uris);
        for (int i = 0; i < 3; i++) {
            // The whole-surah download icon stays until every one of the three downloads has
            // completed.
            assertEquals(View.VISIBLE, ayahs.findViewById(R.id.imageViewFullDownload).getVisibility());
            completed(requests.get(i));
        }
        assertEquals(View.VISIBLE, ayahs.findViewById(R.id.imageViewFullDelete).getVisibility());
        ayahs.findViewById(R.id.imageViewFullDelete).performClick();
        pressDialogButton(Dialog.BUTTON_POSITIVE);
        // Deleting the whole surah empties its folder and brings back the download icon.
        assertEquals(0, file("arabic/112").list().length);
        assertEquals(View.VISIBLE, ayahs.findViewById(R.id.imageViewFullDownload).getVisibility());
    }

    private FozilotActivity doaPage(String ayatNumbers) {
        // The virtue reaches the page Base64-encoded from UTF-8, and the page is asserted to show
        // it decoded.
        String virtue = java.util.Base64.getEncoder().encodeToString("হজের ফজিলত".getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(app, FozilotActivity.class).putExtra("title", "দোয়া").putExtra("language", "bangla")
                .putExtra("surah", new Doa("তালবিয়া", "2", AUDIO, ayatNumbers, virtue));
        return Robolectric.buildActivity(FozilotActivity.class, intent).setup().get();
    }

    @Test
    public void theDoaPageShowsTheDecodedVirtueAndPlaysTheDoa() {
        FozilotActivity doa = doaPage("1#2");
        assertEquals("হজের ফজিলত", doa.<TextView>findViewById(R.id.txtFozilot).getText().toString());
        assertEquals("তালবিয়া", doa.<TextView>findViewById(R.id.txtHeader).getText().toString());
        doa.findViewById(R.id.buttonAudio).performClick();
        deliver();
        assertEquals(DataSource.toDataSource(AUDIO + "bangla/2/2-1.mp3"), players.get(0).getDataSource());
        assertEquals(View.VISIBLE, doa.findViewById(R.id.btnPause).getVisibility());
        // 4100 ms is past the 4000 ms duration of clip 2-1, so the second player holds clip 2-2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(DataSource.toDataSource(AUDIO + "bangla/2/2-2.mp3"), players.get(1).getDataSource());
        service.destroy();

        // The literal string null in place of a clip list hides the audio button and the player
        // panel.
        FozilotActivity silent = doaPage("null");
        assertEquals(View.GONE, silent.findViewById(R.id.buttonAudio).getVisibility());
        assertEquals(View.GONE, silent.findViewById(R.id.linearLayoutPlayingSong).getVisibility());
    }

    @Test
    public void aSecondTapWhileTheDoaLoadsLeavesItPlayingAndATouchOfTheVolumeBarKeepsFullVolume() {
        // A 500 ms preparation delay keeps the first player preparing while the second tap
        // arrives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 500));
        FozilotActivity doa = doaPage("1#2");
        doa.findViewById(R.id.btnPlay).performClick();
        running(true);
        // With the service seen as running the second tap sends another start, so two starts are
        // delivered in turn.
        doa.findViewById(R.id.btnPlay).performClick();
        deliver();
        // Makes calls made in a state MediaPlayer does not allow behave as on a device, through
        // the error listener, rather than throw.
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        deliver();
        // 600 ms is past the 500 ms preparation, after which one player, the first, is playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        touch(doa.findViewById(R.id.seekbarVolume));
        deliver();
        // Touching the volume bar without moving it leaves full volume.
        assertEquals(1f, players.get(0).getLeftVolume(), 0.001f);
        service.destroy();
    }

    @Test
    public void thePlainWebPageLoadsTheUrlOrTheHtmlGivenUnderItsTitle() {
        Intent intent = new Intent(app, WebViewCommonActivity.class).putExtra("url", "http://media.example/page.html")
                .putExtra("webHeader", "শিরোনাম").putExtra("title", "পাতা");
        WebViewCommonActivity page = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        // A url extra starting with http is loaded as a URL, and the title extra becomes the
        // toolbar title.
        assertEquals("http://media.example/page.html", shadowOf((WebView) page.findViewById(R.id.wvProfile)).getLastLoadedUrl());
        assertEquals("পাতা", page.<Toolbar>findViewById(R.id.app_bar).getTitle().toString());

        intent.putExtra("url", "<p>আসসালামু আলাইকুম</p>");
        page = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup().get();
        // Any other url extra is loaded as HTML data with the pilgrimguide asset folder as base
        // URL.
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) page.findViewById(R.id.wvProfile)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/pilgrimguide/", html.baseUrl);
        assertEquals("<p>আসসালামু আলাইকুম</p>", html.data);

        ActivityController<WebViewCommonActivity> left = Robolectric.buildActivity(WebViewCommonActivity.class, intent).setup();
        // The loading dialog stays up while the page loads and is dismissed once the activity is
        // destroyed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        left.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
