/*
 * Holds the GL state for the encoder's copy program: the program handle with its attribute and
 * uniform locations, the vertex and texture coordinate buffers for the quad, two pixel pack buffer
 * ids with read and write indices, and the size they were built for. EncoderSettings fills in this
 * state and releases it. degreeForRotation() turns a frame rotation into the radian value for the
 * shader's degree uniform.
 */
package unnamed;

import android.opengl.GLES30;
import android.os.Build;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class GlProgramState {
    boolean swapAxes;
    FloatBuffer vertexBuffer;
    int program;

    int positionLocation;
    int textureLocation;
    int texCoordLocation;
    int degreeLocation;

    private final int floatSize = Float.SIZE / 8;
    int vertexStride;
    /**
     * The encode size the program and buffers were built for; 0 forces a rebuild.
     */
    int lastWidth;
    int lastHeight;

    boolean vboDirty;
    int readBuffer;

    int writeBuffer;

    IntBuffer vboIds;

    int vboSize;

    FloatBuffer defaultTexBuffer;
    FloatBuffer texBuffer;

    public GlProgramState() {
        swapAxes = false;
        // The indices into vboIds start at 0 for reading and 1 for writing.
        readBuffer = 0;
        writeBuffer = 1;
        vertexBuffer = ByteBuffer.allocateDirect(GlCoordinates.VERTICES.length * floatSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) vertexBuffer.put(GlCoordinates.VERTICES)).position(0);

        // Upright texture coordinates, one (s,t) pair per corner: 8 floats in 32 bytes.
        defaultTexBuffer = ByteBuffer.allocateDirect(8 * 2 * 2).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) defaultTexBuffer).clear();
        ((Buffer) defaultTexBuffer.put(new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f,
        })).position(0);
        // Read-back rows come out bottom-up, so this copy samples the texture upside down.
        texBuffer = ByteBuffer.allocateDirect(8 * 2 * 2).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) texBuffer.put(new float[]{
                0.0f, 1.0f,
                1.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 0.0f,
        })).position(0);
    }

    /**
     * Deletes both pack buffers and nulls vboIds; below API 18, where GLES30 is unavailable, it
     * does nothing.
     */
    final void releaseVbos() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && vboIds != null) {
            GLES30.glDeleteBuffers(2, vboIds);
            vboIds = null;
        }
    }

    /**
     * With swapAxes, 0, 90, 180 and 270 map to 0, π/2, π and −π/2. Without it, 0 maps to −π/2 and
     * 180 to π/2. Any other degree gives 0.
     */
    final float degreeForRotation(int degree) {
        float ret = 0.f;
        if (swapAxes) {
            if (degree == 0) ret = 0;
            else if (degree == 90) ret = (float) (Math.PI / 2);
            else if (degree == 180) ret = (float) Math.PI;
            else if (degree == 270) ret = (float) (-Math.PI / 2);
        } else {
            if (degree == 0) ret = (float) (-Math.PI / 2);
            else if (degree == 180) ret = (float) (Math.PI / 2);
        }
        return ret;
    }
}
