/*
 * Runs a background-music search screen: a SearchView bar above a content area in which
 * FragmentSwitcher swaps a home fragment and a result fragment by tag. Typing, the IME search key
 * and the cancel button drive that switch. A submitted query goes to the home fragment. search()
 * moves to the result fragment and forwards the query and page to it. finishWithResult hands an
 * AudioRes back to the caller. The companion start() opens this screen for a result, with the same
 * fade used when it finishes.
 */
package com.bilibili.bbq.editor.bgm.search

import com.bilibili.qing.R

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.common.BgmSearchFragment
import app.common.BgmSearchResultFragment
import app.common.DensityUtils
import app.common.FragmentMapBuilder
import app.common.FragmentSwitcher
import app.common.ForegroundTracker
import app.common.NetworkActivity
import app.common.PageStatsProvider
import com.bilibili.bbq.editor.bean.AudioRes

class BgmSearchActivity : NetworkActivity(), PageStatsProvider {
    private var searchBarContainer: View? = null
    private var searchView: SearchView? = null
    private var searchText: EditText? = null
    private var searchCloseButton: ImageView? = null
    private var cancelButton: View? = null
    private var fragmentSwitcher: FragmentSwitcher? = null

    private var searchHomeFragment: BgmSearchFragment? = null
    private var searchResultFragment: BgmSearchResultFragment? = null
    private var queryListener: SearchView.OnQueryTextListener? = null

    override fun getLayoutId(): Int {
        return R.layout.bbq_editor_bgm_activity_search
    }

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        initViews()
        observeWindowAttach()

