package tv.danmaku.ijk.media.player;

import java.io.File;

/*
 * Stand-in for ijkplayer's IjkLibLoader: how the player finds and loads its native libraries.
 */
public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;

    File findLibrary(String libName);
}
