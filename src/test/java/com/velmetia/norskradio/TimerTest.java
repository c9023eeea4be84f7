/*
 * Tests the sleep timer. Menu item 1 opens TimerActivity, where picking a duration and pressing
 * start schedules one RTC_WAKEUP alarm. That alarm broadcasts ACTION_STOP_TIMER to
 * MusicIntentReceiver, and the main screen shows the timer clock. When the alarm fires, playback
 * pauses and the clock goes; opening the timer again while one is set cancels it.
 * TimerActivity.timerActive is static and is reset in the base class.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velmetia.norskradio.musicservice.MusicIntentReceiver;
import com.velmetia.norskradio.radioDO.RadioChannels;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class TimerTest extends RadioTestCase {

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Opens Sovemodus from the app bar's menu. */
    private TimerActivity openTimer(ActivityController<NorskRadioActivity> main) {
        Intent intent = pickFromMenu(main.get(), 1);
        // The main activity stays paused while the timer screen is on top, and setTimer resumes it
        // so the clock can show.
        main.pause();
        return Robolectric.buildActivity(TimerActivity.class, intent).setup().get();
    }

    private void setTimer(ActivityController<NorskRadioActivity> main, int choice) {
        TimerActivity timer = openTimer(main);
        timer.findViewById(choice).performClick();
        timer.findViewById(R.id.starttimerbtn).performClick();
        // Pressing start closes the timer screen.
        assertTrue(timer.isFinishing());
        main.resume();
    }

    @Test
    public void settingTheTimerSetsOneWakeupAlarmForTheReceiverAndShowsTheClock() throws Exception {
        ActivityController<NorskRadioActivity> main = launch();
        run(5000);
        assertEquals(View.GONE, main.get().findViewById(R.id.timer).getVisibility());
        long before = System.currentTimeMillis();
        setTimer(main, R.id.thirtymin);

        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time must lie between before + 30 min and now + 30 min. If before is T and
        // the steps take 5 ms, it falls in [T + 1,800,000, T + 1,800,005].
        assertTrue(alarm.triggerAtTime >= before + 30 * 60_000 && alarm.triggerAtTime <= System.currentTimeMillis() + 30 * 60_000);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MusicIntentReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals(MusicIntentReceiver.ACTION_STOP_TIMER, fires.getAction());
        // The chosen duration is logged as an analytics event with label 30.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("label=30")));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.timer).getVisibility());
    }

    @Test
    public void whenTheAlarmGoesOffTheRadioPausesAndTheClockGoes() throws Exception {
        ActivityController<NorskRadioActivity> main = launch();
        run(5000);
        describeStreams();
        tapChannel(main.get(), 0);
        deliverToService();
        run(2000);
        setTimer(main, R.id.fifteenmin);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().peekNextScheduledAlarm().type);

        // getNextScheduledAlarm removes the alarm from the shadow's list. send() fires its
        // broadcast, and run(10) lets the receiver handle it.
        alarms().getNextScheduledAlarm().operation.send();
        run(10);
        assertEquals("Timer activated!", ShadowToast.getTextOfLatestToast());
        // The receiver starts the service with a PAUSE intent, which deliverToService hands over
        // and returns.
        Intent pause = deliverToService();
        assertEquals("com.velmetia.norskradio.musicservice.action.PAUSE", pause.getAction());
        assertFalse(RadioChannels.isPlaying());
        ImageView startstop = main.get().findViewById(R.id.startstop);
        assertEquals(R.drawable.play_unselected, shadowOf(startstop.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.get().findViewById(R.id.timer).getVisibility());

        // Pausing and resuming must not bring the clock back, because no timer is active any more.
        main.pause().resume();
        assertEquals("no timer is left", View.GONE, main.get().findViewById(R.id.timer).getVisibility());
    }

    @Test
    public void reopeningTheTimerWhileOneIsSetCancelsIt() throws Exception {
        ActivityController<NorskRadioActivity> main = launch();
        run(5000);
        setTimer(main, R.id.onehour);
        assertEquals(1, alarms().getScheduledAlarms().size());

        openTimer(main);
        // Opening the timer while one is set cancels it at once: a toast shows, the alarm is
        // removed and the static flag is cleared.
        assertEquals("Active timer is canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(TimerActivity.timerActive);
    }
}
