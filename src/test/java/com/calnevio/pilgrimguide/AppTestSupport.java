package com.calnevio.pilgrimguide;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.calnevio.pilgrimguide.Utils.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in server on a free local port with the app's server
 * setting pointed at it (a fresh server, with fresh data, for each test), a registered pilgrim,
 * and waiting on the main looper for the server's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /** Pilgrim T123456 of the server's data, registered under this key. */
    protected static final String REG_KEY = "RK1000000001";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + server.port());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // A request still in flight delivers nothing into the next test.
        RequestQueue requests = requestQueue();
        if (requests != null) {
            requests.cancelAll(request -> true);
        }
        server.stop();
        System.clearProperty("pilgrimguide.server");
    }

    /** The app's Volley queue, made with its first request. */
    protected static RequestQueue requestQueue() throws Exception {
        Field queue = GlobalData.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        return (RequestQueue) queue.get(GlobalData.getInstance());
    }

    /** Waits until every request the app has sent is answered and its answer handled. */
    protected void waitForRequests() throws Exception {
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(requestQueue());
        waitUntil(() -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The toolbar's up arrow is handled, by going up to the parent the manifest declares. */
    protected void upGoesTo(Activity screen, Class<?> parent) {
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertEquals(parent.getName(), screen.getParentActivityIntent().getComponent().getClassName());
    }

    /** Grants the six run-time permissions that the entry screen asks for. */
    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Leaves pilgrim T123456 registered as the sign-up screen does: its profile stored and in GlobalData. */
    protected void registerPilgrim() {
        grantPermissions();
        Utility utility = new Utility(app);
        utility.putStringInPref("postNationalityIndex", "1");
        utility.saveProfile(new com.calnevio.pilgrimguide.models.Profile(REG_KEY, "Abdul Karim", "PID1001",
                "BX0123456", "2030-01-01", "1960-05-05", "", "http://media.example/photo/1.jpg", "Dhaka"));
        GlobalData.getInstance().setProfile(utility.getProfile());
    }
}
