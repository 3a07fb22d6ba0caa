/*
 * Narrow view of a player context, used by PlayerPool to build players and to flag their hosts.
 */
package app.common;

import android.content.Context;

import com.evsavo.player.leaf.res.VideoParams;

public interface PlayerHost {
    VideoParams getParams();
    PlaybackOptions getConfig();
    Context getContext();
    void addFlags(int flag);
    BaseAdapter getPlayer();
}
