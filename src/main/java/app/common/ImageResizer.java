/*
 * Declares the URL-resizing contract and its parameter holder; create fills all five fields, and
 * the four-argument form sets format to .webp.
 */
package app.common;

public interface ImageResizer {
    String resize(ResizeParams resizeParams);

    class ResizeParams {
        public String url;
        public int width;
        public int height;
        public boolean crop;
        public String format;

        public static ResizeParams create(String url, int width, int height, boolean crop, String format) {
            ResizeParams r = new ResizeParams();
            r.url = url;
            r.width = width;
            r.height = height;
            r.crop = crop;
            r.format = format;
            return r;
        }

        public static ResizeParams create(String url, int width, int height, boolean crop) {
            return create(url, width, height, crop, ".webp");
        }
    }
}
