/*
 * Drives the direction screens of MainActivity, MapDirectionActivity and MarkedMyPlaceActivity
 * under Robolectric against the test server held by AppTestSupport, checking what each tap shows
 * and which screen it starts. Every test begins with a registered pilgrim and a saved temporary
 * location, so each map intent must carry FROM_LAT as its start. openGrid, gridTexts and tapGrid
 * reach a grid entry, rows and tap pick a list row, and nextMapTent reads the Tent the map screen
 * is started with. Some tests point the pilgrimguide.server property at a socket that never
 * answers to hold a request open, then point it back.
 */
package com.calnevio.pilgrimguide;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.calnevio.pilgrimguide.Utils.HandleCommonClassMethodLocation;
import com.calnevio.pilgrimguide.Utils.HandleCommonClassMethodTent;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.models.HajjLocation;
import com.calnevio.pilgrimguide.models.TempLocation;
import com.calnevio.pilgrimguide.models.Tent;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Direction grid, category lists, Mina and Arafat tents, map and route, mark my place. */
public class DirectionsTest extends AppTestSupport {

    /** Where the location services last found the pilgrim (saved location 2). */
    private static final double FROM_LAT = 21.4225, FROM_LNG = 39.8262;

    /**
     * The home screen, built by home() or rebuilt from a returned intent; it is null until a test
     * builds it, which pickFromDrawer checks.
     */
    private MainActivity main;

    /**
     * JUnit runs this before each test, so each one sees a registered profile and a temporary
     * location stamped with the current time.
     */
    @Before
    public void registeredAndLocated() {
        registerPilgrim();
        // nextMapTent expects this latitude as fromLat in every map intent, and the route test
        // expects it as the route's first point.
        new Utility(app).saveLocation("temporaryLocation", new TempLocation(FROM_LAT, FROM_LNG, System.currentTimeMillis()));
    }

