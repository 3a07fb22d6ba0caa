/*
 * Runs follow and like actions for a video panel and pushes results to the view from getValue().
 * Follow goes through RelationHelper, whose listener reports success or failure; fetched
 * interaction info reaches the view from the first list item only; likes are sent through
 * InteractionApi and reported to the view at once.
 */
package app.common;

import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean;
import com.bilibili.bbq.jplayer.net.InteractionApi;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.RelationHelper;

import java.util.List;

public class VideoInteractPresenter extends BasePresenter<PanelCallbacks.Callback> {

    private RelationHelper relationHelper = new RelationHelper();

    public VideoInteractPresenter() {
        relationHelper.setListener(new RelationHelper.AttentionListener() {
            @Override
            public void onFollowAction(int attribute, long userId, int newAttribute) {
                // Results are dropped when there is no view or when its isShowing() is true;
                // isCancel below uses the same test for the fetch.
                if (getValue() == null || getValue().isShowing()) {
                    return;
                }
                //判断是关注还是取消
                getValue().onFollowResult(attribute == 2, true, null);
            }

            @Override
            public void onError(int nowStatus, int targetStatus, String message) {
                if (getValue() == null || getValue().isShowing()) {
                    return;
                }
                //判断是关注还是取消
                getValue().onFollowResult(nowStatus == 2, false, message);
            }
        });
    }

    public void loadInteractInfo(long cid) {
        InteractionApi.fetchInteractiveInfo(String.valueOf(cid), new com.bilibili.okretro.BiliApiDataCallback<List<BBQVideoInteractiveInfoBean>>() {
            @Override
            public void onDataSuccess(List<BBQVideoInteractiveInfoBean> resp) {
                onInteractInfoList(resp);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public boolean isCancel() {
                return getValue() == null || getValue().isShowing();
            }

            private void onInteractInfoList(List<BBQVideoInteractiveInfoBean> infoList) {
                //当前仅获取第一个Item的下发的视频点赞及关注信息
                if (infoList != null && !infoList.isEmpty()) {
                    getValue().onInteractiveInfo(infoList.get(0));
                }
            }
        });
    }

    public void onRelationClick(long from, long to, String query) {
        relationHelper.followWithQuery(from, to, query);
        // Click tracking: the parameter key is the from id as text and its value is "1".
        new TrackEvent.Builder()
                .setEventId("bbq.general.general.0.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .putParam(Long.toString(from), Integer.toString(1))
                .build()
                .send();
    }

    /**
     * 点赞
     */
    public void addRelation(long cid, String query) {
        InteractionApi.addFavour(cid, query);
        // The view gets result code -1 at once, without waiting for addFavour's response.
        getValue().onFollowResultCode(false, true, -1);
    }

    /**
     * 取消 点赞
     */
    public void removeRelation(long cid, String query) {
        InteractionApi.cancelFavour(cid, query);
        // Same immediate report as addRelation, with true as the first argument.
        getValue().onFollowResultCode(true, true, -1);
    }
}
