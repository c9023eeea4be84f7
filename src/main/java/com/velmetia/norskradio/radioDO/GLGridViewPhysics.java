/*
 * Holds the shared motion state for the channel grid and the slideshow in one lazily created
 * instance. Move(delta) advances it, with delta scaling every step. Move runs one of three modes:
 * easing the slideshow toward targetScrollValue, the intro driven by the inner AnimationManager,
 * or edge snap-back plus fling decay on gridHorizontalScroll. Other classes read and write the
 * public fields directly, for example AppbarFragement reading selectedIndex and isInSlideShowMode.
 */
package com.velmetia.norskradio.radioDO;

import android.graphics.Point;

import com.velmetia.norskradio.Renderable;

public class GLGridViewPhysics extends Renderable {

    // SINGLETON INSTANCE CODE
    private static GLGridViewPhysics sInstance;
    /**
     * The method is synchronized, so concurrent first calls create a single instance. The fields
     * themselves are not guarded.
     */
    public synchronized static GLGridViewPhysics instance()
    {
        if (sInstance == null)
            sInstance = new GLGridViewPhysics();
        return sInstance;
    }

    // SINGLETON INSTANCE CODE END

    private static final float snapbackGravity = 10.0f;

    /**
     * The slideshow target offset. Its sign picks which way selectedIndex moves when the slide
     * finishes.
     */
    public float targetScrollValue;
    public Point targetPointForSelectedItem;
    public RadioDO objectThatFlewUp = null;
    public boolean isBeeingTouched = false;
    public boolean goIntro = false;
    public boolean fling = false;
    public boolean animateToPointBrowseView = false;
    public boolean animateToRegularView = false;
    public boolean isInSlideShowMode = false;
    public boolean scrollToNextSlideShow = false;
    /**
     * An int, so each compound update truncates. With a scroll of 3 and delta 0.016, snap-back
     * computes 3 − 0.48 = 2.52, which is stored as 2.
     */
    public int gridHorizontalScroll = 0;
    public int selectedIndex = 0;
    public int totalNumberOfSprites = 0;
    /**
     * Scroll extent: gridHorizontalScroll may rest between -rightX and 0, and snap-back pulls it
     * back from outside that range.
     */
    public float rightX = 0.0f;
    public float lastOpacity = 1f;
    public float flingValue = 0.0f;

    public float ScreenCenter = 0;
    public float ScreenCenterY = 0;
    public float WVGADPI = 0;
    public float SPRITE_HEIGHT = 200;
    public float slideShowHorizontalScroll = 0.0f;

    private final AnimationManager am = new AnimationManager();

    /**
     * With velocityX 60 and WVGADPI 1, flingValue becomes 150.
     */
    public void startFling(float velocityX) {
        fling = true;
        flingValue = (velocityX * 2.5f ) * WVGADPI;
    }

    @Override public void Move(float delta)
    {
        if (scrollToNextSlideShow) { // in slideshow mode, scroll towards the next sprite
            // The step is proportional to the remaining distance, so the slide eases out. With
            // target 100, scroll 0 and delta 0.016, the first step is 12.8.
            float movex = ((targetScrollValue - slideShowHorizontalScroll) * 8) * delta;
            if (movex < 0) {
                Math.max(-1 * snapbackGravity * WVGADPI, movex);
            } else {
                Math.max(1 * snapbackGravity * WVGADPI, movex);
            }
            slideShowHorizontalScroll+=movex;
            // Once a step is smaller than 0.4, the slide counts as finished. The target's sign picks the
            // direction, and selectedIndex stays within 1..totalNumberOfSprites.
            if (movex < 0.4 && movex > -0.4) {
                if (slideShowHorizontalScroll > 0 && targetScrollValue > 0 && selectedIndex > 1) { // scroll right
                    selectedIndex--;
                } else if (slideShowHorizontalScroll < 0 && targetScrollValue < 0 &&  selectedIndex < totalNumberOfSprites){// scroll left
                    selectedIndex++;
                }
                scrollToNextSlideShow = false;
                slideShowHorizontalScroll = 0;

            }
        } else {

            if (!am.playIntro) {

                /* snap back when scrolled past the edges */
                if (!isBeeingTouched && (gridHorizontalScroll > 0)) {
                    // Removes a 10·delta share of the overshoot each step, about 16% at delta
                    // 0.016.
                    gridHorizontalScroll -= (gridHorizontalScroll) * snapbackGravity * delta;
                } else if (!isBeeingTouched && (gridHorizontalScroll < -rightX)) {
                    gridHorizontalScroll += ((-gridHorizontalScroll - rightX) * snapbackGravity * delta);
                }

                /* on fling */
                if (fling) {
                    /* decelerate fling */
                    gridHorizontalScroll += flingValue * snapbackGravity * 1.5f * delta;
                    // Past either edge the fling decays by 8·delta per step, inside the range by
                    // 1·delta. The fling ends once |flingValue| drops below 2.
                    if (!isBeeingTouched && (gridHorizontalScroll > 0)) {
                        flingValue -= flingValue * 8 * delta;
                    } else if (!isBeeingTouched && (gridHorizontalScroll < -rightX)) {
                        flingValue -= flingValue * 8 * delta;
                    } else {
                        flingValue -= flingValue * delta;
                    }
                    if (flingValue < 2 && flingValue > -2) {
                        fling = false;
                    }
                }

            } else {
                am.update(delta);
            }
        }
    }

    public void startIntro() {
        // Places the grid past its left end by 4·ScreenCenterY and arms the intro. The intro only
        // moves once goIntro is also set.
        gridHorizontalScroll = -((int)(rightX + ScreenCenterY * 4));

        am.playIntro = true;
    }

    /**
     * While goIntro is set, acceleration grows by 550·WVGADPI per second and pushes the scroll
     * right. Past 1300·WVGADPI the intro ends and hands over to a fling of 60. While goIntro is
     * false, acceleration stays the same and playIntro stays set, so Move skips snap-back and
     * fling.
     */
    private class AnimationManager
    {
        private boolean playIntro = false;
        private float acceleration = 0.0f;

        void update(float delta)
        {
            if (goIntro) {
                acceleration += (550 * WVGADPI) * delta;
                /* set display to slide in from the right side */
                gridHorizontalScroll+=acceleration * delta;
            }

            if (acceleration > 1300 * WVGADPI) {
                playIntro = false;
                goIntro = false;
                startFling(60f);
                acceleration = 0.0f;
            }
        }
    }
}
