package com.velmetia.norskradio.musicservice;

/**
 * AudioFocusHelper relays AudioManager focus changes to this interface.
 */
public interface MusicFocusable {
	/** Signals that audio focus was gained. */
	public void onGainedAudioFocus();

	/** Signals that audio focus was lost. */
	public void onLostAudioFocus(boolean canDuck);
}
