/*
 * Renders a grid of textured sprites with OpenGL ES 1.x, reading camera offset, scroll and
 * selection state from the shared GLGridViewPhysics singleton. The caller supplies sprites through
 * setSprites and setVertMode, then the surface callbacks run in order: surfaceCreated loads one
 * texture per run of equal resource ids, sizeChanged sets the projection and blending, and
 * drawFrame paints each frame. drawFrame either draws the grid with the selected sprite last, or
 * hands off to drawSlideShow, which fades and slides the selected sprite and one neighbour.
 * shutdown deletes textures and releases hardware buffers.
 */
package com.velmetia.norskradio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import com.velmetia.norskradio.radioDO.GLGridViewPhysics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class SimpleGLRenderer implements GLSurfaceView.Renderer
{
	private final Context mContext;

    /**
     * Index 0 is drawn as the slideshow background and the last element is drawn on top of every
     * frame, so the array needs at least the background and that overlay sprite.
     */
    private GLSprite[] mSprites;
    private boolean mUseHardwareBuffers;
    private boolean mUseVerts;

    /**
     * Reused output slot for glGenTextures, so loading a texture allocates no array.
     */
    private final int[] mTextureNameWorkspace = new int[1];
    /**
     * Reused crop rectangle (x, y, width, height) passed to GL_TEXTURE_CROP_RECT_OES for each
     * loaded texture.
     */
    private final int[] mCropWorkspace = new int[4];

    /**
     * Static, so the RGB_565 setting made in any constructor applies to every instance's bitmap
     * decoding.
     */
    private static final BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();


	public SimpleGLRenderer(Context context)
	{
        // Set the BitmapFactory to decode into RGB_565 bitmaps.
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		mContext = context;
	}
	
	/**
	 * Asks EGL for a zero-size depth buffer.
	 */
	public int[] getConfigSpec()
	{
		// We don't need a depth buffer, and don't care about our color depth.
		int[] configSpec = { EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		return configSpec;
	}

    public void setSprites(GLSprite[] sprites)
    {
        mSprites = sprites;
    }

    public void setVertMode(boolean useVerts, boolean useHardwareBuffers)
    {
        mUseVerts = useVerts;
        // Hardware buffers are only ever enabled together with vertex mode; setVertMode(false,
        // true) leaves both off.
        mUseHardwareBuffers = useVerts && useHardwareBuffers;
    }

    public void drawFrame(GL10 gl)
    {
        if (mSprites != null)
        {
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();

            gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            // Moves the camera so the physics screen centre lands on the view axis, shifted up by
            // half a sprite height, and pushes the scene 580 units away scaled by the density
            // factor.
            gl.glTranslatef(-GLGridViewPhysics.instance().ScreenCenter, -GLGridViewPhysics.instance().ScreenCenterY+(GLGridViewPhysics.instance().SPRITE_HEIGHT/2.0f), -580*GLGridViewPhysics.instance().WVGADPI);

            if (mUseVerts)
                Grid.beginDrawing(gl, true, false);

            if(!GLGridViewPhysics.instance().isInSlideShowMode)
            {
            	GLSprite selectedSprite = null;
                // Stops before the last sprite, which is drawn separately after either mode. A
                // selected sprite is held back and drawn after the rest so it lands on top; if
                // several are selected only the last one found is drawn.
                for(int x=0;x<mSprites.length-1;x++)
        		{
					if(!mSprites[x].isSelected)
					{
	        			mSprites[x].draw(gl);
					}
					else
					{
						selectedSprite = mSprites[x];
					}
        		}
                if(selectedSprite!=null)
                	selectedSprite.draw(gl);
            }else
            	drawSlideShow(gl);

        	// Drawn after the grid or slideshow so it overlays both.
        	mSprites[mSprites.length-1].draw(gl);

            Grid.endDrawing(gl);
        }
    }

    private void drawSlideShow(GL10 gl) {

    	mSprites[0].draw(gl); // background

    	// The selected sprite is drawn twice the size; the physics index addresses mSprites
    	// directly, so index 0 (the background) is never a slide.
    	GLSprite selItem = mSprites[GLGridViewPhysics.instance().selectedIndex];    	

    	//render selected item first
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, selItem.getTextureName());
    	gl.glPushMatrix();
    	// Positive scroll fades the selected sprite and pushes it right and back once scroll
    	// passes startGoDownV. Example with density 1, ScreenCenter 400, target x 200:
    	// startGoDownV is 200, scroll 300 gives coloPercent 0.5, alpha 0.5, x = 200+300-75, z =
    	// -150-100 = -250.
    	if(GLGridViewPhysics.instance().slideShowHorizontalScroll>0){
        	float startGoDownV =  GLGridViewPhysics.instance().ScreenCenter-200*GLGridViewPhysics.instance().WVGADPI;
    		float coloPercent = Math.max(0, (GLGridViewPhysics.instance().slideShowHorizontalScroll-startGoDownV)/GLGridViewPhysics.instance().targetPointForSelectedItem.x);
    		
    		if(GLGridViewPhysics.instance().slideShowHorizontalScroll>startGoDownV)
    			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f-coloPercent);

			gl.glTranslatef(GLGridViewPhysics.instance().targetPointForSelectedItem.x+GLGridViewPhysics.instance().slideShowHorizontalScroll-150*GLGridViewPhysics.instance().WVGADPI*coloPercent,
							GLGridViewPhysics.instance().targetPointForSelectedItem.y,						
							-150*GLGridViewPhysics.instance().WVGADPI-200*GLGridViewPhysics.instance().WVGADPI*coloPercent);
    	}else{    		
			// Negative scroll fades by distance over the screen centre: scroll -200 with
			// ScreenCenter 400 gives alpha 0.5. Zero scroll also lands here with full alpha.
			float percentColor = -GLGridViewPhysics.instance().slideShowHorizontalScroll/GLGridViewPhysics.instance().ScreenCenter; //divide by the screen center
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f-percentColor);

			gl.glTranslatef(GLGridViewPhysics.instance().targetPointForSelectedItem.x+GLGridViewPhysics.instance().slideShowHorizontalScroll,
							GLGridViewPhysics.instance().targetPointForSelectedItem.y,
							-150*GLGridViewPhysics.instance().WVGADPI);
    	}
    	// Doubles x and y; the z scale of 0 flattens the quad.
    	gl.glScalef(2.0f, 2.0f, 0);
    	selItem.getGrid().draw(gl, true, false);
		gl.glPopMatrix();
		// Resets the colour so later draws are not left faded.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		
		// Returns when there is no neighbour in the scroll direction: the last slide scrolling
		// left, or slide 1 scrolling right, since index 0 is the background.
		if( (GLGridViewPhysics.instance().selectedIndex==GLGridViewPhysics.instance().totalNumberOfSprites && GLGridViewPhysics.instance().slideShowHorizontalScroll<0)
			|| GLGridViewPhysics.instance().selectedIndex==1 && GLGridViewPhysics.instance().slideShowHorizontalScroll>0)
			return;

		GLSprite neighbourItem;
		//render second
		if(GLGridViewPhysics.instance().slideShowHorizontalScroll<0)
			neighbourItem = mSprites[GLGridViewPhysics.instance().selectedIndex+1]; 
		else
			neighbourItem = mSprites[GLGridViewPhysics.instance().selectedIndex-1]; 
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, neighbourItem.getTextureName());
		gl.glPushMatrix();
			
		if(GLGridViewPhysics.instance().slideShowHorizontalScroll<0){
			// The incoming next slide reaches full alpha after 200 density-scaled units of scroll.
			// Example with density 1, scroll -100: coloPercent 0.5, x =
			// target.x-100+ScreenCenter-100, z = -150-150 = -300; at scroll -200 or beyond it sits
			// at z -150, a screen centre to the right.
			float coloPercent = Math.min(1, -GLGridViewPhysics.instance().slideShowHorizontalScroll/(200*GLGridViewPhysics.instance().WVGADPI));
			
			gl.glTranslatef(GLGridViewPhysics.instance().targetPointForSelectedItem.x+GLGridViewPhysics.instance().slideShowHorizontalScroll+
										GLGridViewPhysics.instance().ScreenCenter-(1-coloPercent)*200*GLGridViewPhysics.instance().WVGADPI, 
							GLGridViewPhysics.instance().targetPointForSelectedItem.y, 
							-150*GLGridViewPhysics.instance().WVGADPI+(1-coloPercent)*-300*GLGridViewPhysics.instance().WVGADPI);
					
			gl.glColor4f(1.0f, 1.0f, 1.0f, coloPercent);
			
		}else{
			// Alpha grows with scroll as (scroll/100)*density: scroll 50 at density 1 gives 0.5.
			// At zero scroll the previous slide is chosen and drawn fully transparent.
			gl.glColor4f(1.0f, 1.0f, 1.0f, GLGridViewPhysics.instance().slideShowHorizontalScroll/100*GLGridViewPhysics.instance().WVGADPI);

			gl.glTranslatef(GLGridViewPhysics.instance().targetPointForSelectedItem.x+GLGridViewPhysics.instance().slideShowHorizontalScroll-GLGridViewPhysics.instance().ScreenCenter,
							GLGridViewPhysics.instance().targetPointForSelectedItem.y,
							-150*GLGridViewPhysics.instance().WVGADPI);
		}
		gl.glScalef(2.0f, 2.0f, 0);
		neighbourItem.getGrid().draw(gl, true, false);
		gl.glPopMatrix();
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	public void sizeChanged(GL10 gl, int w, int h)
    {
        gl.glViewport(0, 0, w, h);

        /*
         * Set our projection matrix. This doesn't have to be done
         * each time we draw, but usually a new projection needs to
         * be set when the viewport is resized.
         */
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // 45 degree vertical field of view with w/h aspect; the far plane of 3000 covers the
        // -580*density camera pull-back.
        GLU.gluPerspective(gl, 45.0f, (float)w / h, 1.0f, 3000.0f);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // Source-alpha blending makes the glColor4f alphas in drawSlideShow fade the sprites.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
         //Setup any other initial OpenGL Stuff.
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public void surfaceCreated(GL10 gl)
    {
    	gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

    	// screen color
    	gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    	gl.glShadeModel(GL10.GL_FLAT);
    	gl.glShadeModel(GL10.GL_SMOOTH);
	
    	// depth buffer
    	gl.glEnable(GL10.GL_DEPTH_TEST);
	
    	// 2d textures
    	gl.glEnable(GL10.GL_TEXTURE_2D);       
	
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);	
    	
    	   if (mSprites == null)
           {
               // This can happen if we re-created our context after it was destroyed
               // earlier.
               return;
           }
           // Old buffer handles belong to the previous context, so they are invalidated before new
           // ones are generated below.
           if (mUseHardwareBuffers)
           {
               for (GLSprite sprite : mSprites)
               {
                   Grid sg = sprite.getGrid();
                   sg.invalidateHardwareBuffers();
               }
           }

           int lastTextureId = -1;
           int lastResourceId = -1;
           for (GLSprite sprite : mSprites)
           {
               int resourceId = sprite.getResourceId();
               // Only consecutive sprites with the same resource share one texture; a resource
               // that reappears later is loaded again as a separate texture.
               if (resourceId != lastResourceId)
               {
                   lastTextureId = loadBitmap(mContext, gl, resourceId);
                   lastResourceId = resourceId;
               }
               sprite.setTextureName(lastTextureId);

               if (mUseHardwareBuffers)
               {
                   // Generate the hardware buffers for the non-static sprite.
                   Grid sg = sprite.getGrid();
                   if (!sg.usingHardwareBuffers()) sg.generateHardwareBuffers(gl);
               }
           }
    }
    
    public void shutdown(GL10 gl)
    {
        if (mSprites != null)
        {
            // Stays -1 through the loop, so every sprite whose resource id is not -1 has its
            // texture name deleted and then set to 0.
            int lastResourceId = -1;
            int[] textureId = new int[1];
            for (GLSprite sprite : mSprites)
            {
                int resourceId = sprite.getResourceId();
                if (resourceId != lastResourceId)
                {
                    textureId[0] = sprite.getTextureName();
                    gl.glDeleteTextures(1, textureId, 0);
                    sprite.setTextureName(0);
                }
                if (mUseHardwareBuffers)
                 {
                     sprite.getGrid().releaseHardwareBuffers(gl);
                 }
            }
        }
    }

    /**
     * Returns -1 without touching GL when the context or GL object is null, otherwise the new
     * texture name, which stays bound afterwards.
     */
    protected int loadBitmap(Context context, GL10 gl, int resourceId)
    {
        int texture = -1;

        if (context != null && gl != null)
        {
            gl.glGenTextures(1, mTextureNameWorkspace, 0);

            texture = mTextureNameWorkspace[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
        	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);	
        	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        	gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        	// With GL_REPLACE and an RGB_565 (no alpha) texture, colour comes from the texture
        	// while alpha comes from the current glColor, which is what lets the colour alpha fade
        	// sprites.
        	gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_REPLACE);	 

            InputStream is = context.getResources().openRawResource(resourceId);

            Bitmap bitmap;
            try
            {
                bitmap = BitmapFactory.decodeStream(is, null, sBitmapOptions);
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                    // Ignore.
                }
            }

            // Uploads to the texture bound above, so this must follow glBindTexture.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

            mCropWorkspace[0] = 0;
            mCropWorkspace[1] = bitmap.getHeight();
            mCropWorkspace[2] = bitmap.getWidth();
            // The crop starts at the bottom row with negative height, so the crop rectangle reads
            // the bitmap flipped vertically.
            mCropWorkspace[3] = -bitmap.getHeight();

            // Safe to free once texImage2D has copied the pixels to GL.
            bitmap.recycle();

            ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCropWorkspace, 0);

            // Reports only the last pending GL error; loading continues and the texture name is
            // still returned.
            int error = gl.glGetError();
            if (error != GL10.GL_NO_ERROR)
            {
                Log.e("Skatedroid", "Texture Load GLError: " + error);
            }
        }

        return texture;
    }
}
