/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one container (frLayout) whose
 * fragment is swapped when the user picks a drawer item, a toolbar menu item or one of the home
 * fragment's buttons. onCreate applies the saved theme and chooses between the home fragment and
 * the direction list as the first screen. It then builds the toolbar before the drawer, creates a
 * Places API client that is connected only between onStart and onStop, and starts a background
 * location service. The fields fr and hFragment record the last non-home and home fragments so
 * Back can close the drawer, ask to exit or return home. Exit and logout both stop the services
 * and relaunch this activity with an exit extra so that it closes.
 */
package com.calnevio.pilgrimguide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calnevio.pilgrimguide.Utils.CircularNetworkImageView;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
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
import com.calnevio.pilgrimguide.services.LocationJobIntentService;
import com.calnevio.pilgrimguide.services.LocationTimerService;
import com.calnevio.pilgrimguide.services.SoundPlayerService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlacePicker;

/**
 * The activity is its own listener for drawer items, home-fragment buttons and Play services
 * connection events, so it passes this to NavigationView, to each HomeFragment it creates and to
 * the API client builder.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, HomeFragment.OnButtonCliclListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    Toolbar tb;
    NavigationView nv;
    DrawerLayout dl;
    ActionBar ab;
    ActionBarDrawerToggle mDrawerToggle;
    /**
     * fr holds the fragment most recently opened from a menu, a drawer item or a home button;
     * hFragment holds the current HomeFragment. onBackPressed checks which one is visible to
     * choose its action. Both stay null until something assigns them.
     */
    Fragment fr, hFragment;
    Bundle b;
    Utility utility;
    BroadcastReceiver broadcastReceiver;
    /**
     * Follows the Places client connection; only onConnected sets it to true.
     */
    boolean apiConnected = false;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code shared by both place-picker launches (toolbar action and drawer item);
     * onActivityResult handles only results that carry it.
     */
    int PLACE_PICKER_REQUEST = 1;

    TextView tvName;
    TextView tvExtrainfo;
    ImageButton showProfileBtn;
    CircularNetworkImageView nImageView;

    /**
     * Set in onCreate from the launch intent and read by initializeViews: true shows HomeFragment,
     * false opens the direction list instead.
     */
    boolean homeFragment = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that inflated
        // views use it, which is why Utility is created first. A stored value of "no" counts as no
        // choice yet: it is replaced with "Green" and the green theme is applied. Any value other
        // than no, Green or Blue leaves the activity's declared theme in place.
        utility = new Utility(this);
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else {
            if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
                setTheme(R.style.AppTheme);
            } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
                setTheme(R.style.AppThemeBlue);
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Set by buildAlertExit and buildAlertLogOut when they relaunch this activity with
        // CLEAR_TOP. The instance finishes at once, without running the rest of onCreate.
        if (getIntent().getBooleanExtra("Exit me", false)) {
            finish();
            return;
        }

        // An extras bundle that contains the key "from" sends the user to the direction list,
        // whatever the key's value. A missing bundle, or one without that key, gives the home
        // screen.
        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("from")) {
                homeFragment = false;
                Log.e("home","false");
            } else {
                homeFragment = true;
                Log.e("home","true");
            }
        } else {
            homeFragment = true;
        }

        // initializeActionBar must run before initializeViews, because the drawer toggle built
        // there takes the toolbar tb, and tb is only assigned in initializeActionBar.
        initializeActionBar();
        initializeViews();
        // The client is only built here; connect and disconnect happen in onStart and onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        startServiceIfNotRunning();
    }

    /**
     * Starts the location service that matches the OS level: LocationJobIntentService on Android
     * 8.0 (O) and above, LocationTimerService below it. The running check keeps each call from
     * onCreate from starting a second copy. buildAlertExit and buildAlertLogOut stop the service
     * chosen by the same version test.
     */
    public void startServiceIfNotRunning() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Utility.isMyJobIntentLocationServiceRunning(this)) {
                Intent startService = new Intent(this, LocationJobIntentService.class);
                startService(startService);
            }
        } else {
            if (!Utility.isMyLocationServiceRunning(this)) {
                Intent startService = new Intent(this, LocationTimerService.class);
                startService(startService);
            }

        }
    }

    /**
     * Builds the drawer, its optional profile header and the first content fragment. The toggle
     * calls supportInvalidateOptionsMenu when the drawer opens or closes, so the toolbar menu is
     * rebuilt through onCreateOptionsMenu.
     */
    private void initializeViews() {
        utility = new Utility(this);
        dl = findViewById(R.id.drLayour);
        mDrawerToggle = new ActionBarDrawerToggle(this, dl, tb, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        dl.setDrawerListener(mDrawerToggle);
        nv = findViewById(R.id.navigation);
        // The lost-place entry, which opens the place picker, is hidden when the profile read
        // through Utility has an empty passport number.
        if (utility.getProfile().getPassportNumber().equalsIgnoreCase("")) {
            nv.getMenu().findItem(R.id.navigation_lost).setVisible(false);
        }

        // The header check reads the passport number from GlobalData instead. If that lookup
        // throws, val stays empty and no header is added; a null or empty value likewise skips the
        // header, the profile button and the photo.
        String val = "";
        try {
            val = GlobalData.getInstance().getProfile().getPassportNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (val != null && !val.equals("")) {
            View nav_header = LayoutInflater.from(this).inflate(R.layout.nav_header, null);
            nv.addHeaderView(nav_header);
            View parentView = nv.getHeaderView(0);

            tvName = parentView.findViewById(R.id.txtName);
            nImageView = parentView.findViewById(R.id.ivName);
            tvExtrainfo = parentView.findViewById(R.id.txtExtraInfo);

            tvExtrainfo.setVisibility(View.GONE);
            tvName.setText(GlobalData.getInstance().getProfile().getName());
            Log.e("name", String.valueOf(GlobalData.getInstance().getProfile().getName()));

            // A null at any level (GlobalData, profile, name) gives an empty name. The photo is
            // loaded through the shared image loader only when a URL exists, and load errors are
            // ignored.
            if (GlobalData.getInstance() != null) {
                if (GlobalData.getInstance().getProfile() != null) {
                    if (GlobalData.getInstance().getProfile().getName() != null) {
                        tvName.setText(GlobalData.getInstance().getProfile().getName());
                    } else {
                        tvName.setText("");
                    }
                    if (GlobalData.getInstance().getProfile().getPhotoUrl() != null) {
                        try {
                            nImageView.setImageUrl(GlobalData.getInstance().getProfile().getPhotoUrl(), GlobalData.getInstance().getImageLoader());
                        } catch (Exception e) {

                        }
                    }
                } else {
                    tvName.setText("");
                }
            } else {
                tvName.setText("");
            }

            // The profile button opens WebActivity titled with the profile string. It passes the
            // profile's details as url, or an empty string when GlobalData, the profile or the
            // details are null.
            showProfileBtn = (ImageButton) parentView.findViewById(R.id.btnShowProfile);
            showProfileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent goProfile = new Intent(MainActivity.this, WebActivity.class);
                    goProfile.putExtra("title", getString(R.string.profile));
                    goProfile.putExtra("webHeader", getString(R.string.profile));
                    if (GlobalData.getInstance() != null) {
                        if (GlobalData.getInstance().getProfile() != null) {
                            if (GlobalData.getInstance().getProfile().getDetails() != null) {
                                goProfile.putExtra("url", GlobalData.getInstance().getProfile().getDetails());
                            } else {
                                goProfile.putExtra("url", "");
                            }
                        } else {
                            goProfile.putExtra("url", "");
                        }

                    } else {
                        goProfile.putExtra("url", "");
                    }


                    startActivity(goProfile);
                }
            });

            nImageView.setImageUrl(GlobalData.getInstance().getProfile().getPhotoUrl(), GlobalData.getInstance().getImageLoader());
        }
        nv.setNavigationItemSelectedListener(this);
        mDrawerToggle.syncState();
        // At home start, HomeFragment replaces the container without a back-stack entry, and the
        // activity registers itself for the fragment's button clicks right after the commit is
        // queued.
        if (homeFragment) {
            hFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, hFragment).commit();
            tb.setTitle(getString(R.string.app_name));
            ((HomeFragment) hFragment).setOnButtonClickListener(this);
        } else {
            // At direction start, the list opens with pos 0 and flagrefresh 5 (the home button
            // uses 1). The "from" extra is removed so that later reads of this activity's intent
            // no longer find it.
            fr = new DirectionListFragmentUpdate();
            Bundle bundle = new Bundle();
            bundle.putString("frommain", "main");
            bundle.putInt("pos", 0);
            bundle.putInt("flagrefresh", 5);
            fr.setArguments(bundle);
            getIntent().removeExtra("from");
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        }


    }

    /**
     * Colors the toolbar to match the saved theme, leaving it unchanged for values other than
     * Green or Blue. It installs the toolbar as the action bar and shows the home/up control,
     * which onOptionsItemSelected turns into a drawer toggle.
     */
    private void initializeActionBar() {
        tb = findViewById(R.id.app_bar);
        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
                tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
            }
        }
        setSupportActionBar(tb);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh action in the shared menu is always hidden on this screen.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_refresh).setVisible(false);
        return true;
    }

    /**
     * Handles the toolbar menu. flag stays true for each item handled here; any other id goes to
     * the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        int id = item.getItemId();
        if (id == R.id.action_pickPlace) {
            // If Play services is missing or needs repair, the exception is only logged and no
            // picker appears.
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.action_exit) {
            buildAlertExit(MainActivity.this);
        } else if (id == R.id.action_rate) {
            // Opens the store page for this package through the market scheme; when no app handles
            // it, a toast is shown instead.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                S.T(this, "Couldn't launch the market");
            }
        } else if (id == R.id.action_share) {
            // Shares a fixed recommendation text through a chooser; any failure is swallowed.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Pilgrim Guide");
                String sAux = "\nLet me recommend you this application\n\n";
                sAux += "https://play.google.com/store/apps/details?id=com.calnevio.pilgrimguide \n\n";
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "choose one"));
            } catch (Exception e) {
            }
        } else if (id == R.id.action_help) {
            fr = new HelpFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (id == R.id.action_about_us) {
            fr = new AboutFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (id == android.R.id.home) {
            if (dl.isDrawerOpen(Gravity.START))
                dl.closeDrawers();
            else
                dl.openDrawer(Gravity.START);
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * Returns true for every item, so NavigationView marks the tapped item as selected. Three
     * items go through loadFragments, which also checks the item and sets the title. Home,
     * registration, logout, theme and lost are handled in the else branch, and each closes the
     * drawer itself.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.navigation_emergency_contacts) {
            fr = new EmergencyContactFragment();
            loadFragments(fr, menuItem, getString(R.string.infoandother));
        } else if (id == R.id.navigation_hajj_procedure) {
            fr = new HajjProcedureFragment();
            loadFragments(fr, menuItem, getString(R.string.hajj_procedure));
        } else if (id == R.id.navigation_obosthan) {
            fr = new ObosthanSomuhoFragment();
            loadFragments(fr, menuItem, getString(R.string.obosthansomuho));
        } else {
            if (id == R.id.navigation_item_home) {
                // Unlike the start-up home fragment, this one is added to the back stack.
                hFragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, hFragment).addToBackStack(null).commit();
                ((HomeFragment) hFragment).setOnButtonClickListener(this);
                tb.setTitle(getString(R.string.app_name));
                dl.closeDrawers();
            }
            if (id == R.id.navigation_item_registration) {
                dl.closeDrawers();
                // CLEAR_TOP removes any activities above an existing SignUpActivity in the task.
                // The saved nationality index is passed as type.
                Intent goLogin = new Intent(this, SignUpActivity.class);
                goLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                goLogin.putExtra("type", utility.getStringFromPref("postNationalityIndex"));
                startActivity(goLogin);

            } else if (id == R.id.navigation_item_logout) {
                dl.closeDrawers();
                buildAlertLogOut(MainActivity.this);
            } else if (id == R.id.navigation_theme_Change) {
                dl.closeDrawers();
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            } else if (id == R.id.navigation_lost) {
                dl.closeDrawers();
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                try {
                    startActivityForResult(builder.build(this), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }

            }

        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results from the place picker are handled; cancellations and other
        // request codes are ignored.
        if (requestCode == PLACE_PICKER_REQUEST
                && resultCode == Activity.RESULT_OK) {


            Place place = PlacePicker.getPlace(data, this);
            // String.format with %s turns the place name into a String. A name that ends with a
            // double quote followed by E is replaced by the place address. Then every double and
            // single quote becomes a space; for example, Bab 'Salam' becomes Bab followed by two
            // spaces, Salam and a trailing space.
            String placename = String.format("%s", place.getName());

            if (placename.endsWith("\"E")) {
                placename = String.format("%s", place.getAddress());
            }
            placename = placename.replace("\"", " ").replace("'", " ");
            Log.e("place",""+placename);
            // The name and coordinates go to MarkedMyPlaceActivity inside a nested Bundle stored
            // under the extra key bundle.
            Bundle b = new Bundle();
            b.putString("name", placename);
            S.L("latlong",""+place.getLatLng().latitude);
            b.putDouble("fromLat", place.getLatLng().latitude);
            b.putDouble("fromLng", place.getLatLng().longitude);
            Intent intent = new Intent(this, MarkedMyPlaceActivity.class);
            intent.putExtra("bundle", b);
            startActivity(intent);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Shared helper for drawer items: closes the drawer, checks the item, swaps in the fragment
     * with a back-stack entry and sets the toolbar title. The parameter fr shadows the field, so
     * the caller must assign the field itself, as onNavigationItemSelected does, for onBackPressed
     * to see it.
     */
    private void loadFragments(Fragment fr, MenuItem menuItem, String title) {
        dl.closeDrawers();
        menuItem.setChecked(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        tb.setTitle(title);
    }


    /**
     * Reads the automatic date-and-time setting from Settings.Global on Android 4.2 (API 17) and
     * later, and from Settings.System before that. A missing setting defaults to 0, so the result
     * is false.
     */
    @SuppressWarnings("deprecation")
    public boolean isTimeAutomatic(Context c) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(c.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else {
            return Settings.System.getInt(c.getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    /**
     * Dispatches clicks from HomeFragment buttons by view id. Most replace the container with a
     * fragment and a back-stack entry; others start activities or open web pages. Ids not listed
     * here do nothing.
     */
    @Override
    public void OnButtonClick(View v) {

        if (v.getId() == R.id.btnNamajerSuchi) {
            // The time fragment opens directly when automatic time is on. Otherwise a warning
            // dialog appears: its positive button opens the system date settings, and its negative
            // button opens the time fragment anyway. An IllegalStateException from the commit is
            // only logged.
            if (isTimeAutomatic(getApplicationContext())) {
                try {
                    fr = new TimeFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                new AlertDialog.Builder(this)
                        .setTitle("গুরুত্বপূর্ণ")
                        .setMessage("সঠিক সময় জন্য, স্বয়ংক্রিয় তারিখ ও সময় চালু করুন")

                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                fr = new TimeFragment();
                                getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        } else if (v.getId() == R.id.btnNamaj) {
            fr = new PrayerTimeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btnContacts) {
            Intent intent = new Intent(this, ContactListActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.btnHajirTottho) {
            // Same destination as the drawer header's profile button: WebActivity with the profile
            // details as url, or an empty string when any level is null.
            Intent goProfile = new Intent(this, WebActivity.class);
            goProfile.putExtra("title", getString(R.string.profile));
            goProfile.putExtra("webHeader", getString(R.string.profile));
            if (GlobalData.getInstance() != null) {
                if (GlobalData.getInstance().getProfile() != null) {
                    if (GlobalData.getInstance().getProfile().getDetails() != null) {
                        goProfile.putExtra("url", GlobalData.getInstance().getProfile().getDetails());
                    } else {
                        goProfile.putExtra("url", "");
                    }
                } else {
                    goProfile.putExtra("url", "");
                }

            } else {
                goProfile.putExtra("url", "");
            }
            startActivity(goProfile);

        } else if (v.getId() == R.id.btnHajjSite) {
            // The page opens in whatever app handles ACTION_VIEW. If none exists, or the launch is
            // refused, the exception is swallowed and nothing happens.
            Intent intent_hajj = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.hajj.gov.bd/bn/"));
            try {
                startActivity(intent_hajj);
            } catch (ActivityNotFoundException | SecurityException e) {
            }
        } else if (v.getId() == R.id.btnPrpSite) {
            Intent intent_prp = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://prp.pilgrimdb.org/"));
            try {
                startActivity(intent_prp);
            } catch (ActivityNotFoundException e) {
            }
        } else if (v.getId() == R.id.btnWeather) {
            fr = new WeatherFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();

        } else if (v.getId() == R.id.btnOitihasikSthan) {
            fr = new HistoricalPlaceFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btnProyojonioTottho) {
            fr = new InformationFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btnHajjJogajog) {
            fr = new EmergencyContactFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btnSasthokendro) {
            fr = new HealthCentreFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btnPothhNirdeshok) {
            // The direction list opened from home uses flagrefresh 1; the start-up path in
            // initializeViews uses 5.
            fr = new DirectionListFragmentUpdate();
            Bundle b = new Bundle();
            b.putString("frommain", "main");
            b.putInt("pos", 0);
            b.putInt("flagrefresh", 1);
            fr.setArguments(b);
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btnNews) {
            fr = new NewsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
            // Rebuilds the options menu after the news fragment is opened.
            invalidateOptionsMenu();
        } else if (v.getId() == R.id.btnHajjProcedure) {
            fr = new HajjProcedureFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        } else if (v.getId() == R.id.btnHajjDoa) {
            fr = new HajjDoaFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, fr).addToBackStack(null).commit();
        }
    }

    /**
     * The three connection callbacks only keep apiConnected in step with the Places client.
     */
    @Override
    public void onConnected(Bundle bundle) {
        apiConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
        apiConnected = false;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        apiConnected = false;
    }

    /**
     * connect here pairs with disconnect in onStop, so the client is connected only while the
     * activity is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Back first closes an open drawer. On the home fragment it asks to exit. On any other
     * fragment held in fr, it replaces the container with a new HomeFragment without a back-stack
     * entry. Only when neither tracked fragment is visible does the default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (dl.isDrawerOpen(Gravity.START))
            dl.closeDrawers();
        else if (hFragment!=null && hFragment.isVisible()){
            buildAlertExit(MainActivity.this);
        }
        else if (fr != null && fr.isVisible()) {

            hFragment = new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frLayout, hFragment).commit();
            tb.setTitle(getString(R.string.app_name));
            ((HomeFragment) hFragment).setOnButtonClickListener(this);
        } else
            super.onBackPressed();
    }

    /**
     * Exit confirmation that Back and outside taps cannot dismiss. Confirming stops the sound
     * service and the version-matched location service if they are running. It then starts
     * MainActivity with CLEAR_TOP and the Exit me extra and finishes this instance; the new
     * instance finishes in onCreate, so no MainActivity stays open.
     */
    private void buildAlertExit(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(getString(R.string.exiting))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (Utility.isMyServiceRunning(getApplicationContext())) {
                            Intent serviceIntent = new Intent(MainActivity.this, SoundPlayerService.class);
                            stopService(serviceIntent);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (Utility.isMyJobIntentLocationServiceRunning(getApplicationContext())) {
                                Intent serviceIntent = new Intent(MainActivity.this, LocationJobIntentService.class);
                                stopService(serviceIntent);
                            }
                        } else {
                            if (Utility.isMyLocationServiceRunning(getApplicationContext())) {
                                Intent serviceIntent = new Intent(MainActivity.this, LocationTimerService.class);
                                stopService(serviceIntent);
                            }
                        }

                        // CLEAR_TOP clears the activities above the existing MainActivity instead
                        // of stacking a new instance on top of them.
                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Exit me", true);
                        MainActivity.this.startActivity(intent);

                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();

    }

    /**
     * Logout confirmation that follows the same flow as buildAlertExit. After stopping the
     * services and before relaunching with the exit extra, it also clears stored data through
     * Utility and deletes the cached JSON files.
     */
    private void buildAlertLogOut(Context c) {

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setMessage(getString(R.string.logoutexit))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.logout), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        if (Utility.isMyServiceRunning(getApplicationContext())) {
                            Intent serviceIntent = new Intent(MainActivity.this, SoundPlayerService.class);
                            stopService(serviceIntent);
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (Utility.isMyJobIntentLocationServiceRunning(getApplicationContext())) {
                                Intent serviceIntent = new Intent(MainActivity.this, LocationJobIntentService.class);
                                stopService(serviceIntent);
                            }
                        } else {
                            if (Utility.isMyLocationServiceRunning(getApplicationContext())) {
                                Intent serviceIntent = new Intent(MainActivity.this, LocationTimerService.class);
                                stopService(serviceIntent);
                            }
                        }

                        // Utility.clearData runs first; the nine deleteFileDirectory calls then
                        // remove cached JSON files by name. A cache file stored under another name
                        // must be added to this list to be removed on logout.
                        utility.clearData();
                        utility.deleteFileDirectory(MainActivity.this, "news.json");
                        utility.deleteFileDirectory(MainActivity.this, "info.json");
                        utility.deleteFileDirectory(MainActivity.this, "direction.json");
                        utility.deleteFileDirectory(MainActivity.this, "arafatlocation.json");
                        utility.deleteFileDirectory(MainActivity.this, "tentlocation.json");
                        utility.deleteFileDirectory(MainActivity.this, "emergencycontact.json");
                        utility.deleteFileDirectory(MainActivity.this, "historicalplace.json");
                        utility.deleteFileDirectory(MainActivity.this, "hajjprocedure.json");
                        utility.deleteFileDirectory(MainActivity.this, "contact.json");

                        Intent intent = new Intent(MainActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Exit me", true);
                        MainActivity.this.startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();

    }

}
