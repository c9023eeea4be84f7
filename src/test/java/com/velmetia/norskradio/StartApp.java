/*
 * Prints what the first screen shows after the intro: the launched component, the screen size and
 * orientation, the grid column by column, the app bar state and the info panel. It asserts
 * nothing, so it fails only if launching throws or a looked-up view is missing.
 */
package com.velmetia.norskradio;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.velmetia.norskradio.radioDO.GLGridViewPhysics;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The start: opens the app from its manifest's launcher entry under Robolectric, with the
 * stand-ins of stubs/, lets the intro run and prints what the first screen shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends RadioTestCase {

    @Test
    public void start() throws Exception {
        NorskRadioActivity activity = launchGrid();
        System.out.println("Norsk Radio: " + activity.getComponentName().getClassName() + " (launcher entry)");
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        System.out.println("Screen: " + screen.widthPixels + "x" + screen.heightPixels + ", "
                + (screen.widthPixels > screen.heightPixels ? "landscape" : "portrait"));

        System.out.println("Channel grid, three rows, column by column:");
        // Channels are grouped by grid x. Insertion order keeps the columns in the order they
        // first appear, which is left to right because the grid is filled column by column.
        Map<Float, StringBuilder> columns = new LinkedHashMap<>();
        for (RadioDO channel : RadioChannels.getFilteredChannels()) {
            // Float keys match only on exactly equal x values.
            StringBuilder column = columns.computeIfAbsent(channel.OriginalX, x -> new StringBuilder());
            // The separator goes only between names, never before the first one.
            column.append(column.length() == 0 ? "" : " | ").append(channel.getChannelName());
        }
        int n = 1;
        for (StringBuilder column : columns.values())
            System.out.println("  column " + n++ + ": " + column);
        System.out.println("  scrolled to x " + GLGridViewPhysics.instance().gridHorizontalScroll
                + ", slideshow " + (GLGridViewPhysics.instance().isInSlideShowMode ? "on" : "off"));

        System.out.println("App bar: " + (activity.findViewById(R.id.appbarfrgmnt).isShown() ? "shown" : "hidden")
                + ", back " + (activity.findViewById(R.id.back).isEnabled() ? "on" : "off")
                + ", start/stop " + (activity.findViewById(R.id.startstop).isShown() ? "shown" : "hidden")
                + ", HQ " + (RadioChannels.isHq() ? "on" : "off")
                + ", menu " + (activity.findViewById(R.id.drop_down).isShown() ? "open" : "closed")
                + ", timer clock " + (activity.findViewById(R.id.timer).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", playing now '" + ((TextView) activity.findViewById(R.id.playingNowChannel)).getText() + "'");
        System.out.println("Info panel: " + (activity.findViewById(R.id.fragment1).isShown() ? "shown" : "hidden"));
    }
}
