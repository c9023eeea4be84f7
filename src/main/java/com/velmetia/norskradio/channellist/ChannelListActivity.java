/*
 * Shows a full-screen list with no title bar where each radio channel can be switched on or off,
 * using ChannelListAdapter over the shared RadioChannels list. The OK button only closes the
 * screen. The choices are saved in onDestroy: it asks RadioChannels to store them and, if that
 * reports a change, broadcasts a reboot intent. Each resume reports a screen view to the analytics
 * tracker and refreshes the rows.
 */
package com.velmetia.norskradio.channellist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.velmetia.norskradio.NorskRadioApplication;
import com.velmetia.norskradio.R;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ChannelListActivity extends Activity {

	private ChannelListAdapter channelListAdapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.channellist);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		channelListAdapter = new ChannelListAdapter(this);

		final ListView channelListView = (ListView) findViewById(R.id.channellist);
		channelListView.setAdapter(channelListAdapter);

		// OK-knappen lukker skjermen
		Button okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelListActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sett denne "Klassen" til å være den aktive Klassen for
		// analytics
        NorskRadioApplication application = (NorskRadioApplication) getApplication();
	    Tracker t = application.getTracker();
	    t.setScreenName("com.velmetia.norskradio.channellist.ChannelListActivity");
	    t.send(new HitBuilders.AppViewBuilder().build());
		// Rows are redrawn from RadioChannels on every resume, so changes made while this screen
		// was hidden show up.
		channelListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		boolean updated = RadioChannels.storeSharedPerferences();

		if(updated){
			Intent i = new Intent("com.velmetia.norskradio.intent.INTENT_REBOOT");
			sendBroadcast(i);
		}
	}

}
