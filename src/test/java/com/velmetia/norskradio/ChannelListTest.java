/*
 * Robolectric tests of the channel list screen reached from the grid's menu. Rows toggle channels
 * in and out of RadioChannels' filtered list at once, and at least 15 must stay on. Confirming a
 * changed list stops playback, shows a toast and restarts the main activity with the new grid,
 * which survives a process restart. Closing with no change stores nothing and restarts nothing.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetia.norskradio.channellist.ChannelListActivity;
import com.velmetia.norskradio.radioDO.GLGridViewPhysics;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ChannelListTest extends RadioTestCase {
    /**
     * Only compared against sent broadcasts; the unchanged-list test asserts that none carries it.
     */
    private static final String REBOOT = "com.velmetia.norskradio.intent.INTENT_REBOOT";

    private ActivityController<ChannelListActivity> openList(NorskRadioActivity main) {
        // Menu entry 0 must lead to the channel list, and the same intent then builds the list
        // activity through its whole start-up.
        Intent intent = pickFromMenu(main, 0);
        assertEquals(ChannelListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChannelListActivity.class, intent).setup();
    }

    /** Clicks a row's check box and gives the box. */
    private static CheckBox click(ChannelListActivity list, int position) {
        ListView view = list.findViewById(R.id.channellist);
        // getView with no recycled row builds a fresh row on each call, so the returned box is the
        // one clicked and its checked state shows the outcome, including a refusal.
        CheckBox box = view.getAdapter().getView(position, null, view).findViewById(R.id.enabledbtn);
        box.performClick();
        return box;
    }

    private static void ok(ActivityController<ChannelListActivity> list) {
        list.get().findViewById(R.id.ok).performClick();
        assertTrue(list.get().isFinishing());
        // The remaining lifecycle steps run so the list is torn down before the test goes on.
        list.pause().stop().destroy();
    }

    private static List<String> grid() {
        List<String> names = new ArrayList<>();
        // Gives the grid's channel names in the order RadioChannels filters them.
        for (RadioDO channel : RadioChannels.getFilteredChannels())
            names.add(channel.getChannelName());
        return names;
    }

    private boolean rebootSent() {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> REBOOT.equals(i.getAction()));
    }

    @Test
    public void editedListRestartsTheAppWithTheNewGridAndSurvivesARestart() throws Exception {
        NorskRadioActivity main = launchGrid();
        ActivityController<ChannelListActivity> list = openList(main);
        ListView view = list.get().findViewById(R.id.channellist);
        // 20 channels are listed, and row 17 starts unchecked.
        assertEquals(20, view.getAdapter().getCount());
        TextView name = view.getAdapter().getView(17, null, view).findViewById(R.id.name);
        assertEquals("NRK P3 Urørt", name.getText().toString());
        assertFalse(((CheckBox) view.getAdapter().getView(17, null, view).findViewById(R.id.enabledbtn)).isChecked());

        // One channel off and one on gives 17 - 1 + 1 = 17, the starting count, yet the list has
        // still changed.
        click(list.get(), 0);   // NRK P1 off
        click(list.get(), 17);  // NRK P3 Urørt on
        ok(list);
        run(10);

        // The first reaction to the confirmed change is a STOP intent to the music service.
        Intent stop = deliverToService();
        assertEquals("com.velmetia.norskradio.musicservice.action.STOP", stop.getAction());
        assertEquals("Norsk Radio restarter\n for \u00e5 endre kanalliste", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.menu).isEnabled());
        // The menu stays disabled while the restart waits; 2500 later the main activity is
        // finishing and a new one has been started.
        run(2500);
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(NorskRadioActivity.class.getName(), restart.getComponent().getClassName());

        // Sprites and filtered channels agree on 17, with the edit applied.
        Robolectric.buildActivity(NorskRadioActivity.class, restart).setup();
        List<String> grid = grid();
        assertEquals(17, grid.size());
        assertEquals(17, GLGridViewPhysics.instance().totalNumberOfSprites);
        assertFalse(grid.contains("NRK P1"));
        assertTrue(grid.contains("NRK P3 Urørt"));

        // After a simulated process restart the same grid comes back in the same order, so the
        // edit was stored.
        resetProcess();
        launch();
        assertEquals(grid, grid());
    }

    @Test
    public void fewerThanFifteenChannelsAreRefused() throws Exception {
        ActivityController<ChannelListActivity> list = openList(launchGrid());
        // 17 channels start on, and unchecking two leaves 15, the minimum.
        assertFalse(click(list.get(), 0).isChecked());
        assertFalse(click(list.get(), 1).isChecked());
        assertEquals(15, grid().size());

        // A third would leave 14, so the box stays checked, a toast explains why and the grid
        // keeps 15.
        CheckBox refused = click(list.get(), 2);
        assertTrue(refused.isChecked());
        assertEquals("Du kan ikke velge f\u00e6rre en 15 kanaler.", ShadowToast.getTextOfLatestToast());
        assertEquals(15, grid().size());

        // Turning row 18 on is still allowed and raises the count to 16.
        assertTrue(click(list.get(), 18).isChecked());
        assertEquals(16, grid().size());
    }

    @Test
    public void closingUnchangedStoresNothingAndRestartsNothing() throws Exception {
        NorskRadioActivity main = launchGrid();
        ok(openList(main));
        // 3000 is past the 2500 the restart took in the edit test.
        run(3000);
        assertFalse(rebootSent());
        assertFalse(main.isFinishing());
        // The stored channel list key is written only for a change.
        assertFalse(app.getSharedPreferences("com.velmetia.norskradio.settings", Context.MODE_PRIVATE)
                .contains("com.velmetia.norskradio.settings.mychannels"));
    }
}
