/*
 * Loads danmaku for one chat in 10-second windows ahead of the playback position and keeps every
 * loaded item in one list. updatePosition starts a fetch from loadedUntil to loadedUntil + 10000
 * when playback is within 5000 of loadedUntil; the callback then advances loadedUntil, appends the
 * items and notifies the listener. Failed fetches raise failCount, which delays the next attempt.
 */
package app.common;

import com.bilibili.danmaku.bean.DanmakuBean;
import com.bilibili.danmaku.repository.DanmakuRepository;
import app.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class DanmakuLoader {
    private boolean loading;
    private OnDanmakuListReadyListener listener;

    private long currentTime;
    private long loadedUntil;
    private long lastLoadTime;
    private int failCount;
    private long chatId;
    private List<DanmakuBean> danmakus;
    public DanmakuLoader(){
        // chatId stays 0 here, so updatePosition never loads, and the danmakus list is not
        // created.
        currentTime = loadedUntil;
    }

    public DanmakuLoader(long chatId) {
        this.chatId = chatId;
        this.danmakus = new ArrayList<>();
    }

    public List<DanmakuBean> getDanmakus() {
        return this.danmakus;
    }

    /**
     * Move reading position.
     *
     * @param position The new position.
     */
    public void resetPosition(long position) {
        currentTime = loadedUntil = position;
    }


    public void setListener(OnDanmakuListReadyListener listener) {
        this.listener = listener;
    }

    public void updatePosition(long currentTime) {
        this.currentTime = currentTime;

        // Strict comparison: with loadedUntil 10000 a position of 5001 triggers a load but 5000
        // does not.
        if (!loading && chatId > 0 && currentTime > loadedUntil - 5000)
            loadChunk();
    }

    //load another 10s into buffer.
    private void loadChunk() {
        if (loading) return;
        // Each failure adds 3000 ms to the wait since the last attempt: two failures mean at least
        // 6000 ms, none means no wait.
        if (System.currentTimeMillis() - lastLoadTime < failCount * 3000) return;

        loading = true;
        lastLoadTime = System.currentTimeMillis();

        // Captured so the callback can tell whether resetPosition moved loadedUntil during the
        // request.
        final long from = loadedUntil;
        DanmakuRepository.fetchDanmakuList(chatId, from, from + 10000, new ApiCallback<List<DanmakuBean>>() {
            @Override
            public void onDataSuccess(List<DanmakuBean> data) {
                onListLoaded(data);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                failCount++;
            }

            @Override
            public boolean isCancel() {
                // Reports the request as cancelled once no listener is set, for example after
                // release.
                return listener == null;
            }


            public void onListLoaded(List<DanmakuBean> danmakuList) {
                loading = false;
                failCount = 0;
                // The position was reset while this window was loading; drop the result.
                if (from != loadedUntil) {
                    return;
                }
                // Advanced even when the list is null, so an empty window is not fetched again.
                loadedUntil += 10000;

                if (danmakuList == null) {
                    return;
                }

                appendDanmakus(danmakuList);
                if (null != listener) {
                    listener.onDanmakuListReady(danmakuList);
                }

            }
        });
    }

    // Detaches the listener and drops the loaded list.
    public void release() {
        this.listener = null;
        if (null != danmakus) {
            danmakus.clear();
            danmakus = null;
        }
    }

    public interface OnDanmakuListReadyListener {
        void onDanmakuListReady(List<DanmakuBean> list);
    }

    public void appendDanmakus(List<DanmakuBean> danmakuList) {
        if (danmakuList != null && !danmakuList.isEmpty()) {
            this.danmakus.addAll(danmakuList);
        }
    }
}
