/*
 * Hosts the search page: a SearchView on top and, below it, one of three child pages (history,
 * suggestions or the result tabs), swapped by a FragmentSwitcher under the tags "history",
 * "suggestion" and "queryResult". onArgumentsRead builds the child fragments, the switcher and the
 * query listener, which initViews then uses to wire the search box and either show history or run
 * the query it was given. Typing drives the switching: empty text shows history, other text shows
 * suggestions, and a submit records the query in history and shows the results. queryText,
 * hasSearched and wasInQueryResult track the shown query, whether the result page has been
 * prepared, and where the back path returns to.
 */
package app.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.bilibili.qing.R;

public class SearchFragment extends NetworkFragment
{

    private SearchView searchView;

    private SuggestionFragment suggestionFragment;

    private SearchHistoryFragment historyRepository;

    /**
     * 搜索结果 Tabs
     */
    private SearchTabsFragment resultTabsFragment;

    /**
     * 缓存上一次进入的页面
     */
    private boolean wasInQueryResult = false;

    /**
     * 获取当前的搜索词
     */
    private String queryText;

    /**
     * False until the result page is first prepared. showHistory clears it, so the next search
     * rebuilds the tabs through prepareQueryResult instead of only switching to them.
     */
    private boolean hasSearched = false;

    private FragmentSwitcher pageSwitcher;

    private EditText queryInput;

    private ImageView clearButton;

    private SearchView.OnQueryTextListener queryListener;

    /**
     * from is stored as an int and later passed on as a string, for example 1 becomes "1".
     */
    public static SearchFragment newInstance(String queryText,int from)
    {
        Bundle args = new Bundle();
        args.putString("queryString", queryText);
        args.putInt("from",from);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.bbq_fragment_search;
    }
    
