/*
 * Drives MusicService through the app bar, system broadcasts, audio-focus callbacks and direct
 * service commands. Each test then checks Robolectric's media player, the static playing and
 * loading flags in RadioChannels, and the start/stop icon. A create listener records every player,
 * so the newest one is the player the service is using. Robolectric only queues started-service
 * intents, so each UI action is followed by deliverToService. describeStreams gives every stream a
 * 200 ms preparation, so the looper is advanced 300 or 2000 ms before a test expects STARTED.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.velmetia.norskradio.musicservice.MusicService;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class MusicServiceTest extends RadioTestCase {
    /**
     * Players are kept in creation order. A player that was replaced stays in the list, so a test
     * can hold it and later check that it reached END.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ShadowAudioManager audio;

    @Before
    public void watchPlayers() {
        // The listener is registered before any test step can create a player, so no player is
        // missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The shadow records focus requests and abandoned listeners for the focus tests.
        audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
    }

    private ShadowMediaPlayer player() {
        // If no player has been created yet, get(-1) throws IndexOutOfBoundsException.
        return players.get(players.size() - 1);
    }

    private void assertPlays(String url) {
        // The URL goes through the same DataSource conversion that describeStreams uses, so
        // equality means the player was given exactly that stream.
        assertEquals(DataSource.toDataSource(app, Uri.parse(url)), player().getDataSource());
        assertEquals(State.STARTED, player().getState());
        assertTrue(RadioChannels.isPlaying());
        assertFalse(RadioChannels.isLoading());
    }

    private int startStopImage(NorskRadioActivity activity) {
        // The resource id the start/stop drawable was loaded from tells the Play icon from the
        // Stop icon.
        return shadowOf(((ImageView) activity.findViewById(R.id.startstop)).getDrawable()).getCreatedFromResId();
    }

    private void assertPausedShowingPlay(NorskRadioActivity activity) {
        assertEquals(State.PAUSED, player().getState());
        assertFalse(RadioChannels.isPlaying());
        assertEquals(R.drawable.play_unselected, startStopImage(activity));
    }

    /** Launches the app, picks the first channel and lets its stream start. */
    private NorskRadioActivity playFirstChannel() throws Exception {
        NorskRadioActivity activity = launchGrid();
        describeStreams();
        tapChannel(activity, 0);
        deliverToService();
        // 2000 ms is well past the 200 ms preparation, so the stream has started by the time this
        // returns.
        run(2000);
        return activity;
    }

    private void broadcastMediaKey(int keyCode) {
        // Only a key-down event is sent; no key-up follows.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.sendBroadcast(key);
        // The broadcast has to reach its receiver on the main looper before the service intents it
        // starts can be drained.
        run(10);
        deliverToService();
    }

    @Test
    public void pickedChannelLoadsThenPlaysItsHqStreamInTheForeground() throws Exception {
        NorskRadioActivity activity = launchGrid();
        describeStreams();
        tapChannel(activity, 0);
        deliverToService();
        // The stream is still in its 200 ms preparation here, so the channel is loading but not
        // yet playing.
        assertTrue(RadioChannels.isLoading());
        assertFalse(RadioChannels.isPlaying());

        // 300 ms passes the 200 ms preparation, so the player reaches STARTED.
        run(300);
        RadioDO channel = RadioChannels.getFilteredChannels().get(0);
        assertPlays(channel.getRadioStreamHQ());
        // AUDIOFOCUS_GAIN asks for focus with no end time, unlike the transient hints.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(channel.getChannelName(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(channel.getChannelDescription(), notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification reopens the main activity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NorskRadioActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void hqToggledRestartsAPlayingChannelWithTheOtherStreamAndLeavesAPausedOne() throws Exception {
        NorskRadioActivity activity = playFirstChannel();
        RadioDO channel = RadioChannels.getFilteredChannels().get(0);
        // The HQ player is kept here so the test can check later that the switch released it.
        ShadowMediaPlayer hq = player();

        press(activity, R.id.hq);
        // The HQ flag flips on the press itself, before the service has seen any intent.
        assertFalse(RadioChannels.isHq());
        deliverToService();
        run(300);
        assertPlays(channel.getRadioStreamLQ());
        // The old HQ player is released to END, and player() is now the new LQ player.
        assertEquals(State.END, hq.getState());

        press(activity, R.id.hq);
        deliverToService();
        run(300);
        assertPlays(channel.getRadioStreamHQ());

        // Paused, HQ restarts nothing and the app bar keeps showing Play.
        press(activity, R.id.startstop);
        deliverToService();
        press(activity, R.id.hq);
        assertPausedShowingPlay(activity);
    }

    @Test
    public void startStopTogglesPlayback() throws Exception {
        NorskRadioActivity activity = playFirstChannel();
        // While playing, the button shows the Stop icon.
        assertEquals(R.drawable.stop_unselected, startStopImage(activity));

        press(activity, R.id.startstop);
        deliverToService();
        assertPausedShowingPlay(activity);

        press(activity, R.id.startstop);
        deliverToService();
        assertEquals(State.STARTED, player().getState());
        assertTrue(RadioChannels.isPlaying());
        assertEquals(R.drawable.stop_unselected, startStopImage(activity));
    }

    @Test
    public void unpluggedHeadphonesPauseAndTheAppBarShowsPlay() throws Exception {
        NorskRadioActivity activity = playFirstChannel();
        // Android sends this broadcast when audio is about to move to the speaker, for example
        // when headphones are unplugged.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(10);
        deliverToService();
        assertPausedShowingPlay(activity);
    }

    @Test
    public void mediaKeysToggleAndStop() throws Exception {
        NorskRadioActivity activity = playFirstChannel();
        // PLAY_PAUSE pauses the playing stream, and HEADSETHOOK then toggles it back to STARTED.
        broadcastMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertPausedShowingPlay(activity);
        broadcastMediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals(State.STARTED, player().getState());

        // A reference is kept because deliverToService destroys the service and clears the field
        // once the service stops itself.
        MusicService running = service.get();
        broadcastMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
        assertEquals(State.END, player().getState());
        assertFalse(RadioChannels.isPlaying());
        assertFalse(RadioChannels.isLoading());
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertTrue(shadowOf(running).isForegroundStopped());
        // The listener given up on stop is the same one that requested focus when playback began.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
        // deliverToService cleared the controller because the service stopped itself.
        assertNull(service);
    }

    @Test
    public void focusLossThatMayDuckLowersTheVolumeAndOtherLossPausesUntilRegained() throws Exception {
        playFirstChannel();
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;

        // A loss that may duck keeps the player STARTED and only lowers the left volume below 0.5;
        // regaining focus restores exactly 1.0.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(State.STARTED, player().getState());
        assertTrue(player().getLeftVolume() < 0.5f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player().getLeftVolume(), 0);

        // A transient loss pauses the player and clears the playing flag, and the next gain
        // resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(State.PAUSED, player().getState());
        assertFalse(RadioChannels.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.STARTED, player().getState());
        assertTrue(RadioChannels.isPlaying());
    }

    @Test
    public void focusRegainedAfterTheUserPausedDoesNotResume() throws Exception {
        NorskRadioActivity activity = playFirstChannel();
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        // The loss pauses the player, and the two presses then resume and pause it again, so the
        // last pause is the user's own.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // the user resumes, then pauses
        for (int i = 0; i < 2; i++) {
            press(activity, R.id.startstop);
            deliverToService();
        }
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // The player stays PAUSED, so regaining focus resumes only a pause that a focus loss
        // caused.
        assertEquals(State.PAUSED, player().getState());
    }

    @Test
    public void playerErrorEndsLoadingAndPlayingAndToggleTriesTheChannelAgain() throws Exception {
        playFirstChannel();
        RadioDO channel = RadioChannels.getFilteredChannels().get(0);
        ShadowMediaPlayer failed = player();
        // Simulates the server dying mid-stream: both flags drop and the player is released.
        failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertFalse(RadioChannels.isPlaying());
        assertFalse(RadioChannels.isLoading());
        assertEquals(State.END, failed.getState());

        // The command goes straight to the service with start id 2. With the failed player gone,
        // toggling loads the current channel again and passes through loading.
        service.withIntent(new Intent(MusicService.ACTION_TOGGLE_PLAYBACK)).startCommand(0, 2);
        assertTrue(RadioChannels.isLoading());
        run(300);
        assertPlays(channel.getRadioStreamHQ());

        // A stream that cannot be opened takes the same path.
        RadioDO other = RadioChannels.getFilteredChannels().get(1);
        // From now on, setting this DataSource on any player throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(other.getRadioStreamHQ())), new IOException("gone"));
        // ACTION_URL carries the stream as intent data. The open fails, so both flags end false
        // and the newest player is released.
        service.withIntent(new Intent(MusicService.ACTION_URL, Uri.parse(other.getRadioStreamHQ()))).startCommand(0, 3);
        assertFalse(RadioChannels.isLoading());
        assertFalse(RadioChannels.isPlaying());
        assertEquals(State.END, player().getState());
    }
}
