/*
 * Defines how search suggestions reach a view, and a presenter base typed on that view.
 */
package app.common;

import com.bilibili.bbq.search.bean.SuggestionBean;

import java.util.List;

public interface SuggestionContract {

	abstract class SuggestionPresenterBase extends WeakRefHolder<SuggestionView> {
	}

	interface SuggestionView {
		void onSuggestionsLoaded(List<SuggestionBean> beans);

		boolean isCancelled();
	}
}
