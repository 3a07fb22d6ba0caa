package versa.recognize.utils;

/**
 * The size of the frames a crop is taken from, in pixels.
 */
public class FrameConfig {
    private final int width;
    private final int height;

    public FrameConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
