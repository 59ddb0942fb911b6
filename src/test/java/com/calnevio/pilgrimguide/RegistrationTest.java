/*
 * Exercises SignUpActivity against the test server inherited from AppTestSupport. A tracking
 * number is entered and a button clicked, then the test waits for the next started activity or a
 * toast and reads what Utility and GlobalData stored. signUp grants permissions and builds the
 * activity with the type extra before filling the number field; nextStarted waits for the next
 * started intent and removes it. Success opens MainActivity and stores the profile; in each
 * failure case shown, the user stays on sign-up and the stored registration key is empty.
 */
package com.calnevio.pilgrimguide;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up screen the entry screen opens, and its tracking-number help page. */
public class RegistrationTest extends AppTestSupport {

    private SignUpActivity signUp(String type, String trackingNo) {
        grantPermissions();
        // The type extra picks the form: with yes the number field and yes button are used, with
        // no they are hidden.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(app, SignUpActivity.class).putExtra("type", type)).setup().get();
        ((EditText) activity.findViewById(R.id.etPassportId)).setText(trackingNo);
        return activity;
    }

    private Intent nextStarted(Class<?> expected) {
        // Registration answers arrive off the main thread, so this waits for a started activity
        // before popping it and checking its class.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void knownTrackingNumberRegistersFetchesTheProfileAndOpensHome() {
        SignUpActivity activity = signUp("yes", "T123456");
        activity.findViewById(R.id.buttonYes).performClick();
        nextStarted(MainActivity.class);
        // The sign-up screen finishes once home opens.
        assertTrue(activity.isFinishing());
        // The same profile must be held both in GlobalData's in-memory copy and in Utility's
        // stored copy.
        for (Profile p : new Profile[]{GlobalData.getInstance().getProfile(), new Utility(app).getProfile()}) {
            assertEquals("Abdul Karim", p.getName());
            assertEquals("BX0123456", p.getPassportNumber());
            assertEquals("http://media.example/img/pilgrim-1.jpg", p.getPhotoUrl());
            assertTrue(p.getDetails(), p.getDetails().startsWith("<h3>") && p.getDetails().contains("BX0123456</td>"));
            assertTrue(p.getRegKey().startsWith("RK"));
        }
        // The entered tracking number is kept under the pas preference.
        assertEquals("T123456", new Utility(app).getStringFromPref("pas"));
    }

    @Test
    public void emptyNumberAsksForIt() {
        SignUpActivity activity = signUp("yes", "");
        activity.findViewById(R.id.buttonYes).performClick();
        // An empty number is rejected with a toast and no activity starts.
        assertEquals(activity.getString(R.string.passport_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void anUnknownNumberOrNoServerKeepsTheUserOnSignUpWithTheReason() {
        SignUpActivity activity = signUp("yes", "T999999");
        activity.findViewById(R.id.buttonYes).performClick();
        // An unknown number shows the server's own message as the toast.
        waitUntil(() -> "Invalid tracking number".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        // With the server stopped, the next click reports no_internet.
        activity.findViewById(R.id.buttonYes).performClick();
        waitUntil(() -> activity.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Neither failure stores a registration key.
        assertEquals("", new Utility(app).getProfile().getRegKey());
    }

    /**
     * A profile answer that can't be read (T123459 has no details) or is an error (the server
     * restarted, losing the registration, before the profile was asked) keeps the user on sign-up
     * with the reason, and stores no profile.
     */
    @Test
    public void aFailedProfileKeepsTheUserOnSignUpWithTheReason() throws Exception {
        SignUpActivity activity = signUp("yes", "T123459");
        activity.findViewById(R.id.buttonYes).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("details"));
        assertNull(shadowOf(app).peekNextStartedActivity());

        ((EditText) activity.findViewById(R.id.etPassportId)).setText("T123456");
        activity.findViewById(R.id.buttonYes).performClick();
        // The registration answer is posted to the main looper, which the test never idles here; a
        // grown queue shows it has arrived while the profile request has not yet been sent.
        ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
        int queued = queue.internalGetSize();
        // Polls every 10 ms for at most ten seconds.
        for (long end = System.currentTimeMillis() + 10000; queue.internalGetSize() == queued && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // until the registration's answer waits on the main looper
        }
        server.stop();
        // A fresh stub server on a free port has no record of the registration, so the profile
        // request that follows is refused.
        server = StubServer.start(0);
        // Points the app at the new server's port before the queued answer runs.
        System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + server.port());
        waitUntil(() -> "Invalid regKey".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("", new Utility(app).getProfile().getRegKey());
    }

    @Test
    public void otherNationalityRegistersWithoutANumber() {
        SignUpActivity activity = signUp("no", "");
        // Other nationality hides the number field and the yes button.
        assertEquals(View.GONE, activity.findViewById(R.id.etPassportId).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.buttonYes).getVisibility());
        activity.findViewById(R.id.buttonNo).performClick();
        nextStarted(MainActivity.class);
        Profile p = new Utility(app).getProfile();
        assertTrue(p.getRegKey().startsWith("RK"));
        assertEquals("", p.getPassportNumber());
        // This path stores postNationalityIndex as 0.
        assertEquals("0", new Utility(app).getStringFromPref("postNationalityIndex"));
    }

    @Test
    public void trackingHelpPageOpensFromSignUp() {
        signUp("yes", "").findViewById(R.id.textView4).performClick();
        // The help link starts TrackingActivity; building it from that intent shows the page.
        TrackingActivity help = Robolectric.buildActivity(TrackingActivity.class, nextStarted(TrackingActivity.class)).setup().get();
        // The page is loaded into the web view as data, and it must hold the help desk's contact
        // address.
        String page = shadowOf((WebView) help.findViewById(R.id.wvProfile)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("helpdesk@support.example"));
    }
}
