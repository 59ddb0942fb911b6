/*
 * Lets the user switch between the Green and Blue themes stored under the "theme" preference. The
 * stored value is applied before the layout is inflated, colors the toolbar, and pre-checks the
 * matching radio button. Picking a button saves the new value and returns to MainActivity with
 * CLEAR_TOP, finishing this screen.
 */
package com.calnevio.pilgrimguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calnevio.pilgrimguide.Utils.Utility;

public class ThemeChangeActivity extends AppCompatActivity {

    Toolbar tb;
    ActionBar ab;


    Utility utility;
    private RadioButton radioThemeButton;
    private RadioGroup radioThemeGroup;
    private RadioButton radioThemeButtonGreen;
    private RadioButton radioThemeButtonBlue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate to affect this screen's views. A stored "no"
        // becomes "Green".
        utility = new Utility(this);
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            setTheme(R.style.AppThemeBlue);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_change);
        initializeActionBar();

        radioThemeGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioThemeButtonGreen = (RadioButton) findViewById(R.id.radioButtonGreen);
        radioThemeButtonBlue = (RadioButton) findViewById(R.id.radioButtonBlue);

        // This runs before the listener is attached, so pre-checking a button does not trigger the
        // save-and-navigate logic.
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            radioThemeButtonGreen.setChecked(true);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            radioThemeButtonGreen.setChecked(true);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            radioThemeButtonBlue.setChecked(true);
        }
        radioThemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                radioThemeButton = (RadioButton) group.findViewById(checkedId);
                // The choice is taken from the button's label text. Any label other than "Green",
                // ignoring case, saves "Blue".
                if (radioThemeButton.getText().toString().equalsIgnoreCase("Green")) {
                    utility.saveTheme("theme", "Green");
                    Intent intent = new Intent(ThemeChangeActivity.this, MainActivity.class);
                    // CLEAR_TOP removes any activities above an existing MainActivity, and finish
                    // also closes this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    utility.saveTheme("theme", "Blue");
                    Intent intent = new Intent(ThemeChangeActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

            }

        });

    }

    private void initializeActionBar() {
        tb = (Toolbar) findViewById(R.id.app_bar);

        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));

        }
        setSupportActionBar(tb);

        // Shows the up arrow in the toolbar just set as the action bar.
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }
}
