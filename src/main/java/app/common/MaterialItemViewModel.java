/*
 * Loads material categories and their item lists through the ItemController, caches them and
 * tracks the selected item. Three LiveData streams feed the UI: a cover URL, plus a hint image
 * path and a hint text path, both resolved under the selected item's folder. The cover shown is
 * the selected item's cover if it is non-empty, else a fallback from the first item of the first
 * category, else null. Selecting an item also enables or disables the capture filter, so filter
 * state follows the item choice.
 */
package app.common;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bilibili.bbq.editor.bean.BgmDetailBean;
import com.bilibili.bbq.editor.capture.nvscontroller.CaptureManager;
import com.bilibili.bbq.editor.capture.nvscontroller.FilterController;
import com.bilibili.bbq.editor.capture.nvscontroller.ItemController;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo;
import app.common.ApiCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MaterialItemViewModel extends ControllerViewModel<ItemController> {
    /**
     * Filled together with itemsByCategory by a successful load. Both must be non-null for
     * loadItems to use the cache.
     */
    private List<MaterialInfo.CategoryBean> categories;
    private HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>> itemsByCategory;
    private MutableLiveData<String> coverData = new MutableLiveData<>();
    private MutableLiveData<String> hintImageData = new MutableLiveData<>();
    private MutableLiveData<String> hintTextData = new MutableLiveData<>();
    /**
     * Cover of the item set by selectItem or restoreSelection; it takes precedence over
     * cachedCover.
     */
    private String selectedCover;
    /**
     * Fallback cover from findCover, recomputed on every loadItems call.
     */
    private String cachedCover;
    private long selectedId;
    private boolean initialized = false;

    public MaterialItemViewModel() {
        super(ItemController.class);
    }

    public LiveData<String> getCoverData() {
        return coverData;
    }

    public LiveData<String> getHintImageData() {
        return hintImageData;
    }

    public LiveData<String> getHintTextData() {
        return hintTextData;
    }

    /**
     * Serves from the cache when both collections are present; otherwise it asks the controller
     * and caches the result. On error nothing is cached, so the next call loads again. The same
     * happens if the loader hands back a null category list.
     */
    public void loadItems(final int targetId, final MaterialLoader.LoadResultCallback<HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>>> callback) {
        if (categories != null && itemsByCategory != null) {
            cachedCover = findCover(targetId);
            updateCover();
            if (callback != null) {
                callback.onResult(categories, itemsByCategory);
            }
        } else {
            getController().loadCategories(targetId, new MaterialLoader.LoadResultCallback<HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>>>() {
                @Override
                public void onResult(@Nullable List<MaterialInfo.CategoryBean> _categories, HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>> _itemsByCategory) {
                    // Assigned before findCover runs because findCover reads these fields.
                    categories = _categories;
                    itemsByCategory = _itemsByCategory;
                    cachedCover = findCover(targetId);
                    updateCover();
                    if (callback != null) {
                        callback.onResult(categories, itemsByCategory);
                    }
                }

                @Override
                public void onError(@NotNull Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        }
    }

    /**
     * Skips setValue when the current value already matches, so observers are not notified twice
     * with the same cover. The null branch always sets.
     */
    private void updateCover() {
        if (!TextUtils.isEmpty(selectedCover)) {
            if (!selectedCover.equals(coverData.getValue())) {
                coverData.setValue(selectedCover);
            }
        } else if (!TextUtils.isEmpty(cachedCover)) {
            if (!cachedCover.equals(coverData.getValue())) {
                coverData.setValue(cachedCover);
            }
        } else {
            coverData.setValue(null);
        }
    }

    /**
     * Only the very first item of the first category is considered. A targetId of 0 accepts that
     * item whatever its id; otherwise its id must equal targetId. For example, targetId 7 with a
     * first item of id 3 yields null even if id 7 appears later.
     */
    private String findCover(int targetId) {
        // 假设第一个分类，第一个素材备选
        if (categories != null && categories.size() > 0) {
            List<ItemListEntryBean> items = itemsByCategory.get(categories.get(0));
            if (items != null && items.size() > 0) {
                if (items.get(0) != null) {
                    ItemListEntryBean item = items.get(0);
                    if (targetId == 0 || targetId == item.id) {
                        String cover = item.cover;
                        if (!TextUtils.isEmpty(cover)) {
                            return cover;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null entry is replaced by a fresh bean and then handled like any other entry. An id of 0
     * is the no-item case.
     */
    public void selectItem(ItemListEntryBean entry) {
        if (entry == null) {
            entry = new ItemListEntryBean();
        }
        // 切换素材
        ItemController.ItemInfo itemInfo = new ItemController.ItemInfo();
        // For id 0, the ItemInfo is sent to the controller without any of the entry's fields
        // copied into it.
        if (entry.id != 0) {
            itemInfo.itemId = entry.id;
            itemInfo.itemName = entry.name;
            itemInfo.itemCover = entry.cover;
            itemInfo.itemPath = entry.basePath;
            itemInfo.itemData = entry.itemBean;

            // 选人工道具禁用滤镜
            FilterController filterController = CaptureManager.getInstance().get(FilterController.class);
            if (filterController != null) {
                filterController.setFilterEnabled(false);
            }
        } else {
            // 不使用道具，恢复滤镜
            FilterController filterController = CaptureManager.getInstance().get(FilterController.class);
            if (filterController != null) {
                filterController.setFilterEnabled(true);
            }
        }
        // The controller is updated first; updateCover then shows the entry's cover, or falls back
        // to cachedCover when the entry's cover is empty.
        getController().setItemInfo(itemInfo);
        selectedId = entry.id;
        selectedCover = entry.cover;
        updateCover();
        // Hints are published only when present, so an item without them leaves the earlier hint
        // values in place. Both image and text are resolved as files under basePath: basePath /x
        // and text hint.txt give /x/hint.txt.
        if (entry.itemBean != null && entry.itemBean.hintInfo != null) {
            if (!TextUtils.isEmpty(entry.itemBean.hintInfo.img)) {
                hintImageData.setValue(new File(entry.basePath, entry.itemBean.hintInfo.img).getAbsolutePath());
            }

            if (!TextUtils.isEmpty(entry.itemBean.hintInfo.text)) {
                hintTextData.setValue(new File(entry.basePath, entry.itemBean.hintInfo.text).getAbsolutePath());
            }
        }
    }

    /**
     * Reads the selection back from the controller's current ItemInfo. A null ItemInfo leaves the
     * selection and cover untouched, but initialized is still set.
     */
    public void restoreSelection() {
        ItemController.ItemInfo itemInfo = getController().getItemInfo();
        if (itemInfo != null) {
            selectedId = itemInfo.itemId;
            selectedCover = itemInfo.itemCover;
            updateCover();
        }
        initialized = true;
    }

    /**
     * Passes straight through to the controller, which reports to the given callback.
     */
    public void loadBgmDetail(long bgmId, ApiCallback<BgmDetailBean> callback) {
        getController().loadBgmDetail(bgmId, callback);
    }

    public long getSelectedId() {
        return selectedId;
    }
}
