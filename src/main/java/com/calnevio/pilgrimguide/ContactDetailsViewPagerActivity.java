/*
 * Shows a swipeable pager of contact detail pages, one per contact in the list held by GlobalData,
 * opening on the position passed in the launching intent. Each page is a PlaceholderFragment built
 * from the Contact stored in its arguments. A page fills a header and a number list, opens the
 * contact's public URL, calls a number when it is tapped, and offers edit and remove dialogs. Edit
 * and remove each send a CONTACT_UPDATE request through the shared Volley queue, as URL-encoded
 * JSON in a GET parameter, and on reply rewrite the locally stored contact.json. The activity's
 * static pager, position and list are shared with the pager adapter and the page listener.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.android.volley.toolbox.NetworkImageView;
import com.calnevio.pilgrimguide.Utils.Constants;
import com.calnevio.pilgrimguide.Utils.HandleContactListMethod;
import com.calnevio.pilgrimguide.Utils.S;
import com.calnevio.pilgrimguide.Utils.Utility;
import com.calnevio.pilgrimguide.adapters.ContactDetailRecyclerViewAdapter;
import com.calnevio.pilgrimguide.models.Contact;
import com.calnevio.pilgrimguide.models.ContactList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the pager; the static position is kept in step with the page the user selects and with the
 * adapter's first getItem call.
 */
public class ContactDetailsViewPagerActivity extends AppCompatActivity {

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the contacts. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory.
     */
    private PlaceholderFragment.SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    static ViewPager mViewPager;
    /**
     * The fragment declares its own contactextra field, which shadows this one, so pages read
     * their contact from their arguments and not from here.
     */
    static Contact contactextra;
    /**
     * Starts as the intent's "position" extra, then is overwritten by onPageSelected and once by
     * the adapter's first getItem call.
     */
    static int position;
    /**
     * The same list object is handed to the adapter, so the page count is this list's size at the
     * time getCount is called.
     */
    static ArrayList<Contact> contactsArrayList;

