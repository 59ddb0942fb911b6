/*
 * Shows a list of contacts cached in contact.json in app storage, refreshes it from a remote API
 * with Volley, and lets the user set their own KSA mobile number or look up another person and
 * edit theirs. On start the cached file is drawn and, when online, a CONTACT_LIST request is
 * queued; swipe and the refresh menu item repeat that request. Each reply is merged with the cache
 * through HandleContactListMethod, written back as a JSON array and passed to jsonParser, which
 * rebuilds the adapter and switches between the list and the own-number panel. CONTACT_UPDATE and
 * CONTACT_SEARCH requests follow the same queue-then-listen pattern. The swipe spinner is the busy
 * flag shared by all these paths: each request turns it on and the listeners turn it off. onPause
 * records it so that onResume can re-issue a list fetch that the pause cancelled.
 */
package com.calnevio.pilgrimguide;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.HandleContactListMethod;

import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.ContactRecyclerViewAdapter;
import com.calnevio.pilgrimguide.models.Contact;
import com.calnevio.pilgrimguide.models.ContactList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends AppCompatActivity implements ContactRecyclerViewAdapter.OnRecycleViewItemClickListener,
        MenuItem.OnMenuItemClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        SearchView.OnQueryTextListener {
    /**
     * Handed to the adapter and to HandleContactListMethod.getNewList; this class never assigns
     * it, so both receive null.
     */
    String[] array = null;
    /**
     * Kept in a field so that onRequestPermissionsResult can start the same call once CALL_PHONE
     * has been granted.
     */
    Intent intent;
    /**
     * Request code matched in onRequestPermissionsResult; any other code is ignored there.
     */
    private final static int REQUEST_PHONE_CALL = 1;
    Context mActivity;
    Utility utility;
    RecyclerView rcvContact;
    /**
     * The list last drawn. filter searches it without changing it, so clearing the query brings
     * every entry back.
     */
    ArrayList<Contact> contacts;
    Toolbar tb;
    ActionBar ab;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set in onPause when a list fetch was still running; onResume clears it and starts the fetch
     * again.
     */
    boolean loadCancelled;
    ProgressDialog pdialog;
    Button btnAddYourContact;
    FloatingActionButton btnCreateOtherContact;
    /**
     * Panel for entering the user's own number, shown only when the drawn list is empty.
     */
    LinearLayout llAddSection;
    /**
     * Created in jsonParser only when a non-empty list arrives, so it stays null until then.
     */
    ContactRecyclerViewAdapter adapter;
    EditText etNumber;
    TextView tvUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Utility is needed before super.onCreate because the theme has to be chosen before any
        // view is inflated.
        utility = new Utility(this);
        // A stored value of "no" is treated as first run: Green is saved and applied. Any value
        // other than no, Green or Blue leaves the activity's default theme in place.
        if(utility.getThemeFromPref().equalsIgnoreCase("no")){
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        }else if(utility.getThemeFromPref().equalsIgnoreCase("Green")){
            setTheme(R.style.AppTheme);
        }else if(utility.getThemeFromPref().equalsIgnoreCase("Blue")){
            setTheme(R.style.AppThemeBlue);
        }
        // setTheme above must come before this call and before setContentView, or the views are
        // built with the default theme.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        // Must run after setContentView, because it looks up the toolbar in the inflated layout.
        initializeActionBar();
        this.mActivity = this;
        btnAddYourContact = (Button) findViewById(R.id.buttonAdd);
        btnCreateOtherContact = (FloatingActionButton) findViewById(R.id.fab);
        rcvContact = (RecyclerView) findViewById(R.id.rcv_contact);
        llAddSection = (LinearLayout) findViewById(R.id.infoSection);

        etNumber = (EditText) findViewById(R.id.editTextNumber);
        tvUserName = (TextView) findViewById(R.id.textViewName);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvContact.setLayoutManager(layoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_contact_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The runnable runs after onCreate returns and the layout is attached, so this cache read
        // happens after doFirstRequest below has already queued any network fetch.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                parseInformation();
            }
        });
        // Starts empty so filter has a list to walk before any load finishes; parseInformation and
        // the listeners replace it.
        contacts = new ArrayList<Contact>();

        tvUserName.setText(utility.getProfile().getName());
        // Runs synchronously, ahead of the posted cache read above.
        doFirstRequest();
        /**
         * Listener
         */
        btnAddYourContact.setOnClickListener(this);
        btnCreateOtherContact.setOnClickListener(this);

    }
    /**
     * Online, it shows the spinner and queues a list fetch whether or not a sync time is stored,
     * so the server reply decides what is drawn. Offline, it draws the cached file through
     * parseInformation, which also reports the missing network when no cache can be read. The
     * NullPointerException catches keep a null met while building the request from crashing the
     * activity.
     */
    public void doFirstRequest() {
        if (Utility.isNetworkAvailable(mActivity)) {
            //To check last sync time
            String lastSynctime = utility.getLastSyncTime("timeSyncContact");
            if (lastSynctime.equalsIgnoreCase("")) {
                try {
                    swipeRefreshLayout.setRefreshing(true);
                    parseInfoFromServer();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            } else {
                try {
                    swipeRefreshLayout.setRefreshing(true);
                    parseInfoFromServer();
                } catch (NullPointerException ne) {
                    ne.printStackTrace();
                }
            }
        } else {
            swipeRefreshLayout.setRefreshing(true);
            parseInformation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Redraws from the cached file on every resume, so the list matches whatever
            // contact.json holds now. A missing or malformed file is only logged, and the list on
            // screen stays.
            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
            JSONArray jsonArray = new JSONArray(responseString);
            // The TypeToken carries the List<Contact> element type, which erasure would otherwise
            // lose, so Gson builds Contact objects.
            this.contacts = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Contact>>() {
            }.getType());
            jsonParser(contacts);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the call, so a second resume without a pause does not fetch again.
        if (loadCancelled) {
            loadCancelled = false;
            parseInfoFromServer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels by the tag that parseInfoFromServer uses. Update and search requests are queued
        // under another tag and are not covered by this call or by loadCancelled.
        GlobalData.getInstance().cancelPendingRequests("contact");
        // A cancelled request calls neither listener: the spinner stays on, and onResume asks again.
        loadCancelled = swipeRefreshLayout.isRefreshing();
    }

    /**
     * Swipe-to-refresh and the refresh menu item both land here.
     */
    @Override
    public void onRefresh() {
        doFirstRequest();
    }

    /**
     * Draws contact.json when it parses as a JSON array, then stops the spinner. Any failure falls
     * through to the server path: a missing file, bad JSON, or a cached server reply, which starts
     * with an object rather than an array. With no recorded sync time it always fetches. With a
     * recorded time it fetches only when isLastSyncLessThanOneMinute returns true. Offline, it
     * stops the spinner and shows the no-internet toast.
     */
    private void parseInformation() {
        try {
            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
            JSONArray jsonArray = new JSONArray(responseString);
            ArrayList<Contact> listdata = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Contact>>() {
            }.getType());
            jsonParser(listdata);
            contacts = listdata;
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e1) {
            // no usable cache, fall back to the server
            if (Utility.isNetworkAvailable(mActivity)) {
                String lastSynctime = utility.getLastSyncTime("timeSyncContact");
                if (lastSynctime.equalsIgnoreCase("")) {
                    try {
                        parseInfoFromServer();
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                    }
                } else {
                    // Argument order is the current time first, then the stored sync time.
                    boolean bol = utility.isLastSyncLessThanOneMinute(utility.getCurrentTime(), lastSynctime);
                    if (bol) {
                        try {
                            parseInfoFromServer();
                        } catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }
                    }
                }
            } else {
                swipeRefreshLayout.setRefreshing(false);
                S.T(mActivity, getString(R.string.no_internet));
            }
        }
    }

    /**
     * Builds two hand-concatenated JSON payloads that differ only in the trailing "data":[] entry.
     * It passes both to HandleContactListMethod.getUrl and sends the result as the param value of
     * a GET. The listener merges the reply into the cache and redraws.
     */
    private void parseInfoFromServer() {
        String fullUrl;
        fullUrl = "{" +
                "\"bdHajjRequest\":" +
                "{" +
                "\"regKey\":" + "\"" + GlobalData.getInstance().getProfile().getRegKey() +
                "\"," +
                "\"lastLatLongDateTime\":" + "\"" + utility.getSavedlocation(2).getTime() + "\"," +
                "\"lastLongitude\":" + "\"" + utility.getSavedlocation(2).getLng() + "\"," +
                "\"requestType\":" + "\"" + "CONTACT_LIST" + "\"," +
                "\"lang\":" + "\"" + "BN" + "\"," +
                "\"lastLatitude\":" + "\"" + utility.getSavedlocation(2).getLati() + "\"," +
                "\"deviceId\":" + "\"" + Utility.getDeviceId(mActivity) + "\"," +
                "\"version\":" + "\"" + Constants.version + "\"," +
                "\"trackingNumber\":" + "\"" + utility.getStringFromPref("pas") + "\"," +
                "\"data\":" +
                "[]" +
                "}" +
                "}";
        String REQUEST_INFORMATION = "{" +
                "\"bdHajjRequest\":" +
                "{" +
                "\"regKey\":" + "\"" + GlobalData.getInstance().getProfile().getRegKey() +
                "\"," +
                "\"lastLatLongDateTime\":" + "\"" + utility.getSavedlocation(2).getTime() + "\"," +
                "\"lastLongitude\":" + "\"" + utility.getSavedlocation(2).getLng() + "\"," +
                "\"requestType\":" + "\"" + "CONTACT_LIST" + "\"," +
                "\"lang\":" + "\"" + "BN" + "\"," +
                "\"lastLatitude\":" + "\"" + utility.getSavedlocation(2).getLati() + "\"," +
                "\"deviceId\":" + "\"" + Utility.getDeviceId(mActivity) + "\"," +
                "\"version\":" + "\"" + Constants.version + "\"," +
                "\"trackingNumber\":" + "\"" + utility.getStringFromPref("pas") + "\"" +
                "}" +
                "}";
        // Receives both payloads and the cache file name; its return value is appended to the URL
        // as the param query value.
        String fullRequest = HandleContactListMethod.getUrl(fullUrl, REQUEST_INFORMATION, mActivity, "contact.json");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_PASSWORD&param=" + fullRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stays null when the cache cannot be read, so the merge below treats the
                        // old list as empty.
                        String responseString = null;
                        try {
                            responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
                        } catch (Exception e1) {
                            try {
                                e1.printStackTrace();
                            } catch (Exception e) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                        }

                        try {
                            ArrayList<Contact> oldList = new ArrayList<>();
                            ArrayList<Contact> newList = HandleContactListMethod.getArrList(response, "contactList", "contact");

                            if (responseString != null) {
                                // The cache can hold either a raw server reply or the Contact
                                // array this class writes. A raw reply is recognised by
                                // "bdHajjResponse" within its first 25 characters. Math.min keeps
                                // substring in range for shorter text; for example, a 2-character
                                // "[]" is checked whole.
                                if (responseString.substring(0, Math.min(25, responseString.length())).contains("bdHajjResponse")) {
                                    JSONObject oObj = new JSONObject(responseString);
                                    oldList = HandleContactListMethod.getArrList(oObj, "contactList", "contact");
                                } else {
                                    JsonParser jsonParser = new JsonParser();
                                    JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);
                                    oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Contact>>() {
                                    }.getType());
                                }

                            }
                            // Parsed only as a check. If the reply has no bdHajjResponse entry
                            // that parses as an object, the JSONException goes to the catch below,
                            // the no-data toast shows, and nothing is written.
                            new JSONObject(response.getString("bdHajjResponse"));

                            // A non-empty reply is merged with the cache when the cache has
                            // entries, then saved. An empty reply leaves the file untouched and
                            // redraws the old list.
                            if (newList.size() > 0) {
                                if (oldList.size() > 0) {
                                    newList = HandleContactListMethod.getNewList(oldList, newList, array);
                                }
                                //write to json
                                Gson gson = new GsonBuilder().create();
                                // Saved as a plain JSON array, so later reads take the Gson branch
                                // above and parseInformation can read the file directly.
                                JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                                Utility.writeToFileDirectory(mActivity, jsArray.toString(), "contact.json");
                                contacts = newList;
                                jsonParser(contacts);
                            }else{
                                contacts = oldList;
                                jsonParser(contacts);
                            }
                            // to set last sync time
                            utility.putLastSyncTime("timeSyncContact", utility.getCurrentTime());
                            swipeRefreshLayout.setRefreshing(false);
                        } catch (Exception e1) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Any failure while parsing, merging or writing ends here, and the
                            // list on screen stays as it was.
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, timeouts included, is reported as no internet.
                        S.T(mActivity.getApplicationContext(), getString(R.string.no_internet));
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        // Turns off Volley's response cache, so each refresh goes to the server.
        jsonObjectRequest.setShouldCache(false);
        // 30-second timeout with one retry. With the default multiplier of 1, the retry's timeout
        // grows to 60 seconds, so an unresponsive server can hold the spinner for about 90
        // seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged "contact" so that onPause can cancel it.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "contact");
    }


    /**
     * A non-empty list gets a fresh adapter and shows the add-other-contact button. An empty list
     * keeps whatever adapter was set before and shows the own-number panel instead.
     */
    private void jsonParser(ArrayList<Contact> list) {

        if (list.size() > 0) {

            adapter = new ContactRecyclerViewAdapter(mActivity, list, array);
            // Item taps come back to onRecycleViewItemClick with a type code.
            adapter.setOnRecycleViewItemClickListener(this);
            rcvContact.setAdapter(adapter);


            btnCreateOtherContact.setVisibility(View.VISIBLE);
            llAddSection.setVisibility(View.GONE);
        } else {
            btnCreateOtherContact.setVisibility(View.GONE);
            llAddSection.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Colours the toolbar to match the saved theme and enables the Up arrow. ab is available here
     * because setSupportActionBar has just been given the toolbar.
     */
    private void initializeActionBar() {
        tb = (Toolbar) findViewById(R.id.app_bar);
        if(utility.getThemeFromPref().equalsIgnoreCase("Green")){
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }else if(utility.getThemeFromPref().equalsIgnoreCase("Blue")){
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
        }
        setSupportActionBar(tb);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }


    /**
     * Type 1 opens the own-number editor. Type 2 calls directly when the contact has exactly one
     * number. Every other case opens ContactDetailsActivity, including type 2 with zero or several
     * numbers.
     */
    @Override
    public void onRecycleViewItemClick(View v, List<Contact> model, int position, int type) {
        Contact contact = model.get(position);
        if (type == 1) {
            editYourContact(contact);
        } else if (type == 2) {
            ArrayList<ContactList> contactList = (ArrayList<ContactList>) contact.getContactLists();
            if (contactList.size() == 1) {
                this.intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contactList.get(0).getNumber()));
                // Below Android 6.0, CALL_PHONE is granted at install time, so the call starts at
                // once.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // The call is started later from onRequestPermissionsResult, using the
                        // intent kept in the field.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
                    } else {
                        startActivity(intent);
                    }
                }else{
                    startActivity(intent);
                }
            } else {
                // The whole list travels through the Application object and only the tapped index
                // as an extra, so the list itself never goes into the intent.
                GlobalData app = (GlobalData) getApplicationContext();
                app.setMyData(model);
                Intent intent = new Intent(this, ContactDetailsActivity.class);
                intent.putExtra("contact", contact);
                intent.putExtra("position",position);
                startActivity(intent);
            }
        } else {
            GlobalData app = (GlobalData) getApplicationContext();
            app.setMyData(model);
            Intent intent = new Intent(this, ContactDetailsActivity.class);
            intent.putExtra("contact", contact);
            intent.putExtra("position",position);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonAdd) {
            // From here on the field accepts only digits, plus and space.
            etNumber.setKeyListener(DigitsKeyListener.getInstance("+1234567890 "));
            // Goes through mode 1 of addContactYouFromServer, which saves the number against the
            // user's own tracking number.
            createYourContactByYou(etNumber.getText().toString().trim());
        } else if (v.getId() == R.id.fab) {
            addOtherContact();
        }
    }

    /**
     * Prefills the dialog with the contact's current KSA number and, on Save, sends an update in
     * mode 2 for this contact.
     */
    public void editYourContact(final Contact contact) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.customdialogcontactedit, null);
        dialogBuilder.setView(dialogView);
        ContactList contactList = new ContactList();
        String number = "";
        ArrayList<ContactList> listdata = (ArrayList<ContactList>) contact.getContactLists();
        // prefer the KSA number the pilgrim added personally
        for (int i = 0; i < listdata.size(); i++) {
            contactList = listdata.get(i);
            if (contactList.getType().equalsIgnoreCase("KSA")) {
                if (contactList.getAddedBy().equalsIgnoreCase("__YOU__") || contactList.getAddedBy().equalsIgnoreCase("YOU")) {
                    number = contactList.getNumber().trim();
                    break;
                }
            }
        }
        if (number.equalsIgnoreCase("") && listdata.size() > 0) {
            contactList = listdata.get(0);
            number = contactList.getNumber().trim();
        }

        final EditText edt = (EditText) dialogView.findViewById(R.id.et_ksanumber);
        edt.setText(number);
        // Concatenating with "" keeps a null name from throwing; it shows as the text null.
        dialogBuilder.setTitle("" + contact.getNameBn());
        dialogBuilder.setMessage("Soudi Mobile no:");
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Mode 2 sends this contact's own tracking number, so the save updates that
                // person's record rather than the user's.
                addContactYouFromServer(2, edt.getText().toString().trim(), contact);
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Asks for a PID, passport or tracking number and starts a CONTACT_SEARCH with it. A match
     * opens editYourContact for the person found.
     */
    public void addOtherContact() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.customdialogcontact, null);
        dialogBuilder.setView(dialogView);

        final EditText edt = (EditText) dialogView.findViewById(R.id.et_ksanumber);
        dialogBuilder.setTitle("Add Contact");
        dialogBuilder.setMessage("Enter PID or Passport or Tracking number");
        dialogBuilder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                createOtherContactByYou(edt.getText().toString().trim());
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * i picks the dialog: 1 is add, 2 is update, and any other value is a read-only view of number
     * with no Save button. Save in either editable mode goes through createYourContactByYou, so
     * both send mode 1.
     */
    public void createYourContact(int i, String number) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.customdialogcontact, null);
        dialogBuilder.setView(dialogView);

        final EditText edt = (EditText) dialogView.findViewById(R.id.et_ksanumber);
        if (i == 1) {
            dialogBuilder.setTitle("Add Contact");
            dialogBuilder.setMessage("Enter your KSA number");
        } else if (i == 2) {
            dialogBuilder.setTitle("Update Contact");
            dialogBuilder.setMessage("Enter your KSA number");
        } else {
            dialogBuilder.setTitle("Contact Number");
            dialogBuilder.setMessage("Your numbers");
            // Only the read-only mode is prefilled; the editable modes open with an empty field.
            edt.setText(number);
            edt.setEnabled(false);
        }
        if (i != 3) {
            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    createYourContactByYou(edt.getText().toString().trim());
                }
            });
        }
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();
    }

    /**
     * Shows the spinner, then sends an update in mode 1, where the empty Contact is ignored and
     * the tracking number from preference "pas" is used. Offline, it stops the spinner and shows a
     * toast.
     */
    public void createYourContactByYou(String number) {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (Utility.isNetworkAvailable(mActivity)) {
            addContactYouFromServer(1, number, new Contact());
        } else {
            swipeRefreshLayout.setRefreshing(false);
            S.T(mActivity, getString(R.string.no_internet));
        }
    }

    /**
     * Same spinner and network pattern, but sends a search with the keyword.
     */
    public void createOtherContactByYou(String number) {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (Utility.isNetworkAvailable(mActivity)) {
            addContactOtherFromServer(number);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            S.T(mActivity, getString(R.string.no_internet));
        }
    }

    /**
     * With updateorsearch 2, the record updated is contactTmp's tracking number; any other value
     * uses the user's own. The request-level trackingNumber is always the user's own. The envelope
     * is built with JSONObject, so values are escaped, unlike the concatenated list payload. The
     * reply is merged into contact.json as in a list fetch, but read from the "update" key.
     */
    private void addContactYouFromServer(int updateorsearch, String number, Contact contactTmp) {
        String type = "KSA";
        String relation = "PILGRIM";
        String state = "ACTIVE";
        String contactTrackingNumber = utility.getStringFromPref("pas");
        if (updateorsearch == 2) {
            contactTrackingNumber = contactTmp.getTrackingNumber();
        }

        JSONObject mainObject = new JSONObject();
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("regKey", GlobalData.getInstance().getProfile().getRegKey());
            requestObj.put("lastLatLongDateTime", utility.getSavedlocation(2).getTime());
            requestObj.put("lastLongitude", utility.getSavedlocation(2).getLng());
            requestObj.put("requestType", "CONTACT_UPDATE");
            requestObj.put("lang", "BN");
            requestObj.put("lastLatitude", utility.getSavedlocation(2).getLati());
            requestObj.put("deviceId", Utility.getDeviceId(mActivity));
            requestObj.put("version", Constants.version);
            requestObj.put("trackingNumber", utility.getStringFromPref("pas"));


            // Type, relation and state are fixed, so every save is a KSA number with relation
            // PILGRIM and state ACTIVE.
            JSONObject objectdata = new JSONObject();
            objectdata.put("contactTrackingNo", contactTrackingNumber);
            objectdata.put("contactType", type);
            objectdata.put("contactNo", number);
            objectdata.put("relation", relation);
            objectdata.put("state", state);

            requestObj.put("data", objectdata);
            mainObject.put("bdHajjRequest", requestObj);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String fullUrl = Utility.getEncodedString(mainObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_PASSWORD&param=" + fullUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String responseString = null;
                        try {
                            responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
                        } catch (Exception e1) {
                            try {
                                e1.printStackTrace();
                            } catch (Exception e) {
                                swipeRefreshLayout.setRefreshing(false);
                                return;
                            }
                        }
                        try {
                            ArrayList<Contact> oldList = new ArrayList<>();
                            ArrayList<Contact> newList = HandleContactListMethod.getArrList(response, "update", "contact");
                            if (responseString != null) {
                                // Unlike the list fetch, an empty cache file is skipped here,
                                // which leaves oldList empty.
                                if (!responseString.equalsIgnoreCase("")) {
                                    if (responseString.substring(0, Math.min(25, responseString.length())).contains("bdHajjResponse")) {
                                        JSONObject oObj = new JSONObject(responseString);
                                        oldList = HandleContactListMethod.getArrList(oObj, "update", "contact");
                                    } else {
                                        JsonParser jsonParser = new JsonParser();
                                        JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);
                                        oldList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Contact>>() {
                                        }.getType());
                                    }
                                }
                            }
                            // responseStatus arrives as a string inside the bdHajjResponse string,
                            // so it is parsed twice. A missing key throws into the catch before
                            // anything is written.
                            JSONObject responseStatus = new JSONObject(new JSONObject(response.getString("bdHajjResponse")).getString("responseStatus"));
                            if (newList.size() > 0) {
                                if (oldList.size() > 0) {
                                    newList = HandleContactListMethod.getNewList(oldList, newList, array);
                                }
                                //write to json
                                Gson gson = new GsonBuilder().create();
                                JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                                Utility.writeToFileDirectory(mActivity, jsArray.toString(), "contact.json");
                                contacts = newList;
                                jsonParser(contacts);
                            }else{
                                contacts = oldList;
                                jsonParser(contacts);
                            }
                            // to set last sync time
                            utility.putLastSyncTime("timeSyncContact", utility.getCurrentTime());
                            swipeRefreshLayout.setRefreshing(false);
                            // Code "07" counts as success; any other code shows the server's
                            // errorDesc. The merge and save above happen whatever the code is.
                            S.T(getApplicationContext(), responseStatus.getString("responseCode").contentEquals("07") ? "Saved successfully." : responseStatus.getString("errorDesc"));
                        } catch (Exception e1) {
                            swipeRefreshLayout.setRefreshing(false);
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and auth failures show no internet. Server, parse and timeout
                        // errors show no data. Any other VolleyError shows no toast, but the
                        // spinner is still stopped.
                        if (error instanceof NetworkError) {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        } else if (error instanceof ServerError) {
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        } else if (error instanceof AuthFailureError) {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        } else if (error instanceof ParseError) {
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        } else if (error instanceof NoConnectionError) {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        } else if (error instanceof TimeoutError) {
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under a tag different from the one onPause cancels.
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "contact1");
    }

    /**
     * Sends the keyword as a CONTACT_SEARCH. On code "07" with a record that has trackingNo, it
     * builds a Contact from that record and opens editYourContact for it. Any other code shows the
     * server's errorDesc.
     */
    private void addContactOtherFromServer(String number) {
        JSONObject mainObject = new JSONObject();
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("regKey", GlobalData.getInstance().getProfile().getRegKey());
            requestObj.put("lastLatLongDateTime", utility.getSavedlocation(2).getTime());
            requestObj.put("lastLongitude", utility.getSavedlocation(2).getLng());
            requestObj.put("requestType", "CONTACT_SEARCH");
            requestObj.put("lang", "BN");
            requestObj.put("lastLatitude", utility.getSavedlocation(2).getLati());
            requestObj.put("deviceId", Utility.getDeviceId(mActivity));
            requestObj.put("version", Constants.version);
            requestObj.put("trackingNumber", utility.getStringFromPref("pas"));

            JSONObject objectdata = new JSONObject();
            objectdata.put("keyword", number);

            requestObj.put("data", objectdata);
            mainObject.put("bdHajjRequest", requestObj);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String fullUrl = Utility.getEncodedString(mainObject.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://api.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_PASSWORD&param=" + fullUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Here bdHajjResponse must be a JSON object, whereas the other
                            // listeners read it as a string.
                            JSONObject temp = response.getJSONObject("bdHajjResponse");
                            JSONObject responseStatus = new JSONObject(temp.getString("responseStatus"));
                            swipeRefreshLayout.setRefreshing(false);

                            // "07" means a matching pilgrim was found
                            if (responseStatus.getString("responseCode").contentEquals("07")) {
                                Contact tmpContact = new Contact();
                                // Unlike the update reply, the found record sits under
                                // responseStatus.data. nameBn, pid and photoUrl are required: if
                                // one is missing, getString throws and the catch only stops the
                                // spinner.
                                JSONObject tmpObj = responseStatus.getJSONObject("data");
                                if (tmpObj.has("trackingNo")) {
                                    tmpContact.setTrackingNumber(tmpObj.getString("trackingNo"));
                                    tmpContact.setNameBn(tmpObj.getString("nameBn"));
                                    tmpContact.setpId(tmpObj.getString("pid"));
                                    tmpContact.setPhotoUrl(tmpObj.getString("photoUrl"));
                                    // relation is optional and defaults to the empty string.
                                    if (tmpObj.has("relation")) {
                                        tmpContact.setRelation(tmpObj.getString("relation"));
                                    } else {
                                        tmpContact.setRelation("");
                                    }
                                    // The contact array is mapped with Gson straight into
                                    // ContactList objects, so its field names must match that
                                    // model.
                                    if (tmpObj.has("contact")) {
                                        JSONArray array = tmpObj.getJSONArray("contact");
                                        ArrayList<ContactList> listdata = new Gson().fromJson(array.toString(), new TypeToken<List<ContactList>>() {
                                        }.getType());
                                        tmpContact.setContactLists(listdata);
                                    }

                                    // Saving from this dialog updates the found person's record,
                                    // because editYourContact sends mode 2 with their tracking
                                    // number.
                                    editYourContact(tmpContact);
                                }
                            } else {
                                S.T(getApplicationContext(), responseStatus.getString("errorDesc"));
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e1) {
                            // Only JSONException is caught; the spinner stops without any toast.
                            swipeRefreshLayout.setRefreshing(false);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        } else if (error instanceof ServerError) {
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        } else if (error instanceof AuthFailureError) {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        } else if (error instanceof ParseError) {
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        } else if (error instanceof NoConnectionError) {
                            S.T(getApplicationContext(), getString(R.string.no_internet));
                        } else if (error instanceof TimeoutError) {
                            S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "contact1");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_PHONE_CALL is handled. An empty grantResults, as when the prompt is
        // dismissed, starts nothing.
        switch (requestCode) {
            case REQUEST_PHONE_CALL:
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // Starts the call intent stored by onRecycleViewItemClick.
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        menu.findItem(R.id.action_refresh).setVisible(true);
        MenuItem item = menu.findItem(R.id.action_refresh);
        item.setOnMenuItemClickListener(this);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_search).setVisible(true);
        // The search view is the item's action view; its text changes drive filter.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        onRefresh();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens as the text changes, so false leaves submit to SearchView's
        // own handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // adapter is null until a non-empty list has been drawn, and a contact with a null
            // name also throws. Both are only logged, and that keystroke changes nothing.
            filter(newText);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return false;
    }

    /**
     * Case-insensitive substring match on nameBn or nameEn. For example, "ri" keeps "Karim". Empty
     * text matches every contact, which restores the full list. Only the adapter's list changes;
     * contacts keeps every entry.
     */
    void filter(String text) {
        List<Contact> filteredContacts = new ArrayList<>();
        for (Contact d : contacts) {
            if (d.getNameBn().toLowerCase().contains(text.toLowerCase()) || d.getNameEn().toLowerCase().contains(text.toLowerCase())) {
                filteredContacts.add(d);
            }
        }
        adapter.updateList(filteredContacts);
    }
}
