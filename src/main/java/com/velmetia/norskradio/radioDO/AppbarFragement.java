/*
 * Builds the top bar and reacts to its buttons. Each button gets a touch handler that shows a
 * highlight overlay on press and acts on release: start/stop sends a toggle-playback intent to
 * MusicService and flips its icon, menu opens or closes the drop-down, and back calls flyDown in
 * slideshow mode. The HQ flag is loaded from default SharedPreferences in onCreateView, handed to
 * RadioChannels, and written back on each toggle. The public methods switchBackImages,
 * switchStartStopImages, updatePlayingText and setDisableClick use views found in onCreateView, so
 * they need it to have run first. GLGridViewPhysics shared state decides what back does and which
 * channel HQ restarts.
 */
package com.velmetia.norskradio.radioDO;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmetia.norskradio.AboutActivity;
import com.velmetia.norskradio.NorskRadioActivity;
import com.velmetia.norskradio.R;
import com.velmetia.norskradio.TimerActivity;
import com.velmetia.norskradio.channellist.ChannelListActivity;
import com.velmetia.norskradio.musicservice.MusicService;
import com.velmetia.norskradio.settings.SettingsActivity;

/**
 * Top bar with back, menu, start/stop and HQ controls, a drop-down menu and the now-playing text.
 * The start/stop state survives recreation as an enum ordinal in the saved-instance Bundle. Back
 * starts INVISIBLE, and NorskRadioActivity switches it on when it restores the slideshow.
 */
public class AppbarFragement extends Fragment {

    /**
     * Tracks whether back is enabled. switchBackImages flips between the two values, and
     * onSaveInstanceState stores the ordinal.
     */
    private enum BackButtonStates {
        INVISIBLE,
        VISIBLE
    }

    /**
     * INVISIBLE means nothing has been shown yet, START shows the play icon and STOP shows the
     * stop icon. The ordinal goes into the saved Bundle, so the constant order is part of the
     * saved format.
     */
    private enum StartStopButtonStates {
        INVISIBLE,
        START,
        STOP
    }

    private BackButtonStates backButtonState = BackButtonStates.INVISIBLE;
    private StartStopButtonStates startStopButtonState = StartStopButtonStates.INVISIBLE;

    private ImageView back;
    private ImageView back_selected;
    private ImageView menu;
    private ImageView menu_selected;
    private ImageView startstop;
    private ImageView startstop_selected;
    private TextView playingNow;
    private TextView playingNowChannel;
    private ListView dropdown;
    /**
     * Set at once when toggleDropDown starts, not when its fade-out ends, so it can read false
     * while the list is still fading for 400 ms.
     */
    public boolean dropDownIsVisible = false;

    /**
     * Overwritten from preferences in onCreateView, defaulting to true when nothing is stored, and
     * flipped by the HQ touch handler.
     */
    public boolean HQSelected = false;
    /**
     * Key for the HQ flag in the default SharedPreferences, used both for reading and for writing.
     */
    public static final String HQ_ENABLED = ".HQ_ENABLED";
    public ImageView timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            // The fallback 0 maps to INVISIBLE. Indexing values() assumes the same
            // constant order as when the state was saved.
            startStopButtonState = StartStopButtonStates.values()[savedInstanceState.getInt("START_STOP_BUTTON_STATE", 0)];

