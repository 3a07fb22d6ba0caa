/*
 * One piece of a segmented media source: its URL and a size.
 */
package app.common;

public class Segment {
    public String url;
    public long size;
}
