/*
 * Keeps a most-recent-first list of at most six searched tag names, persisted as a JSON string in
 * preferences. history stays empty until loadHistory reads the stored list, and every change
 * writes the whole list back.
 */
package app.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.BasePreferences;
import com.bilibili.bbq.search.bean.SearchTagBean;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryPresenter extends SearchTagContract.SearchTagPresenterBase {
	
	private final BasePreferences   storage;
	private       List<String> history;
	
	public SearchHistoryPresenter(Context context) {
		this.storage = new BasePreferences(context);
		this.history = new ArrayList<>();
	}

	public void addHistory(SearchTagBean tag) {
		// Removing first drops a duplicate so a repeated tag moves to the front; e.g. adding c to
		// [a,b,c] gives [c,a,b], and a seventh distinct name pushes out the oldest.
		history.remove(tag.getTagName());
		history.add(0, tag.getTagName());
		if (history.size() > 6) {// max 6
			history.remove(history.size() - 1);
		}
		
		storage.putString("searchHistory", JSON.toJSONString(history));
	}
	
	public void removeHistory(int index, SearchTagBean tag) {
		if (history.remove(tag.getTagName())) {
			storage.putString("searchHistory", JSON.toJSONString(history));
			getValue().onTagRemoved(index, tag);
		}
	}
	
	public void clearHistory() {
		history.clear();
		storage.putString("searchHistory", "");
	}
	
	public void loadHistory() {
		history = JSON.parseArray(storage.getString("searchHistory", ""), String.class);
		if (history == null) {
			// A null parse result becomes an empty list so later edits always have a list to work
			// on.
			history = new ArrayList<>();
		}
		final List<SearchTagBean> tags = new ArrayList<>();
		for (String tagName : history) {
			tags.add(new SearchTagBean(tagName));
		}
		if (getValue() != null && !getValue().isShowing()) {
			getValue().onTagsLoaded(tags);
		}
	}
}