        // On KitKat and later the bar's top margin grows by the status bar height, which moves it
        // below the status bar. This only happens when the bar's layout params are
        // ConstraintLayout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = DensityUtils.getStatusBarHeight(this)
            val layoutParams = searchBarContainer?.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                layoutParams.topMargin += statusBarHeight
                searchBarContainer?.layoutParams = layoutParams
            }
        }

        searchHomeFragment = BgmSearchFragment.newInstance()
        searchResultFragment = BgmSearchResultFragment.newInstance()
        // The tags registered here must match the strings later passed to showFragment and
        // compared with getCurrentTag.
        fragmentSwitcher = FragmentSwitcher(
            supportFragmentManager, FragmentMapBuilder().apply {
                add(searchHomeFragment, "searchHomeFragment")
                add(searchResultFragment, "searchResultFragment")
            },
            R.id.bgm_search_content
        )

        fragmentSwitcher?.showFragment("searchHomeFragment")
    }

    private fun initViews() {
        searchBarContainer = findViewById(R.id.bgm_search_bar_container)
        searchView = findViewById(R.id.bgm_search_bar)
        // The text field and close button are looked up inside the SearchView's own view tree, not
        // in the activity layout.
        searchText = searchView?.findViewById(R.id.search_src_text)
        searchCloseButton = searchView?.findViewById(R.id.search_close_btn)
        cancelButton = findViewById(R.id.bgm_search_cancel)

        queryListener = object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A non-empty submit clears old results, hides the keyboard and passes the query
                // with page 1 to the home fragment. Returning true stops SearchView's default
                // handling. An empty submit returns false.
                return if (!TextUtils.isEmpty(query)) {
                    searchResultFragment?.clearResults()
                    toggleSoftInput(false)
                    searchHomeFragment?.search(query, 1)
                    true
                } else {
                    false
                }
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Clearing the text empties the results and goes back to the home fragment.
                if (TextUtils.isEmpty(newText)) {
                    searchResultFragment?.clearResults()
                    showHomeFragment()
                } else if (newText.length > 32) {
                    try {
                        searchView?.setQuery(newText.substring(0, 32), false)
                        showToastRes(R.string.bbq_editor_bgm_search_query_text_limit_error_msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                return true
            }
        }

        searchView?.let {
            it.setOnQueryTextListener(queryListener)

            it.isFocusable = true
            it.requestFocus()
        }

        searchText?.let {
            val resources = resources
            val textColor = resources.getColor(R.color.white)
            val hintColor = resources.getColor(R.color.error_text)
            val hint = resources.getText(R.string.bbq_editor_bgm_search_query_hint)
            it.setPadding(it.paddingLeft, it.paddingTop, 0, it.paddingBottom)
            it.setTextSize(14f)
            it.setTextColor(textColor)
            it.setHintTextColor(hintColor)
            it.hint = hint
            // The close icon is visible only while the field has focus; resource 0 removes the
            // image.
            it.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus: Boolean ->
                if (hasFocus) {
                    searchCloseButton?.setImageResource(R.drawable.bbq_ic_bgm_search_close)
                } else {
                    searchCloseButton?.setImageResource(0)
                }
            }
            // The hint text is passed in so that pressing search on an empty field searches the
            // hint.
            it.setOnEditorActionListener(QueryEditorActionListener(hint, this))
        }

        searchCloseButton?.let {
            val context = ForegroundTracker.getAppContext()
            it.setPadding(DensityUtils.dpToPx(context, 6f), it.paddingTop, DensityUtils.dpToPx(context, 4f), it.paddingBottom)
        }

        // Cancel routes through closeSearch(true), so it ends up in onBackPressed, where the
        // result fragment may still consume it.
        cancelButton?.setOnClickListener {
            searchResultFragment?.clearResults()
            closeSearch(true)
        }

    }


    override fun onVisibilityChanged(isResumedState: Boolean) {
        super.onVisibilityChanged(isResumedState)
        // The fullscreen flag is cleared on every visibility change, not just once.
        clearFullscreenFlag()
    }

    private fun clearFullscreenFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * On the result page the result fragment may consume back. Elsewhere, back is swallowed while
     * the home fragment reports isSearchEnabled. Otherwise the default back handling runs.
     */
    override fun onBackPressed() {
        if (fragmentSwitcher?.getCurrentTag() == "searchResultFragment") {
            if (searchResultFragment?.handleBackPressed() == true) return
        } else {
            if (searchHomeFragment?.isSearchEnabled() == true) return
        }
        super.onBackPressed()
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.bbq_alpha_in, R.anim.bbq_alpha_out)
    }

    /**
     * RESULT_OK is set even when res is null; in that case the intent carries no extras.
     */
    fun finishWithResult(res: AudioRes?) {
        val intent = Intent()
        res?.let {
            val bundle = Bundle()
            bundle.putParcelable("key_bgm_instance", it)
            intent.putExtras(bundle)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Always returns false, whatever backPressed is.
     */
    private fun closeSearch(backPressed: Boolean): Boolean {
        toggleSoftInput(false)
        if (backPressed) {
            onBackPressed()
        }
        return false
    }

    override fun toggleSoftInput(toShow: Boolean) {
        // Clearing focus first also removes the close icon through the focus listener.
        searchText?.clearFocus()
        super.toggleSoftInput(toShow)
    }

    private fun showHomeFragment() {
        fragmentSwitcher?.let {
            if (it.getCurrentTag() != "searchHomeFragment") {
                it.showFragment("searchHomeFragment")
            }
        }
    }

    /**
     * The keyboard is hidden before switching, and only when the result fragment is not already
     * showing.
     */
    private fun showResultFragment() {
        fragmentSwitcher?.let {
            if (it.getCurrentTag() != "searchResultFragment") {
                toggleSoftInput(false)
                it.showFragment("searchResultFragment")
            }
        }
    }

    fun search(newQueryText: String, page: Int = 1) {

        searchView?.let {
            searchCloseButton?.setImageResource(0)

            // With the listener detached, setQuery with submit true triggers neither
            // onQueryTextSubmit nor onQueryTextChange. The listener is restored after the result
            // fragment has the query.
            it.setOnQueryTextListener(null)
            it.setQuery(newQueryText, true)
            it.clearFocus()

            showResultFragment()

            searchResultFragment?.search(newQueryText, page)
            it.setOnQueryTextListener(queryListener)
        }
    }

    /**
     * Page-view event id and page name reported through PageStatsProvider.
     */
    override fun getEventId(): String {
        return "bbq.music-search.0.0.pv"
    }

    override fun getPageName(): String {
        return "music-search"
    }

    override fun getArgs(): Array<String>? {
        return null
    }

    /**
     * Returning true for every editor action keeps SearchView from handling it again.
     */
    private class QueryEditorActionListener internal constructor(private val text: CharSequence, private val activity: BgmSearchActivity) : TextView.OnEditorActionListener {
        override fun onEditorAction(text: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            // On the search action, an empty query searches the hint text. Otherwise the current
            // query is resubmitted, which reaches onQueryTextSubmit.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val query = activity.searchView?.query
                if (TextUtils.isEmpty(query)) {
                    activity.search(this.text.toString())
                } else {
                    activity.searchView?.setQuery(query, true)
                }
            }
            return true
        }
    }

    companion object {
        /**
         * launch prefers the fragment's host activity. With a fragment, the result is delivered to
         * that fragment. start always passes a null activity, so a detached fragment launches
         * nothing.
         */
        fun start(fragment: Fragment?, requestCode: Int) {
            launch(null, fragment, requestCode)
        }

        private fun launch(activity: Activity?, fragment: Fragment?, requestCode: Int) {
            val act = fragment?.activity ?: activity
            act ?: return

            val intent = Intent(act, BgmSearchActivity::class.java)
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode)
            } else {
                activity?.startActivityForResult(intent, requestCode)
            }
            act.overridePendingTransition(R.anim.bbq_alpha_in, R.anim.bbq_alpha_out)
        }
    }

    override fun isTrack(): Boolean {
        return true
    }

    override fun shouldUseLightStatusBar(): Boolean {
        return false
    }
}
