package com.velmetia.norskradio.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stands in for the phone's OpenGL ES under Robolectric, where EGL cannot run. GL calls go to a
 * GL11 that does nothing. Once the resumed view has a size, the surface is created and sized, and
 * a frame runs on the main looper every 16 ms; onPause stops the frames and lets the context go,
 * onResume starts them again. queueEvent runs its Runnable at once.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    private static final long FRAME_MILLIS = 16;

    // Every call returns 0, false or null.
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] { GL11.class, GL11Ext.class }, (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class)
                    return false;
                if (type == int.class)
                    return 0;
                return type == float.class ? 0f : null;
            });

    @RealObject
    private GLSurfaceView realView;
    private GLSurfaceView.Renderer renderer;
    private boolean resumed;
    private boolean created;
    private int width;
    private int height;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
    }

    @Implementation
    protected void onResume() {
        if (!resumed) {
            resumed = true;
            handler.postDelayed(frame, FRAME_MILLIS);
        }
    }

    @Implementation
    protected void onPause() {
        resumed = false;
        handler.removeCallbacks(frame);
        created = false;
        width = height = 0;
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        event.run();
    }

    private void drawFrame() {
        int w = realView.getWidth();
        int h = realView.getHeight();
        if (renderer == null || w == 0 || h == 0)
            return;
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(GL, null);
        }
        if (w != width || h != height) {
            width = w;
            height = h;
            renderer.onSurfaceChanged(GL, w, h);
        }
        renderer.onDrawFrame(GL);
    }
}
