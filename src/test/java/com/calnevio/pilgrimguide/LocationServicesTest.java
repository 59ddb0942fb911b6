/*
 * Checks, under Robolectric with GPS on and a registered pilgrim, how the app records the phone's
 * position in the background. Each test runs a real service or boot receiver and pushes positions
 * through the shadow LocationManager with feed. It then reads the results back from Utility
 * preferences, the MyDatabaseHelperAdapter table, the saved-locations list in MainActivity, or the
 * count of live java.util.Timer threads. The boot test sends three broadcasts in a row, changing
 * the stored email and the running-service list between them, so each assertion depends on the
 * state the one before left.
 */
package com.calnevio.pilgrimguide;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.databasehelper.MyDatabaseHelperAdapter;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.calnevio.pilgrimguide.models.Tent;
import com.calnevio.pilgrimguide.services.LocationJobIntentService;
import com.calnevio.pilgrimguide.services.LocationTimerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Background location (services and boot) and the saved-locations list. */
public class LocationServicesTest extends AppTestSupport {

    @Before
    public void gpsOn() {
        registerPilgrim();
        // Turns the GPS provider on before every test, so each service starting here finds GPS
        // enabled.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Gives the location as the phone's GPS would. */
    private void feed(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper hands the queued location to listeners registered on it before
        // the caller reads any stored result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainStartsTheJobServiceWhichSavesEachFix() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first service MainActivity starts must be the job service; its intent is reused so
        // the service is built as the activity asked.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationJobIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LocationJobIntentService.class, started).create().startCommand(0, 1);
        feed(21.4225, 39.8262);

        // One location must land in two places: slot 0 of the preference-held saved locations and
        // a single database row, with the same time in both.
        TempLocation saved = new Utility(app).getSavedlocation(0);
        assertEquals(21.4225, saved.getLati(), 1e-9);
        assertEquals(39.8262, saved.getLng(), 1e-9);
        List<TempLocation> rows = new MyDatabaseHelperAdapter(app).getAllLocation();
        assertEquals(1, rows.size());
        assertEquals(21.4225, rows.get(0).getLati(), 1e-9);
        assertEquals(saved.getTime(), rows.get(0).getTime());
    }

    @Test
    public void fixesOfTheTimerServiceAreListedAndOpenTheMap() {
        // An older fix taken in the afternoon.
        new MyDatabaseHelperAdapter(app).insertData(new TempLocation(21.4, 39.8, new GregorianCalendar(2024, 5, 14, 15, 30).getTimeInMillis()));
        // The timer service is started before feed, so the location at 21.4195, 39.8250 arrives
        // while it runs.
        Robolectric.buildService(LocationTimerService.class).create().startCommand(0, 1);
        feed(21.4195, 39.8250);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_obosthan, 0);
        // The list fills asynchronously; two items means the row stored above plus the one the
        // timer service saved.
        waitUntil(() -> {
            RecyclerView rv = main.findViewById(R.id.rcv_emergency);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2;
        });
        RecyclerView rv = main.findViewById(R.id.rcv_emergency);
        DirectionsTest.tap(rv, 0);
        // Row 0 holds the fresh location, so the list puts the newest first; its title shows the
        // latitude as text, and tapping it starts an activity whose Tent extra carries the
        // longitude.
        assertEquals("21.4195", ((TextView) rv.getChildAt(0).findViewById(R.id.tvPrayerTitle)).getText().toString());
        Tent tent = (Tent) shadowOf(app).getNextStartedActivity().getSerializableExtra("tent");
        assertEquals(39.8250, tent.getLng(), 1e-9);
        // Row 1 is the stored row: GregorianCalendar months count from zero, so month index 5 is
        // shown as 06, in MM-dd-yyyy HH:mm form, and the same text travels as the Tent's name.
        DirectionsTest.tap(rv, 1);
        assertEquals("06-14-2024 15:30", ((TextView) rv.getChildAt(1).findViewById(R.id.tvTimeLeft)).getText().toString());
        assertEquals("06-14-2024 15:30", ((Tent) shadowOf(app).getNextStartedActivity().getSerializableExtra("tent")).getTent());
    }

    /**
     * java.util.Timer names its threads Timer- followed by a serial number by default, so this
     * counts live timers across the whole JVM; the test therefore compares against a baseline
     * rather than zero.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void servicesStartedAgainOrDestroyedCancelTheirTimers() throws Exception {
        long before = timerThreads();
        // Two start commands on the timer service and two labelled work calls on the job service
        // must raise the count by two, not four, so a repeated start replaces the timer it had
        // rather than adding one.
        ServiceController<LocationTimerService> timed = Robolectric.buildService(LocationTimerService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        // The job's labelled work, as JobScheduler hands it over twice.
        ServiceController<LocationJobIntentService> job = Robolectric.buildService(LocationJobIntentService.class).create();
        // onHandleWork is protected, so reflection calls it directly with the label the service
        // acts on, without going through JobScheduler.
        Method work = LocationJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(job.get(), new Intent().putExtra("label", "sendRequestToUpdateLocation"));
        work.invoke(job.get(), new Intent().putExtra("label", "sendRequestToUpdateLocation"));
        waitUntil(() -> timerThreads() == before + 2);
        // Destroying both services must cancel their timers, bringing the thread count back to the
        // baseline.
        timed.destroy();
        job.destroy();
        waitUntil(() -> timerThreads() == before);
    }

    @Test
    public void bootStartsTheTimerServiceForTheListedEmailsWhenNotRunning() {
        Utility utility = new Utility(app);
        utility.putStringInPref("tmpEmail", "someone@mail.example");
        // With an email the receiver does not accept, a boot broadcast starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Once the accepted email is stored, the same broadcast starts the timer service.
        utility.putStringInPref("tmpEmail", "Tester@mail.example");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationTimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Reporting the timer service as already running through ActivityManager makes a third
        // boot start nothing, so the receiver looks at running services before starting one.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocationTimerService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
