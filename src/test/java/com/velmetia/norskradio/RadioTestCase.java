/*
 * Base class for the Robolectric tests. It resets the app's static state before each test, starts
 * the activity through the manifest's launcher entry and moves the main looper in simulated time.
 * It also builds touches, key presses, menu picks and service deliveries. The service field holds
 * the one MusicService controller; deliverToService creates it on the first queued intent and sets
 * it to null once the service stops itself. Time moves only when run is called, so gestures call
 * run between events to let handlers fire.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.velmetia.norskradio.musicservice.MusicService;
import com.velmetia.norskradio.radioDO.GLGridViewPhysics;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app as the phone would under Robolectric: the launcher entry of the manifest starts
 * NorskRadioActivity, service intents reach one MusicService, frames run on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestCase {
    protected Application app;
    protected ServiceController<MusicService> service;

    @Before
    public void resetProcess() throws Exception {
        // A new process: the app's static state starts over.
        Field physics = GLGridViewPhysics.class.getDeclaredField("sInstance");
        physics.setAccessible(true);
        // The field is static, so set takes null as its receiver; clearing it makes the next
        // GLGridViewPhysics.instance() build a fresh object.
        physics.set(null, null);
        // Static fields keep their values from test to test, so the channel list and flags are
        // emptied here, or channels and playback state from an earlier test would remain.
        RadioChannels.getChannels().clear();
        RadioChannels.setPlaying(false);
        RadioChannels.setLoading(false);
        TimerActivity.timerActive = false;
        app = RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    protected ActivityController<NorskRadioActivity> launch() throws Exception {
        // Limiting the lookup to the app's package makes the test open whatever activity the
        // manifest marks as launcher.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher entry in the manifest", launcher);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Class<NorskRadioActivity> type = (Class<NorskRadioActivity>) Class.forName(launcher.activityInfo.name);
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        return Robolectric.buildActivity(type, main).setup();
    }

    /** Launches the app and lets the intro finish. */
    protected NorskRadioActivity launchGrid() throws Exception {
        NorskRadioActivity activity = launch().get();
        // Covers the intro, as in LauncherScreenTest.
        run(5000);
        return activity;
    }

    protected static void run(long millis) {
        // idleFor moves the simulated clock forward by millis and runs every main-looper task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void touch(Activity activity, int action, long downTime, float x, float y) {
        // The event's time is the current simulated uptime. It is recycled after dispatch, so
        // receivers must not keep it.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at the centre of a channel's sprite, held 100 ms. */
    protected static void tapChannel(Activity activity, int channel) {
        tapChannel(activity, channel, 100);
    }

    protected static void tapChannel(Activity activity, int channel, long holdMillis) {
        GLGridViewPhysics physics = GLGridViewPhysics.instance();
        RadioDO sprite = RadioChannels.getFilteredChannels().get(channel);
        // Undoes the touch mapping of NorskRadioActivity.checkTouchDown.
        float x = (sprite.x + sprite.width / 2) / (1 + 75 * physics.WVGADPI / physics.ScreenCenter);
        // Touch y grows downward while sprite y grows upward, and the screen is 2 * ScreenCenterY
        // high. With ScreenCenterY 240, a sprite centre at 100 is touched at y 380.
        float y = physics.ScreenCenterY * 2 - (sprite.y + sprite.height / 2);
        // Down and up share one downTime, so they form a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, down, x, y);
        // The simulated hold between down and up; the one-argument overload uses 100 ms.
        run(holdMillis);
        touch(activity, MotionEvent.ACTION_UP, down, x, y);
    }

    /** A finger put down at the first x, moved through the others and lifted at the last. */
    protected static void drag(Activity activity, float... xs) {
        long down = SystemClock.uptimeMillis();
        // The y is fixed at 300. At least one x is needed, since xs[0] throws on an empty array.
        touch(activity, MotionEvent.ACTION_DOWN, down, xs[0], 300);
        for (int i = 1; i < xs.length; i++) {
            // 20 ms between moves gives the gesture a measurable speed.
            run(20);
            touch(activity, MotionEvent.ACTION_MOVE, down, xs[i], 300);
        }
        run(20);
        touch(activity, MotionEvent.ACTION_UP, down, xs[xs.length - 1], 300);
    }

    protected static void pressKey(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Touches an app bar button: down, then up. */
    protected static void press(Activity activity, int id) {
        View button = activity.findViewById(id);
        long down = SystemClock.uptimeMillis();
        // (1, 1) is in the button's own coordinates. The same event object is reused for the up,
        // with only its action changed.
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0);
        button.dispatchTouchEvent(event);
        event.setAction(MotionEvent.ACTION_UP);
        button.dispatchTouchEvent(event);
    }

    /** Opens the app bar's menu, picks an item and gives the intent that it started. */
    protected static Intent pickFromMenu(Activity activity, int position) {
        // The menu key opens the drop-down list. position is the item's index, which is also
        // passed as its id.
        pressKey(activity, KeyEvent.KEYCODE_MENU);
        ListView menu = activity.findViewById(R.id.drop_down);
        menu.performItemClick(null, position, position);
        // Takes the intent off the started-activity queue; the result is null if the item started
        // no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Describes every channel's streams to Robolectric's MediaPlayer; loading takes 200 ms. */
    protected void describeStreams() {
        // Every channel, not only the filtered ones, and both of its HQ and LQ URLs.
        for (RadioDO channel : RadioChannels.getChannels()) {
            for (String url : new String[] { channel.getRadioStreamHQ(), channel.getRadioStreamLQ() }) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)),
                        new ShadowMediaPlayer.MediaInfo(3_600_000, 200));
            }
        }
    }

    /** Hands the intents started for MusicService to it, as the phone would. */
    protected Intent deliverToService() {
        // Drains the queue and returns the last intent handled, or null when none was queued.
        Intent intent, last = null;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(MusicService.class, intent).create();
            // Flags 0 and start id 1 for every delivery.
            service.withIntent(intent).startCommand(0, 1);
            // A service that called stopSelf is destroyed and dropped, so the next intent creates
            // a new one.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            last = intent;
        }
        return last;
    }
}
