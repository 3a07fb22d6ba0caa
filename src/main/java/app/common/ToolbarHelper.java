/*
 * Sets up the activity's toolbar with id toolbar from Builder options. It makes the toolbar the
 * support action bar, shows or hides the up navigation, writes the title into the view with id
 * toolbar_title, and binds click listeners by view id. Builder.build creates the helper, which
 * does all setup in its constructor. It returns the toolbar, or null when the layout has none, in
 * which case nothing else is set up.
 */
package app.common;

import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 工具条帮助类
 */

public class ToolbarHelper {

    private Toolbar      toolbar;
    private TextView     titleView;
    private androidx.appcompat.app.AppCompatActivity activity;
    private String       title;
    private boolean      hideNavigation;
    private ToolbarListener listener;
    private Map<Integer, View.OnClickListener> clickListeners;

    public Toolbar getToolbar() {
        return toolbar;
    }


    /**
     * Every Builder field is copied before init, because init reads them; build does not keep the
     * helper itself.
     */
    private ToolbarHelper(Builder builder) {
        activity = builder.activity;
        listener = builder.listener;
        title = builder.title;
        hideNavigation = builder.hideNavigation;
        clickListeners = builder.clickListeners;
        init();
    }


    private void init() {
        toolbar = activity.findViewById(R.id.toolbar);
        // A layout without R.id.toolbar leaves the action bar unchanged.
        if (toolbar == null) return;

        // setSupportActionBar must come first, because initNavigation reads getSupportActionBar.
        activity.setSupportActionBar(toolbar);
        initNavigation();
        initTitle();
        initListeners();
    }


    private void initTitle() {
        // Looked up across the whole activity, not only inside the toolbar.
        titleView = activity.findViewById(R.id.toolbar_title);
        if (titleView == null) return;

        // A null or empty title keeps the text from the layout.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }


    private void initNavigation() {
        if (hideNavigation) {
            // A null icon removes the navigation button.
            toolbar.setNavigationIcon(null);
        } else {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }


    private void initListeners() {
        // Navigation and menu clicks are routed only when a listener is set.
        if (listener != null) {
            toolbar.setNavigationOnClickListener(this::onNavigationClick);
            toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        }

        // custom click events
        if (clickListeners != null) {
            for (Map.Entry<Integer, View.OnClickListener> entry : clickListeners.entrySet()) {
                // Looked up inside the toolbar only; ids with no matching view are skipped without
                // error.
                View view = toolbar.findViewById(entry.getKey());
                if (view != null) {
                    view.setOnClickListener(entry.getValue());
                }
            }
        }
    }


    private void onNavigationClick(View v) {
        listener.onNavigationClick(v);
    }

    private boolean onMenuItemClick(MenuItem item) {
        return listener.onMenuItemClick(item);
    }



    public static final class Builder {
        private androidx.appcompat.app.AppCompatActivity activity;
        private String       title;
        private boolean      hideNavigation;
        private ToolbarListener   listener;
        private Map<Integer, View.OnClickListener> clickListeners;


        public Builder(androidx.appcompat.app.AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHideNavigation(boolean hideNavigation) {
            this.hideNavigation = hideNavigation;
            return this;
        }

        /**
         * A repeated viewId replaces the earlier listener, and LinkedHashMap keeps the first
         * insertion position, so binding follows the order of first adds.
         */
        public Builder addClickListener(int viewId, View.OnClickListener clickListener) {
            if (clickListeners == null) {
                clickListeners = new LinkedHashMap<>();
            }
            clickListeners.put(viewId, clickListener);
            return this;
        }

        public Toolbar build() {
            // The toolbar may be null when the layout lacks R.id.toolbar.
            return new ToolbarHelper(this).getToolbar();
        }
    }


    public interface ToolbarListener {

        /**
         * 导航点击事件
         *
         * @param v 导航 view
         */
        void onNavigationClick(View v);

        /**
         * 菜单点击事件
         *
         * @param item 菜单项
         */
        boolean onMenuItemClick(MenuItem item);

    }
}
