/*
 * Search result adapter that also remembers the keyword and the result list it shows.
 */
package app.common;

import com.bilibili.bbq.search.bean.SearchResult;

import java.util.List;

public class SearchSection extends SearchResultAdapter {
	
	private String keyword;
	
	private List<? extends SearchResult> items;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public List<? extends SearchResult> getResultItems() {
		return items;
	}

	@Override
	public void clearData() {
		super.clearData();
		// Since the list is held by reference, clearing it also empties the list the caller passed
		// in.
		if (items != null) {
			items.clear();
			items = null;
		}
	}
	
	public void setResultItems(List<? extends SearchResult> items) {
		// Keeps the caller's list by reference and also hands it to setItems.
		this.items = items;
		setItems(items);
	}
}
