/*
 * Holds the URL and duration shared by media sources, with plain getters and setters; the URL
 * stays null and the duration zero until set.
 */
package app.common;

public abstract class MediaSourceBase implements MediaLocation {
    protected long duration;
    protected String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return this.url;
    }

    public long getDuration() {
        return this.duration;
    }
}
