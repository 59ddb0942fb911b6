/*
 * Tests the five server-fed lists of MainActivity: news, information, historical places, Hajj
 * procedure and emergency contacts. Each test registers a pilgrim and opens a list from its home
 * button or the drawer. It then waits for the list's adapter and lays out the rows to read them,
 * and checks the JSON cache file in the app's files folder and the sync time stored through
 * Utility. A cache and sync time written before the activity starts decide whether a list reads
 * its file or asks the server. settleRequests lets a test show that no earlier request is still
 * pending, and HandleCommonClassMethod.getNewList is also checked directly.
 */
package com.calnevio.pilgrimguide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.toolbox.StringRequest;
import com.calnevio.pilgrimguide.Utils.HandleCommonClassMethod;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.CommonModelClass;
import com.calnevio.pilgrimguide.models.Profile;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The five lists from the server, cached in files, and the rules they share. */
public class ListsTest extends AppTestSupport {

    /**
     * Set by startHome or, in the leave-and-return test, once per loop pass.
     */
    private MainActivity main;
    private Utility utility;

    @Before
    public void makeUtility() {
        // Reads and writes the stored sync times that decide whether a list uses its cache.
        utility = new Utility(app);
    }

    private void startHome() {
        registerPilgrim();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(item, 0);
    }

    private void refreshFromMenu() {
        ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Idling runs whatever the refresh item posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits for the list's first adapter and lays out its rows. */
    private RecyclerView rows(int list) {
        waitUntil(() -> {
            RecyclerView rv = main.findViewById(list);
            return rv != null && rv.getAdapter() != null;
        });
        RecyclerView rv = main.findViewById(list);
        // Without measure and layout a RecyclerView has no row children; 3000 pixels is tall
        // enough for the rows these tests read.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 3000);
        return rv;
    }

    private static TextView title(RecyclerView rv, int row) {
        return rv.getChildAt(row).findViewById(R.id.tvRowTitle);
    }

    private List<CommonModelClass> cache(String file) throws Exception {
        // Reads a cache file as UTF-8 and parses it with Gson into the app's own model; throws if
        // the file does not exist.
        String json = new String(Files.readAllBytes(new File(app.getFilesDir(), file).toPath()), StandardCharsets.UTF_8);
        return new Gson().fromJson(json, new TypeToken<List<CommonModelClass>>() { }.getType());
    }

    private static String item(String id, String ct, String title, long time, String oldData) {
        // Builds one cached item as JSON: the title Base64 encoded without line breaks, details as
        // HTML around the plain title, old_data as the new-item mark, and updateDateTime as a
        // number.
        return "{\"title\":\"" + android.util.Base64.encodeToString(title.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP)
                + "\",\"details\":\"<p>" + title + " cached</p>\",\"old_data\":\"" + oldData + "\",\"ct\":\"" + ct
                + "\",\"id\":\"" + id + "\",\"updateDateTime\":" + time + "}";
    }

    /** Waits until a request queued now has been answered, so an earlier one of the app's has been too. */
    private void settleRequests() {
        boolean[] done = {false};
        // Either answer sets the flag, so an unreachable host still ends the wait; the flag is a
        // one-element array because a lambda can only write into an effectively final local
        // through an object.
        GlobalData.getInstance().addToRequestQueue(new StringRequest("http://api.example/settle", r -> done[0] = true, e -> done[0] = true));
        waitUntil(() -> done[0]);
    }

    /** The first open shows the server's list, writes cache and sync time; the one list checked in full. */
    private RecyclerView firstOpen(int list, String file, String syncKey, String firstTitle, int count) throws Exception {
        RecyclerView rv = rows(list);
        assertEquals(count, rv.getAdapter().getItemCount());
        assertEquals(firstTitle, title(rv, 0).getText().toString());
        assertEquals(count, cache(file).size());
        // A non-empty sync time shows that the answer was stored.
        assertFalse(utility.getLastSyncTime(syncKey).isEmpty());
        return rv;
    }

    @Test
    public void newsFromHomeButtonAndOpenAnItem() throws Exception {
        startHome();
        main.findViewById(R.id.btnNews).performClick();
        RecyclerView rv = firstOpen(R.id.rcv_news, "news.json", "timeSyncNews", "হজ ফ্লাইট শুরু", 4);
        assertEquals("মক্কায় বাংলাদেশ হজ অফিসের সেবা", title(rv, 1).getText().toString());
        // Row 1 shows a TextDrawable in place of a loaded image.
        assertTrue(((ImageView) rv.getChildAt(1).findViewById(R.id.ivCardnews)).getDrawable() instanceof TextDrawable);
        assertEquals("হালনাগাদ জুন, ২০২৪", ((TextView) rv.getChildAt(0).findViewById(R.id.tvRowDate)).getText().toString());

        rv.getChildAt(0).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivityWithImage.class.getName(), page.getComponent().getClassName());
        assertEquals(main.getString(R.string.details_news), page.getStringExtra("title"));
        // The page receives the HTML starting with the title in h3, the image and audio URLs, an
        // empty video URL and the Base64 title.
        assertTrue(page.getStringExtra("url").startsWith("<h3>হজ ফ্লাইট শুরু</h3>"));
        assertEquals("http://media.example/img/news-101.png", page.getStringExtra("Imageurl"));
        assertEquals("http://audio.example/news/news-101.mp3", page.getStringExtra("soundurl"));
        assertEquals("", page.getStringExtra("videoUrl"));
        assertEquals("হজ ফ্লাইট শুরু", Utility.getEncodedFromBase64(page.getStringExtra("titlekoronio")));
        // Items from a first load carry no new mark, so old_data stays empty.
        assertEquals("", cache("news.json").get(0).getOld_data());
    }

