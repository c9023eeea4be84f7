package com.velmetia.norskradio;

import com.velmetia.norskradio.radioDO.RadioChannels;
import com.velmetia.norskradio.radioDO.RadioDO;

import javax.microedition.khronos.opengles.GL10;

/**
 * Spinning black cog, grows while a radio channel is loading and shrinks away otherwise
 *
 */
public class LoaderSprite extends RadioDO {

    public LoaderSprite(int resourceId) {
        super(resourceId);
    }

    /**
     * Spin black cog and update scale
     * @param deltaTimeInSeconds
     */
    @Override
    public void Move(float deltaTimeInSeconds) {
        rotation -= 200 * deltaTimeInSeconds;                   // Fast spinning
        if(RadioChannels.isLoading()){                          // Grow if loading
            if(targetScale <= 1){
                // Eases toward 1; at dt 0.0167 a cog at scale 0 grows by 0.05 that frame.
                targetScale += (1 - targetScale) * 3 * deltaTimeInSeconds;
            }
            targetScale = Math.min(1, targetScale);
        }
        else{                                                   // Shrink if not loading
            // A frame longer than 1/7 s would go below zero, hence the clamp.
            targetScale -= targetScale * 7 * deltaTimeInSeconds;
            targetScale = Math.max(0, targetScale);
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Hidden below 0.2, so the cog vanishes before its shrink reaches zero.
        if (targetScale > 0.2f) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, getTextureName());
            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0.0f);
            gl.glRotatef(rotation, 0.0f, 0.0f, 1.0f);
            gl.glScalef(targetScale, targetScale, 1.0f);
            getGrid().draw(gl, true, true);
            gl.glPopMatrix();
        }
    }
}
