package com.velmetia.norskradio.musicservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

/**
 * Convenience class to deal with audio focus. This class deals with everything
 * related to audio focus: it can request and abandon focus, and will intercept
 * focus change events and deliver them to a MusicFocusable interface (which, in
 * our case, is implemented by {@link com.velmetia.norskradio.musicservice.MusicService}).
 * 
 * This class can only be used on SDK level 8 and above, since it uses API
 * features that are not available on previous SDK's.
 */
@TargetApi(8)
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager mAM;
	private final MusicFocusable mFocusable;

	/** Constructs an instance of this class. */
	public AudioFocusHelper(Context ctx, MusicFocusable focusable) {
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}

	/** Requests audio focus. Returns whether request was successful or not. */
	public boolean requestFocus() {
		// Returns false when AudioManager reports the request as failed.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this,
				// use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);
	}
	/** Abandons audio focus. Returns whether request was successful or not. */
	public boolean abandonFocus() {
		// Focus is released for the listener `this`, so it must be called on the same instance
		// that requested it.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}

	/**
	 * Called by AudioManager on audio focus changes. We implement this by
	 * calling our MusicFocusable appropriately to relay the message.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// Without a focusable, focus changes are ignored.
		if (mFocusable == null)
			return;
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			mFocusable.onGainedAudioFocus();
			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		// Transient loss is relayed like permanent loss, with canDuck false.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			mFocusable.onLostAudioFocus(false);
			break;
		// Only this case lets the receiver lower volume instead of pausing.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			mFocusable.onLostAudioFocus(true);
			// Any other focus code falls through and is ignored.
			break;
		}
	}
}
