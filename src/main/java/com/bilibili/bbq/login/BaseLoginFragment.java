/*
 * Common base for login screens. Each screen gets a shared frame with an action bar (back button,
 * title, right button) and a container that holds the subclass's createContentView result, placed
 * there in onViewCreated. It reads the status bar height once in onCreate. On KitKat and later it
 * grows the action bar by that height, so the bar sits below a transparent status bar. Helpers
 * read and write LoginActivity's shared login data, switch login steps, navigate back and show
 * centered toasts. Each fragment creates a FavorRequestManager, and its requests are cancelled on
 * detach.
 */
package com.bilibili.bbq.login;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.common.NetworkFragment;

import com.bilibili.bbq.space.favor.api.FavorRequestManager;
import com.bilibili.qing.R;

abstract class BaseLoginFragment extends NetworkFragment {
    /**
     * Created in onCreate. Subclasses can use it for requests that end with onDetach.
     */
    protected FavorRequestManager favorApi;

    private boolean immersiveEnabled;
    private int statusBarHeight;
    private ViewGroup actionbarWrapper;
    private View backButton;
    private TextView titleView;
    private TextView rightButton;
    private FrameLayout contentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favorApi = new FavorRequestManager();
        Resources resources = getResources();
        // Looks up the platform's own status bar height dimension by name.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = resources.getDimensionPixelSize(resourceId);
        // Matches LoginActivity.setTransparentStatusBar, which also does nothing below KitKat.
        immersiveEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_user_fragment_base;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionbarWrapper = (ViewGroup) view.findViewById(R.id.actionbar_wrapper);
        backButton = view.findViewById(R.id.actionbar_back);
        titleView = (TextView) view.findViewById(R.id.actionbar_title);
        rightButton = (TextView) view.findViewById(R.id.actionbar_button_right);
        contentContainer = (FrameLayout) view.findViewById(R.id.user_fragment_container);

        // Subclasses supply their own layout here, and the returned view is added to the
        // container.
        View contentView = createContentView(contentContainer, savedInstanceState);
        contentContainer.addView(contentView);

        // Layouts without a back button skip this. Where there is one, tapping it acts like the
        // system back key.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateBack();
                }
            });
        }

        // Must run after actionbarWrapper is looked up above, or it does nothing.
        applyStatusBarPadding();
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // The content view is built by createContentView instead.
    }

    /**
     * Subclasses override this. The base returns null.
     */
    protected View createContentView(ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the user-visible hint in step with show and hide transactions, so a hidden
        // fragment reports that it is not visible.
        setUserVisibleHint(!hidden);
    }

    public Object getLoginData(String key) {
        FragmentActivity activity = getActivity();
        // Login data lives in the host activity, so it survives switches between step fragments.
        // Any other host gives null.
        if (activity instanceof LoginActivity) {
            return ((LoginActivity) activity).getValue(key);
        }
        return null;
    }

    public void putLoginData(String key, Object value) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).putValue(key, value);
        }
    }

    protected void setRightButton(CharSequence text, View.OnClickListener listener) {
        // Null or empty text leaves both the label and the click listener unchanged.
        if (!TextUtils.isEmpty(text)) {
            rightButton.setText(text);
            rightButton.setOnClickListener(listener);
        }
    }

    protected void setRightButtonClickable(boolean clickable) {
        rightButton.setClickable(clickable);
    }

    public void applyStatusBarPadding() {
        if (actionbarWrapper != null && isImmersiveEnabled()) {
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = actionbarWrapper.getLayoutParams();
            // Example: a 144 px action bar with a 72 px status bar becomes 216 px tall with 72 px
            // of top padding, so its content keeps its original height below the status bar. Each
            // call adds the height again.
            params.height += statusBarHeight;
            actionbarWrapper.setLayoutParams(params);
            actionbarWrapper.setPadding(0, statusBarHeight, 0, 0);
        }
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public boolean isImmersiveEnabled() {
        return immersiveEnabled;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending requests when the fragment leaves its activity.
        favorApi.cancelAll();
    }

    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void navigateBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    public void switchFragment(String tag, Bundle data) {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).switchFragment(tag, data);
        }
    }

    public void showToast(String msg) {
        // Nothing is shown without a context (fragment not attached) or with empty text.
        if (getContext() != null && !TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public void showToast(int msg) {
        // Zero is treated as no resource id.
        if (getContext() != null && msg != 0) {
            Toast toast = Toast.makeText(getContext(), getString(msg), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
