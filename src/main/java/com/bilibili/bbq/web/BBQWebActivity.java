/*
 * Shows a web page in a BBQWebView, taking the address from the intent data, which a non-empty
 * "url" extra replaces first. onCreate runs a fixed order: handleUriFromIntent and onPreInit, then
 * layout, initViews, applyQueryParams, configureWebSettings and finally loadUrl, so each step
 * finds the views and fields that earlier steps set. Query parameters of the address choose the
 * toolbar and status bar look. configureWebSettings clears the cookies and refills them from the
 * signed-in account, builds the WebProxy and registers JS bridge handlers only for addresses that
 * WebProxy.isAllowedUri accepts. Back presses and activity results go to the WebProxy first,
 * before the activity handles them.
 */
package com.bilibili.bbq.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.common.BaseActivity2;
import app.common.ShareCardItem;
import app.common.SslErrorWebViewClient;
import app.common.StatusBarHelper;
import app.common.StatusBarUtils2;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.share.biz.SharePanelConfig;
import com.bilibili.bbq.share.biz.SharePanelLauncher;
import com.bilibili.bbq.web.bean.ShareBridgeBean;
import com.bilibili.bbq.web.bili.FileChooser;
import com.bilibili.bbq.web.bili.JsbModule;
import com.bilibili.bbq.web.bili.WebProxy;
import com.bilibili.bbq.web.widget.WebToolBar;
import com.bilibili.lib.account.model.CookieInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tv.danmaku.android.log.BLog;

/**
 * WebActivity
 */
public class BBQWebActivity extends BaseActivity2 {
    private static final String TAG = "BBQWebActivity";
    /**
     * Found by R.id.webview in initViews; onCreateView inflates a plain WebView tag as this type,
     * so the cast there holds for such layouts.
     */
    protected BBQWebView webView;
    protected ProgressBar progressBar;
    /**
     * Built at the end of configureWebSettings and null before that; onDestroy sets it back to
     * null after destroy().
     */
    protected WebProxy webHelper;
    protected View contentFrame;
    private final boolean enabled = false;

    // Handler 列表
    private final List<String> registeredHandlers = new ArrayList<>();

