/*
 * A radio channel shown as a sprite in the scrolling grid, holding its name, description, two
 * stream URLs and the user's enabled flag. Move is called each frame with the elapsed time and
 * picks one of three behaviours from the shared GLGridViewPhysics flags: easing back to the
 * regular grid, flying the selected item to a target point, or following the scroll directly. Most
 * motion is exponential easing, where each frame closes a fraction k·deltaTime of the remaining
 * gap. Sprites drawn with the background drawable get special handling in each mode.
 */
package com.velmetia.norskradio.radioDO;

import com.velmetia.norskradio.GLSprite;
import com.velmetia.norskradio.R;

public class RadioDO extends GLSprite {

    /**
     * Grows while a selected item shrinks back and is reset to 0 when the snap-back ends.
     */
    float snapBackGravity = 0.0f;
    private String channelName;
    private String channelDescription;
    private String radioStreamHQ;
    private String radioStreamLQ;
    private boolean enabled;

    public RadioDO(int textureId, String channelName, String channelDescription, boolean enabled, String HQ, String LQ) {
        super(textureId);
        this.channelName = channelName;
        this.channelDescription = channelDescription;
        this.radioStreamHQ = HQ;
        this.radioStreamLQ = LQ;
        this.enabled = enabled;
    }

    public RadioDO(int textureId) {
        super(textureId);
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    public String getRadioStreamHQ() {
        return radioStreamHQ;
    }

    public void setRadioStreamHQ(String radioStreamHQ) {
        this.radioStreamHQ = radioStreamHQ;
    }

    public String getRadioStreamLQ() {
        return radioStreamLQ;
    }

    public void setRadioStreamLQ(String radioStreamLQ) {
        this.radioStreamLQ = radioStreamLQ;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void Move(float deltaTime) {

        if (GLGridViewPhysics.instance().animateToRegularView) {
            //get tha scroll x-pos
            float newXPos;

            if(getResourceId() == R.drawable.background){
                // Special case for the background image, so it moves slower
                newXPos = GLGridViewPhysics.instance().gridHorizontalScroll *0.15f;
            }else{
                newXPos = OriginalX+GLGridViewPhysics.instance().gridHorizontalScroll;
            }

            // For example, with ScreenCenter 400 and newXPos 200, rotPercent is 0.5 and target_rot
            // is 20 degrees; an item at the centre gets 0 and one to the right gets a negative
            // angle.
            float rotPercent = (GLGridViewPhysics.instance().ScreenCenter - newXPos)/GLGridViewPhysics.instance().ScreenCenter;
            float target_rot = 40 * rotPercent;

            if (isSelected) {
                // The shrink speeds up each frame; once targetScale reaches 1 it is clamped, and
                // the selection and the animateToRegularView flag are cleared, which ends this
                // mode for every sprite.
                snapBackGravity += 2 * deltaTime;
                if (targetScale > 1) {
                    targetScale -= snapBackGravity * deltaTime;
                } else {
                    GLGridViewPhysics.instance().animateToRegularView = false;
                    targetScale = 1.0f;
                    isSelected = false;
                    snapBackGravity = 0;
                }
            }
            if (y != OriginalY) {
                y = (float) (y + (OriginalY - y) * 5.0 * deltaTime);
            }

            // With deltaTime 0.016 each frame moves x 8% of the way to its target, so the item
            // settles smoothly instead of jumping.
            x = (float) (x + (newXPos - x) * 5.0 * deltaTime);
            rotation = (float) (rotation + (target_rot - rotation) * 5 * deltaTime);
            if (opacity < 1) {
                // Fades in at 2 per second and is clamped at 1.
                opacity += 2 * deltaTime;
            } else {
                opacity = 1;
            }

        } else if (GLGridViewPhysics.instance().animateToPointBrowseView) {
            if (isSelected) {
                // The selected item closes 8·deltaTime of the gap to the target point each frame
                // while its rotation decays toward zero.
                float xToMove = (GLGridViewPhysics.instance().targetPointForSelectedItem.x - x) * 8 * deltaTime;
                float yToMove = (GLGridViewPhysics.instance().targetPointForSelectedItem.y - y) * 8 * deltaTime;
                x += xToMove;
                y += yToMove;
                rotation += -1 * rotation * 10 * deltaTime;
                // Scale eases toward 2.2 but is clamped to exactly 2 once it gets there, which the
                // arrival test below depends on.
                if (targetScale < 2)
                    targetScale += ((2.2f - targetScale) * 3 * deltaTime);
                else
                    targetScale = 2;

                // Arrival needs both per-frame steps under 0.1 and the scale clamped at 2; only
                // then does browsing end and slideshow mode start.
                if (xToMove < 0.1 && xToMove > -0.1 && yToMove < 0.1 && yToMove > -0.1 && targetScale == 2) {
                    targetScale = 2;
                    GLGridViewPhysics.instance().animateToPointBrowseView = false;
                    GLGridViewPhysics.instance().isInSlideShowMode = true;
                }

            } else {
                if(getResourceId() == R.drawable.background){
                    // The background slides toward minus half the screen centre, while other
                    // unselected items fade out at 5 per second until opacity is set to -1.
                    float xToMove = (-GLGridViewPhysics.instance().ScreenCenter/2 - x) * 4 * deltaTime;
                    x += xToMove;
                } else if (opacity > 0) {
                    opacity -= 5 * deltaTime;
                } else {
                    opacity = -1;
                }
            }
        } else if (!GLGridViewPhysics.instance().isInSlideShowMode) {
            if(getResourceId() == R.drawable.background){
                // Special case for the background image, so it moves slower
                x = GLGridViewPhysics.instance().gridHorizontalScroll *0.15f;
            }else {
                x = OriginalX + GLGridViewPhysics.instance().gridHorizontalScroll;
                float rotPercent = (GLGridViewPhysics.instance().ScreenCenter - x)
                        / GLGridViewPhysics.instance().ScreenCenter;
                rotation = 40 * rotPercent;

                // While touched the item grows at 0.5 per second up to about 1.1, and shrinks back
                // toward 1.0 at the same rate when released.
                if (isBeeingTouched && targetScale < 1.1f) {
                    targetScale += 0.5 * deltaTime;
                } else if (!isBeeingTouched && targetScale > 1.0f) {
                    targetScale -= 0.5 * deltaTime;
                }

                if (y != OriginalY) {
                    y = (float) (y + (OriginalY - y) * 5.0 * deltaTime);
                }
            }
        }
    }
}
