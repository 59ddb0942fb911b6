/*
 * Shows the settings screen in the stored colour theme and opens ThemeChangeActivity from its
 * button. onCreate applies the theme from the Utility preferences before inflating the layout.
 * initializeActionBar then tints the toolbar to match and enables the up arrow.
 */
package com.calnevio.pilgrimguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.calnevio.pilgrimguide.Utils.Utility;

public class SettingsActivity extends AppCompatActivity {

    Toolbar tb;
    ActionBar ab;
    Button btnChangeTheme;
    Utility utility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utility = new Utility(this);

        // setTheme must run before super.onCreate; a stored "no" is saved as "Green" first, and
        // unknown values keep the activity's declared theme.
        if (utility.getThemeFromPref().equalsIgnoreCase("no")) {
            utility.saveTheme("theme", "Green");
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            setTheme(R.style.AppTheme);
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            setTheme(R.style.AppThemeBlue);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initializeActionBar();

        btnChangeTheme = (Button) findViewById(R.id.btnChangeTheme);
        btnChangeTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, ThemeChangeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initializeActionBar() {
        tb = (Toolbar) findViewById(R.id.app_bar);
        // The toolbar colour follows the same Green/Blue choice as the theme, and any other value
        // leaves the layout's background.
        if (utility.getThemeFromPref().equalsIgnoreCase("Green")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else if (utility.getThemeFromPref().equalsIgnoreCase("Blue")) {
            tb.setBackgroundColor(getResources().getColor(R.color.colorPrimaryBlue));
        }

        setSupportActionBar(tb);
        ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }
}
