/*
 * Mutable holder for a title, url, cover, author and date. Each setter returns this so calls can
 * be chained in one expression. Each getter returns the last value set, or null if that value was
 * never set.
 */
package com.bilibili.bbq.search.binder;

public final class DisplayInfo extends BaseBuilder {
    /**
     * Typed as CharSequence, so styled text with spans can be stored as well as a plain String.
     */
    private CharSequence title;
    private String url;
    private String cover;
    private String author;
    private String date;

    public DisplayInfo setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    public DisplayInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public DisplayInfo setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public DisplayInfo setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public DisplayInfo setDate(String date) {
        this.date = date;
        return this;
    }

    public String getDate() {
        return date;
    }
}
