package app.common;

/**
 * File name endings of the pictures the media picker lists, lower case and without the dot.
 */
public final class ImageSuffixes {
    public static final String[] IMAGE = new String[]{"jpg", "jpeg", "png", "gif", "webp", "bmp", "heic"};

    private ImageSuffixes() {
    }
}