    private boolean navHidden;
    /**
     * The address actually loaded; it is read once in onCreate and used by applyQueryParams,
     * configureWebSettings and the WebProxy builder.
     */
    private Uri uri;
    /**
     * The same object as the chrome client given to the WebProxy; onActivityResult hands request
     * code 255 results to it.
     */
    private FileChooser fileChooser;
    /**
     * Created by the first setKeyboardResizeEnabled(true) and null while resizing has never been
     * turned on.
     */
    private KeyboardResizer keyboardHelper;
    /**
     * The last bean passed to setShareButton; the share button's listener reads it at click time.
     */
    private ShareBridgeBean shareBean;
    /**
     * The title from the "title" extra; while it is empty, page titles from onReceivedTitle fill
     * the action bar.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleUriFromIntent();
        // Read after handleUriFromIntent, so a "url" extra has already replaced the intent data.
        this.uri = getIntent().getData();
        // Runs before the null check and before setContentView, so an override finds no views yet.
        onPreInit();

        // The intent data is read again after onPreInit; if it is null, the activity finishes
        // before anything is inflated.
        Uri intentUri = getIntent().getData();
        if (intentUri == null) {
            BLog.e(TAG, "Intent data is null!!!");
            finish();
            return;
        }

        // Compares references and only logs; the rest of onCreate keeps using this.uri, the value
        // read before onPreInit.
        if (intentUri != this.uri) {
            BLog.wfmt(TAG, "Change url %s to %s", this.uri, intentUri);
        }
        BLog.ifmt(TAG, "mUri=%s", this.uri);

        // Any exception thrown while inflating, setting up or loading is logged, and the activity
        // finishes.
        try {
            setContentView(getLayoutResId());

            initViews();
            applyQueryParams();
            configureWebSettings();

            // Loaded only after configureWebSettings, so the user agent, cookies and bridges are
            // already in place for the first request.
            webView.loadUrl(this.uri.toString());

            // isKeyboardResizeEnabled returns false here, so this class attaches no
            // KeyboardResizer unless a subclass returns true.
            setKeyboardResizeEnabled(isKeyboardResizeEnabled());
        } catch (Exception e) {
            BLog.efmt(TAG, "e=%s", e.fillInStackTrace());
            finish();
        }
    }

    protected int getLayoutResId() {
        return R.layout.bbq_app_activity_bbqweb;
    }

    protected void handleUriFromIntent() {
        BLog.ifmt(TAG, "handleUriFromIntent...uri=%s", getIntent().getData());
        // An empty or missing "url" extra leaves the existing intent data untouched; otherwise the
        // parsed extra replaces it.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            getIntent().setData(Uri.parse(url));
        }
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        webView = (BBQWebView) findViewById(R.id.webview);
        webView.setBackgroundColor(
                ContextCompat.getColor(this, android.R.color.transparent));
        // The resource color is set second, so it replaces the transparent one as the background.
        webView.setBackgroundResource(R.color.bbq_color_bg_window_light);

        // A null or empty extra leaves the title to be filled later from the page's own title.
        title = getIntent().getStringExtra("title");
        setTitleText(title);

        initToolbar();
        // Only a WebToolBar gets the click listener that closes the activity; other toolbar types
        // get none here.
        if (toolbar instanceof WebToolBar) {
            ((WebToolBar) toolbar).setOnBBQWebClickListener(this::finish);
        }

        // setupStatusBar and hideNavBar both shift this frame, and hideNavBar returns early while
        // it is null.
        contentFrame = findViewById(R.id.content_frame);
        // setStatusBarColor exists only from Lollipop (API 21), which is why the version check is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        initStatusBar();
    }

    /**
     * 设置状态栏和Toolbar
     */
    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarMode(this, true);
        StatusBarUtils2.applyStatusBarPadding(this, toolbar);
        // On KitKat and later, the status bar height is added to the frame's existing top margin;
        // hideNavBar later sets the margin back to 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();
        params.topMargin += Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StatusBarUtils2.getStatusBarHeight(this) : 0;
        contentFrame.requestLayout();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from Marshmallow (API 23). The current flags
        // are read now and applied in a posted task with the light-bar flag ORed in, so they are
        // kept rather than replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View decorView = getWindow().getDecorView();
            final int visibility = decorView.getSystemUiVisibility();
            decorView.post(() -> applyImmersiveFlag(decorView, visibility));
        }
    }

    private static void applyImmersiveFlag(View v, int visibility) {
        // 状态栏使用深色图标
        v.setSystemUiVisibility(visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 配置参数
     */
    private void applyQueryParams() {
        // Every parameter is visited. Any parameter that is neither stahide=1 nor stacolor=1
        // applies the dark status bar, unless the URI carries stacolor=1. With no
        // parameters, nothing is applied.
        Set<String> names = uri.getQueryParameterNames();
        // For "?navhide=1" the loop sees one name: hideNavBar runs, and then the dark status bar
        // is set, because navhide is neither stahide nor stacolor and no stacolor=1 is present.
        // For "?stahide=1&stacolor=1", stahide makes the window fullscreen and translucent, and
        // stacolor sets the light status bar.
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            //隐藏导航栏
            if ("navhide".equals(name) && "1".equals(value)) {
                // hideNavBar returns early while toolbar or contentFrame is null, which is why
                // this method runs after initViews.
                hideNavBar();
            }
            //沉浸式状态栏
            if ("stahide".equals(name) && "1".equals(value)) {
                setFullscreen(true);
                StatusBarUtils2.setTranslucentStatus(this);
                //状态栏字体颜色
            } else if ("stacolor".equals(name) && "1".equals(value)) {
                StatusBarUtils2.setLightStatusBar(this);
            } else if (!"1".equals(uri.getQueryParameter("stacolor"))) {
                StatusBarUtils2.setDarkStatusBar(this);
            }
        }
    }

    /**
     * 配置WebSettings
     */
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();

        // Pinch zoom is on, while the on-screen zoom buttons stay hidden.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // The page is laid out at the width its viewport meta tag asks for and is first shown
        // zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setJavaScriptEnabled(true);
        // File-scheme access is off; the two extra file-URL switches exist only from Jelly Bean
        // (API 16), which is why the version check is needed.
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // 处理UA
        String userAgent = webSettings.getUserAgentString();
        // An empty current string falls back to the platform default, so the suffix is always
        // appended to a real agent string; for example, a default agent "A" becomes
        // "A;bbq-android".
        userAgent = TextUtils.isEmpty(userAgent) ? WebSettings.getDefaultUserAgent(this) : userAgent;
        // BBq标识
        userAgent += ";bbq-android";
        webSettings.setUserAgentString(userAgent);

        // 禁止/允许localStorage
        if (WebProxy.isAllowedUri(uri)) {
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Before KitKat the WebView needs an explicit database path; the path built here is
            // the app's private databases directory under its package name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String databasePath = "/data/data/" + getApplicationContext().getPackageName() + "/databases/";
                webSettings.setDatabasePath(databasePath);
            }
        }
        // 同步Cookie
        syncCookies();

        // The builder is given uri, so the proxy is tied to the address read in onCreate;
        // subclasses can change the builder through createWebHelperBuilder.
        WebProxy.WebProxyBuilder proxyBuilder = createWebHelperBuilder();
        webHelper = proxyBuilder.build();
        // Bridges are registered only after webHelper exists.
        removeJsInterfaces();
    }

    /**
     * The listener comes from getWebClient, which returns null in this class.
     */
    protected WebProxy.WebProxyBuilder createWebHelperBuilder() {
        return new WebProxy.WebProxyBuilder(this, webView)
                .setUrl(uri)
                .setListener(getWebClient())
                .setChromeClient(fileChooser = new WebChromeHandler(BBQWebActivity.this) {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // The bar is only ever hidden here, once a load reports 100; partial
                        // progress leaves it as it is.
                        if (progressBar != null && newProgress == 100) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // An explicit title extra wins; only when there is none does each received
                        // page title replace the action bar title.
                        if (TextUtils.isEmpty(BBQWebActivity.this.title)) {
                            setTitleText(title);
                        }
                    }
                })
                .setWebViewClient(new SslErrorWebViewClient(webView));
    }

    /**
     * 同步cookie
     */
    protected void syncCookies() {
        // CookieSyncManager must exist before the sync below: getInstance() throws otherwise.
        CookieSyncManager.createInstance(this);
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        // Every stored cookie is dropped first, so when no account info exists the WebView starts
        // with no cookies at all.
        manager.removeAllCookie();
        CookieInfo info = AccountService.getInstance().getAccountInfo();
        if (info != null && info.domains != null && info.cookies != null) {
            // Every non-null cookie is set on every non-empty domain as "name=value;"; for
            // example, two domains and three cookies give six setCookie calls.
            for (String domain : info.domains) {
                if (!TextUtils.isEmpty(domain)) {
                    for (CookieInfo.Cookie cookie : info.cookies) {
                        if (cookie != null) {
                            manager.setCookie(domain, String.format("%s=%s;", cookie.name, cookie.value));
                        }
                    }
                }
            }

            CookieSyncManager.getInstance().sync();
        }
    }

    protected void removeJsInterfaces() {
        // 仅为允许的域名注册Bridge
        if (WebProxy.isAllowedUri(uri)) {
            registerBridges();
        }

        // Older platform WebView versions add these three JavaScript interfaces on their own; they
        // are removed whether or not bridges were registered.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * 注册 Bridge handlers
     */
    private void registerBridges() {
        // The built-in groups are registered first and onBridgesRegistered runs last, so subclass
        // handlers are added after all of them.
        WebBridgeRegistry.registerDefaultHandler(webView);

        WebBridgeRegistry.registerAuthHandlers(this);

        WebBridgeRegistry.registerViewHandlers(this);

        WebBridgeRegistry.registerRouteHandlers(this);

        WebBridgeRegistry.registerTeenHandlers(this);

        WebBridgeRegistry.registerOtherHandlers(this);

        // 回调子类注册自定义 Handler
        onBridgesRegistered();
    }

    /**
     * 子类可重写以注册自定义 Bridge Handler
     */
    protected void onBridgesRegistered() {
    }

    /**
     * 注册自定义 Handler, 子类可调用
     *
     * @param handler 要注册的 Handler
     */
    protected void registerHandler(WebBridgeRegistry.BridgeHandler handler) {
        // A null webView or handler, or an empty bridgeName, is ignored, and nothing is recorded.
        if (webView != null && handler != null && !TextUtils.isEmpty(handler.bridgeName)) {
            webView.addBridgeHandler(handler.bridgeName, handler);
            // The name is recorded only after the handler is added to the WebView; registering the
            // same name twice records it twice.
            registeredHandlers.add(handler.bridgeName);
        }
    }

    /**
     * 取消注册所有 Handler
     */
    protected void unregisterHandlers() {
        // Does nothing once webView is null, which is why onDestroy calls it before clearing
        // webView; the list itself is not cleared.
        if (webView != null) {
            for (String name : registeredHandlers) {
                webView.unregisterHandler(name);
            }
        }
    }

    /**
     * 检查是否已注册指定 Handler
     *
     * @param handlerName Handler 名称
     * @return 是否已注册
     */
    protected boolean hasHandler(String handlerName) {
        // A null or empty name gives false without searching the list.
        return !TextUtils.isEmpty(handlerName) && registeredHandlers.contains(handlerName);
    }

    /**
     * 获取所有已注册的 Handler 名称
     *
     * @return 已注册的 Handler 名称列表
     */
    protected List<String> getHandlerNames() {
        // Returns the live list, not a copy, so changes made by a caller affect hasHandler and
        // unregisterHandlers.
        return registeredHandlers;
    }

    /**
     * 动态解析WebView，替换成{@link BBQWebView}
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Only a tag named exactly WebView is swapped; any other name, including a fully qualified
        // one, is inflated the default way.
        if ("WebView".equals(name)) {
            return new BBQWebView(context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    public void reloadWeb() {
        // Does nothing while webView is null, that is, before initViews or after onDestroy.
        if (webView != null) webView.reload();
    }

    public void setTitleText(String title) {
        // Does nothing when there is no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * 分享按钮
     *
     * @param enabled  是否显示
     * @param shareBean 数据
     */
    public void setShareButton(final boolean enabled, final ShareBridgeBean shareBean) {
        // Stored before the view lookup, so the share data is kept even when the layout has no
        // share view.
        this.shareBean = shareBean;
        final View share = findViewById(R.id.share);
        if (share != null) {
            share.setVisibility(enabled ? View.VISIBLE : View.GONE);
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // enabled is fixed when the listener is created, while the bean is read at
                    // click time; nothing is shared if the button was set disabled or the current
                    // bean has no url.
                    if (enabled && BBQWebActivity.this.shareBean != null
                            && !TextUtils.isEmpty(BBQWebActivity.this.shareBean.url)) {
                        share(BBQWebActivity.this.shareBean);
                    }
                }
            });
        }
    }

    /**
     * 隐藏内置导航栏
     * 仅用于H5调用
     */
    void hideNavBar() {
        // Returns early until initViews has set toolbar and contentFrame.
        if (toolbar == null || contentFrame == null) return;

        Window window = getWindow();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentFrame.getLayoutParams();

        navHidden = true;
        toolbar.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        setTitleText(null);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists from Lollipop; with it, the window draws the
        // transparent status bar set in initViews.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // Removes the status bar offset that setupStatusBar added, so the page starts at the top
        // of the window.
        params.topMargin = 0;
        contentFrame.requestLayout();
    }

    /**
     * 全屏
     */
    void setFullscreen(boolean flag) {
        // Ignored once the activity is finishing or has no window.
        if (getWindow() == null || isFinishing()) return;
        if (flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 分享
     */
    public void share(ShareBridgeBean bean) {
        // Nothing is shown for a null bean or a bean without a url.
        if (bean == null || TextUtils.isEmpty(bean.url)) {
            return;
        }
        ShareCardItem item = new ShareCardItem(bean.title, bean.content,
                bean.pic, bean.url, bean.copyLinkText);
        // 使用 SharePanelLauncher 分享面板分享
        SharePanelConfig sharePanelConfig = new SharePanelConfig(this)
                .setShareCallback(new SharePanelConfig.ShareCallbackWrapper(item))
                .applyReportData(bean.eventId, bean.eventName, bean.url);
        SharePanelLauncher.launch(sharePanelConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The proxy is asked first, and a true return ends handling here.
        if (webHelper.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // 文件选择
        if (requestCode == 255) {
            if (fileChooser != null) {
                fileChooser.onReceiveFile(resultCode, data);
                return;
            }
        }
        // Request code 1809 reloads the page only on RESULT_OK; any other result goes on to the
        // superclass.
        if (requestCode == 1809 && resultCode == RESULT_OK) {
            reloadWeb();
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The proxy may consume the press first; after that, web history is walked back one page
        // per press, and the activity closes only when no history is left.
        if (webHelper != null && webHelper.onBackPressed()) {
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only when finishing; a stop caused by leaving the screen keeps the page loaded.
        if (isFinishing()) {
            webView.loadUrl("");
        }
    }

    @Override
    protected void onDestroy() {
        // 取消注册所有 Handler
        unregisterHandlers();

        // webView is cleared only together with webHelper; without a proxy, the reference stays.
        if (webHelper != null) {
            webHelper.destroy();
            webHelper = null;
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * 允许/禁止手动resize
     *
     * @param resizeEnable true - 允许, false - 禁止
     */
    protected void setKeyboardResizeEnabled(boolean resizeEnable) {
        // The resizer is attached once, on the first call with true; a false before that does
        // nothing, and later calls only toggle the existing resizer, which is never detached.
        if (keyboardHelper == null) {
            if (resizeEnable) {
                keyboardHelper = KeyboardResizer.attach(this);
            }
        } else {
            keyboardHelper.setEnabled(resizeEnable);
        }
    }

    /**
     * 子类可重写此方法来自行处理
     */
    protected JsbModule getWebClient() {
        return null;
    }

    /**
     * 是否在键盘弹起时调整布局高度
     */
    protected boolean isKeyboardResizeEnabled() {
        // Read once, at the end of onCreate.
        return false;
    }

    /**
     * 在initViews()前回调
     */
    protected void onPreInit() {
    }

    public static class WebChromeHandler extends FileChooser {
        /**
         * Held weakly so the static handler does not keep the activity alive; once the activity is
         * collected, chooser requests return false and getContext returns null.
         */
        private WeakReference<AppCompatActivity> activityRef;

        public WebChromeHandler(AppCompatActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected boolean onShowFileChooser(Intent intent) {
            // Returning false tells the caller that no chooser was opened.
            if (activityRef == null || activityRef.get() == null) return false;
            try {
                // 与 onActivityResult 中的文件选择请求码一致
                activityRef.get().startActivityForResult(intent, 255);
            } catch (ActivityNotFoundException ne) {
                // No installed app can handle the chooser intent, so this is reported as false.
                return false;
            }
            return true;
        }

        @Override
        protected Context getContext() {
            return activityRef == null ? null : activityRef.get();
        }
    }

    public static Intent createIntent(Context context, String uri) {
        // Returns null, not an intent, for a null or empty string.
        if (TextUtils.isEmpty(uri)) return null;
        return createIntent(context, Uri.parse(uri));
    }

    public static Intent createIntent(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The application context only supplies the package for the class name; no
        // FLAG_ACTIVITY_NEW_TASK is added here.
        intent.setClass(context.getApplicationContext(), BBQWebActivity.class);
        intent.setData(uri);
        return intent;
    }
}
