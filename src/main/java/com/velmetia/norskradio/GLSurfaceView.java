package com.velmetia.norskradio;

import android.content.Context;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs a Renderer on the platform's GL thread. Each frame runs the event first, so the physics
 * and sprites move before they are drawn.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

    public interface Renderer {
        int[] getConfigSpec();

        void surfaceCreated(GL10 gl);

        void sizeChanged(GL10 gl, int width, int height);

        void drawFrame(GL10 gl);

        void shutdown(GL10 gl);
    }

    private Renderer mRenderer;
    private Runnable mEvent;
    private GL10 mGL;

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(final Renderer renderer) {
        mRenderer = renderer;
        setEGLConfigChooser(new EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                EGLConfig[] configs = new EGLConfig[1];
                egl.eglChooseConfig(display, renderer.getConfigSpec(), configs, 1, new int[1]);
                return configs[0];
            }
        });
        super.setRenderer(new android.opengl.GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                mGL = gl;
                renderer.surfaceCreated(gl);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.sizeChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                if (mEvent != null)
                    mEvent.run();
                renderer.drawFrame(gl);
            }
        });
    }

    public void setEvent(Runnable event) {
        mEvent = event;
    }

    /**
     * Pausing lets the GL context go, so the renderer frees its textures and buffers first, on
     * the GL thread, which runs queued events before it pauses.
     */
    @Override
    public void onPause() {
        final GL10 gl = mGL;
        if (gl != null) {
            mGL = null;
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.shutdown(gl);
                }
            });
        }
        super.onPause();
    }
}
