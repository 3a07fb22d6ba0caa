/*
 * Tracks a crop window in normalized frame coordinates that narrows step by step. Each rectangle
 * passed to setCropRect is read in frame pixels and mapped into the current window. It is then
 * squared to the frame's shape, widened by 40% and clamped to the unit square. getCropRect returns
 * the window as {x, y, width, height}, and an invalid rectangle restores the full frame.
 */
package versa.recognize.utils;

public class CropCalculator {

    private float x = 0.0f;
    private float y = 0.0f;
    /**
     * right and bottom hold the window's width and height as fractions, not edge positions, so 1.0
     * means the full frame.
     */
    private float right = 1.0f;
    private float bottom = 1.0f;
    private final float aspectRatio;
    private FrameConfig frameConfig;
    private float[] area;

    public CropCalculator(FrameConfig config) {
        // Frame height over width, for example 0.5 for a 1000x500 frame.
        this.aspectRatio = ((float) config.getHeight()) / ((float) config.getWidth());
        this.frameConfig = config;
        this.area = new float[]{0.0f, 0.0f, 1.0f, 1.0f};
    }

    public void reset() {
        this.x = 0.0f;
        this.y = 0.0f;
        this.right = 1.0f;
        this.bottom = 1.0f;
        this.area = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    }

    public void setCropRect(int[] rect) {
        // Null, short arrays and non-positive sizes skip this block and fall through to the
        // full-frame reset below.
        if (rect != null && rect.length >= 4 && rect[2] > 0 && rect[3] > 0) {
            float[] relative = {((float) rect[0]) / ((float) this.frameConfig.getWidth()), ((float) rect[1]) / ((float) this.frameConfig.getHeight()), ((float) rect[2]) / ((float) this.frameConfig.getWidth()), ((float) rect[3]) / ((float) this.frameConfig.getHeight())};
            float curX = this.x;
            float relX = relative[0];
            float curWidth = this.right;
            // The rect is relative to the current window, so it scales by the window's size: with
            // window x 0.5 and width 0.5, relative x 0.2 lands at 0.5 + 0.2 * 0.5 = 0.6.
            float newX = curX + (relX * curWidth);
            float curY = this.y;
            float relY = relative[1];
            float curHeight = this.bottom;
            float newY = curY + (relY * curHeight);
            float relWidth = relative[2];
            float newWidth = relWidth * curWidth;
            float newHeight = curHeight * relative[3];
            this.area = new float[]{newX, newY, newWidth, newHeight};
            // The shorter side is grown to match the frame's ratio, so the region is only ever
            // enlarged. With a 1000x500 frame and rect {100,100,200,100} from full: 0.2x0.2
            // already matches, giving a crop of {0.06, 0.16, 0.28, 0.28}.
            float ratio = (newHeight * this.frameConfig.getHeight()) / (newWidth * this.frameConfig.getWidth());
            float aspect = this.aspectRatio;
            if (ratio > aspect) {
                newWidth = newWidth * ratio / aspect;
            } else {
                newHeight = newHeight * aspect / ratio;
            }
            // Grow the region to the frame's aspect ratio, then by 40% around it, clamped to the unit square
            this.x = Math.max(0.0f, newX + this.area[2] / 2.0f - newWidth * 1.4f / 2.0f);
            this.y = Math.max(0.0f, newY + this.area[3] / 2.0f - newHeight * 1.4f / 2.0f);
            // Width is what remains after the far edge is clamped to 1, so the window never runs
            // past the frame.
            this.right = Math.min(this.x + (newWidth * 1.4f), 1.0f) - this.x;
            this.bottom = Math.min(this.y + (newHeight * 1.4f), 1.0f) - this.y;
            return;
        }
        this.x = 0.0f;
        this.y = 0.0f;
        this.right = 1.0f;
        this.bottom = 1.0f;
        this.area = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    }

    public float[] getCropRect() {
        // A fresh array on each call, so callers can change it without touching this object's
        // state.
        return new float[]{this.x, this.y, this.right, this.bottom};
    }
}
