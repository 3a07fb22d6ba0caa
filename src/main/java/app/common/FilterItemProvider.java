/*
 * Holds the process-wide filter catalogue: a flat list of filter items and the tabs that group
 * them. init must run before getInstance, which throws otherwise. Construction puts the built-in
 * original-image entry at index 0, appends whatever loadFilterList returns, and starts an
 * asynchronous category request. When that request answers, tabs are built and sorted by priority
 * on a background thread. Then, on the UI thread, each tab's items are appended to the flat list
 * and the listener is told. Lookups by id, number or index all read that flat list, so their
 * results change once loading finishes.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterInfo;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.PreviewItem;
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo;
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean;
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListItem;
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListTabItem;
import com.meicam.sdk.NvsAssetPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.android.log.BLog;

public class FilterItemProvider {
    /**
     * Replaced outright by each init call.
     */
    private static FilterItemProvider instance;
    private Context appContext;
    private FilterLoadListener loadListener;
    private ArrayList<FilterListItem> filters;
    private ArrayList<FilterListTabItem> tabs;
    /**
     * Set true only after a tab load yields at least one tab; an empty load or an error leaves it
     * false.
     */
    private boolean loaded = false;
    /**
     * Static so installFilterPackage can use it without an instance; filled lazily there if init
     * has not run.
     */
    private static VideoEngine sdkHolder;

    private FilterItemProvider(Context context) {
        appContext = context;
        sdkHolder = VideoEngine.getInstance();
        tabs = new ArrayList<>();
        filters = new ArrayList<>();
        populateFilters(context);
    }

    public static FilterItemProvider getInstance() {
        if (instance == null) {
            // Signals that init was not called first.
            throw new NullPointerException("init filter provider first");
        }
        return instance;
    }

    public static void init(Context context) {
        instance = new FilterItemProvider(context);
    }

    public static ArrayList<FilterListItem> loadFilterList(Context context) {
        return new ArrayList<>();
    }

    public static FilterListItem createOriginalFilter() {
        FilterListItem item = new FilterListItem();
        FilterInfo info = new FilterInfo();
        // findFilterByNumber(-1) finds this entry.
        info.setId(-1);
        info.filter_id = "None";
        info.filter_name = "原图";
        item.setFilterInfo(info);
        item.setPreviewItem(new PreviewItem(0, R.drawable.icon_filter_origin));
        item.setFilterFileStatus(0);
        return item;
    }

    /**
     * 安装滤镜包
     *
     * @param filterPackage 滤镜包地址
     * @param filterId      滤镜包ID
     * @return 安装后ID
     */
    public static String installFilterPackage(String filterPackage, String filterId) {
        if (sdkHolder == null) {
            sdkHolder = VideoEngine.getInstance();
        }
        NvsAssetPackageManager assetPackageManager = sdkHolder.getAssetPackageManager();
        StringBuilder packageId = new StringBuilder();
        int errorCode = assetPackageManager.installAssetPackage(filterPackage, filterId, 0, true, packageId);
        // Codes 0 and 2 are both accepted as success. Any other code is logged and returns an
        // empty string instead of an id.
        if (errorCode != 0 && errorCode != 2) {
            BLog.efmt("FilterItemProvider", "installPackageVideoFx: 滤镜包裹安装失败！packagePath: %s, error=%s", filterPackage, errorCode);
            return "";
        }

        return packageId.toString();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ArrayList<FilterListTabItem> getTabs() {
        return tabs;
    }

    public FilterListItem findFilterById(String id) {
        if(TextUtils.isEmpty(id)) {
            return null;
        }

        for (int i = 0; i < filters.size(); i++) {
            FilterListItem item = filters.get(i);
            // Matching uses the item's filter URL, not its info id.
            String itemId = item.getFilterUrl();
            if (itemId != null && id.equals(itemId)) {
                return item;
            }
        }
        return null;
    }

    public FilterListItem findFilterByNumber(int id) {
        for (int i = 0; i < filters.size(); i++) {
            FilterListItem item = filters.get(i);
            // Compares with the numeric id in the item's FilterInfo; the original-image entry
            // matches -1.
            if (id == item.getFilterInfo().getId()) {
                return item;
            }
        }
        return null;
    }

    public int indexOfFilter(FilterListItem item) {
        for (int i = 0; i < filters.size(); i++) {
            if (item.equals(filters.get(i))) {
                return i;
            }
        }
        // Falls back to 0 when nothing matches, which is the same result as a match on the first
        // entry.
        return 0;
    }

    public FilterListItem getFilterAt(int index) {
        return CommonUtils.isValidIndex(filters, index) ? filters .get(index) : null;
    }

    public FilterListItem getFirstFilter() {
        // The list is never empty after construction, because populateFilters always adds the
        // original-image entry first.
        return filters.get(0);
    }

    public int getFilterCount() {
        return filters.size();
    }

    private void populateFilters(Context context) {
        // Cleared first so the original-image entry always sits at index 0.
        filters.clear();
        filters.add(createOriginalFilter());
        filters.addAll(loadFilterList(context));
        loadFilterTabs();
    }

    private void loadFilterTabs() {
        // Loads asynchronously. Tabs are built and sorted inside the Callable, then swapped into
        // tabs on the UI thread, where onTabsLoaded runs in the continuation after it.
        MaterialApi.INSTANCE.loadPage(3, 0, new MaterialApi.MaterialCallback() {
            @Override
            public void onLoaded(List<MaterialInfo.CategoryBean> categoryBeans,
                                 @NotNull HashMap<MaterialInfo.CategoryBean, List<ResourceBean>> categories,
                                 int moduleType, int moduleId) {
                // An empty answer stops here: tabs stay empty, loaded stays false and the listener
                // is not called.
                if (CollectionUtils.isEmpty(categories)) {
                    return;
                }
                Task.callInBackground(new Callable<ArrayList<FilterListTabItem>>() {
                    @Override
                    public ArrayList<FilterListTabItem> call() throws Exception {
                        ArrayList<FilterListTabItem> newTabs = new ArrayList<>();
                        for (Map.Entry<MaterialInfo.CategoryBean, List<ResourceBean>> entry : categories.entrySet()) {
                            FilterListTabItem tab = new FilterListTabItem(entry.getKey(), entry.getValue());
                            newTabs.add(tab);
                        }
                        // Sorts in ascending priority order; see TabOrderComparator.
                        Collections.sort(newTabs, new TabOrderComparator());
                        return newTabs;
                    }
                }).continueWith(new Continuation<ArrayList<FilterListTabItem>, Object>() {
                    @Override
                    public Object then(Task<ArrayList<FilterListTabItem>> task) throws Exception {
                        // A null result keeps the previous tabs, and onTabsLoaded runs either way.
                        if (task.getResult() != null) {
                            tabs.clear();
                            tabs.addAll(task.getResult());
                        }
                        onTabsLoaded();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onError(@NotNull Throwable err) {
                BLog.e("FilterItemProvider", "onError " + err.getLocalizedMessage());
            }
        });
    }

    private void onTabsLoaded() {
        if (tabs.size() > 0) {
            loaded = true;
        }
        for (int i = 0; i < tabs.size(); i++) {
            FilterListTabItem tab = tabs.get(i);
            // Each tab records where its items begin in the flat list, read before they are
            // appended; the first tab is always set to 0. With the original entry plus a first tab
            // of 5 items, the second tab starts at 6.
            tab.setStartPosition(i == 0 ? 0 : filters.size());
            if (CollectionUtils.isNotEmpty(tab.getTabItemList())) {
                filters.addAll(tab.getTabItemList());
            }
        }
        // Called even when no tabs loaded, so isLoaded is what tells whether anything arrived.
        if (loadListener != null) {
            loadListener.onFilterListLoaded();
        }
    }

    /**
     * 滤镜集合加载监听
     */
    public interface FilterLoadListener {
        void onFilterListLoaded();
    }

    public void setLoadListener(FilterLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * 按优先级排序滤镜分类
     */
    class TabOrderComparator implements Comparator<FilterListTabItem> {

        @Override
        public int compare(FilterListTabItem lhs, FilterListTabItem rhs) {
            // Subtraction gives ascending order: priority 1 sorts before priority 4.
            return lhs.getPriority() - rhs.getPriority();
        }
    }
}