    private void home() {
        // setup() takes the activity through create, start and resume, so its views and menus
        // exist before any click.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the direction grid from the home button and waits for the server's list. */
    private List<String> openGrid() {
        home();
        // The grid fills from the server after this click, so callers must wait instead of reading
        // the adapter at once.
        main.findViewById(R.id.btnPothhNirdeshok).performClick();
        // Nine is the entry count these tests expect from the server's answer; a marked place
        // makes it ten.
        return gridTexts(main, 9);
    }

    /** Waits until the grid shows at least that many entries and gives their texts. */
    private List<String> gridTexts(Activity activity, int count) {
        waitUntil(() -> {
            GridView g = activity.findViewById(R.id.grv_directionList);
            // Checks for null first because the grid or its adapter may not exist until the load
            // ends; "at least" lets a longer list pass too.
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() >= count;
        });
        GridView grid = activity.findViewById(R.id.grv_directionList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item is a HajjLocation and its label is its location area, so the texts keep
            // the adapter's order.
            texts.add(((HajjLocation) grid.getAdapter().getItem(i)).getLocArea());
        }
        return texts;
    }

    /** Taps the grid's button with that text, as the grid draws it. */
    private void tapGrid(String text) {
        GridView grid = main.findViewById(R.id.grv_directionList);
        // Looks the position up by label, so tests do not depend on how many favourites come
        // before the fixed entries.
        int pos = gridTexts(main, 9).indexOf(text);
        // The adapter draws a fresh cell here instead of using a laid-out child, so the click runs
        // through that cell's own btn_item listener.
        Button button = grid.getAdapter().getView(pos, null, grid).findViewById(R.id.btn_item);
        assertEquals(text, button.getText().toString());
        button.performClick();
        // Idling the main looper runs whatever the click posted, such as the next list's load,
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows that many rows. */
    private RecyclerView rows(Activity activity, int listId, int count) {
        waitUntil(() -> {
            RecyclerView rv = activity.findViewById(listId);
            // Exactly count, unlike gridTexts, so after a search query the wait lasts until the
            // list has actually narrowed.
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count;
        });
        return activity.findViewById(listId);
    }

    /** Lays the list out and taps its row at pos (LocationServicesTest uses it too). */
    static void tap(RecyclerView rv, int pos) {
        // A RecyclerView has no children until measured and laid out; a 480 by 800 box leaves room
        // for the rows these tests tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // findViewHolderForAdapterPosition gives null for a row that was not laid out, so pos must
        // be a row that fits in the box.
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private Tent nextMapTent() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // screen.
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MapDirectionActivity.class.getName(), map.getComponent().getClassName());
        // The start point must be the saved temporary location from registeredAndLocated.
        assertEquals(FROM_LAT, map.getDoubleExtra("fromLat", 0), 0);
        // The destination travels as a serialized Tent whether it came from a favourite, a
        // category row or a tent list.
        return (Tent) map.getSerializableExtra("tent");
    }

    /** "Change location" opens the sign-up screen as the drawer's registration item does. */
    private void changeLocationOpensSignUp() {
        // Clears earlier intents so the one read below comes from this click.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.bChangeLoc).performClick();
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), signUp.getComponent().getClassName());
        // This button sends type "1", unlike the "yes" and "no" that EntryTest sees from the
        // nationality buttons.
        assertEquals("1", signUp.getStringExtra("type"));
        // Building SignUpActivity from that intent checks the screen can start from it.
        Robolectric.buildActivity(SignUpActivity.class, signUp).setup();
    }

    private static String minutesAgo(int minutes) {
        // Formats now minus that many minutes in the pattern these tests store sync times in; at
        // 10:05:00, minutesAgo(2) gives 10:03:00. The L keeps minutes * 60000 in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /**
     * Runs the toolbar's refresh item as a tap would; whether it reaches the server depends on the
     * timeSyncPosonderSthan time.
     */
    private void refreshFromMenu() {
        ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.action_refresh, 0);
    }

    /**
     * NATIVE graphics lays text out with real font metrics, so the cell tops and bottoms checked
     * below reflect label heights.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gridShowsFavouritesThenFixedEntriesAndAFavouriteOpensTheMap() {
        List<String> grid = openGrid();
        assertEquals(9, grid.size());
        GridView cells = main.findViewById(R.id.grv_directionList);
        assertEquals(9, cells.getChildCount());
        // Cell i - 3 is the one directly above in three columns, so the check starts with the
        // second row.
        for (int i = 3; i < cells.getChildCount(); i++) {
            // Rows mixing one- and two-line labels: no cell reaches into the row below.
            assertTrue(cells.getChildAt(i).getTop() >= cells.getChildAt(i - 3).getBottom());
        }
        // Favourite places come first, then the tent entry.
        assertEquals("Makkah", grid.get(0));
        assertEquals("Madinah", grid.get(1));
        assertEquals(main.getString(R.string.tent_location), grid.get(2));
        tapGrid("Makkah");
        Tent tent = nextMapTent();
        assertEquals("Makkah", tent.getTent());
        // A 1e-9 delta demands the latitude exactly as sent, so any rounding in parsing would
        // fail.
        assertEquals(21.4195, tent.getLat(), 1e-9);
        changeLocationOpensSignUp();
    }

    @Test
    public void gridRefreshAsksTheServerAtMostOnceAMinute() {
        openGrid();
        Utility utility = new Utility(app);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_direction_refresh_layout);
        String justNow = minutesAgo(0);
        // A sync time of now makes the refresh do nothing: the spinner stays off and the stored
        // time is unchanged.
        utility.putLastSyncTime("timeSyncPosonderSthan", justNow);
        refreshFromMenu();
        assertFalse(swipe.isRefreshing());
        assertEquals(justNow, utility.getLastSyncTime("timeSyncPosonderSthan"));

        // Two minutes old is past the one-minute limit, so this refresh shows the spinner, asks
        // the server and stores a new time.
        String before = minutesAgo(2);
        utility.putLastSyncTime("timeSyncPosonderSthan", before);
        refreshFromMenu();
        assertTrue(swipe.isRefreshing());
        waitUntil(() -> !swipe.isRefreshing());
        assertNotEquals(before, utility.getLastSyncTime("timeSyncPosonderSthan"));
        // Reloading leaves the grid at nine entries, not a doubled list.
        assertEquals(9, gridTexts(main, 9).size());
    }

    @Test
    public void hotelListRowOpensTheMap() {
        openGrid();
        tapGrid("হোটেল");
        // Row 1 of the two-row category list is the place asserted below.
        tap(rows(main, R.id.rcv_hajjLocation, 2), 1);
        Tent tent = nextMapTent();
        assertEquals("হোটেল মদিনা হিলটন", tent.getTent());
        assertEquals(39.6105, tent.getLng(), 1e-9);
        changeLocationOpensSignUp();
    }

    @Test
    public void categoryRefreshWithoutTheServerKeepsTheListAndSaysNoInternet() {
        openGrid();
        tapGrid("হোটেল");
        RecyclerView hotels = rows(main, R.id.rcv_hajjLocation, 2);
        // Old enough to pass the once-a-minute check, so the refresh does try the server.
        new Utility(app).putLastSyncTime("timeSyncPosonderSthan", minutesAgo(2));
        // With the server stopped, that request fails.
        server.stop();
        refreshFromMenu();
        waitUntil(() -> main.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        // The failed refresh keeps the two rows already shown.
        assertEquals(2, hotels.getAdapter().getItemCount());
    }

    @Test
    public void answersKeepOnlyWellFormedPlacesAndErrorsGiveNone() throws JSONException {
        // Coordinates appear with and without a space after the comma, and the trailing {} has
        // none of the fields.
        String mine = "[" + place("1", "Hotel", "21.1, 39.1") + "," + place("2", "Residence", "21.2,39.2") + ",{}]";
        // With responseCode 07 places are read; the 01 answer below yields none.
        JSONObject answer = new JSONObject("{\"bdHajjResponse\":{\"responseStatus\":{\"responseCode\":\"07\"},"
                + "\"myLolocationList\":{\"location\":" + mine + "},"
                + "\"otherLolocationList\":{\"location\":[" + place("4", "Hotel", "21.4,39.4") + "," + place("3", "Residence", "21.3, 39.3") + "]}}}");
        List<HajjLocation> places = HandleCommonClassMethodLocation.getArrList(answer);
        // Five entries go in, two come out, and neither is marked favourite.
        assertEquals(2, places.size());
        assertFalse(places.get(0).isFav());
        assertFalse(places.get(1).isFav());
        // The second place is place 3, whose "21.3, 39.3" text with a space still parses to a
        // longitude of 39.3.
        assertEquals(39.3, places.get(1).getLng(), 1e-9);
        assertTrue(HandleCommonClassMethodLocation.getArrList(new JSONObject(
                "{\"bdHajjResponse\":{\"responseStatus\":{\"responseCode\":\"01\"}}}")).isEmpty());
        // A tent answer without its array gives no tents.
        assertTrue(HandleCommonClassMethodTent.getArrList(new JSONObject("{\"bdHajjResponse\":{\"responseStatus\":"
                + "{\"responseCode\":\"07\"},\"tentLocationList\":{}}}"), "tentLocationList", "location").isEmpty());
    }

    private static String place(String id, String type, String latLong) {
        // The id also names the area A<id> and the name N<id>; ct is always OL.
        return "{\"id\":\"" + id + "\",\"ct\":\"OL\",\"locationArea\":\"A" + id + "\",\"LocationName\":\"N" + id
                + "\",\"LocationType\":\"" + type + "\",\"latLong\":\"" + latLong + "\"}";
    }

    @Test
    public void minaTentsSearchedAndOneOpensTheMap() throws Exception {
        openGrid();
        tapGrid(main.getString(R.string.tent_location));
        // The Mina tent list holds three rows once loaded.
        rows(main, R.id.rcv_tent, 3);
        // A first open sends its load twice; the later answer would show the whole list again.
        waitForRequests();
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.app_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Setting the query without submitting filters as typed; rows then waits until exactly one
        // tent matches.
        search.setQuery("১২/৪", false);
        tap(rows(main, R.id.rcv_tent, 1), 0);
        Tent tent = nextMapTent();
        assertEquals("মিনা তাঁবু ১২/৪ (মহিলা)", tent.getTent());
        assertEquals(21.4139, tent.getLat(), 1e-9);
        // The stored list keeps the tents the search hid.
        assertEquals(3, new JSONArray(Utility.getStringFromFile(app.getFilesDir() + "/tentlocation.json")).length());
    }

    @Test
    public void arafatTentOpensTheMap() throws Exception {
        openGrid();
        // The Arafat entry opens a two-row list.
        tapGrid(main.getString(R.string.arafat_location));
        tap(rows(main, R.id.rcv_arafat, 2), 1);
        Tent tent = nextMapTent();
        assertEquals("আরাফাত তাঁবু ৭/২ (মহিলা)", tent.getTent());
        assertEquals(39.9842, tent.getLng(), 1e-9);
        ((SearchView) ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().findItem(R.id.action_search)
                .getActionView()).setQuery("৭/১", false);
        // The query narrows the two Arafat tents to one, which becomes row 0.
        tap(rows(main, R.id.rcv_arafat, 1), 0);
        assertEquals("আরাফাত তাঁবু ৭/১ (পুরুষ)", nextMapTent().getTent());
        // The file on disk still holds both tents after the filter.
        assertEquals(2, new JSONArray(Utility.getStringFromFile(app.getFilesDir() + "/arafatlocation.json")).length());
    }

    @Test
    public void tentListsLoadingWhenTheScreenPausesLoadOnReturn() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        main.findViewById(R.id.btnPothhNirdeshok).performClick();
        // Each row holds the grid label's string id, the list's view id and its expected row
        // count.
        int[][] lists = {{R.string.tent_location, R.id.rcv_tent, 3}, {R.string.arafat_location, R.id.rcv_arafat, 2}};
        for (int[] list : lists) {
            // Waits for the grid again each round, since back in the previous round returns to it.
            gridTexts(main, 9);
            // The socket is bound but nothing accepts on it, so the list request gets no answer
            // before the screen pauses.
            try (ServerSocket silent = new ServerSocket(0)) { // left and back before the server answers
                System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + silent.getLocalPort());
                tapGrid(main.getString(list[0]));
                screen.pause();
                // The real server is set before resume so the reload on return is answered;
                // closing the socket afterwards ends the unanswered request.
                System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + server.port());
            }
            // Resuming must load the list again; the row count and the spinner turning off confirm
            // it.
            screen.resume();
            rows(main, list[1], list[2]);
            SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_direction_refresh_layout);
            waitUntil(() -> !swipe.isRefreshing());
            // Back returns to the grid for the next list.
            main.onBackPressed();
        }
    }

    @Test
    public void mapShowsThePlaceAndDrawsTheRouteFromTheSavedLocation() {
        openGrid();
        tapGrid("Madinah");
        // The map screen is built from the intent the grid tap started, so it gets the same
        // fromLat and tent extras.
        ActivityController<MapDirectionActivity> screen = Robolectric.buildActivity(MapDirectionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MapDirectionActivity map = screen.get();
        // Idling lets the map's ready callback add the place marker first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Madinah", map.gMap.getMarkers().get(0).getTitle());
        assertEquals(24.4686, map.gMap.getMarkers().get(0).getPosition().latitude, 1e-9);

        shadowOf(map).clickMenuItem(R.id.action_direction);
        // The positive button chooses driving; the negative one below chooses walking.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> map.gMap.getPolylines().size() == 1);
        List<LatLng> route = map.gMap.getPolylines().get(0).getPoints();
        // The driving route has four points from the saved location to the place, and a "Me"
        // marker joins the place marker.
        assertEquals(4, route.size());
        assertEquals(FROM_LAT, route.get(0).latitude, 1e-9);
        assertEquals(39.6112, route.get(3).longitude, 1e-9);
        assertEquals("Me", map.gMap.getMarkers().get(1).getTitle());

        // Walking replaces the driving route, its start marker and its points.
        shadowOf(map).clickMenuItem(R.id.action_direction);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> map.gMap.getPolylines().size() == 1);
        // Still one polyline and two markers, so the old route and its start marker are gone; the
        // walking route has six points.
        assertEquals(2, map.gMap.getMarkers().size());
        assertEquals(6, map.lineLatLng.size());

        // Paused and resumed, the map gets both calls and shows the location layer again.
        screen.pause();
        // Pausing the activity must pause its MapView as well.
        assertFalse(map.mapView.isResumed());
        screen.resume();
        // On resume with location permission, the my-location layer is on again.
        assertTrue(map.gMap.isMyLocationEnabled());
        // With both permissions denied, pausing must still pause the MapView.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.pause();
        assertFalse(map.mapView.isResumed());
    }

    /** Answers the place picker that main started with the place, as the picker does. */
    private Intent pick(int resultCode, String name, String address) {
        // The picker was started for a result, and its intent is needed to route the answer back
        // to main.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PlacePicker.ACTION_PICK_PLACE, picker.intent.getAction());
        // Cleared so the returned intent comes from main's handling of this result, or is null if
        // main starts nothing.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(main).receiveResult(picker.intent, resultCode, new Intent().putExtra("name", name)
                .putExtra("address", address).putExtra("latitude", 21.4160).putExtra("longitude", 39.8870));
        return shadowOf(app).getNextStartedActivity();
    }

    /** Chooses the row of the marked-place list and says yes. */
    private static void choose(MarkedMyPlaceActivity activity, int row) {
        // The row picks what the place is marked as; the positive button confirms and sends the
        // mark.
        tap(activity.findViewById(R.id.rcv_marked_myPlace), row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void pickFromDrawer() {
        // Builds the home screen only when no earlier step built it.
        if (main == null) {
            home();
        }
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_lost, 0);
    }

    @Test
    public void placeMarkedAsMinaShowsInTheRefreshedGrid() {
        openGrid();
        ((Toolbar) main.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.action_pickPlace, 0);
        // The toolbar's pick-place item starts the same picker as the drawer's item.
        Intent marked = pick(Activity.RESULT_OK, "Mina Camp 12", "Mina, Makkah");
        assertEquals(MarkedMyPlaceActivity.class.getName(), marked.getComponent().getClassName());
        // The picked values travel inside a bundle extra named "bundle".
        assertEquals("Mina Camp 12", marked.getBundleExtra("bundle").getString("name"));

        MarkedMyPlaceActivity activity = Robolectric.buildActivity(MarkedMyPlaceActivity.class, marked).setup().get();
        // Row 3 is the choice that later shows in the grid as Minah.
        choose(activity, 3);
        // Main is started only after the server answers, so the test waits for the intent.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // Ten entries now: the marked place joins the nine in third place, after the two
        // favourites.
        List<String> texts = gridTexts(main, 10);
        assertEquals("Minah", texts.get(2));
        HajjLocation mina = (HajjLocation) ((GridView) main.findViewById(R.id.grv_directionList)).getAdapter().getItem(2);
        assertEquals(21.4160, mina.getLat(), 1e-9);
        // The entry keeps the picked coordinates and the picked name.
        assertEquals("Mina Camp 12", mina.getLocName());
    }

    @Test
    public void pickedCoordinateLabelIsReplacedByTheAddress() {
        pickFromDrawer();
        // A cancelled pick starts no screen.
        assertNull(pick(Activity.RESULT_CANCELED, "x", "y"));
        pickFromDrawer();
        // A name written as degrees, minutes and seconds gives way to the address, while the
        // coordinates pass through unchanged.
        Intent marked = pick(Activity.RESULT_OK, "21°25'22.5\"N 39°49'34.1\"E", "Ajyad St, Makkah");
        assertEquals("Ajyad St, Makkah", marked.getBundleExtra("bundle").getString("name"));
        assertEquals(39.8870, marked.getBundleExtra("bundle").getDouble("fromLng"), 1e-9);
    }

    @Test
    public void leavingWhileTheMarkIsSentClosesTheWaitDialog() throws Exception {
        pickFromDrawer();
        ActivityController<MarkedMyPlaceActivity> marking = Robolectric.buildActivity(MarkedMyPlaceActivity.class,
                pick(Activity.RESULT_OK, "Hotel", "Makkah")).setup();
        // The unanswered socket holds the mark request open, so the wait dialog is still up when
        // the activity is torn down.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The server has not answered yet.
            System.setProperty("pilgrimguide.server", "http://127.0.0.1:" + silent.getLocalPort());
            choose(marking.get(), 1);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            // Destroying the activity mid-request must dismiss the dialog.
            marking.pause().stop().destroy();
            assertFalse(wait.isShowing());
        }
    }

    @Test
    public void markingRefusedByTheServerShowsItsReason() {
        // The server refuses the key RK0; its message reaches a toast and the activity stays open.
        GlobalData.getInstance().getProfile().setRegKey("RK0");
        pickFromDrawer();
        Intent marked = pick(Activity.RESULT_OK, "Hotel", "Makkah");
        MarkedMyPlaceActivity activity = Robolectric.buildActivity(MarkedMyPlaceActivity.class, marked).setup().get();
        choose(activity, 1);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid regKey", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