            Log.d("AppbarFragment.onCreateView", "SavedInstanceState found. startStopIsVisible:" + startStopButtonState.name() + " backIsVisible:" + backButtonState.name());
        } else {
            Log.d("AppbarFragment.onCreateView", "No savedInstanceState found.");
        }

        RelativeLayout v = (RelativeLayout)inflater.inflate(R.layout.appbar_frgment, container, false);
        // Registering any click listener makes the bar clickable, so taps on its background are
        // consumed here instead of reaching views behind it.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        timer = (ImageView)v.findViewById(R.id.timer);

        back = (ImageView)v.findViewById(R.id.back);
        back_selected = (ImageView)v.findViewById(R.id.back_selected);
        back_selected.setVisibility(View.GONE);
        // Back starts disabled, and switchBackImages is what enables it.
        back.setEnabled(false);

        menu_selected = (ImageView)v.findViewById(R.id.menu_selected);
        menu = (ImageView)v.findViewById(R.id.menu);
        menu_selected.setVisibility(View.GONE);

        // The highlight view must be found before the switch below, because setStartImage and
        // setStopImage set images on both views.
        startstop_selected = (ImageView)v.findViewById(R.id.startstop_selected);
        startstop = (ImageView)v.findViewById(R.id.startstop);
        // setStopImage and setStartImage also set the state field. In the INVISIBLE case the field
        // therefore ends up STOP while the button stays hidden.
        switch (startStopButtonState) {
            case INVISIBLE:
                setStopImage();
                startstop.setVisibility(View.INVISIBLE);
                break;
            case START:
                setStartImage();
                startstop.setVisibility(View.VISIBLE);
                break;
            case STOP:
                setStopImage();
                startstop.setVisibility(View.VISIBLE);
                break;
        }
        startstop_selected.setVisibility(View.GONE);

        playingNowChannel = (TextView)v.findViewById(R.id.playingNowChannel);
        playingNow = (TextView)v.findViewById(R.id.playingNow);
        // Both labels stay hidden until the first updatePlayingText call, which checks
        // playingNow's visibility to detect that first call.
        playingNowChannel.setVisibility(View.INVISIBLE);
        playingNow.setVisibility(View.INVISIBLE);

        // The font is loaded from assets every time the view is created.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "SegoeWP.ttf");
        playingNow.setTypeface(font);
        playingNowChannel.setTypeface(font);


        // Each icon is paired with its highlight overlay. The overlay's id later picks the action
        // on release.
        addButtonEvent(back, back_selected);
        addButtonEvent(menu, menu_selected);
        addButtonEvent(startstop, startstop_selected);

        initDropDown(v);

        SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(getActivity());
        HQSelected = preferences.getBoolean(HQ_ENABLED, true);
        // RadioChannels gets the stored choice here, before toggleHQ installs the handler that
        // changes it.
        RadioChannels.setHq(HQSelected);
        toggleHQ(v);
        return v;

    }

    /**
     * The five items are fixed and matched by position. Positions 0 to 3 start an activity and
     * hide the list at once, with no fade. Any other position opens a mail chooser and leaves the
     * list as it is.
     */
    private void initDropDown(RelativeLayout v) {
        dropdown = (ListView)v.findViewById(R.id.drop_down);
        String[] items = {"Rediger kanalliste", "Sovemodus", "Innstillinger", "Om appen", "Tips oss"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.dropdown_listitem, items);
        dropdown.setAdapter(adapter);
        dropdown.setVisibility(View.GONE);
        dropDownIsVisible = false;

        dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    getActivity().startActivity(new Intent(getActivity(), ChannelListActivity.class));
                    dropdown.setVisibility(View.GONE);
                } else if (position == 1) {
                    getActivity().startActivity(new Intent(getActivity(), TimerActivity.class));
                    dropdown.setVisibility(View.GONE);
                } else if (position == 2) {
                    getActivity().startActivity(new Intent(getActivity(), SettingsActivity.class));
                    dropdown.setVisibility(View.GONE);
                } else if (position == 3) {
                    getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
                    dropdown.setVisibility(View.GONE);
                } else {
                    // ACTION_SEND with a preset recipient and subject, wrapped in a chooser so the
                    // user picks the mail app.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "tips@mail.example" });
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Tips fra Norsk radio for Android");
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Send epost..."));
                }
            }

        });
    }

    /**
     * The unselected HQ image takes the touches. The selected overlay on top of it is faded in or
     * out to show the state, and setFillAfter keeps the final alpha. Each release flips
     * HQSelected, RadioChannels and the stored preference; commit writes it synchronously.
     */
    private void toggleHQ(RelativeLayout v) {

        final SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getActivity());
        ImageView HQ_unsel =  (ImageView)v.findViewById(R.id.hq);
        final ImageView HQ_sel =  (ImageView)v.findViewById(R.id.hq_selected);
        HQ_unsel.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (HQSelected) {
                        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_out);
                        anim.setFillAfter(true);
                        anim.setDuration(400);
                        HQ_sel.startAnimation(anim);
                        HQSelected = false;
                        RadioChannels.setHq(false);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(HQ_ENABLED, false);
                        editor.commit();
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
                        anim.setFillAfter(true);
                        anim.setDuration(400);
                        HQ_sel.startAnimation(anim);
                        HQSelected = true;
                        RadioChannels.setHq(true);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean(HQ_ENABLED, true);
                        editor.commit();
                    }
                    // If a stream is playing, the current channel is restarted so the new quality
                    // takes effect. selectedIndex counts from 1, so with selectedIndex 3 the
                    // filtered channel at list index 2 is restarted. The stop icon is then shown
                    // because playback continues.
                    if (RadioChannels.isPlaying()) {
                        ((NorskRadioActivity) getActivity()).startRadioChannel(RadioChannels.getFilteredChannels().get(GLGridViewPhysics.instance().selectedIndex - 1));
                        setStopImage();
                    }
                }
                // Returning true for every event, including ACTION_DOWN, keeps the gesture's later
                // events coming here, so ACTION_UP arrives.
                return true;
            }
        });
        // With HQ off, the overlay is faded out over 10 ms so it looks hidden from the start
        // without a visible animation.
        if (!HQSelected) {
            Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_out);
            anim.setFillAfter(true);
            anim.setDuration(10);
            HQ_sel.startAnimation(anim);
        }
    }

    /**
     * Chooses by the list's actual visibility, not by dropDownIsVisible. Opening sets VISIBLE
     * first so the animation can draw. Closing sets GONE only in onAnimationEnd, so the fade-out
     * stays visible.
     */
    public void toggleDropDown() {
        if (dropdown.getVisibility() == View.GONE) {
            dropdown.setVisibility(View.VISIBLE);
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            fadeIn.setDuration(400);
            // The offsets use integer division of the fragment view's height. For a height of 160
            // px the list starts 20 px right and 40 px up, and the AnimationSet shares the
            // decelerate interpolator across translate, fade and scale.
            TranslateAnimation translate = new TranslateAnimation(getView().getHeight()/8, 0, -getView().getHeight()/4, 0);
            translate.setDuration(400);
            ScaleAnimation scale = new ScaleAnimation(
                    0.5f, 1.0f, 0.5f, 1.0f);
            AnimationSet ani = new AnimationSet(true);
            ani.addAnimation(translate);
            ani.addAnimation(fadeIn);
            ani.addAnimation(scale);
            ani.setInterpolator(new DecelerateInterpolator(2.0f));
            dropdown.startAnimation(ani);
            dropDownIsVisible = true;
        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            fadeOut.setDuration(400);
            dropDownIsVisible = false;
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    dropdown.setVisibility(View.GONE);

                } public void onAnimationRepeat(Animation animation) {} public void onAnimationStart(Animation animation){}
            });
            dropdown.startAnimation(fadeOut);

        }
    }

    /**
     * Toggles the enabled state and the icon together based on backButtonState. Two calls return
     * to the starting state.
     */
    public void switchBackImages() {
        switch(backButtonState) {

            case VISIBLE:
                Log.d("AppbarFragment.switchBackImages", "Switch to INVISIBLE");
                back.setEnabled(false);
                back.setImageResource(R.drawable.back_icon_off);
                backButtonState = BackButtonStates.INVISIBLE;
                break;
            case INVISIBLE:
                Log.d("AppbarFragment.switchBackImages", "Switch to VISIBLE");
                back.setEnabled(true);
                back.setImageResource(R.drawable.back_icon_on);
                backButtonState = BackButtonStates.VISIBLE;
                break;
        }
    }

    /**
     * Sets the drawable on both the normal and the highlight view, so the press highlight matches
     * the icon. Visibility is left unchanged.
     */
    public void setStartImage() {
        Log.d("AppbarFragment.setStartImage", "Switching to StartImage");

        startStopButtonState = StartStopButtonStates.START;
        startstop_selected.setImageResource(R.drawable.play_selected);
        startstop.setImageResource(R.drawable.play_unselected);
    }

    public void setStopImage() {
        Log.d("AppbarFragment.setStopImage", "Switching to StopImage");

        startStopButtonState = StartStopButtonStates.STOP;
        startstop_selected.setImageResource(R.drawable.stop_selected);
        startstop.setImageResource(R.drawable.stop_unselected);
    }

    /**
     * INVISIBLE is treated like STOP and moves to START. The button is made visible whatever the
     * prior state.
     */
    public void switchStartStopImages() {
        Log.d("AppbarFragment.switchStartStopImages", "Switching images");
        switch(startStopButtonState) {

            case START:
                setStopImage();
                break;
            case STOP:
                setStartImage();
                break;
            case INVISIBLE:
                setStartImage();
                break;
        }
        startstop.setVisibility(View.VISIBLE);
    }

    /**
     * On press the highlight is made VISIBLE and faded in. On release it fades out over 500 ms.
     * setFillAfter leaves it transparent while its visibility stays VISIBLE.
     */
    private void addButtonEvent(ImageView reg, final ImageView light) {
        reg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    light.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
                    light.startAnimation(anim);
                    anim.setDuration(150);
                    anim.setFillAfter(true);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_out);
                    anim.setFillAfter(true);
                    anim.setDuration(500);
                    light.startAnimation(anim);
                    // In slideshow mode, back calls flyDown only when no slide scroll is running.
                    // Outside slideshow mode, back does nothing here.
                    if (GLGridViewPhysics.instance().isInSlideShowMode && light.getId() == R.id.back_selected) {
                        if (!GLGridViewPhysics.instance().scrollToNextSlideShow) {
                            ((NorskRadioActivity) getActivity()).flyDown();
                        }
                    } else if (light.getId() == R.id.startstop_selected) {
                        // The action string is what MusicService receives. The icon is flipped
                        // locally right after the intent is sent, without waiting for the service.
                        Intent intent = new Intent(getActivity(), MusicService.class);
                        intent.setAction("com.velmetia.norskradio.musicservice.action.TOGGLE_PLAYBACK");
                        getActivity().startService(intent);
                        switchStartStopImages();
                    } else if (light.getId() == R.id.menu_selected) {
                        toggleDropDown();
                    }
                }
                return true;
            }
        });
    }

    /**
     * The first call, while playingNow is still INVISIBLE, sets the channel name, shows both
     * labels and start/stop, and fades them in. Later calls fade the channel label and the button
     * out, swap the text in onAnimationEnd, then fade them in again. playingNow's own text is
     * never changed here.
     */
    public void updatePlayingText(final RadioDO item) {

        final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_play);
        if (playingNow.getVisibility() == View.INVISIBLE) {
            playingNowChannel.setText(item.getChannelName());
            playingNowChannel.setVisibility(View.VISIBLE);
            playingNow.setVisibility(View.VISIBLE);
            startstop.setVisibility(View.VISIBLE);
            playingNow.startAnimation(fadeIn);
            playingNowChannel.startAnimation(fadeIn);
            startstop.startAnimation(fadeIn);

        } else {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    playingNowChannel.setText(item.getChannelName());
                    playingNowChannel.startAnimation(fadeIn);
                    startstop.startAnimation(fadeIn);
                }
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationStart(Animation animation) {}
            });
            playingNowChannel.startAnimation(fadeOut);
            startstop.startAnimation(fadeOut);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so returning from TimerActivity shows the current timer
        // state.
        if (TimerActivity.timerActive) {
            timer.setVisibility(View.VISIBLE);
        } else {
            timer.setVisibility(View.GONE);
        }
    }

    /**
     * A disabled View does not pass touches to its OnTouchListener, so these three buttons stop
     * reacting. Only switchBackImages turns one of them, back, on again.
     */
    public void setDisableClick() {
        back.setEnabled(false);
        menu.setEnabled(false);
        startstop.setEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("AppbarFragment.onSaveInstanceState", "Saving startStopVisible to: " + startStopButtonState.name());
        // The keys must match the ones read in onCreateView.
        outState.putInt("START_STOP_BUTTON_STATE", startStopButtonState.ordinal());
        outState.putInt("BACK_BUTTON_STATE", backButtonState.ordinal());
        super.onSaveInstanceState(outState);
    }
}
