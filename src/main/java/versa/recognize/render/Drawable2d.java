/*
 * Builds a full-screen rectangle for GL: four 2-D vertices from -1 to 1 and matching texture
 * coordinates from 0 to 1, in triangle-strip order. Both are held in direct, native-order float
 * buffers. The getters give the counts and strides that a FrameDrawer draw call takes with these
 * buffers.
 */
package versa.recognize.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A shape to draw with GL: its vertex positions and texture coordinates as triangle-strip buffers.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;

    public enum ShapeType {
        FULL_RECTANGLE
    }

    /**
     * Order is bottom-left, bottom-right, top-left, top-right, which a triangle strip turns into
     * two triangles covering the quad.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int coordsPerVertex = 2;
    private final int vertexCount;

    /**
     * The shape argument is not read, so each instance gets the full rectangle; vertexCount is 8 /
     * 2 = 4.
     */
    public Drawable2d(ShapeType shape) {
        vertexArray = floatBuffer(FULL_RECTANGLE_COORDS);
        texCoordArray = floatBuffer(FULL_RECTANGLE_TEX_COORDS);
        vertexCount = FULL_RECTANGLE_COORDS.length / coordsPerVertex;
    }

    private static FloatBuffer floatBuffer(float[] coords) {
        // Direct and in native byte order so GL can read it. The position is reset to 0 after
        // filling, so reads start at the first coordinate.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords).position(0);
        return fb;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    /**
     * 2 floats × 4 bytes = 8 bytes per vertex.
     */
    public int getVertexStride() {
        return coordsPerVertex * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }
}
