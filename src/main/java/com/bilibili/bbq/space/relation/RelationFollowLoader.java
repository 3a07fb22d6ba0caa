/*
 * Pages through a friends list fetched from SocialApiService.getBilibiliFriends by cursor, and
 * hands each page to the view returned by getValue(). The loading flag blocks overlapping
 * requests. Once hasMore is false, only a refresh can start a new request, and a refresh first
 * resets the cursor.
 */
package com.bilibili.bbq.space.relation;

import com.bilibili.bbq.space.api.SocialApiService;
import com.bilibili.bbq.space.bean.ImportFriendsBean;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

public class RelationFollowLoader extends RelationContract.RelationPresenterBase {
    private String cursor = "";
    private boolean loading = false;
    private boolean hasMore = true;

    public void loadData(final boolean isRefresh) {
        // A request already in flight always wins; when no more pages remain, only a refresh gets
        // past this check.
        if (loading || (!hasMore && !isRefresh)) {
            return;
        }
        loading = true;

        if (isRefresh) {
            // An empty cursor asks for the first page again.
            cursor = "";
        }

        ApiServiceFactory.createService(SocialApiService.class).getBilibiliFriends(cursor).enqueue(new ApiCallback() {
            @Override
            public void onDataSuccess(Object data) {
                handleResult((ImportFriendsBean) data);
            }

            public void handleResult(ImportFriendsBean data) {
                loading = false;
                if (data == null || data.isEmpty()) {
                    getValue().showEmptyState();
                    hasMore = false;
                    return;
                }
                getValue().showUsers(data.list);
                hasMore = data.hasMore;
                // The next request continues after the last user of this page.
                cursor = data.list.get(data.list.size() - 1).mCursorValue;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                getValue().showError(e.getMessage());
            }

            @Override
            public boolean isCancel() {
                // The callback is skipped once the view is gone or while it reports a page load of
                // its own.
                return getValue() == null || getValue().isPageLoading();
            }
        });
    }
}