    @Test
    public void informationFromHomeButton() throws Exception {
        startHome();
        main.findViewById(R.id.btnProyojonioTottho).performClick();
        firstOpen(R.id.rcv_information, "info.json", "timeSyncInformationt", "প্রয়োজনীয় কাগজপত্র", 3);
    }

    @Test
    public void historicalPlacesFromHomeButton() throws Exception {
        startHome();
        main.findViewById(R.id.btnOitihasikSthan).performClick();
        firstOpen(R.id.rcv_hPlace, "historicalplace.json", "timeSyncHistorical", "মসজিদুল হারাম", 3);
    }

    @Test
    public void hajjProcedureFromHomeButtonAndDrawer() throws Exception {
        startHome();
        main.findViewById(R.id.btnHajjProcedure).performClick();
        RecyclerView fromHome = firstOpen(R.id.rcv_hajjPro, "hajjprocedure.json", "timeSyncKoronio", "ইহরাম", 3);
        drawer(R.id.navigation_hajj_procedure);
        // The drawer builds a new list view, and waiting for a different instance keeps the next
        // rows call from reading the old one.
        waitUntil(() -> main.findViewById(R.id.rcv_hajjPro) != fromHome);
        assertEquals("তাওয়াফ", title(rows(R.id.rcv_hajjPro), 1).getText().toString());
    }

    @Test
    public void emergencyContactsFromHomeButtonAndDrawerOpenInPage() throws Exception {
        startHome();
        main.findViewById(R.id.btnHajjJogajog).performClick();
        RecyclerView fromHome = firstOpen(R.id.rcv_emergency, "emergencycontact.json", "timeSyncEmergencyContact", "বাংলাদেশ হজ অফিস, মক্কা", 4);
        drawer(R.id.navigation_emergency_contacts);
        waitUntil(() -> main.findViewById(R.id.rcv_emergency) != fromHome);
        RecyclerView rv = rows(R.id.rcv_emergency);

        rv.getChildAt(3).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(main.getString(R.string.emergencyContact), page.getStringExtra("title"));
        // An emergency row passes its position and isweb yes in place of HTML.
        assertEquals(3, page.getIntExtra("position", -1));
        assertEquals("yes", page.getStringExtra("isweb"));
        assertEquals("", cache("emergencycontact.json").get(3).getOld_data());
    }

