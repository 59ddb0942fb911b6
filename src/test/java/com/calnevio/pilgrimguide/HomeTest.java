/*
 * Checks the home screen with a registered pilgrim: its buttons and drawer items, the drawer
 * header, the overflow menu and the web links. assertOpens tells fragments from activities by the
 * expected class: a fragment must appear in frLayout and back must return to HomeFragment, while
 * an activity must appear as the next started intent. Each test builds a fresh MainActivity after
 * registering the pilgrim, and section idles the main looper so committed transactions are applied
 * before the fragment is looked up.
 */
package com.calnevio.pilgrimguide;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnevio.pilgrimguide.Utils.CircularNetworkImageView;
import com.calnevio.pilgrimguide.fragments.AboutFragment;
import com.calnevio.pilgrimguide.fragments.DirectionListFragmentUpdate;
import com.calnevio.pilgrimguide.fragments.EmergencyContactFragment;
import com.calnevio.pilgrimguide.fragments.HajjDoaFragment;
import com.calnevio.pilgrimguide.fragments.HajjProcedureFragment;
import com.calnevio.pilgrimguide.fragments.HealthCentreFragment;
import com.calnevio.pilgrimguide.fragments.HelpFragment;
import com.calnevio.pilgrimguide.fragments.HistoricalPlaceFragment;
import com.calnevio.pilgrimguide.fragments.HomeFragment;
import com.calnevio.pilgrimguide.fragments.InformationFragment;
import com.calnevio.pilgrimguide.fragments.NewsFragment;
import com.calnevio.pilgrimguide.fragments.ObosthanSomuhoFragment;
import com.calnevio.pilgrimguide.fragments.PrayerTimeFragment;
import com.calnevio.pilgrimguide.fragments.TimeFragment;
import com.calnevio.pilgrimguide.fragments.WeatherFragment;
import com.google.android.gms.location.places.ui.PlacePicker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its drawer and menu, with a registered pilgrim. */
public class HomeTest extends AppTestSupport {

    private MainActivity main;

    @Before
    public void openHome() {
        registerPilgrim();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment section() {
        // Fragment transactions run from the main looper, so without this idle the previous
        // fragment would still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frLayout);
    }

    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Fails with a message rather than a NullPointerException when the click started nothing.
        assertTrue("no activity started", next != null);
        return next;
    }

