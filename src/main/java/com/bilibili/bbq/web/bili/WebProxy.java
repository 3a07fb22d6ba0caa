/*
 * Wraps a WebView hosted in an AppCompatActivity so page JavaScript and native modules can call
 * each other. WebProxyBuilder assembles a proxy: for a trusted URL it exposes a
 * JavaScriptBridgeUniversal under a name, wraps the caller's chrome and view clients so a support
 * script is injected during loading, and registers module classes with the JavaScriptInvocation
 * dispatcher. Host lifecycle calls (activity results, back presses, page start and finish) go to
 * the optional listener and to the dispatcher, and are dropped once the proxy is detached.
 * Native-to-page calls are built as try/catch JavaScript strings that report success or error to a
 * named window object, then posted to the WebView for evaluation.
 */
package com.bilibili.bbq.web.bili;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.common.HandlerThreads;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.web.BBQWebView;
import com.bilibili.bbq.web.TrustedHostPatterns;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.danmaku.android.log.BLog;

/**
 * 代理，简化Webview操作
 */
public class WebProxy {

    /**
     * 全局注册的模块配置
     */
    private static ModuleConfig globalRegistry;


    // 方法派发
    private final JavaScriptInvocation dispatcher;
    // 可选的自定义jsMethod的回调
    // onSuccess, onError
    private CallbackJsbModule listener;
    // 可选的自定义jsMethod事件的handler，主要是用于UI更新
    private WebBridge handler;

    /**
     * Bridge objects looked up by name in invokeBridgeObject; a name with no entry makes that call
     * a no-op.
     */
    private final Map<String, Object> bridges = new HashMap<>();
    private AppCompatActivity activity;

    /**
     * Cleared by destroy(); together with activity it decides isDetached().
     */
    private WebView webView;

    private WebProxy(AppCompatActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

        // 注入干活的invocation
        dispatcher = new JavaScriptInvocation();           // 事件派发
        // Gives the dispatcher a back-reference to this proxy before any module is registered
        // through it.
        dispatcher.attach(this);                           // 装载持有的上下文

    }

    /**
     * 可选实现(CallbackJsbModule)回调接口
     */
    public WebProxy setListener(JsbModule callbackJsbModule) {
        // Any other JsbModule, or null, is ignored and the previously set listener stays in place.
        if (callbackJsbModule instanceof CallbackJsbModule) {
            this.listener = (CallbackJsbModule) callbackJsbModule;
        }
        return this;
    }

    /**
     * 指定Handler处理JS事件UI更新，可选实现
     */
    public WebProxy setHandler(WebBridge webBridge) {
        this.handler = webBridge;
        return this;
    }

