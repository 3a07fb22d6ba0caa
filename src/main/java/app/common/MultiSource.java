/*
 * Media source that also carries an array of URLs, stored and returned as the same array
 * reference.
 */
package app.common;

public class MultiSource extends MediaSource {
    private String[] urls;

    public String[] getUrls() {
        return this.urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public int getCount() {
        return 0;
    }
}
