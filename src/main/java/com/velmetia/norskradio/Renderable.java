package com.velmetia.norskradio;

/**
 * This is a base class for renderables
 *
 */
public abstract class Renderable {

    public float x, y, z;
    public float OriginalX, OriginalY;
    public float velocityX,velocityY,velocityZ;
    public float width,height;
    /**
     * Does nothing by default; subclasses override it to animate each frame.
     */
    public void Move(float deltaTimeInSeconds){}
}
