/*
 * Lets the user start a sleep timer that schedules a STOP_TIMER broadcast to MusicIntentReceiver
 * after 15, 30 or 60 minutes. The static timerActive flag links visits: opening the screen while a
 * timer is set cancels it first, and choosing a duration sets a new alarm, records an analytics
 * event and closes the screen. Cancel and set build the same broadcast intent with the same
 * request code, so AlarmManager treats them as one alarm.
 */
package com.velmetia.norskradio;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velmetia.norskradio.musicservice.MusicIntentReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;
import java.util.Map;

public class TimerActivity extends Activity
{
	private RadioGroup radioGroup;
	/**
	 * Static, so it is shared across activity instances for the life of the process.
	 */
	public static boolean timerActive;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(timerActive)
		{
			Intent i = new Intent(this, MusicIntentReceiver.class);
			i.setAction("com.velmetia.norskradio.STOP_TIMER");
			// Must match the action, target and request code used when setting the alarm, or
			// cancel would not find it.
			PendingIntent p = PendingIntent.getBroadcast(this, 192837, i, PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			alarmManager.cancel(p);
			
			Toast.makeText(this, "Active timer is canceled.", Toast.LENGTH_SHORT).show();
			
			timerActive = false;
		}
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.timer);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		radioGroup = (RadioGroup)this.findViewById(R.id.timerradiogroup);
		
		Button startTimerBtn = (Button)this.findViewById(R.id.starttimerbtn);
		
		startTimerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Returns -1 when nothing is checked, which falls through to the 60 minute branch.
				int selectedId = radioGroup.getCheckedRadioButtonId();
				
	            // Starts from the current time; the chosen minutes are added to give the alarm's
	            // wall-clock trigger time.
	            Calendar calendar = Calendar.getInstance();
	            
	            Tracker t = ((NorskRadioApplication) getApplication()).getTracker();

	            Map<String,String> startTimerEvent;
	            
				
				if(selectedId==R.id.fifteenmin)
				{
					startTimerEvent = new HitBuilders.EventBuilder()
	            		.setCategory("ui_action")
	            		.setAction("start_timer")
	            		.setLabel("15")
	            		.build();
					
	            	calendar.add(Calendar.MINUTE, 15);
				}
				else if(selectedId==R.id.thirtymin)
				{
					startTimerEvent = new HitBuilders.EventBuilder()
            		.setCategory("ui_action")
            		.setAction("start_timer")
            		.setLabel("30")
            		.build();
					
	            	calendar.add(Calendar.MINUTE, 30);
				}
				else
				{
					startTimerEvent = new HitBuilders.EventBuilder()
            		.setCategory("ui_action")
            		.setAction("start_timer")
            		.setLabel("60")
            		.build();
					
	            	calendar.add(Calendar.MINUTE, 60);
				}
				
				t.send(startTimerEvent);

				
				Intent i = new Intent(TimerActivity.this, MusicIntentReceiver.class);
				i.setAction("com.velmetia.norskradio.STOP_TIMER");
				PendingIntent p = PendingIntent.getBroadcast(v.getContext(), 192837, i, PendingIntent.FLAG_UPDATE_CURRENT);
				
				AlarmManager alarmManager = (AlarmManager) TimerActivity.this.getSystemService(ALARM_SERVICE);
				// RTC_WAKEUP fires at the wall-clock time even if the device is asleep;
				// FLAG_UPDATE_CURRENT keeps a single pending alarm per request code.
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), p);
				
				timerActive = true;
				
				TimerActivity.this.finish();
			}
		});
		 
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Records a screen view with a new session each time the screen resumes.
		Tracker t = ((NorskRadioApplication) getApplication()).getTracker();
	    t.setScreenName("com.velmetia.norskradio.TimerActivity");
		t.send(new HitBuilders.AppViewBuilder().setNewSession().build());
	}
}
