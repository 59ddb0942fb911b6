/*
 * Drives a registered pilgrim's home screen through Robolectric against the test server: opening
 * and refreshing the profile page, choosing a theme, and leaving by exit or by logout. Each test
 * starts from openHome. The helpers then follow the app from screen to screen by popping the next
 * started activity and building it from that intent, so they must be called in the order the app
 * starts its screens. Server answers are awaited with waitUntil, and the last sync time stored
 * under SYNC shows whether a refresh reached the server.
 */
package com.calnevio.pilgrimguide;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.services.LocationJobIntentService;
import com.calnevio.pilgrimguide.services.SoundPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile page, the theme, exit and logout, from the home screen. */
public class AccountTest extends AppTestSupport {

    /**
     * Preference key of the profile's last sync time; an empty value means no refresh has
     * succeeded yet, as the error test checks.
     */
    private static final String SYNC = "timeSyncHajirProfile";

    private Utility utility;
    private MainActivity main;

    /**
     * Registration comes first so that MainActivity finds the profile both stored and in
     * GlobalData when it is created.
     */
    @Before
    public void openHome() {
        registerPilgrim();
        utility = new Utility(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each call consumes one queued start, so the next call sees the next screen; a start that
     * never happened gives null and fails on getComponent.
     */
    private Intent nextStarted(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Idling the main looper runs whatever the WebActivity posted during setup, so the page is in
     * place when the test reads it.
     */
    private WebActivity openProfile() {
        main.findViewById(R.id.btnHajirTottho).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, nextStarted(WebActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    /**
     * Reads back the HTML most recently given to loadDataWithBaseURL on the profile WebView, not
     * what the view renders.
     */
    private static String page(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.wvProfile)).getLastLoadDataWithBaseURL().data;
    }

    private static boolean refreshing(WebActivity web) {
        return ((SwipeRefreshLayout) web.findViewById(R.id.swipe_profile_layout)).isRefreshing();
    }

    /**
     * True once the details hold the passport number inside a table cell. Neither "<p>stored
     * details</p>" nor the empty details from registration contain it, so it marks the arrival of
     * the server's version.
     */
    private boolean hasServerDetails() {
        return GlobalData.getInstance().getProfile().getDetails().contains("BX0123456</td>");
    }

    /**
     * No sync time is stored yet, so the pull goes to the server; afterwards the page, GlobalData
     * and the stored profile must all carry the same new details, a sync time must be recorded and
     * the spinner must be off.
     */
    @Test
    public void profilePageShowsTheDetailsAndPullToRefreshFetchesThemAgain() {
        GlobalData.getInstance().getProfile().setDetails("<p>stored details</p>");
        WebActivity web = openProfile();
        assertEquals("<p>stored details</p>", page(web));
        web.onRefresh();
        waitUntil(this::hasServerDetails);
        assertEquals(GlobalData.getInstance().getProfile().getDetails(), page(web));
        assertEquals(GlobalData.getInstance().getProfile().getDetails(), utility.getProfile().getDetails());
        assertFalse(utility.getLastSyncTime(SYNC).isEmpty());
        assertFalse(refreshing(web));
    }

    @Test
    public void refreshAsksTheServerOnlyOnceTheLastSyncIsAMinuteOld() {
        // A sync stamped now makes the first pull return at once without turning the spinner on.
        utility.putLastSyncTime(SYNC, utility.getCurrentTime());
        WebActivity web = openProfile();
        web.onRefresh();
        assertFalse(refreshing(web));
        // 61000 ms back is one second past a minute, so this pull must turn the spinner on and
        // reach the server; waiting for its answer keeps the request from outliving the test.
        utility.putLastSyncTime(SYNC, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 61000)));
        web.onRefresh();
        assertTrue(refreshing(web));
        waitUntil(this::hasServerDetails);
    }

    /** An error answer (a registration the server no longer knows) stops the refresh spinner and keeps the page. */
    @Test
    public void profileRefreshAnsweredWithAnErrorStopsTheSpinner() {
        GlobalData.getInstance().getProfile().setDetails("<p>stored details</p>");
        WebActivity web = openProfile();
        // Swapped after the page opened, so the refresh asks about a registration that the
        // server's data lacks.
        GlobalData.getInstance().getProfile().setRegKey("RK999");
        web.onRefresh();
        assertTrue(refreshing(web));
        waitUntil(() -> !refreshing(web));
        assertEquals("<p>stored details</p>", page(web));
        // Still empty: an error answer records no sync time.
        assertTrue(utility.getLastSyncTime(SYNC).isEmpty());
    }

    /** Offline, a pull after an old sync with no profile in memory (the app restored by the system) stops its spinner. */
    @Test
    public void offlinePullWithoutTheProfileInMemoryStopsTheSpinner() {
        // An old sync time lets the one-minute check pass, so only the missing network can stop
        // the pull.
        utility.putLastSyncTime(SYNC, "2020-01-01 00:00:00");
        WebActivity web = openProfile();
        GlobalData.getInstance().setProfile(null);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((SwipeRefreshLayout) web.findViewById(R.id.swipe_profile_layout)).setRefreshing(true);
        // The spinner was turned on by hand above; this call must answer with the no-internet
        // toast and turn it off, even though GlobalData holds no profile.
        web.onRefresh();
        assertEquals(web.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing(web));
    }

    /**
     * Goes through the drawer's theme item to SettingsActivity and taps its button, which leaves
     * the ThemeChangeActivity start queued for choose or for the caller.
     */
    private SettingsActivity openThemeChoice() {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_theme_Change, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.btnChangeTheme).performClick();
        return settings;
    }

