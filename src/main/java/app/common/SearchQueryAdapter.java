package app.common;

import android.content.Context;
import android.widget.TextView;

import com.bilibili.bbq.search.bean.SuggestionBean;
import com.bilibili.qing.R;

import java.util.List;

/**
 * Suggestion rows. The layout's root view must be a TextView, because bindItem casts itemView to
 * one.
 */
public class SearchQueryAdapter extends LayoutBindingAdapter<SuggestionBean> {
	
	public SearchQueryAdapter(Context context, List<SuggestionBean> items) {
		super(context, items);
	}
	
	@Override
	protected void bindItem(BaseViewHolder holder, int position, SuggestionBean item, List<Object> payloads) {

		// The name is shown with SearchHighlighter's spans.
		final Context context = holder.itemView.getContext();
		((TextView) holder.itemView).setText(SearchHighlighter.toSpanned(context, item.name));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.bbq_item_search_query;
	}
}
