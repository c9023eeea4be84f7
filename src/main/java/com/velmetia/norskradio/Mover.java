package com.velmetia.norskradio;

import android.os.SystemClock;

/**
 * Updates physics and animation values
 *
 */

public class Mover implements Runnable {
    private long mLastTime;
    private Renderable[] mRenderables;

	@Override
	public void run() {
        // Does nothing until setRenderables has been called.
        if (mRenderables != null) {
            // get current system clock time
            long currentTime = SystemClock.uptimeMillis();
            // calculate how much time has passed since the last frame
            long timeDelta = currentTime - mLastTime;
            float timeDeltaSeconds = 0.0f;
            // On the first run mLastTime is 0, so delta stays 0 rather than the whole uptime.
            if (mLastTime > 0) {
                timeDeltaSeconds = timeDelta / 1000.0f;
            }
            mLastTime = currentTime;
       
            for (Renderable object : mRenderables) {
                object.Move(timeDeltaSeconds);
            }
        }
	}

    public void setRenderables(Renderable[] renderables){
        mRenderables = renderables;
    }
}
