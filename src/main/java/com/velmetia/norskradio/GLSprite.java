package com.velmetia.norskradio;

import com.velmetia.norskradio.radioDO.GLGridViewPhysics;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class that handles the sprites (icons for channel thumbnails)
 *
 */
public class GLSprite extends Renderable {

    /**
     * Current rotation of the icon
     */
    public float rotation = 0.0f;
    public float targetScale = 1.0f;
    public boolean isBeeingTouched = false, isSelected = false;
    public float opacity = 1.0f;

    private int mResourceId;                    // Drawable id of icon
    private Grid mGrid;                           // Vertex buffer
    private int mTextureName;                   // OpenGL texture name

    public GLSprite(int resourceId) {
        mResourceId = resourceId;
    }                                           // Constructor

    /**
     * Set texture name used in OpenGL
     * @param textureName
     */
    public void setTextureName(final int textureName) {
        mTextureName = textureName;
    }

    public int getTextureName() {
        return mTextureName;
    }

    public void setResourceId(final int resourceId) {
        mResourceId = resourceId;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public void setGrid(final Grid grid) {
        mGrid = grid;
    }

    public Grid getGrid() {
        return mGrid;
    }

    public void draw(final GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureName);
        if (mGrid != null) {
            gl.glPushMatrix();                                  // Draw matrix
            gl.glTranslatef(x, y, 0.0f);                        // Move matrix to x,y pos

            // The background skips the swing, push-back and scale, so only channel icons tilt and
            // zoom.
            if (mResourceId != R.drawable.background){          // Icons only block, radio icons
                // Squaring drops the sign of rotation, so rotX is never negative; with WVGADPI 1,
                // rotation 12 gives rotX 144 / 12 = 12.
                float rotX = rotation * rotation / 12 * GLGridViewPhysics.instance().WVGADPI;
                // The branch puts the sign back, so the sideways shift follows the turn direction.
                if (rotation > 0)
                    gl.glTranslatef(rotX / 3.0f, 0, -150 * GLGridViewPhysics.instance().WVGADPI + rotX);
                else
                    gl.glTranslatef(-rotX / 3.0f, 0, -150 * GLGridViewPhysics.instance().WVGADPI + rotX);

                gl.glRotatef(rotation,0,1,0);                   // Rotate around y axis
                // Scales at or below 1.02 are drawn unscaled; the zero z scale flattens the icon.
                if (targetScale > 1.02f) {
                    gl.glScalef(targetScale, targetScale, 0.0f);
                }
            }

            // Colour is set only when opacity differs from the shared lastOpacity, so any other
            // code that sets colour must also update lastOpacity.
            if (opacity != GLGridViewPhysics.instance().lastOpacity) {
                gl.glColor4f(1.0f, 1.0f, 1.0f, opacity);
                GLGridViewPhysics.instance().lastOpacity = opacity; // Remember last colour set
            }

            mGrid.draw(gl, true, false);                        // Draw grid with buffer
            // The pop pairs with the push so this sprite's transforms do not carry over to the
            // next one.
            gl.glPopMatrix();                                   // Restore matrix
        }
    }

}
