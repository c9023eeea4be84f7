/*
 * Turns the four action intents into MediaPlayer work. A URL intent records the stream and channel
 * texts and prepares a new player asynchronously; onPrepared then starts it, requests audio focus
 * and moves the service to the foreground with a notification. RadioChannels' loading flag stays
 * up from playStream until onPrepared or onError. Its playing flag, together with mPaused and
 * mPausedByFocusLoss, decides what toggle and the AudioFocusHelper callbacks do. A stop releases
 * everything and ends the service.
 */
package com.velmetia.norskradio.musicservice;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.velmetia.norskradio.NorskRadioActivity;
import com.velmetia.norskradio.R;
import com.velmetia.norskradio.radioDO.RadioChannels;

import java.io.IOException;

/**
 * Plays the chosen channel's stream and keeps RadioChannels' loading and playing flags. It is
 * driven only by intents: URL, TOGGLE_PLAYBACK, PAUSE and STOP.
 */
public class MusicService extends Service implements MusicFocusable,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "MusicService";

	public static final String ACTION_URL = "com.velmetia.norskradio.musicservice.action.URL";
	public static final String ACTION_TOGGLE_PLAYBACK = "com.velmetia.norskradio.musicservice.action.TOGGLE_PLAYBACK";
	public static final String ACTION_PAUSE = "com.velmetia.norskradio.musicservice.action.PAUSE";
	public static final String ACTION_STOP = "com.velmetia.norskradio.musicservice.action.STOP";

	private static final int NOTIFICATION_ID = 1;
	// Volume while another app may play over us
	private static final float DUCK_VOLUME = 0.1f;

	private MediaPlayer mPlayer;
	private AudioFocusHelper mAudioFocusHelper;

	// The last chosen channel, prepared again when playback is toggled on after a stop or error
	private Uri mStreamUri;
	private String mChannelName;
	private String mChannelDesc;

	private boolean mPaused = false;
	private boolean mPausedByFocusLoss = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		if (ACTION_URL.equals(action)) {
			mStreamUri = intent.getData();
			mChannelName = intent.getStringExtra("CHANNEL_NAME");
			mChannelDesc = intent.getStringExtra("CHANNEL_DESC");
			playStream();
		} else if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
			// Toggle pauses a playing stream, resumes a paused player without preparing again, or
			// else replays the last stream; if no stream was ever recorded it does nothing.
			if (RadioChannels.isPlaying()) {
				pause();
			} else if (mPaused) {
				resume();
			} else if (mStreamUri != null) {
				playStream();
			}
		} else if (ACTION_PAUSE.equals(action)) {
			pause();
		} else if (ACTION_STOP.equals(action)) {
			stop();
		}
		// The system does not restart the service by itself after killing it; playback only comes
		// back through a new intent.
		return START_NOT_STICKY;
	}

	/**
	 * Drops what plays and prepares the chosen stream; onPrepared starts it.
	 */
	private void playStream() {
		// Releasing first keeps at most one player; the flags then show loading, not playing,
		// until onPrepared or onError.
		releasePlayer();
		RadioChannels.setPlaying(false);
		RadioChannels.setLoading(true);

		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(getApplicationContext(), mStreamUri);
		} catch (IOException e) {
			Log.e(TAG, "Cannot open " + mStreamUri, e);
			// The failure goes through onError so the flags are reset and the unusable player is
			// released.
			onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			return;
		}
		mPlayer.prepareAsync();
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		RadioChannels.setLoading(false);
		RadioChannels.setPlaying(true);
		mAudioFocusHelper.requestFocus();
		// The service enters the foreground only once a stream really plays, so a stream that
		// fails to prepare never leaves a notification.
		startForeground(NOTIFICATION_ID, buildNotification());
	}

	private void pause() {
		// This flag is cleared first so a pause the user asks for is not undone when focus comes
		// back; onLostAudioFocus sets it again after calling here.
		mPausedByFocusLoss = false;
		if (RadioChannels.isPlaying()) {
			mPlayer.pause();
			mPaused = true;
			RadioChannels.setPlaying(false);
		}
	}

	private void resume() {
		// Callers reach this only while a paused player is still held: through mPaused, which
		// releasePlayer clears, or with a non-null player after a focus loss.
		mPlayer.start();
		mPaused = false;
		mPausedByFocusLoss = false;
		RadioChannels.setPlaying(true);
		mAudioFocusHelper.requestFocus();
	}

	private void stop() {
		// The flags are cleared and focus and the notification dropped before stopSelf ends the
		// service.
		releasePlayer();
		RadioChannels.setPlaying(false);
		RadioChannels.setLoading(false);
		mAudioFocusHelper.abandonFocus();
		stopForeground(true);
		stopSelf();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPaused = false;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Log.e(TAG, "Player error " + what + " (" + extra + ") for " + mStreamUri);
		RadioChannels.setLoading(false);
		RadioChannels.setPlaying(false);
		releasePlayer();
		return true;
	}

	@Override
	public void onGainedAudioFocus() {
		// While loading, no stream has started yet, and onPrepared requests focus itself.
		if (mPlayer == null || RadioChannels.isLoading())
			return;
		// Full volume undoes any ducking; a pause is resumed only when focus loss caused it, never
		// one the user made.
		mPlayer.setVolume(1.0f, 1.0f);
		if (mPausedByFocusLoss)
			resume();
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		if (!RadioChannels.isPlaying())
			return;
		if (canDuck) {
			// The stream keeps playing at a tenth of full volume.
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
		} else {
			pause();
			// Set after pause, which clears it.
			mPausedByFocusLoss = true;
		}
	}

	private Notification buildNotification() {
		Intent open = new Intent(getApplicationContext(), NorskRadioActivity.class);
		// SINGLE_TOP reuses the activity if it is already on top instead of stacking a new copy.
		open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and refreshes its
		// extras.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
		return new Notification.Builder(getApplicationContext())
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(mChannelName)
				.setContentText(mChannelDesc)
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
	}

	@Override
	public void onDestroy() {
		// Frees the player if the service is destroyed without a stop intent.
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// NorskRadioActivity binds only to create the service
		return null;
	}
}
