/*
 * Shows a full-screen settings screen with a single checkbox bound to a boolean in private
 * preferences that defaults to true. Each toggle is written at once, and every resume sends a
 * screen view to the application's analytics tracker.
 */
package com.velmetia.norskradio.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velmetia.norskradio.NorskRadioApplication;
import com.velmetia.norskradio.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingsActivity extends Activity {

    public static final String NORSK_RADIO_PERFERENCES = "com.velmetia.norskradio.settings";
    public static final String NORSK_RADIO_SENDUSERSTATS = "com.velmetia.norskradio.settings.senduserstats";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Load and set userstats checkbox:
        SharedPreferences perfs = getSharedPreferences(NORSK_RADIO_PERFERENCES, MODE_PRIVATE);
        boolean sendUserStats = perfs.getBoolean(NORSK_RADIO_SENDUSERSTATS, true);
        final CheckBox sendUserStatsToggleButton = (CheckBox) findViewById(R.id.sendUserStatsToggleButton);
        sendUserStatsToggleButton.setChecked(sendUserStats);
        // Listeners:
        sendUserStatsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                SharedPreferences perfs = getSharedPreferences(NORSK_RADIO_PERFERENCES, MODE_PRIVATE);
                // apply saves in the background, so the activity does not wait for the disk write.
                perfs.edit().putBoolean(NORSK_RADIO_SENDUSERSTATS, checked).apply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cast assumes the app's Application class is NorskRadioApplication; a screen view is
        // sent on every resume, not only on first creation.
        Tracker t = ((NorskRadioApplication) getApplication()).getTracker();
        t.setScreenName("com.velmetia.norskradio.settings.SettingsActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
