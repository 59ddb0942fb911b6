/*
 * Drives an item page end to end under Robolectric: each test opens MainActivity, taps a home
 * button, waits for the list, lays it out and taps a row, then builds WebActivityWithImage from
 * the intent that tap started. Audio is checked by handing each intent the page or notification
 * starts to a SoundPlayerService. deliverToService creates that service once and keeps it in the
 * service field, and the test then reads the service's private MediaPlayer by reflection. The main
 * looper only advances when a test moves it, so every page or notification action aimed at the
 * service must be followed by deliverToService before the player's state is asserted.
 */
package com.calnevio.pilgrimguide;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.services.SoundPlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The item page with its text or page, image, audio (SoundPlayerService) and video. */
public class ItemPageTest extends AppTestSupport {

    /**
     * Registered with ShadowMediaPlayer in playNewsAudio so the service's player can prepare it;
     * the first row of the news list is expected to carry this URL and TITLE.
     */
    private static final String AUDIO = "http://audio.example/news/news-101.mp3";
    private static final String TITLE = "হজ ফ্লাইট শুরু";

    /**
     * Set by openItem and read by shown and drag; each test opens its own page.
     */
    private WebActivityWithImage page;
    /**
     * Null until a test's first deliverToService call, which creates the service; later calls
     * reuse it, so player state carries over from one command to the next.
     */
    private ServiceController<SoundPlayerService> service;

    /** Opens the list from its home button, taps the row and opens the page it asks for. */
    private WebActivityWithImage openItem(int button, int list, int row) {
        registerPilgrim();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // The list fills only after its data arrives, so both the view and its adapter must exist
        // before any row is touched.
        waitUntil(() -> main.findViewById(list) != null && ((RecyclerView) main.findViewById(list)).getAdapter() != null);
        RecyclerView rv = main.findViewById(list);
        // Robolectric does not lay views out, and a RecyclerView has no row children until it is
        // laid out; a 480 by 3000 pixel frame is large enough for the tapped row to exist.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 3000);
        rv.getChildAt(row).performClick();
        // The row tap only records the started intent, so the page has to be built from that
        // intent here.
        page = Robolectric.buildActivity(WebActivityWithImage.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Drops any service start made while opening, so deliverToService later sees only the
        // starts the test itself causes.
        shadowOf(app).clearStartedServices();
        return page;
    }

    /**
     * Runs the main-looper tasks due within 50 ms, which is enough for the UI updates posted after
     * a service command.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Hands the service intent the app started (or the page, or the notification's receiver) to the service. */
    private void deliverToService() {
        // Takes the oldest start not yet consumed; the assertion fails if the app started anything
        // other than SoundPlayerService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SoundPlayerService.class.getName(), intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(SoundPlayerService.class, intent).create();
            // Also lists the service as running in ActivityManager, so any query of running
            // services the app makes will see it from now on.
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, SoundPlayerService.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        }
        // Uses flags 0 and start id 1 on every call; onStartCommand receives the intent exactly as
        // the app built it.
        service.withIntent(intent).startCommand(0, 1);
        idle();
    }

    private MediaPlayer player() throws Exception {
        // The player field is private in SoundPlayerService, so it is read by reflection under the
        // name player.
        java.lang.reflect.Field f = SoundPlayerService.class.getDeclaredField("player");
        f.setAccessible(true);
        return (MediaPlayer) f.get(service.get());
    }

    /** Taps a button of the service's foreground notification as shown. */
    private void tapNotification(int button) {
        // Inflates the RemoteViews of the latest foreground notification into a throwaway
        // FrameLayout. Tapping a button fires the click intent the service attached to it, and a
        // following deliverToService hands that intent back.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        n.contentView.apply(app, new FrameLayout(app)).findViewById(button).performClick();
        idle();
    }

    private void drag(int seekBar, int to) {
        // Calls the listener in the same order a real drag does: touch start, one user change to
        // the target, then touch end.
        SeekBar bar = page.findViewById(seekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, to, true);
        listener.onStopTrackingTouch(bar);
    }

