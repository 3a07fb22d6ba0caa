/*
 * Creates and owns a RelationHelper, passes follow requests for a user id to it, and turns both
 * its success and error callbacks into a single onResult call on the view.
 */
package app.common;

import com.bilibili.bbq.utils.misc.RelationHelper;

public class FollowPresenter<V extends PageLoadCallbacks.PageLoadListener> extends BasePresenter<V> {

    private RelationHelper relationHelper;
    protected V view;

    public FollowPresenter(V view) {
        this.view = view;
        relationHelper = new RelationHelper();
        relationHelper.setListener(new RelationHelper.AttentionListener() {
            @Override
            public void onFollowAction(int modId, long up, int state) {
                // Results are dropped whenever the view's isShowing() returns true. uiFollowing is
                // true for every modId except 5, and the fragment's onResult inverts it to get the
                // new follow state.
                if (view != null && !view.isShowing()) {
                    final boolean uiFollowing = modId != 5;
                    view.onResult(uiFollowing, true, null);
                }
            }

            @Override
            public void onError(int modId, int state, String errorText) {
                if (view != null && !view.isShowing()) {
                    final boolean uiFollowing = modId != 5;
                    view.onResult(uiFollowing, false, errorText);
                }
            }
        });
    }

    public void requestFollow(long mid) {
        relationHelper.followUser(mid);
    }

}
