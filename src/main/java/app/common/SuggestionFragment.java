/*
 * The search screen's suggestion page. The parent passes the typed text to updateQuery, which
 * forwards it to the presenter. The presenter answers through onSuggestionsLoaded, which refills
 * the list in place and refreshes the adapter. A tap sends the chosen word back to the parent
 * SearchFragment's searchFor.
 */
package app.common;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.search.bean.SuggestionBean;
import com.bilibili.qing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "suggestion" page of SearchFragment: the words the backend suggests for the text typed so
 * far; tapping one searches for it.
 */
public class SuggestionFragment extends PresenterFragment<SuggestionContract.SuggestionView, SuggestionPresenter>
        implements SuggestionContract.SuggestionView {

    /**
     * This same list instance is given to the adapter, so it is only cleared and refilled, never
     * replaced.
     */
    private final List<SuggestionBean> suggestions = new ArrayList<>();

    private SearchQueryAdapter adapter;

    public static SuggestionFragment newInstance() {
        SuggestionFragment fragment = new SuggestionFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected SuggestionPresenter createPresenter() {
        return new SuggestionPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_layout_basic_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SearchQueryAdapter(getContext(), suggestions);
        // The bounds check drops a tap on a row whose position is no longer in the list. Taps do
        // nothing when the fragment is not inside a SearchFragment.
        adapter.setClickListener(position -> {
            if (position >= 0 && position < suggestions.size() && getParentFragment() instanceof SearchFragment) {
                ((SearchFragment) getParentFragment()).searchFor(suggestions.get(position).value);
            }
        });
        list.setAdapter(adapter);
    }

    public void updateQuery(String query) {
        // Before the presenter exists, or for a null query, nothing is requested.
        if (presenter != null && query != null) {
            presenter.submitQuery(query);
        }
    }

    @Override
    public void onSuggestionsLoaded(List<SuggestionBean> beans) {
        suggestions.clear();
        suggestions.addAll(beans);
        // If results arrive before initViews, only the list is filled. The adapter built later
        // wraps that same list and shows them.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isCancelled() {
        return isShowing();
    }
}