    public void destroy() {
        if (listener != null) {
            listener.onCreate();
        }

        dispatcher.onCreate();

        handler.destroy();

        // The WebView is removed from its parent before it is destroyed, and the field is then
        // cleared so later calls see the proxy as detached.
        if (this.webView != null) {
            ViewParent parent = this.webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this.webView);
            }
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        // With activity cleared, every method guarded by isDetached() becomes a no-op from here
        // on.
        this.activity = null;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isDetached()) {
            // A missing listener counts as not handled.
            boolean processed = listener != null && listener.onActivityResult(requestCode, resultCode, data);

            // The | evaluates both sides, so the dispatcher gets the result even when the
            // listener consumed it.
            if (dispatcher.onActivityResult(requestCode, resultCode, data) | processed) {
                return true;
            }
        }
        return false;
    }

    public boolean onBackPressed() {
        if (!isDetached()) {
            // The non-short-circuit | makes the dispatcher see the back press even when the
            // listener already handled it or there is no listener.
            if ((listener != null && listener.onBackPressed()) | dispatcher.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    public void onPageStarted(String url) {
        if (isDetached()) {
            return;
        }

        dispatcher.onPause();

        if (listener != null) {
            listener.onError(url);
        }
    }

    public void onPageFinished(String url) {
        if (isDetached()) {
            return;
        }

        dispatcher.onDestroy();

        if (listener != null) {
            listener.onSuccess(url);
        }
    }

    public boolean isDetached() {
        // Detached means any of: WebView destroyed, activity cleared, or activity finishing; for
        // example a live WebView inside a finishing activity is still detached.
        return !(webView != null && activity != null && !activity.isFinishing());
    }

    /**
     * 构造一个上下文可用于UI操作等
     *
     */
    public ProxyContext createContext() {
        // Returns null when detached, so callers must check the result before using the context.
        if (isDetached()) {
            return null;
        }

        return new ProxyContext(activity, webView, handler);
    }

    /**
     * UI更新方法，在UI线程中runnable任务
     */
    public void runOnUi(Runnable runnable) {
        if (isDetached()) {
            return;
        }

        // Activity.runOnUiThread runs the task at once when already on the UI thread, otherwise
        // queues it.
        activity.runOnUiThread(runnable);
    }

    /**
     * APi暴露的方法 注册jsbMethod
     * webProxy 初始化时触发
     */
    public void registerBridgeMethod(String name, Class<? extends JsbModule.BaseJsbModule> moduleClass) {
        // Passes the class to the dispatcher under name; build() follows each builder-added name
        // with injectBridge.
        dispatcher.registerModule(name, moduleClass);
    }

    /**
     * 预注入指定名称的模块
     */
    void injectBridge(String name) {
        dispatcher.instantiateModules(name);
    }

    List<String> getBridgeNames() {
        return dispatcher.getJsMethodNames();
    }

    JSONObject invokeBridge(String jsMethodName, JSONObject argsObject) throws WebError {
        return dispatcher.invokeQualified(jsMethodName, argsObject);
    }

    void invokeListener(String methodName, String argument) {
        if (listener == null) {
            return;
        }

        // Looks the method up by reflection: a null or empty argument selects a public no-arg
        // method, anything else a public method taking one String. getMethod throws
        // NoSuchMethodException rather than returning null, so a missing method, like any
        // exception from the call itself, is logged and swallowed.
        try {
            if (TextUtils.isEmpty(argument)) {
                Method method = listener.getClass().getMethod(methodName);
                if (method != null) {
                    method.invoke(listener);
                }
            } else {
                Method method = listener.getClass().getMethod(methodName, String.class);
                if (method != null) {
                    method.invoke(listener, argument);
                }
            }
        } catch (Exception ex) {
            BLog.w("WebProxy", ex);
        }
    }

    void invokeBridgeObject(String bridge, String methodName, String argument) {
        Object bridgeObject = bridges.get(bridge);
        if (bridgeObject == null) {
            return;
        }

        // Same reflective dispatch as invokeListener, applied to the object stored under bridge.
        try {
            if (TextUtils.isEmpty(argument)) {
                Method method = bridgeObject.getClass().getMethod(methodName);
                if (method != null) {
                    method.invoke(bridgeObject);
                }
            } else {
                Method method = bridgeObject.getClass().getMethod(methodName, String.class);
                if (method != null) {
                    method.invoke(bridgeObject, argument);
                }
            }
        } catch (Exception ex) {
            BLog.w("WebProxy", ex);
        }
    }

    /**
     *
     * @param jsResourceName jsObjectName
     * @param jsMethodName js方法名
     * @param args 格式化参数数组
     */
    public void callJs(final String jsResourceName, final String jsMethodName, final Object... args) {
        // Nothing is sent once detached; the script itself is built later on the WebView's thread,
        // which checks detachment again.
        if (isDetached()) {
            return;
        }
        webView.post(() -> executeCallbackScript(jsMethodName, args, jsResourceName));
    }

    /**
     *
     * @param jsMethodName js方法名
     * @param argsObject 参数
     * @param resourceName jsObjectName
     */
    private void executeCallbackScript(String jsMethodName, Object[] argsObject, String resourceName) {
        // Checked again because destroy() may run between posting and execution.
        if (isDetached()) {
            return;
        }

        final StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("try{");
        ////////////// 1st ///////////////
        // {jsMethodName}({params});
        // 参数封装
        builder.append(jsMethodName).append('(');
        // Example: method m with args ("a", null, a JSONObject {"k":1}) yields m('a',{"k":1});
        // null arguments are skipped, JSON values are inlined as literals and everything else is
        // quoted with single quotes via toString().
        for (Object o : argsObject) {
            if (o != null) {
                if (o instanceof JSONObject || o instanceof JSONArray) {
                    builder.append(JSON.toJSONString(o));
                } else {
                    builder.append('\'')
                            .append(o.toString())
                            .append('\'');
                }
                builder.append(',');
            }
        }
        // Drops the trailing comma; when no argument was written the last character is '(' and
        // nothing is removed.
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(");");

        ////////////// 2nd ///////////////
        // window.{resourceName}.success('{jsMethodName}');
        builder.append("window.").append(resourceName).append(".success('")
                .append(jsMethodName).append("');");

        ///////////// 3rd ///////////
        // 出错时 window.{resourceName}.error('{jsMethodName}');
        builder.append("}")
                .append("catch(error){")
                    .append("console.error('").append(resourceName).append(":'+error.message);")
                    .append("window.").append(resourceName).append(".").append("error('").append(jsMethodName).append("');")
                .append("}");

        builder.toString();

        // Posts once more to the WebView queue, where evaluateScript chooses evaluateJavascript or
        // loadUrl.
        postScript(webView, builder.toString());
    }

    /**
     * 执行Javascript脚本
     *
     * @param jsScript the Javascript script
     */
    public void runScript(final String jsScript) {
        // The local copy keeps the WebView used for posting fixed even if destroy() clears the
        // field; unlike callJs, only a null WebView stops the call, not a finishing activity.
        final WebView webView = this.webView;
        if (webView == null) {
            return;
        }

        postScript(webView, jsScript);
    }

    /**
     * 回调jsMethod
     *
     */
    @Deprecated
    public static void jsonCallback(final WebView webView, final Object... anyObject) {
        if (webView == null) {
            BLog.w("jsonCallback() null webview!");
            return;
        }
        // Hops to the UI thread first; invokeCallback then posts to the WebView once more.
        HandlerThreads.post(HandlerThreads.THREAD_UI, new Runnable() {
            @Override
            public void run() {
                invokeCallback(webView, "window._biliapp.callback", anyObject);
            }
        });
    }

    @Deprecated
    public static void invokeCallback(WebView webView, String method, Object... anyObject) {
        final StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        builder.append("try{");
        builder.append(method).append('(');
        // Unlike executeCallbackScript, a null becomes a literal null so argument positions are
        // kept, and only JSONObject, not JSONArray, is inlined; e.g. (null, "x") gives
        // callback(null,'x').
        for (Object o : anyObject) {
            if (o instanceof JSONObject) {
                builder.append(((JSONObject) o).toJSONString());
            } else if (o == null) {
                builder.append("null");
            } else {
                builder.append('\'').append(o.toString()).append('\'');
            }
            builder.append(',');
        }
        // 去掉末尾多余的字符
        if (builder.charAt(builder.length() - 1) == ',') {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(");");

        // schedule notify success
        builder.append("window.biliapp.success('").append(method).append("');");
        // catch notify error
        builder.append("}catch(error){").append("console.error('biliapp:'+error.message);")
                .append("window.biliapp.error('").append(method).append("');}");

        postScript(webView, builder.toString());
    }

    private static void postScript(final WebView webView, final String script) {
        // View.post queues evaluation on the WebView's UI thread, so the script runs after the
        // work already queued there.
        webView.post(new Runnable() {
            @Override
            public void run() {
                evaluateScript(script, webView);
            }
        });
    }

    private static void evaluateScript(String script, WebView webView) {
        // Adds the javascript: scheme the loadUrl fallback needs; a script already starting with
        // javascript is left unchanged, and evaluateJavascript receives the same prefixed text.
        if (!script.startsWith("javascript")) {
            script = "javascript:" + script;
        }

        // evaluateJavascript exists from API 19; below that, or when it throws, control falls
        // through to loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                webView.evaluateJavascript(script, null);
                return;
            } catch (Exception ex) {
                BLog.w("WebProxy", "evaluateJavascript error", ex);
            }
        }

        // evaluateJavascript 不可用或失败时退回 loadUrl
        try {
            webView.loadUrl(script);
        } catch (NullPointerException ex) {
            BLog.w("WebProxy", "loadUrl() to run Javascript error", ex);
        }
    }

    /**
     * 校验url链接的host是否信任
     *
     * @param uri url
     */
    public static boolean isAllowedUri(Uri uri) {
        // The host is the only criterion, so scheme, port and path play no part in the decision.
        boolean pass = isHostAllowed(uri);

        return pass;
    }

    /**
     * 信任的域名或host
     */
    public static boolean isHostAllowed(Uri uri) {
        String host = uri.getHost();
        // A null or empty host, as with a relative or opaque URI, is rejected before any pattern
        // is tried.
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        // find() succeeds on a match at any position in the host, so the pattern itself decides
        // anchoring. The host that the backend setting points the service hosts at is one of them.
        okhttp3.HttpUrl backend = com.bilibili.api.BackendHost.base();
        return TrustedHostPatterns.pattern.matcher(host).find() || backend != null && backend.host().equals(host);
    }

    /**
     * 参考DelegatingWebView 定制代理方法
     * 更偏向于初始化一个UI组件
     */
    public static class WebProxyBuilder {

        private CallbackJsbModule listener;
        private WebBridge handler;

        /**
         * Name of the JavaScript interface the bridge is exposed under in the page.
         */
        private String bridgeName = "biliInject";

        /**
         * Indicates whether enable modules registered in {@link WebProxy#globalRegistry}
         */
        private boolean useGlobalBridges = false;
        /**
         * When false, the caller's clients are installed unwrapped and no support script is
         * injected.
         */
        private boolean injectBridgeScript = true;
        private String bridgeScriptUrl;
        /**
         * Load progress (0 to 100) at which the support script is injected.
         */
        private int injectProgressThreshold = 20;

        /**
         * Module classes per bridge name; a Set, so adding the same class twice under one name
         * registers it once, while one class may appear under several names.
         */
        private final Map<String, Set<Class<? extends JsbModule.BaseJsbModule>>> bridgeMethods = new HashMap<>();

        private AppCompatActivity activity;
        private BBQWebView webView;
        private Uri url;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;

        public WebProxyBuilder(AppCompatActivity activity, BBQWebView bbqWebView) {
            this.activity = activity;
            this.webView = bbqWebView;
        }

        /**
         * @param callbackJsbModule callback
         */
        @Deprecated
        public WebProxyBuilder setListener(JsbModule callbackJsbModule) {
            if (callbackJsbModule instanceof CallbackJsbModule) {
                this.listener = (CallbackJsbModule) callbackJsbModule;
            }

            return this;
        }

        /**
         * 注册javascript模块，页面里js调用时触发
         *
         * @param bridgeObj module object
         */
        public WebProxyBuilder addBridgeMethod(String bridgeObj, Class<? extends JsbModule.BaseJsbModule> moduleClass) {
            Set<Class<? extends JsbModule.BaseJsbModule>> modules = bridgeMethods.get(bridgeObj);
            // The set for a name is created on its first use.
            if (modules == null) {
                modules = new HashSet<>();
                bridgeMethods.put(bridgeObj, modules);
            }
            modules.add(moduleClass);

            return this;
        }

        public WebProxyBuilder setUrl(Uri url) {
            this.url = url;
            return this;
        }

        public WebProxyBuilder setChromeClient(WebChromeClient webChromeClient) {
            this.chromeClient = webChromeClient;
            return this;
        }

        public WebProxyBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        /**
         * 桥接干活的加起来
         */
        @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
        public WebProxy build() {

            // 静态调用，初始化一个代理类
            WebProxy proxy = new WebProxy(activity, webView);

            // Listener, bridge and script injection are set up only for a non-null URL whose host
            // passes isAllowedUri; otherwise the WebView just gets the caller's clients.
            if (url != null && isAllowedUri(url)) {
                if (listener != null) {
                    // The listener is attached to the proxy before the proxy stores it.
                    listener.attach(proxy);
                    proxy.setListener(listener);
                }

                final JavaScriptBridgeUniversal bridge = new JavaScriptBridgeUniversal(bridgeName);
                bridge.attachProxy(proxy);

                // 避免重复添加
                webView.removeJavascriptInterface(bridgeName);

                // 添加javascriptinteface
                webView.addJavascriptInterface(bridge, bridgeName);

                if (injectBridgeScript) {
                    // 注入jsCallNative的js代码脚本
                    if (bridgeScriptUrl == null) {
                        // Used when no script URL was given to the builder.
                        bridgeScriptUrl = "https://s1.hdslb.com/bfs/static/activity/misc/app/biliapp-inject-bridging.js";
                    }

                    // 加载进度达到阈值时注入脚本
                    DelegatingWebView.ChromeClientProxy bridgeInjectionClient = new DelegatingWebView.ChromeClientProxy() {
                        private final WebProxy webProxy = proxy;
                        private final int threshold = injectProgressThreshold;
                        private boolean injected = false;

                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            // Injects once per load: with threshold 20, progress 10 resets the
                            // flag, 25 injects, 80 does nothing, and a new load starting at 5
                            // resets again so its 30 injects once more.
                            if (newProgress < threshold) {
                                if (injected) {
                                    injected = false;
                                }
                            } else if (!injected) {
                                injected = true;

                                bridge.injectSupportJS(bridgeScriptUrl);
                            }

                            super.onProgressChanged(view, newProgress);
                        }
                    };
                    // The caller's chrome client is set inside the injecting wrapper rather than
                    // on the WebView, since the WebView holds one chrome client at a time.
                    if (chromeClient != null) {
                        bridgeInjectionClient.setWebChromeClient(chromeClient);
                    }
                    webView.setWebChromeClient(bridgeInjectionClient);

                    DelegatingWebView.ViewClientProxy bridgeInjectionViewClient = new DelegatingWebView.ViewClientProxy() {
                        private final WebProxy webProxy = proxy;

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Called on every finished page, in addition to the progress hook
                            // above.
                            bridge.checkAndInjectSupportJS(bridgeScriptUrl);

                            super.onPageFinished(view, url);
                        }
                    };
                    // The caller's view client is kept as the wrapper's delegate for the same
                    // one-client reason.
                    if (webViewClient != null) {
                        bridgeInjectionViewClient.setDelegate(webViewClient);
                    }
                    webView.setWebViewClient(bridgeInjectionViewClient);
                } else {
                    if (chromeClient != null) {
                        webView.setWebChromeClient(chromeClient);
                    }
                    if (webViewClient != null) {
                        webView.setWebViewClient(webViewClient);
                    }
                }
            } else {
                // normal webview
                if (chromeClient != null) {
                    webView.setWebChromeClient(chromeClient);
                }
                if (webViewClient != null) {
                    webView.setWebViewClient(webViewClient);
                }
            }

            // A default WebBridge tied to the activity is supplied, so the proxy has a handler
            // after build().
            if (handler == null) {
                // 默认的消息事件交互handler
                handler = new WebBridge(activity);
            }
            proxy.setHandler(handler);


            // 添加实现methods bridge，多个object.method
            for (Map.Entry<String, Set<Class<? extends JsbModule.BaseJsbModule>>> bridge : bridgeMethods.entrySet()) {
                // Every class of a name is registered before injectBridge pre-creates that name's
                // modules.
                String name = bridge.getKey();
                Set<Class<? extends JsbModule.BaseJsbModule>> bridgeClasses = bridge.getValue();
                for (Class<? extends JsbModule.BaseJsbModule> bridgeClz : bridgeClasses) {
                    // jsFunctionName, JsMethodModule,
                    proxy.registerBridgeMethod(name, bridgeClz);
                }

                // 预注入
                proxy.injectBridge(name);
            }


            // Integrate with global registry
            if (useGlobalBridges && globalRegistry != null) {

                // Global modules are registered but, unlike builder-added ones, not pre-injected.
                Map<String, Set<Class<? extends JsbModule.BaseJsbModule>>> modules = globalRegistry.getModuleClasses();
                for (Map.Entry<String, Set<Class<? extends JsbModule.BaseJsbModule>>> module : modules.entrySet()) {
                    String name = module.getKey();
                    Set<Class<? extends JsbModule.BaseJsbModule>> clz = module.getValue();
                    for (Class<? extends JsbModule.BaseJsbModule> baseJsbModuleClass : clz) {
                        proxy.registerBridgeMethod(name, baseJsbModuleClass);
                    }
                }
            }

            return proxy;
        }
    }

    /**
     * 维持webView上下文 activity/handler等
     * UI类可操作的
     */
    public static class ProxyContext {
        /**
         * References are captured when createContext() runs; a later destroy() is not reflected
         * here, so holders should check the proxy's isDetached().
         */
        private final AppCompatActivity activity;
        private final WebView webView;
        private final WebBridge handler;

        public ProxyContext(AppCompatActivity activity, WebView webView, WebBridge webBridge) {
            this.activity = activity;
            this.webView = webView;
            this.handler = webBridge;
        }

        public AppCompatActivity getActivity() {
            return activity;
        }

        public WebView getWebView() {
            return webView;
        }

        public WebBridge getHandler() {
            return handler;
        }
    }
}
