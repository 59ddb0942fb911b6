/*
 * Checks the nationality screen shown after the splash: each button needs six runtime permissions
 * before it starts SignUpActivity with type "yes" or "no". Tests either grant everything first,
 * answer the request by hand with one permission denied per round, or set a rationale flag so the
 * screen explains first and asks from the snackbar's action.
 */
package com.calnevio.pilgrimguide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class EntryTest extends AppTestSupport {

    /**
     * The permissions in the exact order the screen requests them; assertArrayEquals checks order
     * as well as content.
     */
    private static final String[] SIX = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private AfterSplashActivity start() {
        return Robolectric.buildActivity(AfterSplashActivity.class).setup().get();
    }

    private Intent nextStarted() {
        // The next screen may start after an asynchronous step, so this polls before reading the
        // intent.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String snackbar(AfterSplashActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The design library's snackbar text view; it is null until a snackbar is shown.
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void bangladeshiWithAllPermissionsGoesOnToSignUp() {
        // With everything granted, the click skips the request and goes straight to sign-up.
        grantPermissions();
        AfterSplashActivity activity = start();
        ((Button) activity.findViewById(R.id.buttonYes)).performClick();
        assertEquals("yes", nextStarted().getStringExtra("type"));
    }

    @Test
    public void otherNationalityGoesOnWithTypeNo() {
        grantPermissions();
        AfterSplashActivity activity = start();
        ((Button) activity.findViewById(R.id.buttonNo)).performClick();
        assertEquals("no", nextStarted().getStringExtra("type"));
    }

    /** Clicks "Bangladeshi" without the permissions; gives the request the screen makes. */
    private ShadowActivity.PermissionsRequest clickYesAndGetRequest(AfterSplashActivity activity) {
        ((Button) activity.findViewById(R.id.buttonYes)).performClick();
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // Robolectric records the permission request as a started activity; removing it keeps the
        // queue empty for the null check below.
        shadowOf(app).getNextStartedActivity(); // the system's permission screen
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void asksTheSixPermissionsAndAnyDenialKeepsTheUserHere() {
        for (int denied = 0; denied < SIX.length; denied++) {
            AfterSplashActivity activity = start();
            ShadowActivity.PermissionsRequest request = clickYesAndGetRequest(activity);
            assertArrayEquals(SIX, request.requestedPermissions);
            int[] results = new int[SIX.length];
            // The other results stay 0, which is PERMISSION_GRANTED, so exactly one permission is
            // denied each round.
            results[denied] = PackageManager.PERMISSION_DENIED;
            activity.onRequestPermissionsResult(request.requestCode, SIX, results);
            assertEquals("All the permission must be granted to use this application", snackbar(activity));
            assertNull(shadowOf(app).peekNextStartedActivity());
            assertFalse(activity.isFinishing());
        }
        AfterSplashActivity activity = start();
        // A zeroed array grants all six, so the screen moves on to sign-up.
        activity.onRequestPermissionsResult(clickYesAndGetRequest(activity).requestCode, SIX, new int[SIX.length]);
        assertEquals("yes", nextStarted().getStringExtra("type"));
    }

    @Test
    public void theExplanationAsksAgainFromItsButton() {
        // A rationale flag on a single permission is enough for the screen to explain before
        // asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        AfterSplashActivity activity = start();
        ((Button) activity.findViewById(R.id.buttonNo)).performClick();
        waitUntil(() -> snackbar(activity) != null);
        assertEquals("You need to grant all the permissions to move next", snackbar(activity));
        // No request yet: the screen waits for the snackbar's action to be pressed.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertArrayEquals(SIX, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
