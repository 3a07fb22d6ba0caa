/*
 * Feeds danmaku items to a RenderHandler built over a layout queue and a loaded queue, posting
 * message code 1 from start, 2 from insert and 3 from clear. A DanmakuLoader for the chat id
 * delivers bean lists, which are turned into items and inserted one at a time. The dispatcher
 * registers itself as the layout queue's TimeListener, so each clock time the queue reports is
 * passed on to the loader.
 */
package app.common;

import android.os.Message;

import com.bilibili.danmaku.bean.DanmakuBean;

import java.util.List;

public class DanmakuDispatcher implements DanmakuQueue2.TimeListener {

    private RenderHandler handler;
    private DanmakuLoader source;

    public DanmakuDispatcher(long chatId, DanmakuQueue2 layoutQueue, DanmakuQueue loadedQueue ) {
        layoutQueue.setListener(this);
        handler = new RenderHandler(layoutQueue, loadedQueue);
        source = new DanmakuLoader(chatId);
        source.setListener(new DanmakuLoader.OnDanmakuListReadyListener() {
            @Override
            public void onDanmakuListReady(List list) {
                onDataLoaded(list);
            }
        });
    }

    /**
     * 获取弹幕数据
     */
    private void onDataLoaded(List list) {
        // createItems returns null for a null or empty list, and insertAll ignores that; a null
        // bean becomes a null item, which insert skips.
        insertAll(DanmakuUtils.createItems(list));
    }

    /**
     * @desc 开始
     */
    public void start() {
        handler.obtainMessage(1).sendToTarget();
    }

    /**
     * @desc 新增弹幕
     */
    public void insert(int seekToInsert, DanmakuItem item) {
        if (item != null && handler != null) {
            // The index travels with the item in a LoadResult; insertAll always passes -1.
            LoadResult result = new LoadResult(seekToInsert, item);
            Message message = handler.obtainMessage();
            message.obj = result;
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * @desc 新增弹幕集合
     */
    public void insertAll(List<DanmakuItem> items) {
        if(items == null || items.isEmpty()) return;
        for (int i = 0; i < items.size(); i++) {
            insert(-1, items.get(i));
        }
    }

    /**
     * @desc 释放
     */
    public void release() {
        if(handler != null) {
            handler.clear();
        }
        source.release();
    }

    /**
     *@desc 重置时间坐标
     */
    public void setPlayTime(long pts) {
        source.resetPosition(pts);
    }

    /**
     *@desc 时钟回调
     */
    @Override
    public void onTimeChanged(long time) {
        source.updatePosition(time);
    }

    /**
     *@desc 清除所有弹幕
     */
    public void clear() {
        Message message = handler.obtainMessage();
        message.what = 3;
        handler.sendMessage(message);
    }

    /**
     *@desc 获取所有弹幕数据
     */
    public List<DanmakuBean> getDanmakus() {
        return source.getDanmakus();
    }
}
