/*
 * Exercises a registered pilgrim's contact screens against the test server through Robolectric:
 * the list reached from home, the details of one contact, and the swiping contact pages. The list
 * merges the server's contacts with those cached in contact.json. Adds, edits and removals go to
 * the server through dialogs, whose positive button answer presses. sentData decodes the outgoing
 * requests so a test can check what was sent, and cache reads what was kept. Rows are reached
 * through texts and rowView, which lay the RecyclerView out by hand, and waitUntil on a toast or
 * the spinner covers each server round trip.
 */
package com.calnevio.pilgrimguide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Contact;
import com.calnevio.pilgrimguide.models.Profile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The contact list, a contact's details and the contact pages. */
public class ContactsTest extends AppTestSupport {

    private Utility utility;
    /**
     * Kept so that a test can pause and resume the same list, as happens when returning from the
     * details screen.
     */
    private ActivityController<ContactListActivity> listController;

    @Before
    public void signedUp() {
        // pas holds the tracking number of REG_KEY's pilgrim, T123456; the test that switches
        // pilgrim sets both the profile and pas.
        registerPilgrim();
        utility = new Utility(app);
        utility.putStringInPref("pas", "T123456");
    }

    /** Opens the contact list as the home button does and waits for the server's answer. */
    private ContactListActivity openList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnContacts).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), next.getComponent().getClassName());
        listController = Robolectric.buildActivity(ContactListActivity.class, next).setup();
        ContactListActivity list = listController.get();
        // Loading is over once the spinner stops, whatever the server answered.
        waitUntil(() -> !list.swipeRefreshLayout.isRefreshing());
        return list;
    }

    /** The texts of the given view in each row of a list. */
    private static String texts(RecyclerView rv, int id) {
        // In the test no layout pass runs on its own, so the list is measured and laid out by hand
        // at 1000 by 4000 pixels; only rows that fit in that height become children and are read.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Joins one text per row with |, for example Abdul Karim|Rahima Begum; an empty list
            // gives an empty string.
            s.append(i == 0 ? "" : "|").append(((TextView) rv.getChildAt(i).findViewById(id)).getText());
        }
        return s.toString();
    }

    /**
     * Calls texts only for its layout side effect; row is a child index, and id 0 returns the row
     * itself instead of a view inside it.
     */
    private static View rowView(RecyclerView rv, int row, int id) {
        texts(rv, R.id.tvRowTitle);
        View v = rv.getChildAt(row);
        return id == 0 ? v : v.findViewById(id);
    }

    private static String names(ContactListActivity list) {
        return texts(list.findViewById(R.id.rcv_contact), R.id.tvRowTitleEn);
    }

    /** Types into the latest dialog's number field and presses its positive button. */
    private void answer(String number) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null leaves the field as it is, either for a prefilled value or for a dialog that only
        // needs confirming.
        if (number != null) {
            ((EditText) dialog.findViewById(R.id.et_ksanumber)).setText(number);
        }
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Reads the list's cache as saved in the app's files directory; the read fails if the file
     * does not exist.
     */
    private String cache() throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "contact.json").toPath()), "UTF-8");
    }

    private void refresh(ContactListActivity list) {
        shadowOf(list).getOptionsMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The spinner must be on straight after the menu action, and the wait that follows covers
        // the server round trip.
        assertTrue(list.swipeRefreshLayout.isRefreshing());
        waitUntil(() -> !list.swipeRefreshLayout.isRefreshing());
    }

    private Intent started() {
        // Returns the next queued activity start, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** From now on, the data of each API request the app sends, read from its URL as a server decodes a query. */
    private List<JSONObject> sentData() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        // The listener hears each request once it finishes, whatever the outcome, and takes the
        // request data from the URL.
        requestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().contains("&param=")) {
                try {
                    // 7 is the length of "&param=", so the substring is everything after it; that
                    // text is URL-decoded, parsed as JSON, and its bdHajjRequest object is kept.
                    String param = URLDecoder.decode(r.getUrl().substring(r.getUrl().indexOf("&param=") + 7), "UTF-8");
                    sent.add(new JSONObject(param).getJSONObject("bdHajjRequest"));
                } catch (Exception e) {
                    // Wraps a URL that does not decode or does not parse as expected.
                    throw new AssertionError(e);
                }
            }
        });
        return sent;
    }

    private static String last(List<JSONObject> sent, String key) throws Exception {
        // Reads one key of the data object of the latest recorded request; with nothing recorded,
        // get(-1) throws.
        return sent.get(sent.size() - 1).getJSONObject("data").getString(key);
    }

    @Test
    public void homeButtonListsTheServersContactsWithYourOwnAsYou() {
        // Your own contact comes first and shows You in the title column, while the English name
        // column still shows your name.
        ContactListActivity list = openList();
        assertEquals("Abdul Karim|Rahima Begum", names(list));
        assertEquals("You", texts(list.findViewById(R.id.rcv_contact), R.id.tvRowTitle).split("\\|")[0]);
        upGoesTo(list, MainActivity.class);
    }

    @Test
    public void aListLoadingWhenTheScreenPausesLoadsOnReturn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btnContacts).performClick();
        try (ServerSocket silent = new ServerSocket(0)) { // left and back before the server answers
            // The list's first request goes to a socket that never answers, and the screen is
            // paused straight away.
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + silent.getLocalPort());
            listController = Robolectric.buildActivity(ContactListActivity.class, started()).setup().pause();
            // Restored before resume, so the reload on return reaches the test server.
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + server.port());
        }
        ContactListActivity list = listController.resume().get();
        waitUntil(() -> !list.swipeRefreshLayout.isRefreshing());
        assertEquals("Abdul Karim|Rahima Begum", names(list));
    }

    @Test
    public void cachedContactsTheServerLacksStayAfterItsOwnAndRefreshAndSearchWork() throws Exception {
        // A name in Latin letters, as the server gives a pilgrim of another nationality.
        Utility.writeToFileDirectory(app, "[{\"trackingNumber\":\"T900001\",\"nameBn\":\"Old Friend\",\"nameEn\":\"Old Friend\","
                + "\"pId\":\"P9\",\"photoUrl\":\"\",\"publicUrl\":\"\",\"relation\":\"PILGRIM\",\"contactLists\":[]}]", "contact.json");
        ContactListActivity list = openList();
        // The cached contact missing from the server's answer stays, listed after the server's own
        // contacts.
        assertEquals("Abdul Karim|Rahima Begum|Old Friend", names(list));

        // A refresh keeps the same three contacts.
        refresh(list);
        assertEquals("Abdul Karim|Rahima Begum|Old Friend", names(list));

        SearchView search = (SearchView) shadowOf(list).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Search ignores case, and an empty query brings all three rows back.
        search.setQuery("rahima", false);
        assertEquals("Rahima Begum", names(list));
        search.setQuery("", false);
        assertEquals(3, list.<RecyclerView>findViewById(R.id.rcv_contact).getAdapter().getItemCount());
    }

    @Test
    public void anEmptySavedListTakesTheServersAndARefreshNamesEachSavedNumberOnce() throws Exception {
        Utility.writeToFileDirectory(app, "[]", "contact.json");
        ContactListActivity list = openList();
        assertEquals("Abdul Karim|Rahima Begum", names(list));

        // Registered only now, so the recorded requests hold the refresh's request and not the
        // opening load's.
        List<JSONObject> sent = sentData();
        refresh(list);
        // One entry for each of the three saved numbers (6101, 6102, 6103), each once.
        assertEquals(3, sent.get(0).getJSONArray("data").length());
    }

    @Test
    public void withNoContactsYouAddYourOwnSaudiNumber() throws Exception {
        // The second pilgrim replaces the first, with pas switched to match, and for this pilgrim
        // the list opens empty.
        utility.saveProfile(new Profile("RK1000000002", "Rahima Begum", "PID1002", "BX0123457", "2026-11-30",
                "1970-08-25", "", "", "Dhaka"));
        GlobalData.getInstance().setProfile(utility.getProfile());
        utility.putStringInPref("pas", "T123457");
        Utility.writeToFileDirectory(app, "[]", "contact.json");
        ContactListActivity list = openList();
        // An empty list shows the info section with its own number field and hides the fab.
        assertEquals(View.VISIBLE, list.findViewById(R.id.infoSection).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.fab).getVisibility());

        List<JSONObject> sent = sentData();
        list.findViewById(R.id.buttonAdd).performClick();
        // An empty field is refused with a toast.
        waitUntil(() -> "Contact number required".equals(ShadowToast.getTextOfLatestToast()));
        list.<EditText>findViewById(R.id.editTextNumber).setText("+966502222222");
        list.findViewById(R.id.buttonAdd).performClick();
        waitUntil(() -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The number sent is exactly the one typed; afterwards the list shows your own entry and
        // the cache holds the number.
        assertEquals("+966502222222", last(sent, "contactNo"));
        assertEquals("Rahima Begum", names(list));
        assertEquals(View.GONE, list.findViewById(R.id.infoSection).getVisibility());
        assertTrue(cache().contains("+966502222222"));
    }

    @Test
    public void anotherPilgrimIsFoundByPidAndTheirNumberAddedAnUnknownOneShowsTheServersError() throws Exception {
        ContactListActivity list = openList();
        list.findViewById(R.id.fab).performClick();
        // An id the server does not know ends with the server's own error message shown as a
        // toast.
        answer("NOPE42");
        waitUntil(() -> "No pilgrim found".equals(ShadowToast.getTextOfLatestToast()));

        list.findViewById(R.id.fab).performClick();
        EditText id = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_ksanumber);
        // The id is entered as key events from the virtual keyboard map rather than set directly,
        // so the field receives ordinary key input.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("PID1003".toCharArray())) {
            id.dispatchKeyEvent(key);
        }
        answer(null);
        // The first dialog is followed by a second one with the same number field, which shows
        // once the server has found the pilgrim.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_ksanumber) != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        EditText number = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_ksanumber);
        // The field is prefilled with the found pilgrim's existing number; the Saudi number typed
        // over it is the one saved.
        assertEquals("+8801711000003", number.getText().toString());
        answer("+966503333333");
        waitUntil(() -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The new contact comes first, ahead of your own entry.
        assertEquals("Mohammad Hasan|Abdul Karim|Rahima Begum", names(list));
        assertTrue(cache().contains("+966503333333"));
    }

    @Test
    public void editingOffersTheSaudiNumberAddedByYouAndSavesTheChange() throws Exception {
        ContactListActivity list = openList();
        // Row 1 is Rahima Begum; the edit dialog offers the Saudi number you added, not the one
        // the system added.
        rowView(list.findViewById(R.id.rcv_contact), 1, R.id.imageViewEdit).performClick();
        EditText number = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_ksanumber);
        assertEquals("+966501000002", number.getText().toString());
        answer("+966507777777");
        waitUntil(() -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        String cached = cache();
        // Only your own number is replaced: the system's number stays and the old Saudi number is
        // gone.
        assertTrue(cached.contains("+966507777777") && cached.contains("+8801711000002"));
        assertFalse(cached.contains("+966501000002"));
    }

    @Test
    public void callingOneNumberDialsAtOnceSeveralOpenTheDetails() {
        ContactListActivity list = openList();
        RecyclerView rv = list.findViewById(R.id.rcv_contact);
        // Row 0 has a single number, so the tap dials it at once with ACTION_CALL.
        rowView(rv, 0, R.id.imageViewCall).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+966501000001", call.getDataString());

        // Row 1 has several numbers, so the tap opens the details, with the contact passed as a
        // serializable extra.
        rowView(rv, 1, R.id.imageViewCall).performClick();
        Intent details = started();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("T123457", ((Contact) details.getSerializableExtra("contact")).getTrackingNumber());
    }

    /** Opens the details of a row of the list as a tap on it does. */
    private ContactDetailsActivity details(ContactListActivity list, int row) {
        // id 0 gives the whole row, and tapping it starts the details screen.
        rowView(list.findViewById(R.id.rcv_contact), row, 0).performClick();
        return Robolectric.buildActivity(ContactDetailsActivity.class, started()).setup().get();
    }

    @Test
    public void detailsShowTheNumbersWithWhoAddedThemCallOneAndOpenTheProfile() {
        ContactDetailsActivity details = details(openList(), 1);
        RecyclerView rv = details.findViewById(R.id.rcv_contact);
        // The number rows reuse the prayer-row view ids, and each number is shown next to who
        // added it.
        assertEquals("+8801711000002|+966501000002", texts(rv, R.id.tvPrayerTitle));
        assertEquals("Added By SYSTEM|Added By YOU", texts(rv, R.id.tvPrayerTime));
        // Another pilgrim's entry can be removed.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnRemoveContacts).getVisibility());

        rv.getChildAt(1).findViewById(R.id.imageViewCall).performClick();
        assertEquals("tel:+966501000002", started().getDataString());
        details.findViewById(R.id.textViewShowProfile).performClick();
        Intent profile = started();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        // The show-profile link opens the contact's public URL with a view intent.
        assertEquals("http://media.example/pilgrim/T123457.html", profile.getDataString());
        upGoesTo(details, ContactListActivity.class);
    }

    @Test
    public void yourOwnEntryCannotBeRemovedAndAContactWithoutProfileSaysSo() {
        ContactListActivity list = openList();
        ContactDetailsActivity own = details(list, 0);
        assertEquals(View.GONE, own.findViewById(R.id.btnRemoveContacts).getVisibility());

        // Changed in place on the list's own object, then handed to a details screen built
        // directly from an intent.
        Contact noUrl = list.contacts.get(1);
        noUrl.setPublicUrl("");
        ContactDetailsActivity other = Robolectric.buildActivity(ContactDetailsActivity.class,
                new Intent(app, ContactDetailsActivity.class).putExtra("contact", noUrl)).setup().get();
        other.findViewById(R.id.textViewShowProfile).performClick();
        assertEquals("No url found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAndRemoveFromTheDetailsAfterWhichTheListNoLongerShowsTheContact() throws Exception {
        ContactListActivity list = openList();
        ContactDetailsActivity details = details(list, 1);
        List<JSONObject> sent = sentData();
        details.findViewById(R.id.imageViewEdit).performClick();
        // An empty number is refused with a toast, so the dialog must be opened again for the real
        // edit.
        answer("");
        waitUntil(() -> "Contact number required".equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.imageViewEdit).performClick();
        answer("+966508888888");
        waitUntil(() -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("+966508888888", last(sent, "contactNo"));
        // The details list updates in place: the system's number is kept and yours is replaced.
        assertEquals("+8801711000002|+966508888888", texts(details.findViewById(R.id.rcv_contact), R.id.tvPrayerTitle));

        details.findViewById(R.id.btnRemoveContacts).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The removal dialog shows the number to be removed and only needs confirming.
        assertEquals("+966508888888", dialog.<EditText>findViewById(R.id.et_ksanumber).getText().toString());
        answer(null);
        waitUntil(details::isFinishing);
        assertEquals("Deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("+966508888888", last(sent, "contactNo"));
        // Pausing and resuming the list shows the removal without a refresh; the refresh after it
        // checks that the server agrees.
        listController.pause().resume();
        assertEquals("Abdul Karim", names(list));
        refresh(list);
        assertEquals("Abdul Karim", names(list));
    }

    private static String pageName(ContactDetailsViewPagerActivity pager, int page) {
        // "android:switcher:<view id>:<position>" is the tag a FragmentPagerAdapter gives each
        // page, so this finds a page's fragment without holding the adapter.
        Fragment f = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + page);
        return f.getView().<TextView>findViewById(R.id.textViewName).getText().toString();
    }

    @Test
    public void contactPagesSwipeAndEditAndRemoveWorkFromAPage() throws Exception {
        ContactListActivity list = openList();
        // The pager reads its contacts from GlobalData, and position makes it open on Rahima
        // Begum's page.
        GlobalData.getInstance().setMyData(list.contacts);
        Intent intent = new Intent(app, ContactDetailsViewPagerActivity.class)
                .putExtra("contact", list.contacts.get(1)).putExtra("position", 1);
        ContactDetailsViewPagerActivity pager = Robolectric.buildActivity(ContactDetailsViewPagerActivity.class, intent).setup().get();
        ViewPager vp = pager.findViewById(R.id.container);
        assertEquals(1, vp.getCurrentItem());
        // Pages show the Bengali name, not the English one the list shows.
        assertEquals("রহিমা বেগম", pageName(pager, 1));
        vp.setCurrentItem(0);
        // Idling lets the pager settle on page 0 before that page's fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("আব্দুল করিম", pageName(pager, 0));
        View own = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0").getView();
        // Your own page hides its remove button, as the details screen does.
        assertEquals(View.GONE, own.findViewById(R.id.btnRemoveContacts).getVisibility());

        vp.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1").getView();
        assertEquals("+8801711000002|+966501000002", texts(page.findViewById(R.id.rcv_contact), R.id.tvPrayerTitle));
        page.<RecyclerView>findViewById(R.id.rcv_contact).getChildAt(1).findViewById(R.id.imageViewCall).performClick();
        assertEquals("tel:+966501000002", started().getDataString());
        page.findViewById(R.id.imageViewEdit).performClick();
        assertEquals("+966501000002", ShadowAlertDialog.getLatestAlertDialog().<EditText>findViewById(R.id.et_ksanumber).getText().toString());
        answer("");
        waitUntil(() -> "Contact number required".equals(ShadowToast.getTextOfLatestToast()));
        // As left by removing the last contact: the save still goes through.
        Utility.writeToFileDirectory(app, "[]", "contact.json");
        page.findViewById(R.id.imageViewEdit).performClick();
        answer("+966506666666");
        waitUntil(() -> "Saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The page's number list shows the change.
        assertEquals("+8801711000002|+966506666666", texts(page.findViewById(R.id.rcv_contact), R.id.tvPrayerTitle));

        page.findViewById(R.id.btnRemoveContacts).performClick();
        answer(null);
        waitUntil(() -> "Deleted successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Removal takes the pilgrim's tracking number out of the cache.
        assertFalse(cache().contains("T123457"));
    }

    @Test
    public void turningTheScreenWhileARemovalOrAnEditIsUnderwayClosesTheOldSpinner() throws Exception {
        ContactListActivity list = openList();
        GlobalData.getInstance().setMyData(list.contacts);
        rowView(list.findViewById(R.id.rcv_contact), 1, 0).performClick();
        ActivityController<ContactDetailsActivity> details = Robolectric.buildActivity(ContactDetailsActivity.class, started()).setup();
        ActivityController<ContactDetailsViewPagerActivity> pager = Robolectric.buildActivity(ContactDetailsViewPagerActivity.class,
                new Intent(app, ContactDetailsViewPagerActivity.class).putExtra("contact", list.contacts.get(0))).setup();
        try (ServerSocket silent = new ServerSocket(0)) { // takes each request and never answers
            // With no answer coming, the progress dialog stays open, and recreating the screen
            // must close it.
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + silent.getLocalPort());
            details.get().findViewById(R.id.btnRemoveContacts).performClick();
            answer(null);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
            details.recreate();
            assertFalse(spinner.isShowing());

            pager.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1").getView()
                    .findViewById(R.id.imageViewEdit).performClick();
            // The edit is made on page 1 of a pager opened on contact 0, and recreating the pager
            // must close that spinner too.
            answer("+966506666666");
            shadowOf(Looper.getMainLooper()).idle();
            spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
            pager.recreate();
            assertFalse(spinner.isShowing());
        }
    }
}
