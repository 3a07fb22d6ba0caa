/*
 * Keeps an ordered list of downloaded filters and applies the selected one to the capture player.
 * init pairs filter items loaded from disk with FilterInfoBean entries, following the JSON list
 * last stored by fetchMaterials when there is one. This keeps filterItems and filterInfos parallel
 * by position. Index 0 means no filter and index n selects entry n-1. setFilterIndex releases the
 * player before applying through applyFilter, and setFilterEnabled releases or reapplies the
 * filter. saveState and restoreState persist the choice as id and enabled flag and map the id back
 * to an index.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.text.TextUtils;

import app.common.FilterAssetsLoader;
import app.common.ForegroundTracker;
import app.common.MaterialApi;
import app.common.R;
import app.common.ToastUtils;
import app.common.EditorUtils;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.editor.capture.api.bean.FilterInfoBean;
import com.bilibili.bbq.editor.utils.EditInfoReader;
import com.bilibili.bbq.editor.videoeditor.basebiz.filter.FilterCategoryChecker;
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo;
import com.bilibili.bbq.editor.videoeditor.common.bean.ResourceBean;
import com.bilibili.bbq.editor.videoeditor.filter.bean.FilterListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.log.BLog;

public class FilterController extends ParamController<Integer> {
    /**
     * Parallel to filterInfos: position i in both lists describes the same filter.
     */
    private List<FilterListItem> filterItems = new ArrayList<>();
    private List<FilterInfoBean> filterInfos = new ArrayList<>();
    /**
     * 0 for no filter, otherwise the 1-based position in filterItems.
     */
    private int currentIndex = 0;

    /**
     * Id of the selected filter, or empty when none is selected.
     */
    private String currentFilterId;
    /**
     * When false, a selection is recorded but not applied to the player.
     */
    private boolean filterEnabled = true;

    @Override
    public void init() {
        super.init();
        filterItems.clear();
        filterInfos.clear();
        List<FilterListItem> cachedItems = EditorUtils.loadAllFilters(ForegroundTracker.getAppContext());
        // prefer restore from cache
        String json = EditInfoReader.INSTANCE.getStore().read(ForegroundTracker.getAppContext(), "FilterController", String.class);
        List<FilterInfoBean> cachedInfos = null;
        if (!TextUtils.isEmpty(json)) {
            cachedInfos = JSONObject.parseArray(json, FilterInfoBean.class);
        }
        // The cached infos decide which filters are offered and in what order. An info with id
        // null or "0" is skipped. Each downloaded item whose id matches adds a pair, so an info
        // with no matching item is dropped.
        if (cachedInfos != null) {
            for (FilterInfoBean info : cachedInfos) {
                String filterId = info.filterId;
                if (filterId == null || filterId.equals("0")) {
                    continue;
                }
                for (FilterListItem item : cachedItems) {
                    if (item.getFilterInfo() != null && filterId.equals(String.valueOf(item.getFilterInfo().getId()))) {
                        filterInfos.add(info);
                        filterItems.add(item);
                    }
                }
            }
        } else {
            // Without a cache, each loaded item with a non-empty id other than "0" gets an info
            // built from its name, cover URL and id.
            for (FilterListItem item : cachedItems) {
                String filterId = item.getFilterInfo() == null ? null : String.valueOf(item.getFilterInfo().getId());
                String name = item.getFilterName();
                String thumb = item.getPreviewItem() == null ? null : item.getPreviewItem().getCoverUrl();
                if (TextUtils.isEmpty(filterId) || filterId.equals("0")) {
                    continue;
                }
                FilterInfoBean fib = new FilterInfoBean();
                fib.filterName = name;
                fib.filterTubmb = thumb;
                fib.filterId = filterId;
                filterInfos.add(fib);
                filterItems.add(item);
            }
        }
        // Resets the selection. Nothing reaches the player until setFilterIndex runs.
        currentIndex = 0;
        filterEnabled = true;
        currentFilterId = "";
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void saveState(EditDataBuilder configBuilder) {
        // Stored as id and flag joined by a comma, e.g. "12,true", or ",false" when no filter is
        // selected.
        configBuilder.putConfig("filter", currentFilterId + "," + filterEnabled);
    }

    @Override
    public void restoreState(EditDataReader configReader) {
        final String cfg = configReader.getConfig("filter");
        if (!TextUtils.isEmpty(cfg)) {
            final String[] vals = cfg.split(",");
            int index = 0;
            if (vals.length >= 2) {
                currentFilterId = vals[0];
                filterEnabled = Boolean.valueOf(vals[1]);
                // Maps the saved id back to a 1-based index: with "12,true" and
                // filterInfos.get(2).filterId equal to "12", index becomes 3. An empty or unknown
                // id, as in ",false", leaves index 0.
                for (int i = 0; i < filterInfos.size(); i++) {
                    String filterId = filterInfos.get(i).filterId;
                    if (!TextUtils.isEmpty(filterId) && filterId.equals(currentFilterId)) {
                        index = i + 1;
                        break;
                    }
                }
                setFilterIndex(index);
            }
        }
    }

    public boolean setFilterIndex(Integer index) {
        // Re-selecting the current index succeeds without releasing the player.
        if (index == currentIndex) {
            return true;
        }
        // The valid range is 0 to filterItems.size() inclusive, because of the 1-based offset.
        if (index < 0 || index > filterItems.size()) {
            return false;
        }
        final PlayerController player = CaptureManager.getInstance().getPlayerController();
        // Clears whatever filter the player holds before switching, including a switch to no
        // filter.
        player.release();
        if (index == 0) {
            // no filter
            currentIndex = 0;
            currentFilterId = "";
            return true;
        }
        index--;
        final FilterListItem item = filterItems.get(index);
        final FilterInfoBean info = filterInfos.get(index);
        if (item == null || item.getFilterInfo() == null) {
            return false;
        }
        // When filters are disabled, the choice is only recorded, and setFilterEnabled(true)
        // applies it later. A failed apply returns false with currentIndex unchanged, though the
        // player has already been released.
        if (filterEnabled && !applyFilter(item)) {
            return false;
        }
        currentIndex = index + 1;
        currentFilterId = info.filterId;
        return true;
    }

    private boolean applyFilter(FilterListItem item) {
        //apply filter
        String filterResPath = item.getFilterInfo().filter_path;
        String filterResLic = item.getFilterInfo().filter_lic;
        String filterId = item.getFilterInfo().filter_id;
        float intensity = item.getFilterInfo().filter_intensity;
        // Skips the player when the resource path is missing, or when a LUT-category filter has no
        // id. In that case the id "None" counts as success with nothing applied, "Lut" shows an
        // error toast, and any other id returns false.
        if (TextUtils.isEmpty(filterResPath)
                || (FilterCategoryChecker.isLutCategory(item.getFilterType()) && TextUtils.isEmpty(filterId))) {
            if (!"None".equals(filterId)) {
                if ("Lut".equals(filterId)) {
                    ToastUtils.showToast(ForegroundTracker.getAppContext(),
                            ForegroundTracker.getAppContext().getString(R.string.capture_error_filter_can_not_used));
                }
                return false;
            }
        } else {
            // LUT filters pass id, path, license and intensity, while other filters pass only path
            // and intensity.
            if (FilterCategoryChecker.isLutCategory(item.getFilterType())) {
                CaptureManager.getInstance().getPlayerController().applyLutFilter(
                        filterId, filterResPath, filterResLic, intensity);
            } else {
                CaptureManager.getInstance().getPlayerController().applyFilter(filterResPath, intensity);
            }
        }
        return true;
    }

    public Integer getFilterIndex() {
        return currentIndex;
    }

    public List<FilterInfoBean> getFilterInfos() {
        return filterInfos;
    }

    public void setFilterEnabled(boolean enabled) {
        if (filterEnabled == enabled) {
            return;
        }
        final PlayerController player = CaptureManager.getInstance().getPlayerController();
        // Disabling clears the player. Enabling reapplies the current item, and the result of that
        // apply is not checked here.
        if (!enabled) {
            player.release();
        } else if (currentIndex != 0) {
            applyFilter(filterItems.get(currentIndex - 1));
        }
        filterEnabled = enabled;
    }

    public void fetchMaterials(FilterLoadListener loadListener) {
        // Fetches the material list. The results are not merged into the current lists; they are
        // written to the store that the next init reads.
        MaterialApi.INSTANCE.loadPage(3, 0, new MaterialApi.MaterialCallback() {
            @Override
            public void onLoaded(List<MaterialInfo.CategoryBean> category,
                                 @NotNull HashMap<MaterialInfo.CategoryBean, List<ResourceBean>> contents,
                                 int currentPage, int totalPages) {
                if (contents == null || contents.isEmpty()) {
                    return;
                }
                final List<FilterListItem> toDownload = new ArrayList<>();
                final List<FilterInfoBean> toSave = new ArrayList<>();
                // Flattens every category's resources on a background thread, keeping only those
                // that yield filter info. The continuation runs on the UI thread: it starts
                // downloading the items and writes the infos as JSON under the same key init
                // reads.
                Task.callInBackground(() -> {
                    Iterator iter = contents.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<MaterialInfo.CategoryBean, List<ResourceBean>> itm = (Map.Entry) iter.next();
                        List<ResourceBean> filters = itm.getValue();
                        for (ResourceBean rb : filters) {
                            FilterListItem flt = new FilterListItem(rb);
                            FilterInfoBean fib = new FilterInfoBean();
                            if (flt.getFilterInfo() != null) {
                                fib.filterId = String.valueOf(flt.getFilterInfo().getId());
                                fib.filterTubmb = flt.getPreviewItem() == null ? null : flt.getPreviewItem().getCoverUrl();
                                fib.filterName = flt.getFilterName();
                                toDownload.add(flt);
                                toSave.add(fib);
                            }
                        }
                    }
                    return null;
                }).continueWith(t -> {
                    FilterAssetsLoader.INSTANCE.downloadAll(toDownload, () -> {});
                    EditInfoReader.INSTANCE.getStore().write(ForegroundTracker.getAppContext(), "FilterController", JSON.toJSONString(toSave));
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                BLog.e(FilterController.class.getName(), "onError " + throwable.getLocalizedMessage());
            }
        });
    }

    public void saveFilters() {
        FilterAssetsLoader.INSTANCE.clearCache();
    }

    public interface FilterLoadListener {
    }
}
