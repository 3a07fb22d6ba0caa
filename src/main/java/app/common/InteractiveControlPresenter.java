/*
 * Connects an interactive-video listener to two network paths: following an uploader through
 * RelationHelper and fetching a video's interaction counts through InteractionApi. Results come
 * back through onInteractiveResult and onInteractiveInfo, and each path first checks the view's
 * isShowing, which the panel fragment makes true once it is detached or its activity is ending.
 */
package app.common;

import com.bilibili.bbq.jplayer.bean.BBQVideoInteractiveInfoBean;
import com.bilibili.bbq.jplayer.net.InteractionApi;
import com.bilibili.bbq.utils.misc.RelationHelper;
import app.common.ApiCallback;

import java.util.List;

/**
 * 互动接口控制器
 */
public class InteractiveControlPresenter<V extends VideoInteractiveCallbacks.InteractiveListener> extends BasePresenter<V> {

    protected V view;
    private RelationHelper relationHelper;

    public InteractiveControlPresenter(V view) {
        this.view = view;
        relationHelper = new RelationHelper();
        relationHelper.setListener(new RelationHelper.AttentionListener() {
            @Override
            public void onFollowAction(int state, long mid, int flag) {
                // State 2 is passed on as the unfollow flag; results are dropped while isShowing
                // reports the view gone.
                if (view != null && !view.isShowing()) {
                    view.onInteractiveResult(state == 2, true, null);
                }
            }

            @Override
            public void onError(int state, int nick, String msg) {
                if (view != null && !view.isShowing()){
                    view.onInteractiveResult(state == 2, false, msg);
                }
            }
        });
    }

    public void updateRelation(long mid, long qid, String query) {
        relationHelper.followWithQuery(mid, qid, query);
    }

    public void loadInteractiveInfo(long targetSvid) {
        InteractionApi.fetchInteractiveInfo(String.valueOf(targetSvid), new ApiCallback<List<BBQVideoInteractiveInfoBean>>() {
            @Override
            public void onDataSuccess(List<BBQVideoInteractiveInfoBean> result) {
                onInteractiveInfos(result);
            }

            @Override
            public boolean isCancel() {
                // Delivery is cancelled without a view or when isShowing is true. Errors are
                // ignored, and only the first entry of a non-empty result is delivered.
                return view == null || view.isShowing();
            }

            @Override
            public void onError(Throwable e) {

            }

            public void onInteractiveInfos(List<BBQVideoInteractiveInfoBean> result) {
                if (result != null && !result.isEmpty()) {
                    view.onInteractiveInfo(result.get(0));
                }
            }
        });
    }
}
