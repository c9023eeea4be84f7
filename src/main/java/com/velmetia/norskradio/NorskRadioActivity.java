/*
 * Runs the radio channel browser. onCreate lays out the channel sprites in a three-row grid for a
 * GL renderer driven by the shared GLGridViewPhysics instance. Touch handlers turn drags into grid
 * or slideshow scrolling and turn taps into channel selection, and playback is requested from
 * MusicService through startService intents. UI updates that must wait for animations are queued
 * as numbered messages on finishHandler through startDelayedTask. Scroll, selection and animation
 * flags live in the GLGridViewPhysics singleton rather than in the activity, and UpdateReceiver
 * mirrors playback broadcasts into the app bar.
 */
package com.velmetia.norskradio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velmetia.norskradio.musicservice.MusicService;
import com.velmetia.norskradio.radioDO.AppbarFragement;
import com.velmetia.norskradio.radioDO.GLGridViewPhysics;
import com.velmetia.norskradio.radioDO.RadioChannelInfoFragement;
import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class NorskRadioActivity extends FragmentActivity  {
	private final static String TAG = "NorskRadioActivity";
	
	// Metadehandler
	private static final String APP_ID 							= "YOUR_HOCKEYAPP_APP_ID";
	/**
	 * Created lazily by registerUpdateReceiver and unregistered in onDestroy.
	 */
	private UpdateReceiver updateReceiver;
	/**
	 * These actions are handled by UpdateReceiver, and each is registered with its own
	 * IntentFilter in registerUpdateReceiver.
	 */
	public static final String INTENT_APPBAR_REMOVE_TIMER		= "com.velmetia.norskradio.intent.INTENT_APPBAR_REMOVE_TIMER";
	public static final String INTENT_ACTION_TOGGLE_PLAYBACK	= "com.velmetia.norskradio.intent.INTENT_ACTION_TOGGLE_PLAYBACK";
	public static final String INTENT_ACTION_STOP				= "com.velmetia.norskradio.intent.INTENT_ACTION_STOP";
	public static final String INTENT_REBOOT					= "com.velmetia.norskradio.intent.INTENT_REBOOT";
	/**
	 * Set by the reboot broadcast. Once it is true, onTouchEvent consumes every event and both
	 * hit-test methods return at once. It is never cleared, because the activity is finished and
	 * replaced soon after.
	 */
	private boolean rebooting									= false;
	
	// Core GL
	private GLSurfaceView mGLSurfaceView;
	
	// RadioSprites
	private RadioDO[] spriteArray;
	/**
	 * Last entry of both spriteArray and the renderable array. It is kept out of the physics
	 * sprite count and is skipped when checking for a tap selection.
	 */
	private LoaderSprite progressBar;

	// ui stuff
	private DisplayMetrics dm;
	private RadioChannelInfoFragement infoFragment;
	/**
	 * Written to the saved-state bundle and read back in onCreate to decide whether the info
	 * fragment stays shown after recreation.
	 */
	private boolean infoFragmentVisible								= false;
	private AppbarFragement appbarFragment;
	private ServiceConnection myConnection;
	
	/**
	 * X of the previous touch event. onTouchEvent updates it at the end of every event, so scrollX
	 * is always the delta between consecutive events.
	 */
	private float mPreviousTouchX;
	/**
	 * Sum of absolute horizontal deltas since ACTION_DOWN. checkTouchUp uses it to tell a tap from
	 * a drag.
	 */
	private float totalMoveAmount = 0;
	private float scrollX;

	/**
	 * Runs delayed UI steps keyed by msg.what: 0 shows the info fragment, 1 hides it, 2 and 3
	 * refresh texts, 4 restarts the activity, and 5 plays the selected channel.
	 */
	private final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message's work is wrapped so that a failing delayed step is only logged and
			// does not propagate out of the handler.
			try { 
			switch (msg.what) {
				case 0: // fly up selected
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(R.anim.fade_in_play, R.anim.fade_out_fast);
					ft.show(infoFragment);
					ft.commit();
					
					// Update text and channelname
					appbarFragment.updatePlayingText(spriteArray[GLGridViewPhysics.instance().selectedIndex]);
					infoFragment.updateSelectedText(spriteArray[GLGridViewPhysics.instance().selectedIndex]);
					break;
				case 1: // hide selected flyup
					FragmentTransaction ftd = getSupportFragmentManager().beginTransaction();
					ftd.setCustomAnimations(R.anim.fade_in_play, R.anim.fade_out_fast);
					ftd.hide(infoFragment);
					ftd.commit();
					break;
				case 2: // update selected and playing text
					infoFragment.updateSelectedText(spriteArray[GLGridViewPhysics.instance().selectedIndex]);
					appbarFragment.updatePlayingText(spriteArray[GLGridViewPhysics.instance().selectedIndex]);
					break;
				case 3:
					// Update text and channelname
					appbarFragment.updatePlayingText(spriteArray[GLGridViewPhysics.instance().selectedIndex]);
					break;
				// Finishing and starting a fresh instance reruns onCreate, which rebuilds the
				// sprites from RadioChannels.getFilteredChannels.
				case 4: // restart (channellist has changed)
					finish();
					Intent i = new Intent(getBaseContext(), NorskRadioActivity.class);
					startActivity(i);
					break;
				// Plays whichever sprite selectedIndex points at when the message runs, not when
				// it was queued.
				case 5: // start next
					startRadioChannel(spriteArray[GLGridViewPhysics.instance().selectedIndex]);
					break;
			}
			} catch (Exception e) {
				Log.e("NorskRadioActivity.handleMessage", "Delayed task " + msg.what + " failed", e);
			}
			
			super.handleMessage(msg);
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Log.d("NorskRadioActivity.onCreate", " ");
		CrashManager.register(this, APP_ID, new CrashManagerListener() {
            @Override
            public boolean onCrashesFound() {
                return true;
            }
        }); 
				
		// SaveInstance
		if (savedInstanceState != null) {
			// Only the visibility flag is stored in the bundle. The selection itself is read later
			// from the shared physics instance.
			infoFragmentVisible = savedInstanceState.getBoolean("INFO_FRAGMENT_VISIBLE", false); 
			Log.d("NorskRadioActivity.onCreate", "Has savedInstanceState. infoFragmentVisible:"+infoFragmentVisible);
		}

		// Connect to musicService if not already started 
		Intent intent = new Intent(this, MusicService.class);
		
        // Binding with BIND_AUTO_CREATE creates MusicService if it is not running. The callbacks
        // are empty because the activity talks to it only through startService intents. onDestroy
        // unbinds it.
        myConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {  }
            public void onServiceDisconnected(ComponentName className) { }
        };

        this.bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
		

		// Initializing RadioSprite-classes
		RadioChannels.init(this);
		
		// Registered before the views are built, so a broadcast can arrive before the setup below
		// has finished.
		registerUpdateReceiver();
		
		// GL setup
		mGLSurfaceView = (GLSurfaceView)findViewById(R.id.openGLSurfaceView);	
		SimpleGLRenderer spriteRenderer	= new SimpleGLRenderer(this);
		
		// spriteArray has channels + 2 slots: index 0 is the background, indices 1..n are the
		// channels in list order, and the last slot is the progress bar.
		List<RadioDO> channels = RadioChannels.getFilteredChannels();
		 
		// channels + background + 1 for loaderspinner
		spriteArray = new RadioDO[channels.size()+2]; 
			
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Sprites are square, and height / 3.5 leaves room for three rows plus spacing. For
		// example, a 480-pixel-high screen gives 137.14-pixel sprites.
		float spriteWidth = (float) (dm.heightPixels/3.5);
		float spriteHeight = (float) (dm.heightPixels/3.5);

		
		// Physics values for this screen
		GLGridViewPhysics.instance().SPRITE_HEIGHT = spriteHeight;
		GLGridViewPhysics.instance().ScreenCenter = dm.widthPixels / 2.0f;
		GLGridViewPhysics.instance().ScreenCenterY = dm.heightPixels / 2.0f;
		// Scale factor relative to a 480-pixel-high screen, used to scale fixed pixel distances. A
		// 720-pixel height gives 1.5.
		GLGridViewPhysics.instance().WVGADPI = (float) dm.heightPixels / (float) 480;
		// On a 480 × 800 screen this is (137, 240 - 68.57 = 171).
		GLGridViewPhysics.instance().targetPointForSelectedItem = new Point((int)spriteWidth, (int)(GLGridViewPhysics.instance().ScreenCenterY-spriteWidth/2));
		RadioDO background = new RadioDO (R.drawable.background);
		// The background texture is scaled to screen height. For a height of 480, the scale is
		// 0.9375, so the background is 960 × 480.
		float backgroundScale = (float) dm.heightPixels/(float) 512;
		
		background.width = backgroundScale*1024;
		background.height = backgroundScale*512;
		
		Grid gridb = new Grid(2, 2, false);
		
		// The corners span 0..width horizontally and ±half height vertically, so the background
		// quad is anchored at its left edge and centred on its own y.
		gridb.set(0, 0, 
				  0,
				  -background.height*0.5f,
				  0.0f, 0.0f, 1.0f, null);
		gridb.set(1, 0, background.width, -background.height*0.5f, 0.0f, 1.0f, 1.0f, null);
		gridb.set(0, 1, 0, background.height*0.5f, 0.0f, 0.0f, 0.0f, null);
		gridb.set(1, 1, background.width, background.height*0.5f, 0.0f, 1.0f, 0.0f, null);
		background.setGrid(gridb);
		
		background.y = background.height*0.35f;
		background.OriginalY = background.height*0.35f;
		
		spriteArray[0] = background;
		
		
		// This single Grid instance is given to every channel sprite in the loop below. It is
		// centred on the sprite's position.
		Grid grid = new Grid(2, 2, false);
		
		// Texture
		grid.set(0, 0, 
				 -0.5f*spriteWidth, 
				 -0.5f*spriteWidth, 
				 0.0f, 0.0f, 1.0f, null);
		grid.set(1, 0, 
				  0.5f*spriteWidth, 
				 -0.5f*spriteWidth, 
				 0.0f, 1.0f, 1.0f, null);
		grid.set(0, 1, 
				 -0.5f*spriteWidth, 
				  0.5f*spriteHeight, 
				 0.0f, 0.0f, 0.0f, null);
		grid.set(1, 1, 
				  0.5f*spriteWidth, 
				  0.5f*spriteHeight, 
				 0.0f, 1.0f, 0.0f, null);
					
		// Layout grid in three rows
		int numberofVertivcalSegments = (int) (dm.heightPixels / spriteHeight);
		// Integer arithmetic throughout. With height 480 and sprite 137.14: 3 segments, (int)68.57
		// = 68, 68 / 3 = 22, 22 / 2 = 11 pixels.
		int spacingBetweenCells = (int)(dm.heightPixels - spriteHeight*numberofVertivcalSegments)/numberofVertivcalSegments/2;
		
		int verticalCounter = 0;
		// Starting at 1 shifts the first column right by one sprite width plus spacing.
		int horizontalCounter = 1;
		// The Mover updates these in order: 0 is the physics object, 1 is the background, 2..n+1
		// are the channels, and the last is the progress bar.
		Renderable[] rend = new Renderable[channels.size() + 3];
		
		// Index 0 er physics, 1 er bakgrunn, det teiknast i samme rekkefølgje
		rend[0] = GLGridViewPhysics.instance();
		rend[1] = background;
		
		// Channels sit at spriteArray indices 1..n, so this count is also the index of the last
		// channel. The slideshow swipe check relies on that.
		GLGridViewPhysics.instance().totalNumberOfSprites = channels.size(); // don't want physics on progressBar
		
		for (int i = 0; i < channels.size() ; i++) {
			RadioDO sprite = channels.get(i);
			sprite.width = spriteWidth;
			sprite.height = spriteHeight;
			
			// With the numbers above, the first column's x is 137.14 + 22 × 2 = 181.14. Rows get y
			// = 11, 159.14 and 307.29.
			sprite.x = horizontalCounter*spriteWidth+(spacingBetweenCells*2)*(horizontalCounter+1);
			sprite.y = verticalCounter*spriteHeight+(verticalCounter+1)*(spacingBetweenCells);

			sprite.OriginalX = horizontalCounter*spriteWidth+(spacingBetweenCells*2)*(horizontalCounter+1);
			sprite.OriginalY = verticalCounter*spriteHeight+(verticalCounter+1)*(spacingBetweenCells);
			
			// Overwritten on every pass, so the last sprite decides it: the scroll needed to bring
			// the right edge of the final column onto the screen.
			GLGridViewPhysics.instance().rightX = sprite.x+spriteWidth+spacingBetweenCells-dm.widthPixels;
			
			sprite.setGrid(grid);
			
			spriteArray[i+1] = sprite;
			rend[i+2] = sprite;
			
			verticalCounter++;
			// The wrap is fixed at three rows, independent of numberofVertivcalSegments.
			if (verticalCounter == 3) {
				verticalCounter = 0;
				horizontalCounter++;
			}
		}
		
		//add a progressbarSprite
		progressBar = new LoaderSprite(R.drawable.progress);
		// 58 density-independent pixels converted to physical pixels.
		progressBar.width = 58*dm.density;
		progressBar.height = 58*dm.density;
		progressBar.targetScale = 0.1f;
		// x starts half a width further right than OriginalX. y is set after the first layout
		// pass, once the app bar's height is known.
		progressBar.x = dm.widthPixels-progressBar.width/2;
		progressBar.OriginalX = dm.widthPixels-progressBar.width;
		progressBar.OriginalY = dm.heightPixels-progressBar.height*2;
		Grid progressBarGrid = new Grid(2, 2, false);
		progressBarGrid.set(0, 0, progressBar.width*-0.5f, progressBar.width*-0.5f, 0.0f, 0.0f, 1.0f, null);
		progressBarGrid.set(1, 0, progressBar.width*0.5f, progressBar.width*-0.5f, 0.0f, 1.0f, 1.0f, null);
		progressBarGrid.set(0, 1, progressBar.width*-0.5f, progressBar.width*0.5f, 0.0f, 0.0f, 0.0f, null);
		progressBarGrid.set(1, 1, progressBar.width*0.5f, progressBar.width*0.5f, 0.0f, 1.0f, 0.0f, null);

		progressBar.setGrid(progressBarGrid);
		
		spriteArray[spriteArray.length-1] = progressBar;
		rend[rend.length-1] = progressBar;
		
		
		// Get and set fragment-object references
		FragmentManager fm = getSupportFragmentManager();
		infoFragment = (RadioChannelInfoFragement)fm.findFragmentById(R.id.fragment1);
		// The info panel takes the width left over after 2.2 sprite widths, e.g. 800 - 301.7 ≈ 498
		// pixels.
		infoFragment.getView().getLayoutParams().width = (int) (dm.widthPixels-2.2f*spriteWidth);

		appbarFragment = (AppbarFragement)fm.findFragmentById(R.id.appbarfrgmnt);  
		
		final View v = findViewById(R.id.papadoc);
	    // The listener removes itself on its first call, so progressBar.y is computed only once.
	    v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	     public void onGlobalLayout() {
	    	 v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    	 progressBar.y = (dm.heightPixels - appbarFragment.getView().getHeight())-97*GLGridViewPhysics.instance().WVGADPI;
	    }
	   });
	    
		// On a fresh start both fragments are hidden and doIntro fades the app bar in. On
		// recreation the app bar stays as it was, and the info panel is hidden unless it was
		// visible.
		if (savedInstanceState == null) {
			FragmentTransaction fade = fm.beginTransaction();
			fade.hide(infoFragment);
			fade.hide(appbarFragment);
			fade.commit();
			
			doIntro();
		} else {
			if (infoFragmentVisible == false) {
				FragmentTransaction fade = fm.beginTransaction();
				fade.hide(infoFragment);
				fade.commit();
			} else {
				// Relies on selectedIndex still being held by the shared physics instance across
				// recreation.
				appbarFragment.updatePlayingText(spriteArray[GLGridViewPhysics.instance().selectedIndex]); // Update timer and channelname
				infoFragment.updateSelectedText(spriteArray[GLGridViewPhysics.instance().selectedIndex]); 
				appbarFragment.switchBackImages();
			}
		}
    	
		

		// The renderer draws spriteArray, while the Mover below updates the rend array. The two
		// arrays hold the same sprite objects at indices shifted by one.
		spriteRenderer.setSprites(spriteArray);
		spriteRenderer.setVertMode(true, true);
		mGLSurfaceView.setRenderer(spriteRenderer);		
		
		// Creating simulation runtime (which updates sprites using physics) and assigning as event handler
		Mover simRuntime = new Mover();
		
		// setting physics object for painting on screen
		simRuntime.setRenderables(rend);
		// After this, the starting scroll is set to -(rightX + 4 × ScreenCenterY), which is past
		// the -rightX limit that onTouchEvent treats as overscroll. For example, with a screen
		// height of 480 it is 960 pixels beyond the limit.
		mGLSurfaceView.setEvent(simRuntime);
		
		// init grid fling to the right.
		GLGridViewPhysics.instance().gridHorizontalScroll = -(int) (GLGridViewPhysics.instance().rightX+(GLGridViewPhysics.instance().ScreenCenterY*4));
	}
	
	private void registerUpdateReceiver() {
		if(updateReceiver == null) {
			updateReceiver = new UpdateReceiver();
		}
		// The same receiver is registered once per action. unregisterReceiver in onDestroy removes
		// all of these registrations in one call.
		String[] intents = {
			INTENT_ACTION_TOGGLE_PLAYBACK,
			INTENT_ACTION_STOP,
			INTENT_REBOOT,
			INTENT_APPBAR_REMOVE_TIMER,
			"com.android.music.metachanged"
		};
		for(String intentString:intents) {
			IntentFilter intentToReceiveFilter = new IntentFilter(intentString);
			this.registerReceiver(updateReceiver, intentToReceiveFilter);
		}
    }
	
	public boolean onTouchEvent(MotionEvent evt) {
		if (rebooting) {
			return true;
		}
		
		// check if fly-effect is in action and block inputs if it is.
		if (GLGridViewPhysics.instance().animateToPointBrowseView == true || GLGridViewPhysics.instance().animateToRegularView == true) {
			return false;
		} else {
			float x = evt.getX();
				
			if (evt.getAction() == MotionEvent.ACTION_DOWN) {
				
				
				// A new gesture clears tap tracking and any running fling before hit-testing.
				totalMoveAmount = 0;
				GLGridViewPhysics.instance().flingValue = 0; 	// nullstill sidelengs fling verdi frå ev. ruting
				// Removes the intro logos from the layout on the first touch after they have been
				// hidden.
				deleteImages();	   								// sletter bilete først gong me raker berøra cola
	
				GLGridViewPhysics.instance().fling = false;
		    	
				GLGridViewPhysics.instance().isBeeingTouched = true;
				mPreviousTouchX = evt.getX();
				
				if (GLGridViewPhysics.instance().isInSlideShowMode == true) {
					// Do nothing if in slideShoww mode
				} else {
					// Hit-testing only happens in grid mode. In slideshow mode the drag only moves
					// slideShowHorizontalScroll.
					checkTouchDown(evt.getX(), evt.getY());	
				}
			} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
				
				// compute distance moved and add to scroll-value
				scrollX = x - mPreviousTouchX;

				// Once a slideshow swipe has been committed on ACTION_UP, further moves are
				// consumed until the physics clears the flag.
				if (GLGridViewPhysics.instance().scrollToNextSlideShow == true) {
					return true; // let slideshow finish 
				}
				
				if (GLGridViewPhysics.instance().isInSlideShowMode == true) {
					GLGridViewPhysics.instance().slideShowHorizontalScroll = GLGridViewPhysics.instance().slideShowHorizontalScroll + scrollX;
				} else {
					// 1:2 bevegelse i kantane
					if (GLGridViewPhysics.instance().gridHorizontalScroll > 0) {
						// Past either end of the range the grid follows the finger at half speed.
						// For example, a 20-pixel drag moves it 10 pixels.
						GLGridViewPhysics.instance().gridHorizontalScroll = (int) (GLGridViewPhysics.instance().gridHorizontalScroll + scrollX/2);
					} else if (GLGridViewPhysics.instance().gridHorizontalScroll < -GLGridViewPhysics.instance().rightX) {
						GLGridViewPhysics.instance().gridHorizontalScroll = (int) (GLGridViewPhysics.instance().gridHorizontalScroll + scrollX/2);
					} else {
						GLGridViewPhysics.instance().gridHorizontalScroll = (int) (GLGridViewPhysics.instance().gridHorizontalScroll + scrollX);					
					}
				}
				
				// Direction is ignored here, because only the total distance matters for tap
				// detection.
				if (scrollX < 0) {
					totalMoveAmount = totalMoveAmount + (-scrollX);
				} else {
					totalMoveAmount = totalMoveAmount + (+scrollX);
				}
				
			} else if (evt.getAction()  == MotionEvent.ACTION_UP) { 
				// On release in slideshow mode, the scroll sign and the last delta decide whether
				// to advance or snap back to 0.
				if (GLGridViewPhysics.instance().isInSlideShowMode == true) {
					GLGridViewPhysics.instance().scrollToNextSlideShow = true;

					//kreve litt swipe (eit imgView slår over)
					if (GLGridViewPhysics.instance().slideShowHorizontalScroll < 0 && scrollX < 0 && GLGridViewPhysics.instance().selectedIndex != GLGridViewPhysics.instance().totalNumberOfSprites) {
						GLGridViewPhysics.instance().targetScrollValue = -GLGridViewPhysics.instance().ScreenCenter;
						startDelayedTask(2, 700); // update name after fade is finished
						startDelayedTask(5, 800); // start next
						
						appbarFragment.setStopImage();
					} else if ( GLGridViewPhysics.instance().slideShowHorizontalScroll < 0){
						GLGridViewPhysics.instance().targetScrollValue = 0;
					} else if (GLGridViewPhysics.instance().slideShowHorizontalScroll > 0 && scrollX > 0 && GLGridViewPhysics.instance().selectedIndex != 1) {
						// A rightward swipe moves on only when the selection is not the first
						// channel, index 1.
						startDelayedTask(2, 700); // update text after slide-fade is finished
						startDelayedTask(5, 800); // start next

						appbarFragment.setStopImage();
						GLGridViewPhysics.instance().targetScrollValue = +GLGridViewPhysics.instance().ScreenCenter;
					} else {
						GLGridViewPhysics.instance().targetScrollValue = 0;
					}
				} else {
					// In grid mode the last per-event delta becomes the fling velocity, and the
					// press duration goes to the tap check.
					GLGridViewPhysics.instance().startFling(scrollX);
					checkTouchUp(evt.getEventTime()-evt.getDownTime(), evt.getX(), evt.getY());
				}
			
				GLGridViewPhysics.instance().isBeeingTouched = false;
			}
		
		mPreviousTouchX = x;
	
	}
      	return true;
	}
	/**
	 * Marks every non-background sprite under the finger on ACTION_DOWN. checkTouchUp only selects
	 * a sprite that was marked here.
	 */
	private void checkTouchDown(float touchX, float touchY) {
		if (rebooting) {
			return;
		}
		
		// Flips y so that it is measured from the bottom of the screen, matching sprite
		// coordinates.
		touchY = GLGridViewPhysics.instance().ScreenCenterY*2 - touchY;
		
		for (RadioDO s : spriteArray) {
			
			if (s.getResourceId() != R.drawable.background) {
 				float perc = touchX/(GLGridViewPhysics.instance().ScreenCenter*2);
				// Adds up to 150 × WVGADPI pixels, in proportion to how far right the touch is.
				// For example, a touch at x 400 on an 800-pixel screen with WVGADPI 1 tests x 475.
				float pixX = touchX+150*GLGridViewPhysics.instance().WVGADPI*perc;
				
				if (pixX > s.x && pixX < (s.x + s.width) && touchY > s.y && touchY < (s.y + s.height)) {
					s.isBeeingTouched = true;
				}
			}
		}
	}
	
	/**
	 * Decides on ACTION_UP whether the gesture was a tap on a sprite. If so, it flies that sprite
	 * up, starts its stream and schedules the info panel.
	 */
	private void checkTouchUp(long touchTime, float touchX, float touchY) {
		if (rebooting) {
			return;
		}
		
		touchY = GLGridViewPhysics.instance().ScreenCenterY*2 - touchY;
		
		for (int i = 0; i < spriteArray.length; i++) {
			RadioDO s = spriteArray[i];
			
			// HACK: skipping background image
			if (s.getResourceId() != R.drawable.background) {
				// skipping progressBarSprite
				if (s instanceof LoaderSprite)
					continue;
				
				// fraction of screen width touched
 				float perc = touchX/(GLGridViewPhysics.instance().ScreenCenter*2);
				float pixX = touchX+150*GLGridViewPhysics.instance().WVGADPI*perc;
			
				// A tap needs a press longer than 50 ms and less than 60 × WVGADPI pixels of total
				// movement, e.g. under 90 pixels on a 720-pixel-high screen.
				if (touchTime > 50 && totalMoveAmount < 60*GLGridViewPhysics.instance().WVGADPI) { // hvis finger har vert nede lenge og lita rørsle av finger
					// The finger must have gone down and come up on the same sprite.
					if (s.isBeeingTouched == true && pixX > s.x && pixX < (s.x + s.width) && 
						touchY > s.y && touchY < (s.y + s.height)) {
						
						GLGridViewPhysics.instance().flingValue = 0;
						GLGridViewPhysics.instance().fling = false;
				    	GLGridViewPhysics.instance().animateToPointBrowseView = true;
					    s.isSelected = true;
					    // Stored as the spriteArray index, so the first channel is 1.
					    GLGridViewPhysics.instance().selectedIndex = i;
					    GLGridViewPhysics.instance().objectThatFlewUp = s;
					                       
					    // The info panel is shown 100 ms later through handler case 0.
					    startDelayedTask(0, 100);
					    appbarFragment.switchBackImages();
					    startRadioChannel(s);
					    appbarFragment.setStopImage();

					    infoFragmentVisible = true;
					}
				} 
				
				// The touch mark is cleared on every non-loader sprite, whether or not it was
				// selected.
				s.isBeeingTouched = false;
			}
		}
		
		totalMoveAmount = 0;
	}

	/**
	 * Asks MusicService to play the sprite's stream, passing the name and description for its
	 * display, and logs an analytics event.
	 */
	public void startRadioChannel(final RadioDO s) {
		Intent intent = new Intent(this, MusicService.class);
		intent.setAction("com.velmetia.norskradio.musicservice.action.URL");
		
		Tracker t = ((NorskRadioApplication) getApplication()).getTracker();

	    // The event value is 1 for high-quality streams and 0 otherwise.
	    t.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("start_channel").setLabel(s.getChannelName()).setValue(RadioChannels.isHq()?1:0).build());
	    
		Uri newAudio;
		// The global quality setting picks between the sprite's two stream URLs.
		if(RadioChannels.isHq()) {
			newAudio = Uri.parse(s.getRadioStreamHQ());
		} else {
			newAudio = Uri.parse(s.getRadioStreamLQ());
		}
		intent.setData(newAudio);
		intent.putExtra("CHANNEL_NAME", s.getChannelName());
		intent.putExtra("CHANNEL_DESC", s.getChannelDescription());
		startService(intent);
	}

	/**
	 * Does something only after the intro has set the logo to GONE. After removal, findViewById
	 * returns null, so later calls do nothing.
	 */
	private void deleteImages() {
		ImageView r = (ImageView) findViewById(R.id.radiologo);
		if (r != null) {
			if (r.getVisibility() == View.GONE) {
				((RelativeLayout) findViewById(R.id.papadoc)).removeView(r); 
				((RelativeLayout) findViewById(R.id.papadoc)).removeView(findViewById(R.id.agenslogo)); 
			}
		}
	}
	
	/*
	 * Handling back transtion from slideShow to regular view
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	
		// Only branches that pass to the superclass can report the key as handled. The drop-down
		// and slideshow branches return false after acting.
		boolean handeled = false;
		
        // The order matters: an open drop-down takes the back key before the slideshow does.
        if((keyCode == KeyEvent.KEYCODE_BACK) && appbarFragment.dropDownIsVisible == true) {
        	appbarFragment.toggleDropDown();
        } else if((keyCode == KeyEvent.KEYCODE_BACK) && GLGridViewPhysics.instance().isInSlideShowMode == true) {
    		/*
    		 * Handle back transtion from slideShow to regular view.
    		 */
  
    		flyDown();
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			appbarFragment.toggleDropDown();
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is not passed on while a fly animation runs.
			if (GLGridViewPhysics.instance().animateToPointBrowseView == false && GLGridViewPhysics.instance().animateToRegularView == false) {
				handeled = super.onKeyUp(keyCode, event);
			}
    	} else {		
		 	handeled = super.onKeyUp(keyCode, event);
		}

		return handeled;
    }
        
	/**
	 * Returns from slideshow to the grid. The sprite now selected takes over the on-screen state
	 * of the one that flew up, and the latter goes back to its grid slot.
	 */
	public void flyDown() {
		// Swapping image coordinates
		RadioDO current = spriteArray[GLGridViewPhysics.instance().selectedIndex];
		RadioDO next = GLGridViewPhysics.instance().objectThatFlewUp;
		
		// They differ when slideshow swipes changed the selection after the fly-up.
		if (current != next) {
			current.x = next.x;
			current.y = next.y;
			current.z = next.z;
			current.rotation = next.rotation;
			current.opacity = next.opacity;
			current.targetScale = next.targetScale;
			current.isSelected = true;
	
			next.isSelected = false;
			next.x = next.OriginalX + GLGridViewPhysics.instance().gridHorizontalScroll;
			float rotperc = (GLGridViewPhysics.instance().ScreenCenter-next.x)/GLGridViewPhysics.instance().ScreenCenter;
			// Tilt grows with distance from the centre. With ScreenCenter 400 and x 200, rotperc
			// is 0.5, giving 20 degrees.
			next.rotation = 40*rotperc;
			next.y = next.OriginalY;
			next.targetScale = 1f;
			next.opacity = -1;
		}
		
		// hides image and related
		
		GLGridViewPhysics.instance().isInSlideShowMode = false;
		
		GLGridViewPhysics.instance().animateToRegularView = true;
		
		// The info panel is hidden 650 ms later through handler case 1, leaving time for the
		// fly-down animation.
		startDelayedTask(1, 650);
		
		infoFragmentVisible = false;
		appbarFragment.switchBackImages();
	}
	
	
	/**
	 * Fades the two logos out and the app bar in, then starts the grid intro on the physics
	 * object.
	 */
	private void doIntro() {
		//remove fades to start of screen
		final ImageView r = (ImageView) findViewById(R.id.radiologo);
		final ImageView by = (ImageView) findViewById(R.id.agenslogo);

		// One Animation instance drives both logos, so its single end callback handles both.
		Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		r.startAnimation(fadeOutAnimation);
		by.startAnimation(fadeOutAnimation);
		
		FragmentManager fm = getSupportFragmentManager();
		
		// Show appbar and fade-in
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_fast);
		ft.show(appbarFragment);
		ft.commit();
		
		// Called once now and again in the end callback with goIntro set.
		GLGridViewPhysics.instance().startIntro();
		
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){
		    @Override
		    public void onAnimationEnd(Animation animation) {
		    	GLGridViewPhysics.instance().goIntro = true;
		    	GLGridViewPhysics.instance().startIntro();
		    	r.setVisibility(View.GONE);
		        by.setVisibility(View.GONE);
		        
		        // when intro is finished, start relvant delayed tasks
		    	if(RadioChannels.isPlaying()) {
		        	// The app bar text is updated a second after the intro ends, and only while a
		        	// channel is playing.
		        	startDelayedTask(3, 1000);
		        }
		    }

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The GL surface is paused and resumed together with the activity.
		mGLSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Tracker t = ((NorskRadioApplication) getApplication()).getTracker();
		t.setScreenName("com.velmetia.norskradio.NorskRadioActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		mGLSurfaceView.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the receiver and the service binding made in onCreate.
		unregisterReceiver(updateReceiver);
		unbindService(myConnection);
		Log.d("NorskRadioActivity.onDestroy"," ");
		super.onDestroy();
	}

	
	/*
	 * Sends delayed message to executed action in handler
	 * 
	 * parm action: number defined in handler
	 * parm delay: delay in ms.
	 */
	public void startDelayedTask(int action, int delay) {
		// The message runs on finishHandler's looper after about delay ms, and its code selects
		// the branch in handleMessage.
		Message msg = new Message();
		msg.what = action;
		finishHandler.sendMessageDelayed(msg, delay);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only this flag is saved. The selection is kept in the physics singleton.
		outState.putBoolean("INFO_FRAGMENT_VISIBLE", infoFragmentVisible);
		Log.d("NorskRadioActivity.onSaveInstanceState", "Saving Instance State. infoFragmentVisible:"+infoFragmentVisible);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Keeps the app bar's start/stop images in step with playback broadcasts and handles the
	 * reboot request.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("onRecieve", "Action: " + intent.getAction());
			if(intent.getAction().equals(INTENT_APPBAR_REMOVE_TIMER)) {
				appbarFragment.timer.setVisibility(View.GONE);
				appbarFragment.setStartImage();
			} else if(intent.getAction().equals(INTENT_ACTION_TOGGLE_PLAYBACK)) {
				appbarFragment.switchStartStopImages();
			} else if(intent.getAction().equals(INTENT_ACTION_STOP)) {
				appbarFragment.setStartImage();
			} else if(intent.getAction().equals(INTENT_REBOOT)) {
		        // Stops playback and blocks input before the activity restarts itself.
		        Intent intentStop = new Intent(NorskRadioActivity.this, MusicService.class);
		        intentStop.setAction("com.velmetia.norskradio.musicservice.action.STOP");
		        startService(intentStop);
		        
		        rebooting = true;
		        Toast.makeText(context, "Norsk Radio restarter\n for \u00e5 endre kanalliste", Toast.LENGTH_LONG).show();
		        appbarFragment.setDisableClick();
		        // An extra second is allowed when the info panel must fly down first.
		        if(infoFragmentVisible == true) {
		        	flyDown();
			        startDelayedTask(4, 3000);
		        } else {
			        startDelayedTask(4, 2000);
		        }
		        
			}
		}

	}
}
