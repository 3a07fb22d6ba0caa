package versa.recognize.render;

import java.nio.FloatBuffer;

/**
 * Draws one frame with a full-rectangle quad, whose geometry comes from the held shape.
 */
public class FrameRenderer {

    private FrameDrawer renderer;
    private final Drawable2d cropper = new Drawable2d(Drawable2d.ShapeType.FULL_RECTANGLE);

    public FrameRenderer(FrameDrawer frameRenderer) {
        renderer = frameRenderer;
    }

    /**
     * Afterwards the drawer is null, so neither draw method may be called again.
     */
    public void release(boolean releaseDrawer) {
        if (this.renderer != null) {
            if (releaseDrawer) {
                this.renderer.release();
            }
            this.renderer = null;
        }
    }

    /**
     * The caller's buffer is used as vertex positions and the shape supplies texture
     * coordinates.
     */
    public void drawFrame(float[] mvpMatrix, int textureId, float[] texMatrix, FloatBuffer floatBuffer) {
        this.renderer.draw(mvpMatrix, floatBuffer, 0, this.cropper.getVertexCount(), this.cropper.getCoordsPerVertex(), this.cropper.getVertexStride(), texMatrix, this.cropper.getTexCoordArray(), textureId, this.cropper.getTexCoordStride());
    }

    /**
     * The roles are swapped: the shape supplies vertex positions and the caller's buffer is
     * used as texture coordinates.
     */
    public void drawFrameFlipped(float[] mvpMatrix, int textureId, float[] texMatrix, FloatBuffer floatBuffer) {
        this.renderer.draw(mvpMatrix, this.cropper.getVertexArray(), 0, this.cropper.getVertexCount(), this.cropper.getCoordsPerVertex(), this.cropper.getVertexStride(), texMatrix, floatBuffer, textureId, this.cropper.getTexCoordStride());
    }
}