    private void playNewsAudio() throws Exception {
        // The MediaInfo gives a 60000 ms track that takes 10 ms to prepare, which is why the seek
        // bar maximum checked below is 60000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO), new ShadowMediaPlayer.MediaInfo(60000, 10));
        openItem(R.id.btnNews, R.id.rcv_news, 0);
        // The first tap only shows the audio panel; playback starts with btnPlay.
        page.findViewById(R.id.btnAudio).performClick();
        assertTrue(shown(R.id.linearLayoutPlayingSong));
        page.findViewById(R.id.btnPlay).performClick();
        // Peeked rather than taken, so deliverToService can still consume this same intent.
        Intent start = shadowOf(app).peekNextStartedService();
        assertArrayEquals(new String[]{AUDIO}, start.getStringArrayExtra("soundurl"));
        assertEquals(TITLE, start.getStringExtra("title"));
        deliverToService();
        assertTrue(player().isPlaying());
        assertTrue(shown(R.id.btnPause) && shown(R.id.btnStop) && !shown(R.id.btnPlay));
        assertEquals(60000, ((SeekBar) page.findViewById(R.id.seekbarAudio)).getMax());
    }

    private static WebResourceRequest link(String url) {
        // A minimal main-frame GET with a user gesture and no headers, which is enough for the
        // page's WebViewClient to decide what to do with the link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void newsItemShowsItsTextAndImageAndLinksLeaveTheApp() {
        openItem(R.id.btnNews, R.id.rcv_news, 0);
        assertEquals(page.getString(R.string.details_news), ((Toolbar) page.findViewById(R.id.app_bar)).getTitle());
        WebView web = page.findViewById(R.id.wvImage);
        assertEquals("file:///android_asset/pilgrimguide/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<h3>" + TITLE + "</h3>"));
        assertEquals("http://media.example/img/news-101.png", ((NetworkImageView) page.findViewById(R.id.ivWeb)).getImageURL());
        assertTrue(shown(R.id.btnAudio) && !shown(R.id.btnVideo));

