package com.calnevio.pilgrimguide;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EntryTest extends AppTestSupport {

    @Test
    public void bangladeshiWithAllPermissionsGoesOnToSignUp() {
        grantPermissions();
        AfterSplashActivity activity = Robolectric.buildActivity(AfterSplashActivity.class).setup().get();
        ((Button) activity.findViewById(R.id.buttonYes)).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", next.getStringExtra("type"));
    }
}
