/*
 * Drives MainActivity's home screen under Robolectric against the test server inherited from
 * AppTestSupport. The tests feed it GPS positions, connectivity, permissions and geocoder answers
 * to check prayer times, the prayer location map, the prayer schedule, weather and health centres.
 * openHome resets the static FedGeocoder state, turns GPS on and opens home before each test. open
 * then clicks a home button, stepping back first when a section covers it. Helpers wait on toasts,
 * list rows and map markers because network and geocoding replies arrive off the main thread. Many
 * tests run in stages, each relying on the sync times, stored replies and server state the earlier
 * stages leave.
 */
package com.calnevio.pilgrimguide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.fragments.HealthCentreFragment;
import com.calnevio.pilgrimguide.fragments.PrayerTimeFragment;
import com.calnevio.pilgrimguide.fragments.PrayerTimeLocationFragment;
import com.calnevio.pilgrimguide.fragments.TimeFragment;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.common.util.concurrent.Uninterruptibles;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the home screen: prayer times from a GPS fix, the prayer location map,
 * the prayer schedule behind the automatic-time question, the weather cards and the health
 * centres; with the rules they rest on (time left and Bangla numbers, sync windows, error toasts).
 */
@Config(shadows = PrayerWeatherHealthTest.FedGeocoder.class)
public class PrayerWeatherHealthTest extends AppTestSupport {

    /** Near the Kaaba in Makkah: three of the server's health centres lie within 5 km. */
    private static final double LAT = 21.42257, LNG = 39.82628;

