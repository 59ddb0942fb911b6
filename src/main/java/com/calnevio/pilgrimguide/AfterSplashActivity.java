/*
 * Lets the user pick one of two buttons, then prepares shared data and the required runtime
 * permissions before opening the sign-up screen. A click stores the choice in nextValue and starts
 * PerformSplashTask. Its background step creates folders through Utility and copies the saved
 * profile into GlobalData. Its main-thread step then either requests six permissions or calls
 * goNext directly. When permissions are requested, onRequestPermissionsResult calls goNext only if
 * every result is granted. goNext passes the stored choice on as a "type" extra of "yes" or "no".
 */
package com.calnevio.pilgrimguide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.calnevio.pilgrimguide.Utils.Utility;

public class AfterSplashActivity extends AppCompatActivity implements View.OnClickListener {

    Button btnYes, btnNo;
    Utility utility;
    /**
     * Choice code set by onClick, "ban" for Yes and "oth" for No; while it is still empty, goNext
     * starts nothing.
     */
    String nextValue = "";
    /**
     * Request code sent with both requestPermissions calls.
     */
    private static final int PERMISSION_REQUEST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utility = new Utility(AfterSplashActivity.this);
        // The theme must be chosen before super.onCreate and setContentView so the inflated views
        // use it. A stored "no" is handled as no theme yet: Green is saved and applied. Any value
        // other than no, Green or Blue leaves the activity's default theme.
        if(utility.getThemeFromPref().equalsIgnoreCase("no")){
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else if(utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            setTheme(R.style.AppTheme);
        }else if(utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            setTheme(R.style.AppThemeBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_splash);
        btnYes = (Button) findViewById(R.id.buttonYes);
        btnNo = (Button) findViewById(R.id.buttonNo);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        utility = new Utility(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonYes) {
            nextValue = "ban";
            // Both buttons run the same task and differ only in nextValue, which goNext reads
            // after the task and any permission round finish.
            new PerformSplashTask().execute();
        } else if (v.getId() == R.id.buttonNo) {
            nextValue = "oth";
            new PerformSplashTask().execute();
        }
    }

    private class PerformSplashTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Folder creation errors are only logged, and finally still stores the profile, so
                // the flow goes on to the permission check either way.
                Utility.createSurahFolders();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                GlobalData.getInstance().setProfile(utility.getProfile());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Below API 23 permissions are granted at install, so no runtime check is made and the
            // flow moves straight on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Any required permission still missing means a request is needed
                boolean shouldGrant = false;
                shouldGrant |= checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
                shouldGrant |= checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED;
                shouldGrant |= checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                shouldGrant |= checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
                shouldGrant |= checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
                shouldGrant |= checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

                if (shouldGrant) {
                    // Only READ_PHONE_STATE is checked for a rationale. When one is due, the
                    // request waits until the user taps OK on the Snackbar. Otherwise the same
                    // six-permission request is made at once.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                        Snackbar.make(findViewById(R.id.rlSplash), "You need to grant all the permissions to move next", Snackbar.LENGTH_LONG)
                                .setAction("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.
                                                    ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.
                                                    permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.
                                                    WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                                        }
                                    }
                                }).show();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.
                                permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission
                                .ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST);
                    }
                } else {
                    goNext();
                }
            } else {
                goNext();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results come back in the order of the requested array: index 0 is READ_PHONE_STATE and
        // index 5 is WRITE_EXTERNAL_STORAGE. For example, results granted, granted, denied fail at
        // index 2 and show the Snackbar in that branch. An empty array, as when the request is
        // interrupted, goes to the outer else.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                        if (grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                            if (grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                                // Reached only when all six permissions are granted. Any denial
                                // only shows a Snackbar and leaves the user here to tap a button
                                // again.
                                goNext();
                            } else {
                                Snackbar.make(findViewById(R.id.rlSplash), "All the permission must be granted to use this application", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(findViewById(R.id.rlSplash), "All the permission must be granted to use this application", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(findViewById(R.id.rlSplash), "All the permission must be granted to use this application", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(findViewById(R.id.rlSplash), "All the permission must be granted to use this application", Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(findViewById(R.id.rlSplash), "All the permission must be granted to use this application", Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(findViewById(R.id.rlSplash), "All the permission must be granted to use this application", Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Yes ("ban") sends type "yes" and No ("oth") sends type "no" to SignUpActivity. finish()
     * removes this screen, so Back from sign-up does not return here.
     */
    public void goNext() {
        if (nextValue.equalsIgnoreCase("ban")) {
            Intent goLogin = new Intent(AfterSplashActivity.this, SignUpActivity.class);
            goLogin.putExtra("type", "yes");
            startActivity(goLogin);
            finish();
        } else if (nextValue.equalsIgnoreCase("oth")) {
            Intent goLogin = new Intent(AfterSplashActivity.this, SignUpActivity.class);
            goLogin.putExtra("type", "no");
            startActivity(goLogin);
            finish();
        }
    }
}
