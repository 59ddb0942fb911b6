/*
 * Shows one contact, passed in as the serialized "contact" intent extra: its name, PID, photo and
 * a RecyclerView of its numbers, where tapping a number places a phone call. The edit and remove
 * icons open confirmation dialogs that lead to editContactYouFromServer or deleteContact. Both
 * show the shared progress dialog, check the network and send a CONTACT_UPDATE request through
 * Volley as a GET, with the whole JSON envelope URL-encoded into the query. Responses are merged
 * into, or removed from, contact.json in the app's files directory. After an edit the screen
 * re-binds from the merged list; after a delete response parses without an exception, the activity
 * finishes.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.DigitsKeyListener;
import android.view.View;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailsActivity extends AppCompatActivity implements ContactDetailRecyclerViewAdapter.OnRecycleViewItemClickListener{

    Toolbar tb;
    ActionBar ab;
    TextView tvName,tvPid;
    ImageView btnRemove,tvShowProfile;
    RecyclerView rcv;
    ContactDetailRecyclerViewAdapter adapter;
    Utility utility;
    /**
     * The activity itself, kept as a Context for network checks, the files directory, the adapter
     * and the layout manager.
     */
    Context mActivity;
    /**
     * The contact on screen. It is replaced after a successful edit response so that parseList
     * re-binds from the refreshed entry.
     */
    Contact contactextra;
    NetworkImageView iv;
    private ProgressDialog progressDialog;
    ImageView imageViewEdit;
    /**
     * Starts empty and is reassigned to the merged or old list after each edit response.
     */
    ArrayList<Contact> contacts;
    /**
     * Passed unchanged as the third argument to HandleContactListMethod.getNewList when an edit
     * response is merged.
     */
    String[] array = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Utility is created before super.onCreate because the theme must be applied before the
        // activity's views are created.
        utility = new Utility(this);
        // The value "no" is handled as "no theme chosen yet": Green is saved under the key "theme"
        // and AppTheme is used. Any value other than no, Green or Blue leaves the manifest theme
        // in place.
        if(utility.getThemeFromPref().equalsIgnoreCase("no")){
            utility.saveTheme("theme","Green");
            setTheme(R.style.AppTheme);
        }
        else if(utility.getThemeFromPref().equalsIgnoreCase("Green")){
            setTheme(R.style.AppTheme);
        }
        else if(utility.getThemeFromPref().equalsIgnoreCase("Blue")){
            setTheme(R.style.AppThemeBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        initializeActionBar();
        mActivity = this;
        // The caller must supply a Contact under the key "contact"; everything below dereferences
        // it without a null check.
        contactextra = (Contact) getIntent().getSerializableExtra("contact");
        rcv = (RecyclerView)findViewById(R.id.rcv_contact);
        tvName = (TextView)findViewById(R.id.textViewName);
        tvPid = (TextView)findViewById(R.id.textViewPid);
        btnRemove = (ImageView)findViewById(R.id.btnRemoveContacts);
        // Each instance has its own dialog, dismissed in onDestroy. It is not cancelable, so every
        // path that shows it must dismiss it, including no-network, error and exception paths.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Deleting...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        tvShowProfile = (ImageView)findViewById(R.id.textViewShowProfile);
        tvShowProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null or empty public URL only shows a toast; any other value is handed to
                // whatever app handles ACTION_VIEW for that URI.
                String uri = contactextra.getPublicUrl();
                if(uri==null){
                    Toast.makeText(getApplicationContext(),"No url found",Toast.LENGTH_LONG).show();
                }
                else if(uri.equalsIgnoreCase("")){
                    Toast.makeText(getApplicationContext(),"No url found",Toast.LENGTH_LONG).show();

                }
                else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(uri));
                    startActivity(i);
                }
            }
        });
        contacts = new ArrayList<>();

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                removeContact(contactextra);
            }
        });


        // The name shown is the value from getNameBn, and the PID line is prefixed with "PID: ".
        tvName.setText(contactextra.getNameBn());
        tvPid.setText("PID: "+contactextra.getpId());
        iv = (NetworkImageView)findViewById(R.id.ivContactOwner);
        imageViewEdit = (ImageView)findViewById(R.id.imageViewEdit);
        LinearLayoutManager layoutManager=new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv.setLayoutManager(layoutManager);

        // The photo is fetched through the shared image loader from GlobalData; tapping it behaves
        // exactly like the profile icon.
        iv.setImageUrl(contactextra.getPhotoUrl(),GlobalData.getInstance().getImageLoader());
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uri = contactextra.getPublicUrl();
                if(uri==null){
                    Toast.makeText(getApplicationContext(),"No url found",Toast.LENGTH_LONG).show();
                }
                else if(uri.equalsIgnoreCase("")){
                    Toast.makeText(getApplicationContext(),"No url found",Toast.LENGTH_LONG).show();

                }
                else{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(uri));
                    startActivity(i);
                }
            }
        });

        imageViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editYourContact(contactextra);
            }
        });

        // The user's own entry cannot be removed
        if(contactextra.getTrackingNumber().equalsIgnoreCase(utility.getStringFromPref("pas"))){
            btnRemove.setVisibility(View.GONE);
        }
        // Binds the contact's number list. The same call is repeated after an edit response so the
        // list reflects the merged data.
        parseList();
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, and registers this
     * activity for item clicks. It casts the contact's list to ArrayList, so getContactLists must
     * return an ArrayList.
     */
    public void parseList(){

        ArrayList<ContactList> lists = (ArrayList<ContactList>) contactextra.getContactLists();
        adapter = new ContactDetailRecyclerViewAdapter(mActivity, lists);
        adapter.setOnRecycleViewItemClickListener(this);
        rcv.setAdapter(adapter);
    }

    /**
     * Prefills the edit dialog with a number chosen from the contact's list. The first entry of
     * type KSA whose addedBy is "__YOU__" or "YOU" (case-insensitive) wins. For example, with
     * [(BD, "111"), (KSA, added by "you", "222")] the field shows "222". With no such match it
     * falls back to the first entry's number ("111"). An empty list leaves the field blank.
     */
    public void editYourContact(final Contact contact){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ContactDetailsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.customdialogcontactedit, null);
        dialogBuilder.setView(dialogView);

        ArrayList<ContactList> listdata = (ArrayList<ContactList>) contact.getContactLists();

        String number = "";
        for(int i=0;i<listdata.size();i++){
            ContactList contactList = listdata.get(i);
            if(contactList.getType().equalsIgnoreCase("KSA")){
                if(contactList.getAddedBy().equalsIgnoreCase("__YOU__") || contactList.getAddedBy().equalsIgnoreCase("YOU")){
                    number = contactList.getNumber().trim();
                    break;
                }
            }
        }
        if(number.equalsIgnoreCase("") && listdata.size()>0){
            ContactList contactList = listdata.get(0);
            number = contactList.getNumber().trim();

        }

        final EditText edt = (EditText)  dialogView.findViewById(R.id.et_ksanumber);
        edt.setText(number);
        dialogBuilder.setTitle(""+contact.getNameBn());
        dialogBuilder.setMessage("Soudi Mobile no:");
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // The value 2 makes addContactYouFromServer use this contact's tracking number
                // rather than the user's own. The number is trimmed before it is sent.
                editContactYouFromServer(2,edt.getText().toString().trim(),contact);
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

    @Override
    public void onRecycleViewItemClick(View v, List<ContactList> model, int position,int btn) {

        // The call intent is stored in a field so that onRequestPermissionsResult can start it
        // once permission is granted. Only the position is used to pick the number; btn is
        // ignored.
        intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+model.get(position).getNumber()));

        // Runtime permission checks exist only from Android 6.0 on. On older versions CALL_PHONE
        // is granted at install, so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_PHONE_CALL);
            } else {

                startActivity(intent);
            }
        } else {

            startActivity(intent);
        }


    }

    /**
     * Request code matched in onRequestPermissionsResult to tell the phone-call request apart.
     */
    private static final int REQUEST_PHONE_CALL = 1;
    Intent intent;

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the phone-call request code is handled. On grant it starts the intent stored by the
        // most recent item click, and a denial does nothing.
        switch (requestCode) {
            case REQUEST_PHONE_CALL: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Colours the toolbar to match the Green or Blue theme; other values keep the layout's colour.
     * It then installs the toolbar as the action bar with the up button enabled.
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
     * Shows a read-only confirmation dialog with the number that will be sent. Unlike the edit
     * dialog, it matches only an addedBy of "YOU" (not "__YOU__") among KSA entries, then falls
     * back to the first entry's number.
     */
    public void removeContact(final Contact contact){

        // The same dialog is used for editing, which sets "Editing...", so the message is
        // reset here.
        progressDialog.setMessage("Deleting...");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ContactDetailsActivity.this);
        View dialogView = getLayoutInflater().inflate(R.layout.customdialogcontactedit, null);
        dialogBuilder.setView(dialogView);

        ArrayList<ContactList> listdata = (ArrayList<ContactList>) contact.getContactLists();

        String number = "";
        for(int i=0;i<listdata.size();i++){
            ContactList contactList = listdata.get(i);
            if(contactList.getType().equalsIgnoreCase("KSA")){
                if(contactList.getAddedBy().equalsIgnoreCase("YOU")){
                    number = contactList.getNumber().trim();
                    break;
                }
            }
        }
        if(number.equalsIgnoreCase("") && listdata.size()>0){
            ContactList contactList = listdata.get(0);
            number = contactList.getNumber().trim();

        }

        final EditText edt = (EditText)  dialogView.findViewById(R.id.et_ksanumber);
        // Restricts input to '+', digits and space. The field is then disabled, so the user cannot
        // change the number that deleteContact receives.
        edt.setKeyListener(DigitsKeyListener.getInstance("+1234567890 "));
        edt.setText(number);
        edt.setEnabled(false);
        dialogBuilder.setTitle("Want to remove ? \n"+contact.getNameBn());
        dialogBuilder.setMessage("Soudi Mobile no:");
        dialogBuilder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                deleteContact(edt.getText().toString().trim(),contact);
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
     * The parameter i is forwarded as updateorsearch. The dialog is shown only if it is not
     * already visible, so repeated taps do not stack it. Without a network it is dismissed
     * straight away, because the dialog is not cancelable.
     */
    public void editContactYouFromServer(int i,String number,Contact contact){

        progressDialog.setMessage("Editing...");
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }

        if(Utility.isNetworkAvailable(mActivity)){

            addContactYouFromServer(i,number,contact);

        }else{
            progressDialog.dismiss();
            S.T(mActivity,getString(R.string.no_internet));
        }
    }

    /**
     * No message is set here; it relies on removeContact having reset it to "Deleting...".
     */
    public void deleteContact(String number,Contact contact){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
        if(Utility.isNetworkAvailable(mActivity)){

            deleteContactFromServer(number,contact);

        }else{
            progressDialog.dismiss();
            S.T(mActivity,getString(R.string.no_internet));
        }
    }

    /**
     * Sends the same envelope as an edit, but with state INACTIVE and this contact's tracking
     * number. The sender's own tracking number comes from the "pas" preference.
     */
    private void deleteContactFromServer(String number,Contact contact){
        String type = "KSA";
        String relation = "PILGRIM";
        String state = "INACTIVE";
        String contactTrackingNumber = contact.getTrackingNumber();

        JSONObject mainObject = new JSONObject();
        JSONObject requestObj = new JSONObject();

        try {
            requestObj.put("regKey", GlobalData.getInstance().getProfile().getRegKey());
            // The last saved location (getSavedlocation(2)) is read three times, once each for
            // time, longitude and latitude.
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

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON request is appended, URL-encoded, as the param value of a GET query string.
        String fullUrl = Utility.getEncodedString(mainObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://api.pilgrim-service.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_API_PASSWORD&param="
                        + fullUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Each nested level is read with getString and re-parsed, which accepts the
                    // value whether the server sends it as an object or as an escaped JSON string.
                    JSONObject hajjResponse = new JSONObject(response.getString("bdHajjResponse"));
                    JSONObject codeContact = new JSONObject(hajjResponse.getString("responseStatus"));
                    // "07" is the success code. Only then is the local copy edited: here
                    // contact.json must hold a plain JSON array. A file holding a raw
                    // bdHajjResponse object makes the JSONArray constructor throw, so the catch
                    // runs and the activity stays open.
                    if (codeContact.getString("responseCode").contentEquals("07")) {

                        String responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
                        JSONArray jsonArray = new JSONArray(responseString);
                        Gson gson = new Gson();
                        ArrayList<Contact> listdata = gson.fromJson(jsonArray.toString(), new TypeToken<List<Contact>>(){}.getType());

                        // The entry whose tracking number matches the deleted contact is dropped,
                        // and the result overwrites contact.json.
                        ArrayList<Contact> newdata = HandleContactListMethod.getListDeleteFromOldList(listdata,contact.getTrackingNumber());

                        GsonBuilder builder = new GsonBuilder();
                        gson = builder.create();
                        JsonArray jsArray = gson.toJsonTree(newdata).getAsJsonArray();
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "contact.json");

                        S.T(getApplicationContext(),"Deleted successfully.");
                    }else{
                        S.T(getApplicationContext(),"Deleted not successfully.");
                    }

                    // Reached for both success and failure codes, so the sync time is stored and
                    // the screen closes even when the server refused the delete.
                    utility.putLastSyncTime("timeSyncContact", utility.getCurrentTime());
                    progressDialog.dismiss();
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps Volley error types to two messages. Any other VolleyError subclass shows
                // nothing, but the dialog is still dismissed.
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
                progressDialog.dismiss();
            }
        });
        // A 30-second timeout with one retry. With backoff multiplier 1.0, Volley grows the
        // retry's timeout to 60 seconds, so a dead connection can hold the spinner for about 90
        // seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Adding request to volley request queue
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "contact1");
    }
    /**
     * updateorsearch 2 targets the given contact's tracking number; any other value targets the
     * user's own number from "pas". State is ACTIVE, so the number is added or updated rather than
     * removed.
     */
    private void addContactYouFromServer(int updateorsearch,String number,Contact contact) {

        String type = "KSA";
        String relation = "PILGRIM";
        String state = "ACTIVE";


        String contactTrackingNumber = utility.getStringFromPref("pas");
        if(updateorsearch==2){
            contactTrackingNumber = contact.getTrackingNumber();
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

        String fullUrl = Utility.getEncodedString(mainObject.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://api.pilgrim-service.example:8092/hajj/api?module=getAppData&user_name=demo_user&password=YOUR_API_PASSWORD&param=" + fullUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                 // A failed read leaves responseString null, so oldList stays empty and the
                 // response list is used as is.
                 String responseString = null;
                 try {
                     responseString = Utility.getStringFromFile(mActivity.getFilesDir().getAbsolutePath() + "/contact.json");
                 }catch (Exception e){
                     e.printStackTrace();
                 }


                try {
                    ArrayList<Contact> oldList = new ArrayList<>();
                    // The response is turned into the new contact list before the local file is
                    // consulted.
                    ArrayList<Contact> newList = HandleContactListMethod.getArrList(response,"update","contact");

                    if(responseString!=null){
                        if(!responseString.equalsIgnoreCase("")){
                            // The saved file is either a raw server response or a plain contact array
                            if(responseString.substring(0,Math.min(25,responseString.length())).contains("bdHajjResponse")){
                                oldList = HandleContactListMethod.getArrList(new JSONObject(responseString),"update","contact");

                            }else{
                                JsonParser jsonParser = new JsonParser();
                                JsonArray jsonArray = (JsonArray) jsonParser.parse(responseString);

                                Gson gson = new Gson();
                                oldList = gson.fromJson(jsonArray.toString(), new TypeToken<List<Contact>>(){}.getType());
                            }
                        }
                    }

                    // Fails when the response has no bdHajjResponse
                    JSONObject responseStatus = new JSONObject(new JSONObject(response.getString("bdHajjResponse")).getString("responseStatus"));

                    // An empty list from the response keeps the saved list unchanged; "Saved
                    // successfully." is shown only for code "07", else the server's errorDesc.
                    if (newList.size() > 0) {

                        if(oldList.size()>0){
                            // Merging happens only when a previous list exists; on a first save
                            // the response list is written as is.
                            newList = HandleContactListMethod.getNewList(oldList,newList,array);
                        }

                        GsonBuilder builder = new GsonBuilder();
                        Gson gson = builder.create();
                        JsonArray jsArray = gson.toJsonTree(newList).getAsJsonArray();
                        // The file is written only after responseStatus has parsed, so a response
                        // missing it leaves contact.json untouched.
                        Utility.writeToFileDirectory(mActivity, jsArray.toString(), "contact.json");
                        ContactDetailsActivity.this.contacts = newList;

                        // The shown contact is looked up again in the list that was just saved, so
                        // the numbers on screen match contact.json.
                        ContactDetailsActivity.this.contactextra = HandleContactListMethod.getContactFromList(contact,newList);
                        parseList();
                    }
                    else{
                        // The file is not rewritten in this branch; the screen is rebuilt from the
                        // saved list.
                        ContactDetailsActivity.this.contacts = oldList;

                        ContactDetailsActivity.this.contactextra = HandleContactListMethod.getContactFromList(contact,oldList);
                        parseList();
                    }

                    utility.putLastSyncTime("timeSyncContact", utility.getCurrentTime());

                    progressDialog.dismiss();
                    // A non-"07" code shows the server's errorDesc. If that field is absent, the
                    // getString call throws and the catch shows the generic message instead.
                    S.T(getApplicationContext(),responseStatus.getString("responseCode").contentEquals("07") ? "Saved successfully." : responseStatus.getString("errorDesc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    S.T(getApplicationContext(), getString(R.string.nodatafromapi));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error-to-message mapping as for deletes; any unlisted error type shows
                // nothing but still dismisses the spinner.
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
                progressDialog.dismiss();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // Adding request to volley request queue
        GlobalData.getInstance().addToRequestQueue(jsonObjectRequest, "contact1");
    }





}
