/*
 * Turns system and app broadcasts into commands for MusicService. Each command is sent through
 * startService with a PAUSE, TOGGLE_PLAYBACK or STOP action, and most are paired with an app-wide
 * broadcast so the UI can follow. Unplugging the headphones and the timer firing both pause
 * playback; the timer branch also clears TimerActivity.timerActive and asks for the timer to be
 * removed from the app bar.
 */
package com.velmetia.norskradio.musicservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.velmetia.norskradio.TimerActivity;

/**
 * Receives broadcast intents. In particular, we are interested in the
 * android.media.AUDIO_BECOMING_NOISY and android.intent.action.MEDIA_BUTTON
 * intents, which is broadcast, for example, when the user disconnects the
 * headphones.
 */
public class MusicIntentReceiver extends BroadcastReceiver {
	public static final String ACTION_STOP_TIMER = "com.velmetia.norskradio.STOP_TIMER";
	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent i = new Intent(ctx, MusicService.class);
		if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(ctx, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
			// send an intent to our MusicService telling it to pause the audio
			i.setAction("com.velmetia.norskradio.musicservice.action.PAUSE");
			ctx.startService(i);
			ctx.sendBroadcast(new Intent("com.velmetia.norskradio.intent.INTENT_ACTION_STOP"));
		} else if (intent.getAction().equals(ACTION_STOP_TIMER)){
			Toast.makeText(ctx, "Timer activated!", Toast.LENGTH_LONG).show();
			TimerActivity.timerActive = false;
			i.setAction("com.velmetia.norskradio.musicservice.action.PAUSE");
			ctx.startService(i);
			ctx.sendBroadcast(new Intent("com.velmetia.norskradio.intent.INTENT_APPBAR_REMOVE_TIMER"));
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);

			// Each button press arrives as a down event and then an up event; acting only on down
			// keeps one press from toggling playback twice.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				i.setAction("com.velmetia.norskradio.musicservice.action.TOGGLE_PLAYBACK");
				ctx.startService(i);
				ctx.sendBroadcast(new Intent("com.velmetia.norskradio.intent.INTENT_ACTION_TOGGLE_PLAYBACK"));
				break;
			// Stop only reaches the service; unlike play/pause, no broadcast is sent to the UI.
			case KeyEvent.KEYCODE_MEDIA_STOP:
				i.setAction("com.velmetia.norskradio.musicservice.action.STOP");
				ctx.startService(i);
				break;
			}
		}
	}
}