    /** The phone's geocoder: answers the addresses fed to it, or fails when none are; waits while held. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Static, so whichever shadow instance Robolectric makes for a Geocoder sees what the test
         * set; openHome resets both fields because static values outlive a test.
         */
        static List<Address> addresses;
        /**
         * When set, every geocoding call blocks until the latch is counted down, letting a test
         * destroy the screen while a lookup is still running.
         */
        static CountDownLatch hold;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) throws IOException {
            if (hold != null) {
                // Uninterruptibly, so an interrupt of the geocoding thread cannot end the wait
                // early and skip the hold.
                Uninterruptibles.awaitUninterruptibly(hold);
            }
            // With no addresses fed the call throws, which the fallback test uses to reach the
            // coordinate header.
            if (addresses == null) {
                throw new IOException("no geocoder service");
            }
            return addresses;
        }
    }

    private ActivityController<MainActivity> home;
    private MainActivity activity;
    private LocationManager locationManager;
    private NetworkInfo network;
    private int toasts;

    @Before
    public void openHome() {
        registerPilgrim();
        Address mecca = new Address(Locale.US);
        mecca.setLocality("Mecca");
        // One US-locale address whose locality the prayer-time header is drawn from in the tests
        // below.
        FedGeocoder.addresses = Collections.singletonList(mecca);
        FedGeocoder.hold = null;
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The active network is kept so online(true) can restore this same NetworkInfo after
        // online(false) cleared it.
        network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        activity = home.get();
    }

    // --- helpers -----------------------------------------------------------------------------

    /** Clicks a home button (going home first when a section is shown); gives the shown fragment. */
    private Fragment open(int button) {
        // A missing button means a section fragment covers the home buttons; one back press
        // returns to them.
        if (activity.findViewById(button) == null) {
            activity.onBackPressed();
            idle();
        }
        activity.findViewById(button).performClick();
        idle();
        return shown();
    }

    private Fragment shown() {
        // frLayout is the container sections are placed in, so the fragment's type tells which
        // section opened.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frLayout);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix as the phone's location manager gives it. */
    private void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Idling hands the location to listeners on the main looper before the test goes on.
        idle();
    }

    private boolean askingForFix() {
        // Any registered location listener counts as a pending location request; paused screens
        // are expected to have removed theirs.
        return !shadowOf(locationManager).getLocationUpdateListeners().isEmpty();
    }

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; passing the saved info back reads as online.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    private boolean refreshing() {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_weather_refresh_layout)).isRefreshing();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for a new toast with that text. */
    private void waitForToast(int string) {
        // Taking the count first keeps an older toast with the same text from ending the wait; the
        // field is then advanced so the next call only accepts a later toast.
        int before = toasts;
        waitUntil(() -> ShadowToast.shownToastCount() > before
                && activity.getString(string).equals(ShadowToast.getTextOfLatestToast()));
        toasts = ShadowToast.shownToastCount();
    }

    private RecyclerView waitForRows(int list) {
        RecyclerView rows = activity.findViewById(list);
        // Replies arrive off the main thread, so this waits for five adapter items and at least
        // one laid-out row, which callers need before reading child views.
        waitUntil(() -> rows.getAdapter().getItemCount() == 5 && rows.getChildCount() > 0);
        return rows;
    }

    private GoogleMap map(int mapView) {
        // One-element array because the lambda cannot assign a local; it stays null when the map
        // view never calls back, as a destroyed view does.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(mapView)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    private String ago(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, -minutes);
        // Written as yyyy-MM-dd HH:mm:ss, the form these tests store sync times in, so ago(31)
        // puts a sync just past a half-hour window.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    // --- prayer times ----------------------------------------------------------------

    @Test
    public void prayerTimesOfTheFixWithTimeLeftAndPlaceName() throws Exception {
        assertTrue(open(R.id.btnNamaj) instanceof PrayerTimeFragment);
        // With nothing stored, opening the prayer section asks for a location at once.
        assertTrue("a fix is asked for", askingForFix());
        fix(LAT, LNG);
        RecyclerView rows = waitForRows(R.id.rcv_prayerTime);
        // The place name comes from FedGeocoder on another thread, so the header is awaited apart
        // from the rows.
        waitUntil(() -> text(R.id.tvHeader).equals("মক্কা"));

        TempLocation saved = new Utility(app).getLocationPrayerFromPref();
        assertEquals(LAT, saved.getLati(), 1e-9);
        assertEquals(LNG, saved.getLng(), 1e-9);
        // The expected times are read back from the reply file the app wrote, so the check holds
        // whatever times the server sends.
        JSONObject timings = new JSONObject(Utility.getStringFromFile(app.getFilesDir() + "/prayertime.json"))
                .getJSONObject("data").getJSONObject("timings");
        View fajr = rows.getChildAt(0);
        assertEquals(activity.getString(R.string.fajr), text(fajr, R.id.tvPrayerTitle));
        // Fajr's time cell is a prefix plus the 24-hour time turned into 12-hour form by
        // get12HoursFormat and then into Bangla by convertToBanglaPrayerTime.
        assertEquals("ভোর " + Utility.convertToBanglaPrayerTime(Utility.get12HoursFormat(timings.getString("Fajr"))),
                text(fajr, R.id.tvTimeLeft));
        // The countdown is hours with optional minutes, or minutes alone, in Bangla digits and
        // followed by a fixed word.
        assertTrue(text(fajr, R.id.tvPrayerTime).matches("([০-৯]+ঘন্টা ([০-৯]+মিনিট)?|[০-৯]+মিনিট) বাকি"));
        assertEquals(activity.getString(R.string.zuhr), text(rows.getChildAt(1), R.id.tvPrayerTitle));
    }

    @Test
    public void placeNameFallsBackToTheFixCutToFourDecimals() {
        // With no addresses the geocoder throws, so the app shows the address_unavailable toast
        // and falls back to the coordinates.
        FedGeocoder.addresses = null;
        open(R.id.btnNamaj);
        fix(LAT, LNG);
        waitForToast(R.string.address_unavailable);
        waitForRows(R.id.rcv_prayerTime);
        // Cut, not rounded: 21.42257 becomes 21.4225 and 39.82628 becomes 39.8262, where rounding
        // would give 21.4226 and 39.8263; the digits appear in Bangla numerals.
        assertEquals("২১.৪২২৫,৩৯.৮২৬২", text(R.id.tvHeader));
    }

    @Test
    public void storedTimesInsideHalfAnHourThenAFreshFix() {
        open(R.id.btnNamaj);
        fix(LAT, LNG);
        waitForRows(R.id.rcv_prayerTime);

        // A second visit inside the window draws the stored times and place name without a new
        // location request.
        open(R.id.btnNamaj);
        waitForRows(R.id.rcv_prayerTime);
        assertFalse("inside the window no fix is asked for", askingForFix());
        assertEquals("মক্কা", text(R.id.tvHeader));

        // Moving the last sync 31 minutes back puts it outside the half-hour window, so the next
        // visit asks for a location.
        new Utility(app).putLastSyncTime("timeSyncPrayer", ago(31));
        open(R.id.btnNamaj);
        assertTrue("past the window a fresh fix is asked for", askingForFix());
    }

    @Test
    public void prayerTimesErrorsGiveTheToastsAndDialog() {
        open(R.id.btnNamaj);
        // Fifteen seconds of looper time with no location delivered lets the location timeout run
        // and show location_not_found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitForToast(R.string.location_not_found);

        online(false);
        // Offline, the section toasts no_internet and never requests a location.
        open(R.id.btnNamaj);
        waitForToast(R.string.no_internet);
        assertFalse(askingForFix());
        online(true);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(R.id.btnNamaj);
        AlertDialog noGps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_gps), shadowOf(noGps).getMessage().toString());
        // The no-GPS dialog's positive button opens the system location settings screen.
        noGps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // With both location permissions denied, the section requests them instead of a location
        // and stops its refresh spinner.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        open(R.id.btnNamaj);
        assertFalse("no fix is asked for without permission", askingForFix());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse("the spinner stops", refreshing());
        grantPermissions();

        // With the server stopped the location is taken but the fetch fails; no sync time is
        // recorded, so the next visit asks for a location again.
        server.stop();
        open(R.id.btnNamaj);
        fix(LAT, LNG);
        waitForToast(R.string.nodatafromapi);
        assertFalse("the spinner stops", refreshing());
        open(R.id.btnNamaj);
        assertTrue("a failed fetch is no sync: a fix is asked for again", askingForFix());
    }

    @Test
    public void aReplyThatIsNoJsonKeepsTheLastGoodTimes() throws IOException {
        open(R.id.btnNamaj);
        fix(LAT, LNG);
        waitForRows(R.id.rcv_prayerTime);

        // Port 0 picks a free loopback port; this server answers every path with a 200 HTML page
        // that cannot be read as JSON.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", x -> {
            byte[] page = "<html>busy</html>".getBytes();
            x.sendResponseHeaders(200, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        busy.start();
        // Sends the app's later requests to the HTML server through the property it reads its
        // server address from.
        System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + busy.getAddress().getPort());
        // The sync is made 31 minutes old so this visit fetches again rather than drawing stored
        // times.
        new Utility(app).putLastSyncTime("timeSyncPrayer", ago(31));
        open(R.id.btnNamaj);
        // Another place, so that Volley's cache can't answer for the first request.
        fix(LAT + 0.01, LNG);
        waitForToast(R.string.nodatafromapi);
        busy.stop(0);
        // The unreadable reply leaves the five rows from the earlier good reply on screen.
        assertEquals("the last good times are drawn", 5,
                ((RecyclerView) activity.findViewById(R.id.rcv_prayerTime)).getAdapter().getItemCount());
    }

    @Test
    public void aPlaceNameStillLoadingWhenTheScreenIsGoneIsDropped() throws InterruptedException {
        // The latch holds the geocoder, so the place name is still loading when the activity is
        // destroyed.
        FedGeocoder.hold = new CountDownLatch(1);
        open(R.id.btnNamaj);
        fix(LAT, LNG);
        home.pause().stop().destroy();
        FedGeocoder.hold.countDown();
        // The sleep lets the released geocoding thread finish and post its result; idling then
        // runs anything posted, and no place name may be stored for the destroyed screen.
        Thread.sleep(300);
        idle();
        assertEquals("", new Utility(app).getStringFromPref("locationName"));
    }

    @Test
    public void aFixLoadingWhenTheScreenPausesIsAskedForAgain() {
        open(R.id.btnNamaj);
        // Pausing must remove the pending location request and resuming must make it again, first
        // for the prayer times screen.
        home.pause();
        assertFalse(askingForFix());
        home.resume();
        assertTrue("prayer times ask again", askingForFix());

        // The same pause and resume check for the prayer location map, which then marks the
        // location delivered after resume.
        activity.findViewById(R.id.locationPrayerTime).performClick();
        idle();
        home.pause();
        assertFalse(askingForFix());
        home.resume();
        assertTrue("the map asks again", askingForFix());
        fix(LAT, LNG);
        assertEquals(1, map(R.id.map).getMarkers().size());

        // The map view is kept before navigating away; once its fragment's view is gone,
        // getMapAsync must never call back, so map stays null.
        MapView left = activity.findViewById(R.id.map);
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_hajj_procedure, 0);
        idle();
        GoogleMap[] map = new GoogleMap[1];
        left.getMapAsync(m -> map[0] = m);
        idle();
        assertNull("the left map view is destroyed with its view", map[0]);
    }

    // --- prayer location map ---------------------------------------------------------

    @Test
    public void prayerLocationMapMarksTheFixThenTheSavedLocation() {
        open(R.id.btnNamaj);
        fix(LAT, LNG);
        waitForRows(R.id.rcv_prayerTime);

        // The map section takes its own location: the marker sits at LAT + 0.001, not at the
        // prayer-time position, and its first camera update is fitted to bounds.
        activity.findViewById(R.id.locationPrayerTime).performClick();
        idle();
        assertTrue(shown() instanceof PrayerTimeLocationFragment);
        fix(LAT + 0.001, LNG);
        List<Marker> markers = map(R.id.map).getMarkers();
        assertEquals(1, markers.size());
        assertEquals(LAT + 0.001, markers.get(0).getPosition().latitude, 1e-9);
        assertNotNull(map(R.id.map).getCameraUpdates().get(0).bounds);

        activity.onBackPressed();
        idle();
        // Reopened within the hour, the map uses the saved location: no request is made and the
        // marker is still at LAT + 0.001.
        activity.findViewById(R.id.locationPrayerTime).performClick();
        idle();
        assertFalse("the location saved within the hour needs no fix", askingForFix());
        markers = map(R.id.map).getMarkers();
        assertEquals(LAT + 0.001, markers.get(0).getPosition().latitude, 1e-9);
    }

    // --- prayer schedule -------------------------------------------------------------

    @Test
    public void scheduleOpensAtOnceWithAutomaticTimeForThePrayerLocation() {
        open(R.id.btnNamaj);
        fix(LAT, LNG);
        // Fajr's time text for this position is kept to compare with the schedule, which uses the
        // saved prayer location.
        String fajrAtTheFix = text(waitForRows(R.id.rcv_prayerTime).getChildAt(0), R.id.tvTimeLeft);

        // Automatic time on, so the schedule opens without the settings question.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.btnNamajerSuchi).performClick();
        // Commits the fragment transaction now, so shown() sees TimeFragment while its load is
        // still in progress and the pause below interrupts it.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof TimeFragment);
        // Left and back while the schedule loads: it is asked for again and its dialog closes.
        home.pause();
        home.resume();
        // After the resume reload the rows arrive, and the loading dialog from the first load must
        // be closed.
        View fajr = waitForRows(R.id.rcvSchedule).getChildAt(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.fajr), text(fajr, R.id.tvPrayerTitle));
        assertEquals(fajrAtTheFix, text(fajr, R.id.tvTimeLeft));
        // The header is today's date as dd-MM-yyyy in Bangla digits.
        assertEquals(Utility.convertToBanglaNum(new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime())),
                text(R.id.tvScheduleHeader));
    }

    @Test
    public void scheduleWithoutAutomaticTimeAsksFirst() {
        // Automatic time off, so opening the schedule shows a question first.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        open(R.id.btnNamajerSuchi);
        // The positive answer opens the date settings and leaves the schedule unopened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_DATE_SETTINGS, settings.getAction());
        assertFalse(shown() instanceof TimeFragment);

        activity.findViewById(R.id.btnNamajerSuchi).performClick();
        // The negative answer opens the schedule anyway.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown() instanceof TimeFragment);
    }

    @Test
    public void scheduleErrorsGiveTheToasts() {
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        open(R.id.btnNamajerSuchi);
        // No prayer location is saved yet, so the schedule reports location_not_found.
        waitForToast(R.string.location_not_found);

        // A current saved prayer location lets the next visit get past the location check to the
        // network.
        new Utility(app).saveLocationPrayer("temporaryLocationPrayer", new TempLocation(LAT, LNG, System.currentTimeMillis()));
        online(false);
        open(R.id.btnNamajerSuchi);
        waitForToast(R.string.no_internet);

        online(true);
        // Online but with the server stopped, the fetch fails with nodatafromapi.
        server.stop();
        open(R.id.btnNamajerSuchi);
        waitForToast(R.string.nodatafromapi);
    }

    // --- the time-left and Bangla-number rules -----------------------------------------------

    @Test
    public void timeLeftAndBanglaNumbers() {
        // 120 minutes ahead gives hours only with a trailing space, 5 minutes gives minutes only,
        // and one minute back wraps round to the next day as 23h 59m.
        assertEquals("2h ", remainingIn(120));
        assertEquals("5m", remainingIn(5));
        assertEquals("23h 59m", remainingIn(-1));
        assertEquals("২৩ঘন্টা ৫৯মিনিট", Utility.convertToBanglaNum("23h 59m"));
        // convertToBanglaNum rewrites digits, the time colon, AM/PM and English words inside the
        // text, as these three cases show.
        assertEquals("০৬ঃ০৫ এ এম", Utility.convertToBanglaNum("06:05 AM"));
        assertEquals("৩ ঘন্টা আগে, ১২ মার্চ", Utility.convertToBanglaNum("3 hours ago, 12 Mar"));
        assertEquals("6:05 PM", Utility.get12HoursFormat("18:05"));
        // Text that is not an HH:mm time gives an empty string.
        assertEquals("", Utility.get12HoursFormat("dawn"));
        // convertToBanglaPrayerTime keeps hour and minute in Bangla digits and drops AM/PM,
        // leaving a trailing space.
        assertEquals("৬ঃ০৫ ", Utility.convertToBanglaPrayerTime("6:05 PM"));
    }

    @Test
    public void utilityRoundsCountsDaysAndKeepsYearsAndAddressLines() {
        // tempround is expected to give 4 for 3.7 with the argument 1.
        assertEquals(4, Utility.tempround(3.7, 1));
        Utility utility = new Utility(app);
        // A sync 24 h 30 min old is past the 24-hour limit; one 23 h 30 min old is within it.
        assertFalse(utility.isLessThanTwentyFourHours(utility.getCurrentTime(), ago(24 * 60 + 30)));
        assertTrue(utility.isLessThanTwentyFourHours(utility.getCurrentTime(), ago(23 * 60 + 30)));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.DATE, -11);
        lastYear.add(Calendar.YEAR, -1);
        // A time more than a year back is formatted as month and year only.
        assertEquals(new SimpleDateFormat("MMM, yyyy").format(lastYear.getTime()), Utility.getFormattedDate(lastYear.getTimeInMillis()));
        Address oneLine = new Address(Locale.US);
        oneLine.setAddressLine(0, "Ajyad St, Makkah");
        // With one address line, showAddress returns that line unchanged.
        assertEquals("Ajyad St, Makkah", Utility.showAddress(Collections.singletonList(oneLine)));
    }

    /** Time left to the clock time this many minutes from now (taken again if a minute turns). */
    private String remainingIn(int minutes) {
        // Repeats until the minute has not turned between reading the clock and checking it again,
        // so the target and getRemainingTime's own clock reading fall in the same minute.
        while (true) {
            Calendar c = Calendar.getInstance();
            int minute = c.get(Calendar.MINUTE);
            c.add(Calendar.MINUTE, minutes);
            // Only HH:mm is passed, so a negative offset names a clock time earlier today, which
            // counts as the next day's.
            String left = Utility.getRemainingTime(new SimpleDateFormat("HH:mm").format(c.getTime()));
            if (Calendar.getInstance().get(Calendar.MINUTE) == minute) {
                return left;
            }
        }
    }

    // --- weather ---------------------------------------------------------------------

    @Test
    public void weatherCardsOfTheThreeCities() throws IOException {
        // A socket that is bound but never accepts makes the first weather requests hang without
        // an answer.
        try (ServerSocket silent = new ServerSocket(0)) { // left and back before the server answers
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + silent.getLocalPort());
            open(R.id.btnWeather);
            // Pausing while those requests hang, then pointing the app back at the real server;
            // the try block closes the silent socket before resume reloads.
            home.pause();
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + server.port());
        }
        home.resume();
        // Each card fills on its own, so all three temperatures are awaited; Kelvin minus 273.15
        // gives 32, 43 and 40, drawn in Bangla digits.
        waitUntil(() -> !text(R.id.tvTempDhaka).isEmpty() && !text(R.id.tvTempMecca).isEmpty()
                && !text(R.id.tvTempMadina).isEmpty());
        // 305.15 K, 316.15 K and 313.15 K in the server's data.
        assertEquals("৩২", text(R.id.tvTempDhaka));
        assertEquals("৪৩", text(R.id.tvTempMecca));
        assertEquals("৪০", text(R.id.tvTempMadina));
        assertEquals("৭৪.০% ও ৪০% ", text(R.id.tvCloudsDhaka));
        // Wind text carries the app's mile unit string after the value.
        assertEquals("৫.১ " + activity.getString(R.string.mile), text(R.id.tvWindMadina));
        assertFalse("the spinner stops", refreshing());
    }

    @Test
    public void weatherFromStoredRepliesInsideHalfAnHourAndOffline() {
        open(R.id.btnWeather);
        waitUntil(() -> !text(R.id.tvTempMadina).isEmpty());
        // Volley keeps the replies for three minutes itself: drop them, as that time would.
        for (File reply : new File(app.getCacheDir(), "volley").listFiles()) {
            reply.delete();
        }
        // With the server stopped, a visit inside the half-hour window still shows the stored
        // replies.
        server.stop();

        open(R.id.btnWeather);
        waitUntil(() -> !text(R.id.tvTempMadina).isEmpty());
        assertEquals("৩২", text(R.id.tvTempDhaka));
        assertEquals("৪৩", text(R.id.tvTempMecca));

        // Past the window the app asks the stopped server; the failure shows no_internet and
        // leaves the cards blank.
        new Utility(app).putLastSyncTime("timeSyncWeather", ago(31));
        open(R.id.btnWeather);
        waitForToast(R.string.no_internet);
        assertEquals("past the window the server is asked", "", text(R.id.tvTempDhaka));
        assertFalse("the spinner stops", refreshing());

        // Offline, the app toasts no_internet but draws the stored replies again.
        online(false);
        open(R.id.btnWeather);
        waitForToast(R.string.no_internet);
        waitUntil(() -> !text(R.id.tvTempMadina).isEmpty());
        assertEquals("৩২", text(R.id.tvTempDhaka));
    }

    // --- health centres --------------------------------------------------------------

    @Test
    public void healthCentresNearTheFix() {
        assertTrue(open(R.id.btnSasthokendro) instanceof HealthCentreFragment);
        // The health section also drops its location request on pause and makes it again on
        // resume.
        home.pause();
        assertFalse(askingForFix());
        home.resume();
        assertTrue("a fix loading at pause is asked for again", askingForFix());
        fix(LAT, LNG);
        GoogleMap map = map(R.id.mapHealthCentre);
        // Four markers: the pilgrim at the given position first, then the three centres near it,
        // each titled with name then address.
        waitUntil(() -> map.getMarkers().size() == 4);
        assertEquals(LAT, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        List<String> centres = new ArrayList<>();
        for (Marker m : map.getMarkers().subList(1, 4)) {
            centres.add(m.getTitle());
        }
        assertEquals(List.of("Ajyad Emergency Hospital, Ajyad St, Makkah",
                "Bangladesh Hajj Medical Centre, Ibrahim Al Khalil St, Makkah", "King Abdulaziz Hospital, Al Zahir, Makkah"), centres);
        // The first camera move centres on the pilgrim's position.
        CameraUpdate camera = map.getCameraUpdates().get(0);
        assertEquals(LNG, camera.target.longitude, 1e-9);
    }

    @Test
    public void healthCentreErrorsGiveTheToasts() {
        open(R.id.btnSasthokendro);
        // No location within fifteen seconds of looper time gives location_not_found and no
        // markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitForToast(R.string.location_not_found);
        assertTrue(map(R.id.mapHealthCentre).getMarkers().isEmpty());

        online(false);
        open(R.id.btnSasthokendro);
        // Offline after a location arrives, only the pilgrim's marker is drawn.
        fix(LAT, LNG);
        waitForToast(R.string.no_internet);
        assertEquals("the pilgrim alone", 1, map(R.id.mapHealthCentre).getMarkers().size());

        online(true);
        // With the server stopped, the centres request fails with nodatafromapi.
        server.stop();
        open(R.id.btnSasthokendro);
        waitForToast(R.string.nodatafromapi);
    }
}
