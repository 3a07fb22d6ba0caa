/*
 * Defines the callbacks a search result screen gets, generic over the result type, and a presenter
 * base typed on that view.
 */
package app.common;

import com.bilibili.bbq.search.bean.SearchResult;
import com.bilibili.bbq.search.bean.SearchResultBean;

public interface SearchResultContract {
	interface SearchResultView<R extends SearchResult> {

		boolean isShowing();

		void onResult(boolean loadMore, SearchResultBean<R> data, String seid, SearchResultBean.MatchNumber matchNumber);

		void onEnd();

		void onError(boolean refresh, String message);

		/**
		 * matchNumber is null when no response body arrived.
		 */
		void onEmpty(SearchResultBean.MatchNumber matchNumber);
	}

	abstract class SearchResultPresenterBase<R extends SearchResult> extends WeakRefHolder<SearchResultView<R>> {
	}
}