    Utility utility;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details_view_pager);
        Intent in = getIntent();

        // This is required: the contact the pages were opened on.
        contactextra = (Contact) getIntent().getSerializableExtra("contact");


        // The cast only works when the manifest's application class is GlobalData; any other class
        // makes it throw ClassCastException here.
        GlobalData applicationContext = (GlobalData) getApplicationContext();
        contactsArrayList = applicationContext.getMyData();
        // A missing extra falls back to 0, which opens the first contact.
        position = in.getIntExtra("position", 0);
        // Create the adapter that will return a fragment for each contact.
        mSectionsPagerAdapter = new PlaceholderFragment.SectionsPagerAdapter(getSupportFragmentManager(), contactsArrayList, position);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Must come after setAdapter, because before that the pager has no items to select.
        mViewPager.setCurrentItem(position);

        // Only onPageSelected does anything: it copies the newly selected index into the static
        // position.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                position = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment implements ContactDetailRecyclerViewAdapter.OnRecycleViewItemClickListener {
        /**
         * The fragment argument holding the contact shown by a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";
        /**
         * Tapping this icon opens the edit dialog for this page's contact.
         */
        ImageView imageViewEdit;
        /**
         * This page's contact, read from the arguments in onCreateView and replaced by the
         * matching entry of the merged list after an edit reply.
         */
        Contact contactextra;
        String[] array = null;
        ContactDetailRecyclerViewAdapter adapter;
        RecyclerView rcv;
        Context mActivity;
        /**
         * Holds the last call intent so that onRequestPermissionsResult can place the call once
         * CALL_PHONE has been granted.
         */
        Intent intent;


        TextView tvName, tvPid;
        ImageView tvShowProfile, btnRemove;
        NetworkImageView iv;
        Utility utility;
        /**
         * Reset to empty in onCreateView, then assigned the merged or stored list after an edit
         * reply.
         */
        ArrayList<Contact> contacts;

        /**
         * Each page has its own dialog, made in onCreateView and dismissed in onDestroyView.
         */
        private ProgressDialog progressDialog;

        /**
         * Single-instance holder that hands a list over once. getData returns the stored list and
         * clears it, so a second call returns null until setData runs again.
         */
        public enum DataHolder {


            INSTANCE;

            private List<Contact> mObjectList;

            /**
             * True while a list set by setData has not yet been taken by getData.
             */
            public static boolean hasData() {
                return INSTANCE.mObjectList != null;
            }


            /**
             * Replaces any list that is still waiting; passing null empties the holder.
             */
            public static void setData(List<Contact> objectList) {
                INSTANCE.mObjectList = objectList;
            }

            /**
             * Reads and clears the list in one step, so each list set by setData is handed out
             * once.
             */
            public static List<Contact> getData() {

                final List<Contact> retList = INSTANCE.mObjectList;
                INSTANCE.mObjectList = null;
                return retList;
            }

        }

        /**
         * Returns a new instance of this fragment for the given contact.
         */
        public static PlaceholderFragment newInstance(Contact contactInfo) {
            // The contact goes into the arguments bundle as a Serializable, so a fragment the
            // framework recreates gets back the same contact.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putSerializable(ARG_SECTION_NUMBER, contactInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_contact_details, container, false);
            // Expects the arguments set by newInstance; a fragment created any other way has no
            // arguments, and this line throws NullPointerException.
            contactextra = (Contact) getArguments().getSerializable(ARG_SECTION_NUMBER);
            mActivity = getContext();
            // Each page builds its own Utility from its context, and the request and preference
            // code below uses it.
            this.utility = new Utility(mActivity);
            rcv = (RecyclerView) rootView.findViewById(R.id.rcv_contact);
            tvName = (TextView) rootView.findViewById(R.id.textViewName);
            tvPid = (TextView) rootView.findViewById(R.id.textViewPid);
            btnRemove = (ImageView) rootView.findViewById(R.id.btnRemoveContacts);

            // Not cancelable, so the user cannot close it by hand; only the offline branches, the
            // response listeners and onDestroyView dismiss it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Deleting...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setProgress(0);

            tvShowProfile = (ImageView) rootView.findViewById(R.id.textViewShowProfile);
            tvShowProfile.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // A null URL and an empty URL both show the same message; any other
                            // value is parsed and handed to ACTION_VIEW.
                            String uri = contactextra.getPublicUrl();
                            if (uri == null) {
                                Toast.makeText(mActivity, "No url found", Toast.LENGTH_LONG).show();
                            } else {
                                if (uri.equalsIgnoreCase("")) {
                                    Toast.makeText(mActivity, "No url found", Toast.LENGTH_LONG).show();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri1 = Uri.parse(uri);
                                    intent.setData(uri1);
                                    startActivity(intent);
                                }


                            }
                        }
                    });
            // Cleared each time the view is built, so a recreated page starts with no list until
            // an edit reply arrives.
            contacts = new ArrayList<>();


            btnRemove.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only opens the confirmation dialog; no request is sent until Delete
                            // is pressed.
                            removeContact(contactextra);
                        }

                    });

            // The header and number list come from this page's contact, read from its arguments.
            tvName.setText(contactextra.getNameBn());
            // Shows the value of getpId after a "PID: " prefix.
            tvPid.setText("PID: " + contactextra.getpId());

            // Tapping the photo opens the same public URL as the profile icon.
            iv = (NetworkImageView) rootView.findViewById(R.id.ivContactOwner);

            imageViewEdit = (ImageView) rootView.findViewById(R.id.imageViewEdit);
            LinearLayoutManager llm = new LinearLayoutManager(mActivity);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            rcv.setLayoutManager(llm);

            // The photo is loaded through the application's shared ImageLoader.
            iv.setImageUrl(contactextra.getPhotoUrl(), GlobalData.getInstance().getImageLoader());
            iv.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {

                            String uri = contactextra.getPublicUrl();
                            if (uri == null) {
                                Toast.makeText(mActivity, "No url found", Toast.LENGTH_LONG).show();
                            } else {
                                if (uri.equalsIgnoreCase("")) {
                                    Toast.makeText(mActivity, "No url found", Toast.LENGTH_LONG).show();
                                } else {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri1 = Uri.parse(uri);
                                    intent.setData(uri1);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
            imageViewEdit.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            editYourContact(contactextra);
                        }

                    });
            // The user's own entry cannot be removed
            if (contactextra.getTrackingNumber().equalsIgnoreCase(utility.getStringFromPref("pas"))) {
                // The check compares, ignoring case, the contact's tracking number with the "pas"
                // preference; only remove is hidden, and edit stays available.
                btnRemove.setVisibility(View.GONE);
            }
            // Must run after rcv has its layout manager and after contactextra is read.
            parseList();
            return rootView;

        }

        @Override
        public void onDestroyView() {
            // Closes the progress dialog before the page's view is destroyed, so it does not stay
            // on screen after the page is gone.
            progressDialog.dismiss();
            super.onDestroyView();
        }

        /**
         * Builds a new adapter from contactextra's number list on each call, so after an edit
         * reply replaces contactextra, calling this again shows the new numbers.
         */
        public void parseList() {
            ArrayList<ContactList> lists = (ArrayList) contactextra.getContactLists();
            adapter = new ContactDetailRecyclerViewAdapter(mActivity, lists);
            adapter.setOnRecycleViewItemClickListener(this);
            rcv.setAdapter(adapter);

        }


        /**
         * Picks the number to show. It takes the first KSA entry whose addedBy is "YOU", ignoring
         * case, and falls back to the first entry's number, or to an empty string for an empty
         * list. For example, with entries (BD, OTHER, 017…) and (KSA, YOU, 05…), it shows 05….
         */
        public void removeContact(Contact contact) {
            // Sets the message back to "Deleting..." because editContactYouFromServer changes it
            // to "Editing..." on the same dialog.
            progressDialog.setMessage("Deleting...");

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.customdialogcontactedit, null);
            dialogBuilder.setView(dialogView);

            ContactList contactList = new ContactList();
            ArrayList<ContactList> listdata = (ArrayList) contact.getContactLists();
            String number = "";
            for (int i = 0; i < listdata.size(); i++) {
                contactList = listdata.get(i);
                if (contactList.getType().equalsIgnoreCase("KSA") && contactList.getAddedBy().equalsIgnoreCase("YOU")) {
                    number = contactList.getNumber().trim();
                    break;
                }

            }
            if (number.equalsIgnoreCase("")) {
                if (listdata.size() > 0) {
                    contactList = listdata.get(0);
                    number = contactList.getNumber().trim();
                }
            }


            // The edit dialog's layout is reused here, but the field is filled and then disabled,
            // so Delete sends exactly the number chosen above.
            EditText edt =	(EditText) dialogView.findViewById(R.id.et_ksanumber);
            edt.setKeyListener(DigitsKeyListener.getInstance("+1234567890 "));
            edt.setText(number);
            edt.setEnabled(false);

            dialogBuilder.setTitle("Want to remove ? \n" + contact.getNameBn());
            dialogBuilder.setMessage("Soudi Mobile no:");

            dialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // The confirmation is dismissed first, then deleteContact shows the progress
                    // dialog and sends the request.
                    deleteContact(edt.getText().toString().trim(), contact);
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog b = dialogBuilder.create();
            b.show();

        }

        /**
         * Picks the starting number the same way as removeContact, but accepts "__YOU__" as well
         * as "YOU" for addedBy. The field stays editable, and Save sends whatever the user typed,
         * trimmed.
         */
        public void editYourContact(Contact contact) {

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.customdialogcontactedit, null);
            dialogBuilder.setView(dialogView);

            ContactList contactList = new ContactList();
            ArrayList<ContactList> listdata = (ArrayList<ContactList>) contact.getContactLists();
            String number = "";
            for (int i = 0; i < listdata.size(); i++) {
                contactList = listdata.get(i);
                if (contactList.getType().equalsIgnoreCase("KSA")) {
                    if (contactList.getAddedBy().equalsIgnoreCase("__YOU__") || contactList.getAddedBy().equalsIgnoreCase("YOU")) {
                        number = contactList.getNumber().trim();
                        break;
                    }

                }

            }
            if (number.equalsIgnoreCase("")) {
                if (listdata.size() > 0) {
                    contactList = listdata.get(0);
                    number = contactList.getNumber().trim();
                }
            }


            final EditText edt = (EditText) dialogView.findViewById(R.id.et_ksanumber);
            edt.setText(number);

            dialogBuilder.setTitle("" + contact.getNameBn());
            dialogBuilder.setMessage("Soudi Mobile no:");

            dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    // Mode 2 makes addContactYouFromServer send this contact's tracking number
                    // instead of the user's own "pas" value.
                    editContactYouFromServer(2, edt.getText().toString().trim(), contact);
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            AlertDialog b = dialogBuilder.create();
            b.show();
        }

        /**
         * Shows progress before the network check. When offline it dismisses at once; otherwise
         * the request's listeners are left to dismiss it.
         */
        public void editContactYouFromServer(int i, String number, Contact contact) {
            progressDialog.setMessage("Editing...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (Utility.isNetworkAvailable(mActivity)) {
                addContactYouFromServer(i, number, contact);
            } else {
                progressDialog.dismiss();
                S.T(mActivity, getString(R.string.no_internet));
            }
        }

        /**
         * Same flow as editContactYouFromServer, but it keeps the "Deleting..." message set by
         * removeContact.
         */
        public void deleteContact(String number, Contact contact) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            if (Utility.isNetworkAvailable(mActivity)) {
                deleteContactFromServer(number, contact);
            } else {
                progressDialog.dismiss();
                S.T(mActivity, getString(R.string.no_internet));
            }
        }


        /**
         * Sends the contact with state INACTIVE. When the reply's response code is "07", it
         * removes the contact from the stored contact.json by tracking number and writes the file
         * back.
         */
        private void deleteContactFromServer(String number, Contact contact) {

            String type = "KSA", relation = "PILGRIM", state = "INACTIVE";
            String contactTrackingNumber = contact.getTrackingNumber();
            final JSONObject mainObject = new JSONObject();
            final JSONObject requestObj = new JSONObject();
            try {
                requestObj.put("regKey", GlobalData.getInstance().getProfile().getRegKey());
                // getSavedlocation(2) is called once for each of the three location fields.
                requestObj.put("lastLatLongDateTime", utility.getSavedlocation(2).getTime());
                requestObj.put("lastLongitude", utility.getSavedlocation(2).getLng());
                requestObj.put("requestType", "CONTACT_UPDATE");
                requestObj.put("lang", "BN");
                requestObj.put("lastLatitude", utility.getSavedlocation(2).getLati());
                requestObj.put("deviceId", Utility.getDeviceId(mActivity));
                // trackingNumber identifies the sender by the stored "pas" value, while
                // data.contactTrackingNo identifies the contact being changed.
                requestObj.put("version", Constants.version);
                requestObj.put("trackingNumber", utility.getStringFromPref("pas"));
                JSONObject objectdata = new JSONObject();
                objectdata.put("contactTrackingNo", contactTrackingNumber);
                objectdata.put("contactType", type);
                objectdata.put("contactNo", number);
                objectdata.put("relation", relation);
                objectdata.put("state", state);
                requestObj.put("data", objectdata);

                mainObject.put("bdHajjRequest", requestObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String fullUrl = mainObject.toString();
            try {
                // The JSON text becomes a single query parameter. UTF-8 support is required of
                // every Java platform, so the catch below is not reached.
                fullUrl = URLEncoder.encode(fullUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    "https://api2.service.example:8092/hajj/api?module=getAppData&user_name=API_USER&password=API_PASSWORD&param="
                    + fullUrl, new Response.Listener<JSONObject>() {
                @Override

                public void onResponse(JSONObject response) {

                    try {
                        // bdHajjResponse and responseStatus are read as strings and parsed again.
                        // A missing key throws JSONException, which the catch only logs before it
                        // dismisses the dialog.
                        JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));
                        JSONObject responseStatus = new JSONObject(hajjResponse.getString("responseStatus"));
                        String responseCode = responseStatus.getString("responseCode");

                        // Only "07" leads to the local delete. Any other code leaves contact.json
                        // unchanged and shows the failure message.
                        if (responseCode.contentEquals("07")) {
                            String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
                            // If the stored text is not a JSON array, this throws, and the catch
                            // only dismisses the dialog, so the server-side change is not shown in
                            // the local file.
                            JSONArray array = new JSONArray(responseString);
                            Gson gson = new Gson();
                            ArrayList<Contact> listdata = gson.fromJson(array.toString(), new TypeToken<List<Contact>>() {
                            }.getType());
                            // Returns the stored list without the entry whose tracking number
                            // matches the deleted contact. The result is written back as a JSON
                            // array.
                            ArrayList<Contact> newdata = HandleContactListMethod.getListDeleteFromOldList(listdata, contact.getTrackingNumber());
                            gson = new GsonBuilder().create();
                            JsonArray jsArray = gson.toJsonTree(newdata).getAsJsonArray();
                            Utility.writeToFileDirectory(mActivity, jsArray.toString(), "contact.json");
                            S.T(mActivity, "Deleted successfully.");
                        } else {
                            S.T(mActivity, "Deleted not successfully.");
                        }
                        // The sync time is recorded whether or not the server reported success.
                        utility.putLastSyncTime("timeSyncContact", utility.getCurrentTime());
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Maps each Volley error class to one of two string resources. Any other error
                    // class shows nothing, but the dialog is dismissed in every case.
                    if (error instanceof NetworkError) {
                        S.T(mActivity, getString(R.string.no_internet));
                    } else if (error instanceof ServerError) {
                        S.T(mActivity, getString(R.string.nodatafromapi));
                    } else if (error instanceof AuthFailureError) {
                        S.T(mActivity, getString(R.string.no_internet));
                    } else if (error instanceof ParseError) {
                        S.T(mActivity, getString(R.string.nodatafromapi));
                    } else if (error instanceof NoConnectionError) {
                        S.T(mActivity, getString(R.string.no_internet));
                    } else if (error instanceof TimeoutError) {
                        S.T(mActivity, getString(R.string.nodatafromapi));
                    }

                    progressDialog.dismiss();

                }
            });
            // 30 s timeout, one retry, default backoff multiplier of 1. Volley grows the timeout
            // by timeout × multiplier before the retry, so the retry gets 60 s, and the error
            // listener can fire after about 90 s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Both request kinds in this class go to the queue under the same tag.
            GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "contact1");


        }

        /**
         * Sends the contact with state ACTIVE. In mode 2 contactTrackingNo is the shown contact's
         * tracking number; in any other mode it is the user's own "pas" value. The reply's
         * contacts are merged into contact.json and the page is redrawn from the result.
         */
        private void addContactYouFromServer(final int updateorsearch, String number, Contact contact) {
            String type = "KSA", relation = "PILGRIM", state = "ACTIVE";
            String contactTrackingNumber = utility.getStringFromPref("pas");
            if (updateorsearch == 2) {
                contactTrackingNumber = contact.getTrackingNumber();
            }
            final JSONObject mainObject = new JSONObject();
            final JSONObject requestObj = new JSONObject();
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
                JSONObject objectdata = new JSONObject();
                objectdata.put("contactTrackingNo", contactTrackingNumber);
                objectdata.put("contactType", type);
                objectdata.put("contactNo", number);
                objectdata.put("relation", relation);
                objectdata.put("state", state);
                requestObj.put("data", objectdata);

                mainObject.put("bdHajjRequest", requestObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String fullUrl = mainObject.toString();
            try {
                fullUrl = URLEncoder.encode(fullUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                    "https://api2.service.example:8092/hajj/api?module=getAppData&user_name=API_USER&password=API_PASSWORD&param="
                    + fullUrl, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    ArrayList<Contact> newdata;
                    Gson gson;

                    // Stays null if reading the file throws, which later leaves oldList empty.
                    String responseString = null;
                    try {
                        responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ArrayList<Contact> oldList = new ArrayList<Contact>();

                        // Parses the reply into a contact list, which can be empty. It runs before
                        // the stored file is examined, so a reply that cannot be parsed goes
                        // straight to the catch.
                        newdata = HandleContactListMethod.getArrList(response, "update", "contact");

                        // A missing or empty stored file leaves oldList empty. A stored file
                        // shorter than 25 characters, such as "[]", is read as a contact array.
                        if (responseString != null) {
                            if (!responseString.equalsIgnoreCase("")) {
                                // The stored file may hold a raw server response instead of a contact array
                                if (responseString.substring(0, Math.min(25, responseString.length())).contains("bdHajjResponse")) {
                                    // Only the first 25 characters are checked, so the key must
                                    // appear near the start. For example, text beginning
                                    // {"bdHajjResponse": has it at index 2.
                                    JSONObject jsonObjectResponse = new JSONObject(responseString);
                                    oldList = HandleContactListMethod.getArrList(jsonObjectResponse, "update", "contact");
                                } else {
                                    JsonParser parser = new JsonParser();
                                    // The cast throws ClassCastException when the top-level JSON
                                    // is not an array, and the catch then shows the no-data
                                    // message.
                                    JsonArray array = (JsonArray) parser.parse(responseString);
                                    gson = new Gson();
                                    oldList = gson.fromJson(array.toString(), new TypeToken<List<Contact>>() {
                                    }.getType());
                                }

                            }
                        }
                        // The status is parsed after both lists. A reply without bdHajjResponse or
                        // responseStatus also ends in the catch, before anything is written.
                        JSONObject responseStatus = new JSONObject(new JSONObject(response.getString("bdHajjResponse")).getString("responseStatus"));

                        // When the reply has contacts, they are merged with the stored list if it
                        // is not empty, written to contact.json, and shown. Otherwise the file is
                        // left as it was and the page is redrawn from the stored list.
                        if (newdata.size() > 0) {
                            if (oldList.size() > 0) {

                                newdata = HandleContactListMethod.getNewList(oldList, newdata, array);

                            }
                            gson = new GsonBuilder().create();
                            JsonArray jsArray1 = gson.toJsonTree(newdata).getAsJsonArray();
                            Utility.writeToFileDirectory(mActivity, jsArray1.toString(), "contact.json");

                            contacts = newdata;
                            // This replaces the page's contactextra with the matching entry from
                            // the new list. parseList then rebuilds the number list from it.
                            contactextra = HandleContactListMethod.getContactFromList(contact, newdata);
                            parseList();

                        } else {
                            contacts = oldList;
                            contactextra = HandleContactListMethod.getContactFromList(contact, oldList);
                            parseList();
                        }
                        utility.putLastSyncTime("timeSyncContact", utility.getCurrentTime());
                        progressDialog.dismiss();
                        // Shows the success text for "07" and the server's errorDesc for any other
                        // code. The file write above happens whatever the code is.
                        S.T(mActivity, responseStatus.getString("responseCode").contentEquals("07") ? "Saved successfully." : responseStatus.getString("errorDesc"));
                    } catch (Exception e) {
                        // Any failure in parsing, merging or redrawing ends here with the generic
                        // no-data message.
                        progressDialog.dismiss();
                        S.T(mActivity, mActivity.getString(R.string.nodatafromapi));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error instanceof NetworkError) {
                        S.T(mActivity, getString(R.string.no_internet));
                    } else if (error instanceof ServerError) {
                        S.T(mActivity, getString(R.string.nodatafromapi));
                    } else if (error instanceof AuthFailureError) {
                        S.T(mActivity, getString(R.string.no_internet));
                    } else if (error instanceof ParseError) {
                        S.T(mActivity, getString(R.string.nodatafromapi));
                    } else if (error instanceof NoConnectionError) {
                        S.T(mActivity, getString(R.string.no_internet));
                    } else if (error instanceof TimeoutError) {
                        S.T(mActivity, getString(R.string.nodatafromapi));
                    }
                    progressDialog.dismiss();
                }
            });
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "contact1");
        }


        @Override
        public void onRecycleViewItemClick(View itemView, List<ContactList> mContactList, int pos, int mainPos) {
            // As on the contact details screen: the tapped number is called, CALL_PHONE asked for first where needed.
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mContactList.get(pos).getNumber()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // Calling the fragment's requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult; the request code 1 is not checked there.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                startActivity(intent);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result, which happens when the request is interrupted, or a denial places
            // no call. A grant places the call saved in intent by the last tap.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            }
        }


        /**
         * FragmentPagerAdapter keeps the fragments it has created, so getItem runs only for an
         * index that has no fragment in the manager yet.
         */
        public static class SectionsPagerAdapter extends FragmentPagerAdapter {
            ArrayList<Contact> contacts = new ArrayList<>();
            int flag = 0;
            int pos;

            public SectionsPagerAdapter(FragmentManager fm, ArrayList<Contact> contacts, int pos) {
                super(fm);
                this.contacts = contacts;
                this.pos = pos;

            }

            @Override
            public Fragment getItem(int position) {
                // flag lets only the first getItem call write its index into the activity's static
                // position; later calls leave it alone.
                if (flag == 0) {
                    ContactDetailsViewPagerActivity.position = position;
                    flag = 1;
                }
                // Each page gets the contact at its own index, packed into the arguments by
                // newInstance.
                return PlaceholderFragment.newInstance(contacts.get(position));
            }

            @Override
            public int getCount() {
                // contacts refers to the same list object the activity got from GlobalData, not a
                // copy, so the count follows that list's size.
                return contacts.size();
            }
        }


    }
}
