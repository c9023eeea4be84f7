/*
 * Builds a fixed triangle index list once for a vertsAcross by vertsDown mesh and lets callers
 * fill in each vertex with set; draw then renders it with glDrawElements. A draw must sit between
 * the static beginDrawing and endDrawing, which switch on the client arrays that draw points at.
 * generateHardwareBuffers copies the arrays into four buffer objects whose names sit in
 * mBufferNames. mUseHardwareBuffers then picks the buffer path in draw until
 * releaseHardwareBuffers or invalidateHardwareBuffers turns it off.
 */
package com.velmetia.norskradio;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A grid of vertices with texture coordinates and optional colours, drawn as two triangles per
 * cell. It draws from client-side arrays, or from GL11 vertex buffer objects once
 * generateHardwareBuffers has run.
 */
public class Grid {
    private final int mVertsAcross;
    private final FloatBuffer mVertexBuffer;
    private final FloatBuffer mTexCoordBuffer;
    private final FloatBuffer mColorBuffer;
    private final ShortBuffer mIndexBuffer;
    private final int mIndexCount;

    private boolean mUseHardwareBuffers;
    private final int[] mBufferNames = new int[4]; // vertex, texture coordinate, colour, index

    /**
     * Only the float path exists; useFixedPoint is never true.
     */
    public Grid(int vertsAcross, int vertsDown, boolean useFixedPoint) {
        mVertsAcross = vertsAcross;
        int vertexCount = vertsAcross * vertsDown;
        mVertexBuffer = floatBuffer(vertexCount * 3);
        mTexCoordBuffer = floatBuffer(vertexCount * 2);
        mColorBuffer = floatBuffer(vertexCount * 4);

        // Each cell is two triangles of three indices, so a 3 by 2 grid has 2 cells and 12
        // indices.
        mIndexCount = (vertsAcross - 1) * (vertsDown - 1) * 6;
        mIndexBuffer = ByteBuffer.allocateDirect(mIndexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int y = 0; y < vertsDown - 1; y++) {
            for (int x = 0; x < vertsAcross - 1; x++) {
                // a is the cell's top-left vertex, b its right neighbour, c the one below and d
                // the one below-right; cell (0,0) of a 3-wide grid gives a=0, b=1, c=3, d=4 and
                // triangles 0,1,3 and 1,4,3. Indices are drawn as unsigned shorts, so only the low
                // 16 bits of each one count.
                short a = (short) (y * vertsAcross + x);
                short b = (short) (a + 1);
                short c = (short) (a + vertsAcross);
                short d = (short) (c + 1);
                mIndexBuffer.put(new short[] { a, b, c, b, d, c });
            }
        }
        // The relative puts left the position at the end, and glDrawElements reads from the
        // buffer's position, so without this rewind the draw would start past the last index.
        mIndexBuffer.position(0);
    }

