package versa.recognize.render;

import java.nio.FloatBuffer;

/**
 * A GL program that draws a textured shape: vertex positions and texture coordinates come as
 * buffers, with their counts and strides.
 */
public interface FrameDrawer {
    void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
            int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride);

    void release();
}
