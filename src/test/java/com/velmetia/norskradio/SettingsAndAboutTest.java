/*
 * Checks the menu entries at positions 2, 3 and 4: settings, about and a tip mail. It also checks
 * that the settings checkbox decides whether the main activity sends an analytics hit when it
 * resumes. Hits are counted as log entries under the "Tracker" tag.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velmetia.norskradio.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class SettingsAndAboutTest extends RadioTestCase {

    private static int hits() {
        return ShadowLog.getLogsForTag("Tracker").size();
    }

    /** Opens the settings from the menu, sets the statistics box, comes back and counts the hits sent. */
    private static int hitsOnReturn(ActivityController<NorskRadioActivity> main, boolean send) {
        Intent intent = pickFromMenu(main.get(), 2);
        // The main activity is paused while settings are on top, and resumed only after settings
        // are gone, so its onResume sees the new choice.
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        CheckBox box = settings.get().findViewById(R.id.sendUserStatsToggleButton);
        box.setChecked(send);
        settings.pause().stop().destroy();
        // Counting before the resume leaves only the hits that the resume itself sent.
        int before = hits();
        main.resume();
        return hits() - before;
    }

    @Test
    public void menuOpensSettingsAboutAndATipMail() throws Exception {
        NorskRadioActivity main = launchGrid();

        Intent settings = pickFromMenu(main, 2);
        CheckBox box = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(R.id.sendUserStatsToggleButton);
        assertTrue("statistics are sent by default", box.isChecked());

        Intent about = pickFromMenu(main, 3);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        TextView text = Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.omagens);
        assertTrue(text.getText().toString().contains("Norsk Radio"));

        Intent chooser = pickFromMenu(main, 4);
        // Position 4 gives a chooser that wraps a SEND mail intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "tips@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Tips fra Norsk radio for Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void optOutStopsTheHitsAndOptInSendsThemAgain() throws Exception {
        ActivityController<NorskRadioActivity> main = launch();
        run(5000);
        // With the box cleared, the resume sends nothing; checked again, it sends exactly one hit.
        assertEquals("no hit once opted out", 0, hitsOnReturn(main, false));
        assertEquals(1, hitsOnReturn(main, true));
        // That last hit names the main activity.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(hits() - 1).msg.contains("NorskRadioActivity"));
    }
}