    /**
     * checked is the radio button that must already show the stored theme, and choice is the one
     * tapped. After the tap the theme screen must finish and home must restart with
     * FLAG_ACTIVITY_CLEAR_TOP, tested with a mask because other flags may be set as well. main is
     * rebuilt from that intent so that primaryColour sees the new theme.
     */
    private void choose(int checked, int choice) {
        ThemeChangeActivity themes = Robolectric.buildActivity(ThemeChangeActivity.class, nextStarted(ThemeChangeActivity.class)).setup().get();
        assertTrue(((RadioButton) themes.findViewById(checked)).isChecked());
        ((RadioButton) themes.findViewById(choice)).performClick();
        assertTrue(themes.isFinishing());
        Intent restart = nextStarted(MainActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    /**
     * Resolves colorPrimary through main's theme, following references, and returns the colour
     * value it ends on.
     */
    private int primaryColour() {
        TypedValue value = new TypedValue();
        main.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void choosingBlueKeepsItRestartsHomeInBlueAndShowsItChecked() {
        // Green starts checked; after Blue is chosen the rebuilt home's primary colour is the blue
        // one, and switching back restores colorPrimary.
        openThemeChoice();
        choose(R.id.radioButtonGreen, R.id.radioButtonBlue);
        assertEquals("Blue", utility.getThemeFromPref());
        assertEquals(main.getResources().getColor(R.color.colorPrimaryBlue), primaryColour());
        openThemeChoice();
        choose(R.id.radioButtonBlue, R.id.radioButtonGreen);
        assertEquals("Green", utility.getThemeFromPref());
        assertEquals(main.getResources().getColor(R.color.colorPrimary), primaryColour());

        // A third visit checks the up arrow on both screens: the theme choice leads up to
        // settings, and settings leads up to home.
        SettingsActivity settings = openThemeChoice();
        upGoesTo(Robolectric.buildActivity(ThemeChangeActivity.class, nextStarted(ThemeChangeActivity.class)).setup().get(), SettingsActivity.class);
        upGoesTo(settings, MainActivity.class);
    }

    /** Tells the app that the sound and location services run; gives the activity manager's shadow. */
    private ActivityManager servicesRunning() {
        ActivityManager am = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> service : new Class<?>[]{SoundPlayerService.class, LocationJobIntentService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            running.add(info);
        }
        shadowOf(am).setServices(running);
        // Emptying this queue now is what lets the final assertNull show that the relaunch started
        // nothing.
        while (shadowOf(app).getNextStartedService() != null) {
            // forget the location service that opening home started
        }
        return am;
    }

    /** Confirms the dialog; checks that both services stopped and that the relaunch finishes at once, starting none. */
    private void confirmAndCheckServicesStayStopped(String message, ActivityManager am) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> stopped = new HashSet<>();
        // Drains every stopped-service intent into a set, so order does not matter and a service
        // stopped twice counts once.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(SoundPlayerService.class.getName(), LocationJobIntentService.class.getName())), stopped);
        // From here on the activity manager reports no running service, as it would after real
        // stops, so the relaunched home sees none.
        shadowOf(am).setServices(new ArrayList<>());
        assertTrue(main.isFinishing());
        Intent relaunch = nextStarted(MainActivity.class);
        assertTrue(relaunch.getBooleanExtra("Exit me", false));
        // Only create is run: a home carrying the Exit me extra must already be finishing by then
        // and must start no service.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, relaunch).create().get();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void exitStopsTheServicesAndTheyStayStopped() {
        ActivityManager am = servicesRunning();
        main.onBackPressed();
        confirmAndCheckServicesStayStopped(main.getString(R.string.exiting), am);
        // Exit, unlike logout, keeps the stored profile and its registration key.
        assertEquals(REG_KEY, utility.getProfile().getRegKey());
    }

    @Test
    public void logoutAlsoClearsTheProfileAndTheCachedFiles() throws Exception {
        String[] cached = {"news.json", "info.json", "direction.json", "arafatlocation.json", "tentlocation.json",
                "emergencycontact.json", "historicalplace.json", "hajjprocedure.json", "contact.json"};
        for (String name : cached) {
            // createNewFile returns false for a file that already exists, so this also shows each
            // cache file was absent beforehand.
            assertTrue(new File(app.getFilesDir(), name).createNewFile());
        }
        ActivityManager am = servicesRunning();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_item_logout, 0);
        confirmAndCheckServicesStayStopped(main.getString(R.string.logoutexit), am);
        // Logout leaves a stored profile whose regKey and name are empty strings rather than no
        // profile at all.
        assertEquals("", utility.getProfile().getRegKey());
        assertEquals("", utility.getProfile().getName());
        for (String name : cached) {
            assertFalse(name, new File(app.getFilesDir(), name).exists());
        }
    }
}
