/*
 * Defines the callbacks a search history tag view receives, and a presenter base typed on that
 * view.
 */
package app.common;

import com.bilibili.bbq.search.bean.SearchTagBean;

import java.util.List;

public interface SearchTagContract {
	interface SearchTagView {

		boolean isShowing();

		void onTagsLoaded(List<SearchTagBean> history);

		void onTagRemoved(int index, SearchTagBean tag);
	}

	abstract class SearchTagPresenterBase extends WeakRefHolder<SearchTagView> {
	}
}