        // A news page loads HTML data with the asset folder as its base URL; a link in it returns
        // true and leaves the app through an ACTION_VIEW intent.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("http://hajj.example/")));
        Intent out = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("http://hajj.example/", out.getDataString());
    }

    @Test
    public void emergencyWebPageItemLoadsByPositionAndKeepsLinksInPage() {
        // Row 3 of the emergency list is a web page, so its URL is loaded directly and the image
        // is hidden. Returning false keeps the link inside the WebView, which loads it, and no
        // activity starts.
        openItem(R.id.btnHajjJogajog, R.id.rcv_emergency, 3);
        WebView web = page.findViewById(R.id.wvImage);
        assertEquals("https://hajj.example/emergency", shadowOf(web).getLastLoadedUrl());
        assertFalse(shown(R.id.ivWeb));

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link("http://hajj.example/office")));
        assertEquals("http://hajj.example/office", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void audioPlaysPausesSeeksSetsVolumeAndStopsFromThePage() throws Exception {
        playNewsAudio();
        // Each page control only starts the service; the player changes only once that intent is
        // delivered.
        page.findViewById(R.id.btnPause).performClick();
        deliverToService();
        assertFalse(player().isPlaying());
        assertTrue(shown(R.id.btnPlay) && !shown(R.id.btnPause));

        page.findViewById(R.id.btnPlay).performClick();
        deliverToService();
        assertTrue(player().isPlaying());

        drag(R.id.seekbarAudio, 30000);
        deliverToService();
        // Allows 100 ms of slack, since the player may move on after the seek.
        assertEquals(30000, player().getCurrentPosition(), 100);
        drag(R.id.seekbarVolume, 25);
        deliverToService();
        // Volume follows a logarithmic curve over a 0 to 50 bar: progress 25 gives 1 - ln 25 / ln
        // 50, about 1 - 3.219 / 3.912 ≈ 0.177.
        assertEquals(1 - Math.log(25) / Math.log(50), shadowOf(player()).getLeftVolume(), 0.001);

        page.findViewById(R.id.btnStop).performClick();
        // Stop goes through stopService, so the test removes the running entry and destroys the
        // service itself before it checks that the page reset its buttons and hid the panel.
        assertEquals(SoundPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        service.destroy();
        idle();
        assertTrue(shown(R.id.btnPlay) && !shown(R.id.btnStop) && !shown(R.id.linearLayoutPlayingSong));
    }

    @Test
    public void notificationButtonsReachTheServiceAndTheTrackEndStopsIt() throws Exception {
        playNewsAudio();
        // The notification shows the title taken from the start intent.
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        View shownNotification = n.contentView.apply(app, new FrameLayout(app));
        assertEquals(TITLE, ((TextView) shownNotification.findViewById(R.id.textSongName)).getText().toString());

        tapNotification(R.id.btnPause);
        deliverToService();
        assertFalse(player().isPlaying());
        assertTrue(shown(R.id.btnPlay));
        tapNotification(R.id.btnPlay);
        deliverToService();
        assertTrue(player().isPlaying());
        // Delete stops the service through the system rather than through a command, so there is
        // nothing to deliver.
        tapNotification(R.id.btnDelete);
        assertEquals(SoundPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Moving past the end of the 60000 ms track lets playback finish, and the service is then
        // expected to stop itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aTouchOfTheBarsWithoutADragKeepsThePositionAndTheVolume() throws Exception {
        playNewsAudio();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Playback runs for two seconds, and the test waits until the page's position bar has
        // caught up.
        waitUntil(() -> ((SeekBar) page.findViewById(R.id.seekbarAudio)).getProgress() >= 2000);
        // Each touch end still starts the service, so its intent is delivered. The values it
        // carries must leave the player as it was: position at 2000 ms or later and volume still
        // at 1.
        for (int id : new int[]{R.id.seekbarAudio, R.id.seekbarVolume}) {
            SeekBar bar = page.findViewById(id);
            shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            deliverToService();
        }
        assertTrue(player().getCurrentPosition() >= 2000);
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0.001f);
        service.destroy();
    }

    @Test
    public void videoPlaysInVideoViewActivity() {
        // Row 1 of the news list has a video and no audio.
        openItem(R.id.btnNews, R.id.rcv_news, 1);
        assertTrue(shown(R.id.btnVideo) && !shown(R.id.btnAudio));
        page.findViewById(R.id.btnVideo).performClick();
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getString(R.string.details_news), video.getStringExtra("title"));
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class, video).setup().get();
        VideoView view = activity.findViewById(R.id.videoView);
        assertEquals("http://media.example/video/news-102.mp4", shadowOf(view).getVideoURIString());
        // The video activity shows a loading dialog until the VideoView reports that it is
        // prepared.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        String url = "http://media.example/video/news-102.mp4";
        // Robolectric does not prepare the VideoView's media. A separate MediaPlayer with a 1000
        // ms track is prepared and passed to the view's listener, which should dismiss the dialog
        // and start playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(url);
            mp.prepare();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(view).getOnPreparedListener().onPrepared(mp);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(mp.isPlaying());
    }

    /**
     * An item whose text is one short word opens its page, also under the title MIS Reports
     * (whose page keeps its state); the page and its video, left while still loading, close their
     * loading dialogs.
     */
    @Test
    public void shortTextOpensAndPagesLeftWhileLoadingCloseTheirDialogs() {
        Utility utility = new Utility(app);
        // A sync time of now makes the information list read info.json instead of asking the
        // server.
        utility.putLastSyncTime("timeSyncInformationt", utility.getCurrentTime());
        // Both items carry the one-word details and a video; each title is Base64 encoded with
        // flag 2, the value of Base64.NO_WRAP.
        String item = "{\"id\":\"20%d\",\"title\":\"%s\",\"details\":\"শীঘ্রই\",\"video\":\"http://media.example/video/news-102.mp4\"}";
        Utility.writeToFileDirectory(app, "[" + String.format(item, 1, android.util.Base64.encodeToString("নোটিশ".getBytes(StandardCharsets.UTF_8), 2))
                + "," + String.format(item, 2, android.util.Base64.encodeToString("MIS Reports".getBytes(StandardCharsets.UTF_8), 2)) + "]", "info.json");
        // Row 1 is the item titled MIS Reports; each page must load the short details as data.
        for (int row = 0; row < 2; row++) {
            openItem(R.id.btnProyojonioTottho, R.id.rcv_information, row);
            assertEquals("শীঘ্রই", shadowOf((WebView) page.findViewById(R.id.wvImage)).getLastLoadDataWithBaseURL().data);
        }

        // A second page built from the same intent is left at once while its loading dialog is
        // still showing; destroying it must dismiss the dialog.
        ActivityController<WebActivityWithImage> left = Robolectric.buildActivity(WebActivityWithImage.class, page.getIntent()).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        left.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The video activity opened from the page follows the same rule when it is left before its
        // media is prepared.
        page.findViewById(R.id.btnVideo).performClick();
        ActivityController<VideoViewActivity> video = Robolectric.buildActivity(VideoViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        video.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
