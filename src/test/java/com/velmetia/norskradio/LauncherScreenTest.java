/*
 * Checks the first screen after launch. The activity is fixed to landscape, and the filtered
 * channel list holds the 17 default channels in file order. After 5 s of simulated time the intro
 * logo is gone, the app bar and its menu button show, and the info panel is hidden. Grid positions
 * run three to a column, with the horizontal scroll added to each drawn x.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.velmetia.norskradio.radioDO.GLGridViewPhysics;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LauncherScreenTest extends RadioTestCase {

    @Test
    public void launcherOpensOnTheGridOfEnabledChannelsAndTheAppBarAppearsAfterTheIntro() throws Exception {
        NorskRadioActivity activity = launch().get();
        assertEquals("kept in landscape", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);

        List<String> names = new ArrayList<>();
        for (RadioDO channel : RadioChannels.getFilteredChannels())
            names.add(channel.getChannelName());
        // radiochannels.json: the channels on by default, in file order
        assertEquals(17, names.size());
        assertEquals("NRK P1", names.get(0));
        assertEquals("P5 Hits Oslo", names.get(16));

        // Five simulated seconds are enough for the intro to finish and the app bar to come in.
        run(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.radiologo).getVisibility());
        assertTrue(activity.findViewById(R.id.appbarfrgmnt).isShown());
        assertTrue(activity.findViewById(R.id.menu).isShown());
        // If the panel shows, the failure message carries the text "info panel shown" instead of a
        // bare true/false mismatch.
        assertNull(activity.findViewById(R.id.fragment1).isShown() ? "info panel shown" : null);
        // three rows, filled column by column
        List<RadioDO> grid = RadioChannels.getFilteredChannels();
        // Channels 0 and 2 share an x, so the first column holds three channels.
        assertEquals(grid.get(0).OriginalX, grid.get(2).OriginalX, 0);
        // Channel 3 opens the next column, further to the right.
        assertTrue(grid.get(3).OriginalX > grid.get(2).OriginalX);
        // The drawn x is the grid x shifted by the current scroll offset, to within 0.01.
        assertEquals(grid.get(0).OriginalX + GLGridViewPhysics.instance().gridHorizontalScroll, grid.get(0).x, 0.01);
    }
}