    /** Checks that the click opened the section (then goes back home) or started the activity. */
    private void assertOpens(Runnable click, Class<?> expected) {
        click.run();
        // Checks a fragment by going back afterwards, so every entry in the loops starts again
        // from the home fragment.
        if (Fragment.class.isAssignableFrom(expected)) {
            assertEquals(expected, section().getClass());
            main.onBackPressed();
            assertEquals(HomeFragment.class, section().getClass());
        } else {
            assertEquals(expected.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void everyHomeButtonAndDrawerItemOpensItsSection() {
        // Turns automatic time off before the prayer-schedule button, which the test expects to
        // ask the automatic-time question.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        // Pairs of a button id and the fragment it must show or the activity it must start.
        Object[][] buttons = {{R.id.btnNews, NewsFragment.class}, {R.id.btnProyojonioTottho, InformationFragment.class},
                {R.id.btnOitihasikSthan, HistoricalPlaceFragment.class}, {R.id.btnHajjProcedure, HajjProcedureFragment.class},
                {R.id.btnHajjJogajog, EmergencyContactFragment.class}, {R.id.btnNamaj, PrayerTimeFragment.class},
                {R.id.btnWeather, WeatherFragment.class}, {R.id.btnPothhNirdeshok, DirectionListFragmentUpdate.class},
                {R.id.btnHajjDoa, HajjDoaFragment.class}, {R.id.btnSasthokendro, HealthCentreFragment.class},
                {R.id.btnHajirTottho, WebActivity.class}, {R.id.btnContacts, ContactListActivity.class}};
        for (Object[] b : buttons) {
            assertOpens(() -> main.findViewById((Integer) b[0]).performClick(), (Class<?>) b[1]);
        }
        // The prayer schedule opens behind the automatic-time question ("no" goes on to it).
        assertOpens(() -> {
            main.findViewById(R.id.btnNamajerSuchi).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }, TimeFragment.class);

        NavigationView drawer = main.findViewById(R.id.navigation);
        // Drawer items are run through performIdentifierAction, as a tap on the menu would.
        Object[][] items = {{R.id.navigation_emergency_contacts, EmergencyContactFragment.class},
                {R.id.navigation_hajj_procedure, HajjProcedureFragment.class}, {R.id.navigation_obosthan, ObosthanSomuhoFragment.class},
                {R.id.navigation_item_registration, SignUpActivity.class}, {R.id.navigation_theme_Change, SettingsActivity.class}};
        for (Object[] i : items) {
            assertOpens(() -> drawer.getMenu().performIdentifierAction((Integer) i[0], 0), (Class<?>) i[1]);
        }
        // This item starts the place picker, so its intent is checked by action rather than by
        // class.
        drawer.getMenu().performIdentifierAction(R.id.navigation_lost, 0);
        assertEquals(PlacePicker.ACTION_PICK_PLACE, nextStarted().getAction());
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_home, 0);
        assertEquals(HomeFragment.class, section().getClass());

        // Back on the home fragment asks before leaving, with the exiting string as message.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.exiting), shadowOf(exit).getMessage().toString());
    }

    @Test
    public void drawerHeaderShowsThePilgrimAndOpensTheProfile() {
        // The header shows the name and photo URL of the pilgrim registered before the test.
        View header = ((NavigationView) main.findViewById(R.id.navigation)).getHeaderView(0);
        assertEquals("Abdul Karim", ((TextView) header.findViewById(R.id.txtName)).getText().toString());
        assertEquals("http://media.example/photo/1.jpg", ((CircularNetworkImageView) header.findViewById(R.id.ivName)).getImageURL());
        // The profile button passes the profile's details to WebActivity under the url extra.
        GlobalData.getInstance().getProfile().setDetails("<p>details</p>");
        header.findViewById(R.id.btnShowProfile).performClick();
        Intent profile = nextStarted();
        assertEquals(WebActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("<p>details</p>", profile.getStringExtra("url"));
    }

    @Test
    public void rateShareAndTheWebSitesSendTheirIntents() {
        shadowOf(main).clickMenuItem(R.id.action_rate);
        // Rating opens the store page of this app's package; sharing wraps a send intent in a
        // chooser whose text carries the same id.
        assertEquals(Uri.parse("market://details?id=com.calnevio.pilgrimguide"), nextStarted().getData());
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.calnevio.pilgrimguide"));
        main.findViewById(R.id.btnHajjSite).performClick();
        assertEquals(Uri.parse("http://www.hajj.gov.bd/bn/"), nextStarted().getData());
        main.findViewById(R.id.btnPrpSite).performClick();
        assertEquals(Uri.parse("https://prp.pilgrimdb.org/"), nextStarted().getData());
    }

    @Test
    public void noMarketAppGivesTheToastAndNoBrowserIsIgnored() {
        // With activity checking on, starting an intent that no activity resolves throws, as on a
        // device without a store or a browser.
        shadowOf(app).checkActivities(true);
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnHajjSite).performClick();
        main.findViewById(R.id.btnPrpSite).performClick();
        // Neither site button started an activity, and neither failure ended the test.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aboutShowsTheDeviceIdAndItsPageAndHelpShowsItsPage() throws Exception {
        // A fixed device id that the about fragment is asserted to show.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("356938035643809");
        shadowOf(main).clickMenuItem(R.id.action_about_us);
        assertEquals(AboutFragment.class, section().getClass());
        assertEquals("356938035643809", ((TextView) main.findViewById(R.id.tvDeviceId)).getText().toString());
        assertEquals("file:///android_asset/about.html", shadowOf((WebView) main.findViewById(R.id.wvabout)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.about_title), main.getTitle().toString());

        shadowOf(main).clickMenuItem(R.id.action_help);
        assertEquals(HelpFragment.class, section().getClass());
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) main.findViewById(R.id.wvhelp)).getLastLoadedUrl());
        assertEquals(main.getString(R.string.help_title), main.getTitle().toString());
        // Opening both asset pages fails the test if either file is missing from the app's assets.
        for (String page : new String[]{"about.html", "help.html"}) {
            app.getAssets().open(page).close();
        }
    }
}
