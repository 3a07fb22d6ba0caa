/*
 * A MediaResolver that can also report whether its media is live.
 */
package app.common;

public interface LiveResolver extends MediaResolver {
    boolean isLive();
}
