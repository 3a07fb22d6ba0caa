/*
 * Runs user searches through the shared SearchResultPresenter checks and pages them by the cursor
 * value of the last user in each response.
 */
package app.common;

import com.bilibili.bbq.search.bean.SearchResultBean;
import com.bilibili.bbq.search.bean.UserResult;

public final class UserSearchPresenter extends SearchResultPresenter<UserResult> {
	@Override
	public boolean search(boolean local, boolean refresh, String keyword) {
		if (super.search(local, refresh, keyword)) {
			return true;
		}
		if (local) {
			// A local search starts again from the first page.
			cursor = "";
		}
		SearchRequests.searchUsers(keyword, cursor, new UserSearchCallback(local, refresh));
		return true;
	}

	private class UserSearchCallback extends SearchCallback {
		@Override
		public void onDataSuccess(Object object) {
			onResult((SearchResultBean<UserResult>) object);
		}

		public UserSearchCallback(boolean loadMore, boolean refresh) {
			super(loadMore, refresh);
		}

		@Override
		public void onResult(SearchResultBean<UserResult> data) {
			super.onResult(data);
			if (data == null || data.list == null || data.list.isEmpty()) {
				return;
			}
			// Taken after super.onResult has reported the page; an empty or missing list keeps the
			// previous cursor.
			cursor = data.list.get(data.list.size() - 1).getCursorValue();
		}
	}
}
