/*
 * Checks Grid against a GL11 built with a dynamic proxy that records each call's name and
 * arguments in two parallel lists, so a test can look up what the latest call of a kind was given.
 * One test traces the indices and array pointers of the client-side path. The other follows the
 * buffer object path from generation through a draw to release.
 */
package com.velmetia.norskradio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.junit.Test;

public class GridDrawingTest {
    private final List<String> calls = new ArrayList<>();
    private final List<Object[]> args = new ArrayList<>();

    // Records every call; glGenBuffers names the buffers 1, 2, 3...
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
            (proxy, method, a) -> {
                calls.add(method.getName());
                // The argument array is stored as passed, so a later change to an array argument
                // shows up in the record.
                args.add(a);
                if (method.getName().equals("glDeleteBuffers"))
                    a[1] = ((int[]) a[1]).clone();
                if (method.getName().equals("glGenBuffers"))
                    for (int i = 0; i < (int) a[0]; i++)
                        ((int[]) a[1])[i] = i + 1;
                // null suits the void GL methods that Grid calls.
                return null;
            });

    private Object[] last(String call) {
        // Gives the arguments of the latest call with that name; for a name never called,
        // lastIndexOf gives -1 and the get fails.
        return args.get(calls.lastIndexOf(call));
    }

    @Test
    public void drawsTwoTrianglesPerCellFromItsArrays() {
        Grid grid = new Grid(3, 2, false);
        grid.set(2, 1, 7f, 8f, 9f, 1f, 0f, null);
        grid.draw(gl, true, false);

        Object[] draw = last("glDrawElements");
        assertEquals(GL10.GL_TRIANGLES, draw[0]);
        // A 3 by 2 grid has 2 cells of 6 indices each.
        assertEquals(12, draw[1]);
        // Reading a duplicate leaves the grid's own index buffer at position 0 for later draws.
        ShortBuffer indices = ((ShortBuffer) draw[3]).duplicate();
        short[] drawn = new short[12];
        indices.get(drawn);
        assertArrayEquals(new short[] { 0, 1, 3, 1, 4, 3, 1, 2, 4, 2, 5, 4 }, drawn);

        FloatBuffer vertices = (FloatBuffer) last("glVertexPointer")[3];
        assertEquals(3, last("glVertexPointer")[0]);
        // Vertex (2, 1) is index 1 * 3 + 2 = 5, so its position is floats 15 to 17 and its u is
        // texture float 10.
        assertEquals(7f, vertices.get(15), 0);
        assertEquals(9f, vertices.get(17), 0);
        assertEquals(1f, ((FloatBuffer) last("glTexCoordPointer")[3]).get(10), 0);
        assertFalse(calls.contains("glColorPointer"));
    }

    @Test
    public void drawsFromBufferObjectsOnceGeneratedUntilReleased() {
        Grid grid = new Grid(2, 2, false);
        grid.generateHardwareBuffers(gl);
        assertTrue(grid.usingHardwareBuffers());
        calls.clear();
        args.clear();

        grid.draw(gl, true, false);
        // The draw gets offset 0 into the bound index buffer instead of a ShortBuffer.
        assertEquals(0, last("glDrawElements")[3]);
        assertEquals(6, last("glDrawElements")[1]);
        // glGenBuffers named the four buffers 1 to 4, and the index buffer is the fourth.
        assertEquals(4, args.get(calls.indexOf("glDrawElements") - 1)[1]); // the index buffer is bound
        assertFalse(calls.contains("glColorPointer"));

        grid.releaseHardwareBuffers(gl);
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, (int[]) last("glDeleteBuffers")[1]);
        assertFalse(grid.usingHardwareBuffers());
        grid.draw(gl, true, false);
        // After release, draw is back on the client-side arrays.
        assertTrue(last("glDrawElements")[3] instanceof ShortBuffer);
    }
}