    @Override
    protected void initViews(View rootView,Bundle savedInstanceState)
    {
        searchView = (SearchView) rootView.findViewById(R.id.search_bar);
        View cancelView = rootView.findViewById(R.id.cancel);

        // With no initial query the box takes focus; with one it is made unfocusable.
        if (TextUtils.isEmpty(queryText))
        {
            searchView.setFocusable(true);
            searchView.requestFocus();
        }
        else
            searchView.setFocusable(false);

        clearButton =  searchView.findViewById(R.id.search_close_btn);
        // The clear's word shows while the clear does: SearchView hides it with the text, and this fragment takes its image away.
        View clearLabel = getLayoutInflater().inflate(R.layout.bbq_search_clear_label, (ViewGroup) clearButton.getParent(), false);
        ((ViewGroup) clearButton.getParent()).addView(clearLabel);
        // The label's visibility is recomputed on every layout pass of the search view.
        searchView.getViewTreeObserver().addOnGlobalLayoutListener(() -> clearLabel.setVisibility(clearButton.getVisibility() == View.VISIBLE && clearButton.getDrawable() != null ? View.VISIBLE : View.GONE));

        queryInput = searchView.findViewById(R.id.search_src_text);
        queryInput.setTextColor(getResources().getColor(R.color.bbq_text_color_primary_dark));
        queryInput.setTextSize(14);
        queryInput.setHintTextColor(getResources().getColor(R.color.bbq_text_color_secondary_dark));
        queryInput.setHint(getString(R.string.search_hint));

        queryInput.setOnFocusChangeListener((v, hasFocus) -> onQueryFocusChanged(v,hasFocus));
        cancelView.setOnClickListener(v -> onCancelClicked(v));
        queryInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v,actionId,event));
        // The listener is attached only after the box is set up; searchFor below detaches it again
        // while it runs.
        searchView.setOnQueryTextListener(queryListener);

        if (TextUtils.isEmpty(queryText))
            pageSwitcher.showFragment("history");
        else
            searchFor(queryText);
    }

    private void onQueryFocusChanged(View v,boolean hasFocus)
    {
        if (hasFocus)
        {
            // Focusing the box sets "2" as the value the result tabs report as their stats
            // argument.
            updateResultQuery("2");
            // The clear icon is shown only while the box has focus and removed on blur; the label
            // listener then hides the word with it.
            clearButton.setImageResource(R.drawable.bbq_ic_search_close);
            showSuggestion();

            String input = queryInput.getText().toString();
            // Suggestions are refreshed for the current text at once, because gaining focus fires
            // no text change.
            suggestionFragment.updateQuery(input);
        }
        else
        {
            clearButton.setImageResource(0);
        }
    }

    private void onCancelClicked(View v)
    {
        // Cancel first returns to the results when suggestions were opened from them; otherwise it
        // hides the keyboard and leaves through the activity's back handling.
        handleBack(true);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
       // An empty search action shows a toast instead of submitting; a non-empty one resubmits the
       // current text through queryListener.onQueryTextSubmit. Returning true consumes every editor action.
       if (actionId == EditorInfo.IME_ACTION_SEARCH && TextUtils.isEmpty(queryInput.getText()))
           ToastUtils.show(getContext(),"请输入作品 / 用户", Toast.LENGTH_SHORT);
       else if (actionId == EditorInfo.IME_ACTION_SEARCH)
           searchView.setQuery(searchView.getQuery(),true);

       return true;
    }

    /**
     * Returns from the suggestions to the query result if there is one, otherwise hides the keyboard.
     *
     * @param keyReleased Whether to leave the page afterwards
     * @return Whether the query result was shown again
     */
    private boolean handleBack(boolean keyReleased)
    {
        // All three must hold: suggestions were entered from the results, suggestions are showing
        // now, and a result page exists to go back to.
        if (wasInQueryResult && pageSwitcher.currentTag().equals("suggestion")
                && getChildFragmentManager().findFragmentByTag("queryResult") != null)
        {
            // Puts the last submitted query back in the box without submitting it again.
            searchView.setQuery(queryText, false);
            showQueryResult();
            return true;
        }

        hideKeyboard(false);

        if(keyReleased)
            getActivity().onBackPressed();

        return false;
    }

    @Override
    protected void onArgumentsRead(Bundle arguments)
    {
        // A missing query becomes "" and a missing from becomes 1.
        queryText = arguments.getString("queryString","");
        int from = arguments.getInt("from",1);

        FragmentMapBuilder pagerAdapter = new FragmentMapBuilder();

        historyRepository = SearchHistoryFragment.Companion.newInstance();
        suggestionFragment = SuggestionFragment.newInstance();
        resultTabsFragment = SearchTabsFragment.newInstance();

        // History and the result tabs both receive from as a string before any page is shown.
        saveHistory(String.valueOf(from));


        updateResultQuery(String.valueOf(from));

        pagerAdapter.add(historyRepository, "history");
        pagerAdapter.add(suggestionFragment, "suggestion");
        pagerAdapter.add(resultTabsFragment, "queryResult");

        pageSwitcher = new FragmentSwitcher(getChildFragmentManager(),pagerAdapter,R.id.search_content);

        // onQueryTextSubmit accepts only non-empty queries and then searches and records them; onQueryTextChange shows suggestions
        // for non-empty text and history for empty text.
        queryListener = new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                boolean result = !TextUtils.isEmpty(query);

                if (result)
                {
                    // Clearing focus runs onQueryFocusChanged with false, which removes the clear
                    // icon before the keyboard is hidden.
                    searchView.clearFocus();
                    queryText = query;

                    hideKeyboard(false);

                    // The first search prepares the result page, which resets the tabs and
                    // replaces the content; later searches only switch back to it.
                    if (hasSearched)
                        showQueryResult();
                    else
                    {
                        prepareQueryResult();
                        hasSearched = true;
                    }
                    // Only this submit path adds the query to history, so queries run through
                    // searchFor are not recorded.
                    historyRepository.addTag(query);
                }
                return result;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                if (!TextUtils.isEmpty(newText))
                {
                    showSuggestion();
                    suggestionFragment.updateQuery(newText);
                }
                else
                    showHistory();

                return true;
            }
        };
    }

    /**
     * Switch to history view.
     */
    private void showHistory()
    {
        // Emptying the box clears hasSearched, so the next submit rebuilds the result tabs.
        hasSearched = false;

        if (!pageSwitcher.currentTag().equals("history"))
            pageSwitcher.showFragment("history");
    }

    /**
     * Switch to queryResult view.
     */
    public void showQueryResult()
    {
        // The keyboard is hidden only when the page actually switches.
        if (!pageSwitcher.currentTag().equals("queryResult"))
        {
            hideKeyboard(false);
            pageSwitcher.showFragment("queryResult");
        }
    }

    /**
     * Make the query result fragment ready.
     */
    public void prepareQueryResult()
    {
        // Existing tabs are rebuilt so that fresh result fragments load the new query. The page is
        // replaced rather than merely shown.
        if (!pageSwitcher.currentTag().equals("queryResult"))
        {
            if (resultTabsFragment != null)
                resultTabsFragment.resetTabs();
            searchView.setFocusable(false);
            pageSwitcher.replaceWith("queryResult");
        }
    }

    /**
     * Sets the query and shows its result.
     *
     * @param query The search query.
     */
    public void searchFor(String query)
    {
        this.queryText = query;
        // The listener is detached while setQuery submits, so this programmatic query skips
        // queryListener.onQueryTextSubmit and is not added to history; it is reattached at the end.
        searchView.setOnQueryTextListener(null);
        // Submitting with the listener detached updates the box text without running
        // onQueryTextSubmit.
        searchView.setQuery(query, true);
        searchView.clearFocus();
        // Removes the clear icon, since the box is no longer being edited.
        clearButton.setImageResource(0);

        if (hasSearched)
            showQueryResult();
        else
        {
            prepareQueryResult();
            hasSearched = true;
        }
        searchView.setOnQueryTextListener(queryListener);
    }

    private void showSuggestion()
    {
        if (!pageSwitcher.currentTag().equals("suggestion"))
        {
            // Records whether suggestions were opened from the results, which handleBack uses to
            // return there.
            wasInQueryResult = pageSwitcher.currentTag().equals("queryResult");
            pageSwitcher.showFragment("suggestion");
        }
    }

    /**
     * Hide the editSearch and the keyboard.
     *
     * @param isBack If true, toggles the soft input instead of hiding it.
     */
    public void hideKeyboard(boolean isBack)
    {
        queryInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm  == null)
            return;

        // With isBack true the soft input is toggled; otherwise it is hidden from the search
        // view's window.
        if (isBack)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        else
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    public String getQueryText()
    {
        // Result tabs take their query from here, so they search the box's current text rather
        // than queryText.
        return searchView.getQuery().toString();
    }

    public void saveHistory(String from)
    {
        if(historyRepository != null)
            historyRepository.setFrom(from);
    }

    public void updateResultQuery(String from)
    {
        if(resultTabsFragment != null)
            resultTabsFragment.setKeyword(from);
    }

    public SearchTabsFragment getResultTabs()
    {
        return resultTabsFragment;
    }
}