    private static FloatBuffer floatBuffer(int floats) {
        // The buffer is direct and in native byte order because GL reads it from native memory;
        // each float takes four bytes.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Sets vertex (i, j): its position, texture coordinate and, unless colour is null, its RGBA
     * colour.
     */
    public void set(int i, int j, float x, float y, float z, float u, float v, float[] color) {
        // Vertices are stored row by row: (2, 1) in a 3-wide grid is vertex 5, with its position
        // at floats 15 to 17 and its texture coordinate at 10 and 11. Absolute puts leave each
        // buffer's position at 0, which the pointer calls in draw rely on.
        int index = j * mVertsAcross + i;
        mVertexBuffer.put(index * 3, x).put(index * 3 + 1, y).put(index * 3 + 2, z);
        mTexCoordBuffer.put(index * 2, u).put(index * 2 + 1, v);
        // A null colour keeps what the colour buffer already held, which is zeros for a vertex
        // that was never given one.
        if (color != null) {
            for (int k = 0; k < 4; k++)
                mColorBuffer.put(index * 4 + k, color[k]);
        }
    }

    /**
     * draw sets array pointers but never enables client state, so this must run first with the
     * same texture and colour flags; arrays that are switched off are not read at all.
     */
    public static void beginDrawing(GL10 gl, boolean useTexture, boolean useColor) {
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        if (useTexture) {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glEnable(GL10.GL_TEXTURE_2D);
        } else {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
        if (useColor)
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        else
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    public void draw(GL10 gl, boolean useTexture, boolean useColor) {
        if (!mUseHardwareBuffers) {
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
            if (useTexture)
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
            if (useColor)
                gl.glColorPointer(4, GL10.GL_FLOAT, 0, mColorBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, mIndexBuffer);
        } else {
            // The cast holds because this path is only reached after generateHardwareBuffers,
            // which requires a GL11.
            GL11 gl11 = (GL11) gl;
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mBufferNames[0]);
            // With a buffer bound, the last pointer argument is a byte offset into it, here its
            // start.
            gl11.glVertexPointer(3, GL10.GL_FLOAT, 0, 0);
            if (useTexture) {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mBufferNames[1]);
                gl11.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
            }
            if (useColor) {
                gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mBufferNames[2]);
                gl11.glColorPointer(4, GL10.GL_FLOAT, 0, 0);
            }
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mBufferNames[3]);
            gl11.glDrawElements(GL10.GL_TRIANGLES, mIndexCount, GL10.GL_UNSIGNED_SHORT, 0);
            // Unbinding makes later pointer calls, such as another grid's client-side draw, take
            // real arrays again instead of offsets into this grid's buffers.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        }
    }

    /**
     * Turns off all three arrays, whatever beginDrawing enabled.
     */
    public static void endDrawing(GL10 gl) {
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    }

    /**
     * Forgets the buffer objects without deleting them: after a lost context they are gone.
     */
    public void invalidateHardwareBuffers() {
        mUseHardwareBuffers = false;
        // Zero is never a generated buffer name, so the cleared names refer to no buffer.
        Arrays.fill(mBufferNames, 0);
    }

    public boolean usingHardwareBuffers() {
        return mUseHardwareBuffers;
    }

    /**
     * Copies the arrays into GL11 vertex buffer objects, drawn from then on.
     */
    public void generateHardwareBuffers(GL10 gl) {
        // A second call while buffers are in use does nothing, and a plain GL10 keeps the grid on
        // client arrays.
        if (!mUseHardwareBuffers && gl instanceof GL11) {
            GL11 gl11 = (GL11) gl;
            gl11.glGenBuffers(4, mBufferNames, 0);
            // glBufferData copies the contents now, so set calls made afterwards only change the
            // client arrays, which draw ignores until the buffers are released. A 2 by 2 grid
            // uploads 48, 32 and 64 bytes, plus 12 bytes of indices.
            upload(gl11, GL11.GL_ARRAY_BUFFER, mBufferNames[0], mVertexBuffer.capacity() * 4, mVertexBuffer);
            upload(gl11, GL11.GL_ARRAY_BUFFER, mBufferNames[1], mTexCoordBuffer.capacity() * 4, mTexCoordBuffer);
            upload(gl11, GL11.GL_ARRAY_BUFFER, mBufferNames[2], mColorBuffer.capacity() * 4, mColorBuffer);
            upload(gl11, GL11.GL_ELEMENT_ARRAY_BUFFER, mBufferNames[3], mIndexCount * 2, mIndexBuffer);
            // Unbound for the same reason as at the end of a buffer draw.
            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
            gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
            mUseHardwareBuffers = true;
        }
    }

    private static void upload(GL11 gl11, int target, int name, int bytes, Buffer data) {
        gl11.glBindBuffer(target, name);
        gl11.glBufferData(target, bytes, data, GL11.GL_STATIC_DRAW);
    }

    public void releaseHardwareBuffers(GL10 gl) {
        if (mUseHardwareBuffers) {
            ((GL11) gl).glDeleteBuffers(4, mBufferNames, 0);
            invalidateHardwareBuffers();
        }
    }
}
