/*
 * Turns playback progress events into statistics reports and passes them on to registered
 * listeners. reportPlayback picks the source: the raw video data when there is no adapter and
 * mSvType is 1, and otherwise the page's VideoParams through reportParams. Both paths end in
 * notifyListeners, which gives each listener the resource id, last position, action id and
 * progress. The listener list is guarded by its own monitor, and callbacks run on a copied array
 * outside that lock.
 */
package app.common;

import com.evsavo.player.leaf.res.BMediaResource;
import com.evsavo.player.leaf.res.MediaResource;
import com.evsavo.player.leaf.res.VideoParams;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.statistics.StatisticsReporter;
import com.bilibili.bbq.jplayer.statistics.VideoStatisticsBean;

import java.util.ArrayList;

public class PlaybackStatsReporter {
    public static volatile PlaybackStatsReporter instance;

    /**
     * Double-checked lazy creation; the volatile field lets threads that skip the lock see a fully
     * built instance.
     */
    public static PlaybackStatsReporter getInstance() {
        if (instance == null) {
            synchronized (PlaybackStatsReporter.class) {
                if (instance == null)
                    instance = new PlaybackStatsReporter();
            }
        }

        return instance;
    }

    public void reportPlayback(BBQPageBean pageBean, StatsAdapter adapter, int id, int progress) {
        try {
            // pageBean is dereferenced before any null check, so a null page or any other failure
            // in either branch is swallowed by the outer catch.
            if (adapter == null && pageBean.originParam.mSvType == 1) {
                long timeLength = 0;
                try {
                    // Duration comes from the first file entry; if that lookup fails the report
                    // carries length 0, and this branch always sends last position 0.
                    timeLength = pageBean.originParam.videoUrl.fileInfos.get(0).timeLength;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                StatisticsReporter.report(new VideoStatisticsBean(pageBean.originParam.queryId, pageBean.originParam.mSvid + "",
                        progress, 0, timeLength));
                notifyListeners(pageBean.originParam.mSvid, 0, id, progress);
            } else {
                reportParams(pageBean.videoParam, adapter, id, progress);
            }
        } catch (Exception e) {
        }
    }

    public void reportParams(VideoParams params, StatsAdapter adapter,
                             int id, int progress) {
        try {
            MediaResource resource = params.mediaResource;
            String playbackId = null;
            boolean isPass = false;
            // DASH resources that are BMediaResource report their relation id and set the pass
            // flag; every other resource reports its own id.
            if (resource.isDash() && resource instanceof BMediaResource) {
                playbackId = ((BMediaResource) params.mediaResource).getRelationId() + "";
                isPass = true;
            } else {
                playbackId = params.mediaResource.getId() + "";      // resource id
            }
            StatisticsReporter.report(new VideoStatisticsBean(params.getLocalPath(), playbackId, progress,
                    params.mediaResource.getLastPosition(), params.mediaResource.getTimeLength(), isPass));
            if (adapter != null) {
                adapter.reportBufferPercent(progress);
            }

            notifyListeners(params.mediaResource.getId(), params.mediaResource.getLastPosition(), id, progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyListeners(long id, long position, int actionId, int progress) {
        try {
            // Walking a copy lets a listener add or remove listeners inside onPlayback without
            // touching the list being iterated.
            PlaybackListener2[] listeners = snapshotListeners();
            if (listeners == null) {
                return;
            }

            for (int i = 0; i < listeners.length; i ++) {
                listeners[i].onPlayback(id, position, actionId, progress);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private PlaybackListener2[] snapshotListeners() {
        // Returns null rather than an empty array when no listener is registered, which
        // notifyListeners treats as nothing to do.
        synchronized (listeners) {
            final int size = listeners.size();
            if (size > 0)  {
                PlaybackListener2[] sArray = new PlaybackListener2[size];
                listeners.toArray(sArray);
                return sArray;
            } else {
                return null;
            }
        }
    }

    public void addListener(PlaybackListener2 listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlaybackListener2 listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private ArrayList<PlaybackListener2> listeners = new ArrayList<>();

    public interface PlaybackListener2 {
        void onPlayback(long resId, long position, int actionId, int progress);
    }
}
