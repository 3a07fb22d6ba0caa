/*
 * Turns playback options into a media location and names the resolver.
 */
package app.common;

public interface MediaResolver {
    MediaLocation resolve(PlaybackOptions options);

    String getName();
}
