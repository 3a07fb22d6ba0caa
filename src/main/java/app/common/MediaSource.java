/*
 * Adds a user agent, priority and ordered segment list to the base URL and duration.
 */
package app.common;

import java.util.ArrayList;

public class MediaSource extends MediaSourceBase {
    public String userAgent;
    public int priority;
    public ArrayList<Segment> segments = new ArrayList();
}
