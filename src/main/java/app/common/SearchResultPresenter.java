/*
 * Shared paging state and response handling for search presenters. Subclasses call search first
 * and send their request only when it returns false; the SearchCallback they pass clears loading
 * and updates hasMore before reporting to the view.
 */
package app.common;

import android.text.TextUtils;

import com.bilibili.bbq.search.bean.SearchResult;
import com.bilibili.bbq.search.bean.SearchResultBean;
import app.common.ApiCallback;

public abstract class SearchResultPresenter<T extends SearchResult> extends SearchResultContract
		.SearchResultPresenterBase<T> {
	
	protected boolean hasMore = true;
	boolean loading = false;
	String cursor  = "";
	String keyword;
	
	public boolean search(boolean local, boolean refresh, String keyword) {
		// && binds first, so this stops while a request is pending, or when paging has ended and
		// this is not a new local search; the view then gets a null result.
		if (loading || !hasMore && !local) {
			if (hasValue()) {
				getValue().onResult(local, null, null, null);
			}
			return true;
		}
		if (!TextUtils.isEmpty(this.keyword)) {
			// Repeating the stored keyword as a local refresh does nothing.
			if (keyword.equals(this.keyword) && local && refresh) {
				return true;
			}
		}
		loading = true;
		this.keyword = keyword;
		return false;
	}
	
	public void reset() {
		hasMore = true;
		loading = false;
		cursor = "";
		keyword = "";
	}

	protected class SearchCallback extends ApiCallback {

		protected final boolean loadMore;
		protected final boolean refresh;

		SearchCallback(boolean loadMore, boolean refresh) {
			this.loadMore = loadMore;
			this.refresh = refresh;
		}

		public void onResult(SearchResultBean<T> data) {
			loading = false;
			if (data != null) {
				hasMore = data.hasMore();
			}
			// Empty or missing results reach the view only when loadMore is set, which subclasses
			// pass as their local flag.
			if (data == null || data.isEmpty()) {
				if (loadMore) {
					getValue().onEmpty(data == null ? null : data.matchNumber);
				}
			} else {
				data.setSeid();
				if (hasValue()) {
					getValue().onResult(loadMore, data, data.seid, data.matchNumber);
				}
				if (!hasMore) {
					getValue().onEnd();
				}
			}
		}

		@Override
		public void onDataSuccess(Object object) {
			onResult((SearchResultBean<T>) object);
		}

		@Override
		public void onError(Throwable t) {
			loading = false;
			getValue().onError(refresh, t.getMessage());
		}

		@Override
		public boolean isCancel() {
			return reference == null || getValue() == null || getValue().isShowing();
		}
	}
}