    /**
     * Refresh sends the cached items in data: the server answers with the changed (101) and the
     * missing (103, 104) items, marked new, keeps 102 as cached, and withdraws 199.
     */
    @Test
    public void refreshMergesChangedNewAndWithdrawnItems() throws Exception {
        // Cache before the refresh: 101 and 199 with update time 5, and 102 with a later time.
        Utility.writeToFileDirectory(app, "[" + item("101", "NW", "old 101", 5, "") + "," + item("199", "NW", "withdrawn", 5, "")
                + "," + item("102", "NW", "kept 102", 1718007200, "") + "]", "news.json");
        // A sync time of now makes the first open show the cache, which is why row 1 is the
        // withdrawn item.
        utility.putLastSyncTime("timeSyncNews", utility.getCurrentTime());
        startHome();
        main.findViewById(R.id.btnNews).performClick();
        RecyclerView cached = rows(R.id.rcv_news);
        assertEquals("withdrawn", title(cached, 1).getText().toString());
        // Kept so the test can tell when the refresh installs a new adapter.
        Object cachedAdapter = cached.getAdapter();

        // An old sync time makes the refresh ask the server instead of reading the cache.
        utility.putLastSyncTime("timeSyncNews", "2020-01-01 00:00:00");
        refreshFromMenu();
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.rcv_news)).getAdapter() != cachedAdapter);
        RecyclerView rv = rows(R.id.rcv_news);
        List<String> ids = new ArrayList<>();
        for (CommonModelClass c : cache("news.json")) {
            ids.add(c.getId() + ":" + c.getOld_data());
        }
        // New items come first in server order, each with old_data new, followed by the kept 102
        // unmarked; 199 is gone.
        assertEquals("[101:new, 103:new, 104:new, 102:]", ids.toString());
        assertEquals("হজ ফ্লাইট শুরু", title(rv, 0).getText().toString());
        // New items are titled in blue and old ones in black.
        assertEquals(Color.BLUE, title(rv, 0).getCurrentTextColor());
        assertEquals("kept 102", title(rv, 3).getText().toString());
        assertEquals(Color.BLACK, title(rv, 3).getCurrentTextColor());
        // A successful refresh stores a new sync time.
        assertFalse(utility.getLastSyncTime("timeSyncNews").startsWith("2020"));
    }

    /** The merge keeps at most 20 items: new ones first, then old ones not withdrawn nor repeated. */
    @Test
    public void mergeFillsUpToTwentyWithOldItems() {
        ArrayList<CommonModelClass> old = new ArrayList<>();
        ArrayList<CommonModelClass> fresh = new ArrayList<>();
        // Old items have ids 1 to 25; the fresh ones are 2, which repeats an old id, and 30.
        for (int i = 1; i <= 25; i++) {
            old.add(new Gson().fromJson(item(String.valueOf(i), "NW", "o" + i, i, ""), CommonModelClass.class));
        }
        for (String id : new String[]{"2", "30"}) {
            fresh.add(new Gson().fromJson(item(id, "NW", "n" + id, 99, ""), CommonModelClass.class));
        }
        // With 1 and 3 withdrawn, 2* and 30* come first. The old list skips 1, 2 and 3 and takes 4
        // to 21, so the result stops at 20.
        List<CommonModelClass> merged = HandleCommonClassMethod.getNewList(old, fresh, new String[]{"1", "3"});
        List<String> ids = new ArrayList<>();
        for (CommonModelClass c : merged) {
            ids.add(c.getId() + (c.getOld_data().isEmpty() ? "" : "*"));
        }
        assertEquals("[2*, 30*, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21]", ids.toString());
    }

    /**
     * Inside the sync window the cache is shown without asking (the server is down, so asking
     * would end in no_internet); a refresh inside one minute reads the cache too; a sync older
     * than the window asks, and an older than a day sync shows its age.
     */
    @Test
    public void syncWindowsChooseCacheOrServer() throws Exception {
        // One cached item marked new, so it shows in blue, with a sync time of now.
        Utility.writeToFileDirectory(app, "[" + item("201", "IN", "cached 201", 1718001800, "new") + "]", "info.json");
        utility.putLastSyncTime("timeSyncInformationt", utility.getCurrentTime());
        // With the server stopped, any request would end in no_internet, so a missing toast proves
        // no request was made.
        server.stop();
        startHome();
        main.findViewById(R.id.btnProyojonioTottho).performClick();
        RecyclerView rv = rows(R.id.rcv_information);
        settleRequests();
        assertEquals("cached 201", title(rv, 0).getText().toString());
        assertEquals(Color.BLUE, title(rv, 0).getCurrentTextColor());
        refreshFromMenu();
        settleRequests();
        assertNull(ShadowToast.getTextOfLatestToast());

        // A sync from 2020 is past the window and older than a day: the refresh asks the stopped
        // server, shows no_internet and the age label, and stops the spinner.
        utility.putLastSyncTime("timeSyncInformationt", "2020-01-01 00:00:00");
        refreshFromMenu();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        TextView syncLabel = main.findViewById(R.id.sync_time);
        assertEquals(View.VISIBLE, syncLabel.getVisibility());
        assertTrue(syncLabel.getText().toString(), syncLabel.getText().toString().matches("Updated \\d+ days ago"));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_info_refresh_layout)).isRefreshing());
    }

    /**
     * No cache (the last answer was empty, or the files were cleared) with a sync ten minutes old,
     * inside the first-open window but past the one-minute one: the list still asks the server,
     * shows its items and stops the spinner.
     */
    @Test
    public void noCacheInsideTheSyncWindowStillLoadsFromTheServer() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Ten minutes before the app's current time, in the format it stores: the parsed time
        // minus 600000 ms.
        String tenMinutesAgo = format.format(new Date(format.parse(utility.getCurrentTime()).getTime() - 600000));
        // The news key is left unset, because only these four lists are opened.
        for (String key : new String[]{"timeSyncInformationt", "timeSyncHistorical", "timeSyncKoronio", "timeSyncEmergencyContact"}) {
            utility.putLastSyncTime(key, tenMinutesAgo);
        }
        startHome();
        int[][] lists = {{R.id.btnProyojonioTottho, R.id.rcv_information, R.id.swipe_info_refresh_layout},
                {R.id.btnOitihasikSthan, R.id.rcv_hPlace, R.id.swipe_historical_refresh_layout},
                {R.id.btnHajjProcedure, R.id.rcv_hajjPro, R.id.swipe_hajjProcedure_refresh_layout},
                {R.id.btnHajjJogajog, R.id.rcv_emergency, R.id.swipe_emergency_contact_refresh_layout}};
        for (int[] list : lists) {
            // Returns home between lists so the next home button exists.
            drawer(R.id.navigation_item_home);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            main.findViewById(list[0]).performClick();
            assertTrue(rows(list[1]).getAdapter().getItemCount() > 0);
            waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(list[2])).isRefreshing());
        }
    }

    /**
     * Leaving the app (home button, screen lock) while a list's first load runs cancels its
     * request; on return the list loads and its spinner stops.
     */
    @Test
    public void aFirstLoadCutShortByLeavingRunsAgainOnReturn() throws Exception {
        registerPilgrim();
        int[][] lists = {{R.id.btnNews, R.id.rcv_news, R.id.swipe_news_refresh_layout},
                {R.id.btnProyojonioTottho, R.id.rcv_information, R.id.swipe_info_refresh_layout},
                {R.id.btnOitihasikSthan, R.id.rcv_hPlace, R.id.swipe_historical_refresh_layout},
                {R.id.btnHajjProcedure, R.id.rcv_hajjPro, R.id.swipe_hajjProcedure_refresh_layout},
                {R.id.btnHajjJogajog, R.id.rcv_emergency, R.id.swipe_emergency_contact_refresh_layout}};
        for (int[] list : lists) {
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            main = home.get();
            ServerSocket silent = new ServerSocket(0); // takes the first load and never answers
            // Points the server property at the silent socket, so the first load hangs until the
            // pause.
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + silent.getLocalPort());
            main.findViewById(list[0]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Pausing must cancel the hanging request; the socket is then closed and the property
            // set back to the test server before the resume.
            home.pause();
            silent.close();
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + server.port());
            home.resume();
            // On resume the list must load again from the live server and stop its spinner.
            assertTrue(rows(list[1]).getAdapter().getItemCount() > 0);
            waitUntil(() -> !((SwipeRefreshLayout) main.findViewById(list[2])).isRefreshing());
        }
    }

    /** Offline: no request, no_internet on opening without a cache and on refresh. */
    @Test
    public void offlineShowsNoInternet() {
        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startHome();
        main.findViewById(R.id.btnOitihasikSthan).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        refreshFromMenu();
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_historical_refresh_layout)).isRefreshing());
        // Nothing was fetched, so no cache file may exist.
        assertFalse(new File(app.getFilesDir(), "historicalplace.json").exists());
    }

    /** An error answer (unknown regKey) writes no cache and no sync time, and stops the spinner. */
    @Test
    public void errorAnswerKeepsNoCacheNorSyncTime() {
        startHome();
        // A profile with an unknown regKey makes the server answer with an error.
        GlobalData.getInstance().setProfile(new Profile("RK999", "", "", "BX1", "", "", "", "", ""));
        main.findViewById(R.id.btnHajjJogajog).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SwipeRefreshLayout spinner = main.findViewById(R.id.swipe_emergency_contact_refresh_layout);
        waitUntil(() -> !spinner.isRefreshing());
        // Waits out the queued requests so the checks below see the final state.
        settleRequests();
        assertFalse(new File(app.getFilesDir(), "emergencycontact.json").exists());
        // An empty string means no sync time was stored.
        assertEquals("", utility.getLastSyncTime("timeSyncEmergencyContact"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
