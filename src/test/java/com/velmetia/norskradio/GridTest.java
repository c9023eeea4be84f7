/*
 * Robolectric tests of the main activity's GL grid of channel sprites, read through the
 * GLGridViewPhysics singleton and RadioChannels' filtered list. They cover the intro slide-in,
 * pausing and resuming the GL view, and dragging and flinging the grid. They also cover tapping a
 * channel so it flies up into the slideshow with its info panel and starts MusicService, swiping
 * between slideshow channels, leaving with back, the menu key and recreating the activity
 * mid-slideshow. Positions and views are checked after run calls that wait for the animations.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmetia.norskradio.musicservice.MusicService;
import com.velmetia.norskradio.radioDO.GLGridViewPhysics;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GridTest extends RadioTestCase {
    /**
     * Physics state is one shared instance, so every test reads it through here.
     */
    private static GLGridViewPhysics physics() {
        return GLGridViewPhysics.instance();
    }

    private static String shownName(NorskRadioActivity activity) {
        return ((TextView) activity.findViewById(R.id.radioStationName)).getText().toString();
    }

    /** After a swipe: the slideshow shows the channel and started its stream. */
    private RadioDO assertSwipedTo(NorskRadioActivity activity, int channel) {
        RadioDO shown = RadioChannels.getFilteredChannels().get(channel);
        // selectedIndex counts from 1, so channel 0 of the filtered list is index 1.
        assertEquals(channel + 1, physics().selectedIndex);
        assertEquals(shown.getChannelName(), shownName(activity));
        // Tests clear started services before the swipe, so the next one is the high-quality
        // stream the swipe started.
        assertEquals(shown.getRadioStreamHQ(), shadowOf(app).getNextStartedService().getDataString());
        return shown;
    }

    /** Launches the grid and flies the channel up into the slideshow. */
    private NorskRadioActivity openSlideshow(int channel) throws Exception {
        NorskRadioActivity activity = launchGrid();
        tapChannel(activity, channel);
        // 2000 gives the fly-up time to finish, as the tap test also waits.
        run(2000);
        return activity;
    }

    @Test
    public void introSlidesTheGridIntoView() throws Exception {
        launch();
        RadioDO first = RadioChannels.getFilteredChannels().get(0);
        run(500);
        // At 500 the first sprite's right edge is still left of the screen.
        assertTrue("grid starts off screen", first.x + first.width < 0);

        run(4500);
        int scroll = physics().gridHorizontalScroll;
        // Once settled, the scroll is within a few pixels of the left end and every sprite sits at
        // its original x shifted by that scroll, so the grid moves as one.
        assertTrue("settled at the left end: " + scroll, scroll >= 0 && scroll < 7);
        for (RadioDO sprite : RadioChannels.getFilteredChannels())
            assertEquals(sprite.OriginalX + scroll, sprite.x, 0.01);
    }

    @Test
    public void pauseLetsTheGlContextGoAndStopsFramesResumeMakesItAgain() throws Exception {
        ActivityController<NorskRadioActivity> controller = launch();
        run(500);
        RadioDO first = RadioChannels.getFilteredChannels().get(0);
        // Drawing frames has moved the grid into buffer objects.
        assertTrue(first.getGrid().usingHardwareBuffers());

        controller.pause();
        // GLSurfaceView.onPause queued the renderer's shutdown on the GL thread before pausing,
        // and the grid is off buffer objects straight after pause.
        assertFalse("renderer shut down", first.getGrid().usingHardwareBuffers());
        float x = first.x;
        run(500);
        // An unchanged x after 500 shows that no frame ran.
        assertEquals("no frames while paused", x, first.x, 0);

        controller.resume();
        run(100);
        // Resuming makes a new context, the buffers are generated again and the sprites move on.
        assertTrue(first.getGrid().usingHardwareBuffers());
        assertTrue(first.x != x);
    }

    @Test
    public void dragMovesTheGridAndItSnapsBackPastAnEnd() throws Exception {
        NorskRadioActivity activity = launchGrid();
        // Past the left end a drag moves the grid at half speed, then it snaps back.
        drag(activity, 100, 200, 300);
        assertEquals(150, physics().gridHorizontalScroll, 1);
        run(3000);
        assertEquals(0, physics().gridHorizontalScroll, 1);

        // Inside the grid it follows the finger; the fling runs on to the right end and stops there.
        drag(activity, 200, 150);
        // Inside the grid, the 50 px move to the left gives a scroll of -50, one to one.
        assertEquals(-50, physics().gridHorizontalScroll, 1);
        run(3000);
        // The fling stops at the right end, whose scroll is -rightX.
        assertEquals(-physics().rightX, physics().gridHorizontalScroll, 1);
        RadioDO first = RadioChannels.getFilteredChannels().get(0);
        // Sprites follow the scroll after the fling as well.
        assertEquals(first.OriginalX + physics().gridHorizontalScroll, first.x, 0.01);
    }

    @Test
    public void tappedChannelFliesUpShowsItsInfoAndPlays() throws Exception {
        NorskRadioActivity activity = launchGrid();
        // Cleared so the next started service is the one this tap starts.
        shadowOf(app).clearStartedServices();
        tapChannel(activity, 1);
        // The fly-up starts on the tap itself, before any time passes.
        assertTrue(physics().animateToPointBrowseView);
        run(2000);

        assertTrue(physics().isInSlideShowMode);
        // Channel 1 is selectedIndex 2, counting from 1.
        assertEquals(2, physics().selectedIndex);
        View panel = activity.findViewById(R.id.fragment1);
        assertTrue(panel.isShown());
        RadioDO channel = RadioChannels.getFilteredChannels().get(1);
        // laid out for landscape: the panel beside the sprite is wider than the sprite
        assertTrue("info panel width " + panel.getWidth(), panel.getWidth() > channel.width);
        assertEquals(channel.getChannelName(), shownName(activity));
        assertEquals(channel.getChannelDescription(),
                ((TextView) activity.findViewById(R.id.radioStationDescription)).getText().toString());
        assertEquals(channel.getChannelName(), ((TextView) activity.findViewById(R.id.playingNowChannel)).getText().toString());
        assertTrue(activity.findViewById(R.id.back).isEnabled());

        // The intent matches what MusicService reads: the URL action, the high-quality stream as
        // data, and the name and description extras shown in its notification.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MusicService.class.getName(), play.getComponent().getClassName());
        assertEquals("com.velmetia.norskradio.musicservice.action.URL", play.getAction());
        assertEquals(channel.getRadioStreamHQ(), play.getDataString());
        assertEquals(channel.getChannelName(), play.getStringExtra("CHANNEL_NAME"));
        assertEquals(channel.getChannelDescription(), play.getStringExtra("CHANNEL_DESC"));
    }

    @Test
    public void aShortTouchIsNoTap() throws Exception {
        NorskRadioActivity activity = launchGrid();
        tapChannel(activity, 0, 20);
        run(1000);
        // This touch starts neither the slideshow nor the fly-up, so it was not taken as a tap.
        assertFalse(physics().isInSlideShowMode);
        assertFalse(physics().animateToPointBrowseView);
    }

    @Test
    public void slideshowSwipesToTheNeighbourAndBackFliesDown() throws Exception {
        NorskRadioActivity activity = openSlideshow(0);
        shadowOf(app).clearStartedServices();

        // No neighbour left of the first channel: the slide snaps back.
        drag(activity, 150, 250);
        run(1000);
        assertEquals(1, physics().selectedIndex);
        // No stream was started, because no swipe happened.
        assertEquals(null, shadowOf(app).getNextStartedService());

        drag(activity, 250, 150);
        run(1000);
        // A leftward drag moves to channel 1 and starts its stream.
        RadioDO next = assertSwipedTo(activity, 1);

        pressKey(activity, KeyEvent.KEYCODE_BACK);
        // Back leaves the slideshow at once, and the fly-down then needs time.
        assertFalse(physics().isInSlideShowMode);
        run(2000);
        assertFalse(physics().animateToRegularView);
        assertFalse(activity.findViewById(R.id.fragment1).isShown());
        assertFalse(activity.findViewById(R.id.back).isEnabled());
        // the channel shown last went back to its place in the grid
        assertEquals(next.OriginalY, next.y, 1);
        // Back was used up by leaving the slideshow, so the activity does not finish.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSwipeLongerThanHalfTheScreenStillMovesToTheNeighbour() throws Exception {
        NorskRadioActivity activity = openSlideshow(0);
        shadowOf(app).clearStartedServices();
        // 320 px is past the target of half the screen (235), so the slide eases back onto it.
        drag(activity, 400, 80);
        run(1000);
        assertSwipedTo(activity, 1);
        drag(activity, 80, 400);
        run(1000);
        // The same long swipe in the other direction returns to channel 0.
        assertSwipedTo(activity, 0);
    }

    @Test
    public void appBarBackFliesDown() throws Exception {
        NorskRadioActivity activity = openSlideshow(4);
        press(activity, R.id.back);
        // The app bar's back button leaves the slideshow just as the key does.
        assertFalse(physics().isInSlideShowMode);
        run(2000);
        assertFalse(activity.findViewById(R.id.fragment1).isShown());
    }

    @Test
    public void menuKeyOpensTheMenuAndBackClosesItFirst() throws Exception {
        NorskRadioActivity activity = openSlideshow(0);
        View menu = activity.findViewById(R.id.drop_down);

        pressKey(activity, KeyEvent.KEYCODE_MENU);
        run(500);
        assertTrue(menu.isShown());
        pressKey(activity, KeyEvent.KEYCODE_BACK);
        run(500);
        assertFalse(menu.isShown());
        // Back closed only the menu.
        assertTrue("still in the slideshow", physics().isInSlideShowMode);
    }

    @Test
    public void turnedInTheSlideshowItKeepsTheChannelAndTheAppBar() throws Exception {
        ActivityController<NorskRadioActivity> controller = launch();
        // 5000 lets the intro settle before the tap.
        run(5000);
        tapChannel(controller.get(), 2);
        run(2000);

        controller.recreate();
        NorskRadioActivity activity = controller.get();
        run(1000);
        // After recreation, the slideshow, its channel, the enabled back button and the start-stop
        // view with the stop image all come back.
        assertTrue(activity.findViewById(R.id.fragment1).isShown());
        assertEquals(RadioChannels.getFilteredChannels().get(2).getChannelName(), shownName(activity));
        assertTrue("back still on", activity.findViewById(R.id.back).isEnabled());
        View startstop = activity.findViewById(R.id.startstop);
        assertTrue(startstop.isShown());
        assertEquals(R.drawable.stop_unselected, shadowOf(((ImageView) startstop).getDrawable()).getCreatedFromResId());

        // Back on the new activity still flies the channel down.
        press(activity, R.id.back);
        run(2000);
        assertFalse(activity.findViewById(R.id.fragment1).isShown());
    }
}
