/*
 * Tracks the item currently applied to the capture stream, and loads item categories and
 * background music details over the network. reset() must run before the other methods, since it
 * creates the itemInfo that setItemInfo and getItemInfo dereference. setItemInfo is the only path
 * that changes the item: it swaps the stored info and asks the player controller to start and
 * apply the new composed item. saveState writes the item as JSON config under "item_info", and
 * restoreState feeds it back through setItemInfo, so a restore also reapplies the item to the
 * player.
 */
package com.bilibili.bbq.editor.capture.nvscontroller;

import android.text.TextUtils;

import androidx.annotation.Keep;

import app.common.MaterialLoader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bbq.editor.bean.BgmDetailBean;
import com.bilibili.bbq.editor.material.bean.ComposedItemBean;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.call.ApiCall;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 用以管理页面选择的贴纸
 */
public class ItemController extends ParamController<ItemController.ItemInfo> {
    private ItemInfo itemInfo;

    @Override
    public void reset() {
        super.reset();
        itemInfo = new ItemInfo();

    }

    @Override
    public void saveState(EditDataBuilder builder) {
        // An id of 0, which is what reset() and a null setItemInfo leave, means no item. Nothing
        // is written, so a later restore finds no config and changes nothing.
        if (itemInfo == null || itemInfo.itemId == 0) {
            return;
        }
        builder.putConfig("item_info", JSON.toJSONString(itemInfo));
    }

    @Override
    public void restoreState(EditDataReader reader) {
        String itemRaw = reader.getConfig("item_info");
        if (!TextUtils.isEmpty(itemRaw)) {
            try {
                ItemInfo itemInfo = JSON.parseObject(itemRaw, ItemInfo.class);
                if (itemInfo != null) {
                    setItemInfo(itemInfo);
                }
            } catch (Exception e) {
                // Bad JSON is only logged, and the current item stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * The passed object is stored as it is, not copied, so later changes by the caller reach this
     * controller. When the id equals the current one nothing happens, so reapplying the same item,
     * or clearing when none is set, leaves the player alone. Returns false in every case.
     */
    public boolean setItemInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {//如果什么都不传就是取消使用
            itemInfo = new ItemInfo();
        }
        if (itemInfo.itemId != this.itemInfo.itemId) {
            this.itemInfo = itemInfo;
            //去除当前已经有的
            CaptureManager.getInstance().getPlayerController().start();
            //往stream添加新的
            CaptureManager.getInstance().getPlayerController().applyComposedItem(this.itemInfo.itemData, this.itemInfo.itemPath);
        }
        return false;
    }

    public ItemInfo getItemInfo() {
        // The fields are copied, but itemData is the same ComposedItemBean reference, so changes
        // to it are shared with the stored item.
        return new ItemInfo(itemInfo);
    }

    /**
     * 加载贴纸
     *
     * @param id       贴纸分类id
     * @param callback 回调
     */
    public void loadCategories(int id, MaterialLoader.LoadResultCallback<HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>>> callback) {
        // Results and errors are passed on unchanged when callback is non-null. With a null
        // callback the load still runs but its outcome is dropped.
        MaterialLoader.Companion.loadItems(5, id, new MaterialLoader.LoadResultCallback<HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>>>() {
            @Override
            public void onResult(@Nullable List<MaterialInfo.CategoryBean> categoryBeans, HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>> result) {
                if (callback != null) {
                    callback.onResult(categoryBeans, result);
                }
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        });
    }

    /**
     * 加载音乐详情
     */
    public void loadBgmDetail(long muid, ApiCallback<BgmDetailBean> apiCallback) {
        // A new service proxy is built on each call. enqueue runs the request asynchronously and
        // reports to apiCallback.
        BgmService bgmService = ApiServiceFactory.create(BgmService.class);
        bgmService.getPlayInfo(muid, 2).enqueue(apiCallback);
    }

    @Keep
    public static final class ItemInfo {
        /**
         * 贴纸id
         */
        @JSONField(name = "id")
        public long itemId;
        /**
         * 贴纸路径
         */
        @JSONField(name = "path")
        public String itemPath;
        /**
         * 贴纸名字
         */
        @JSONField(name = "name")
        public String itemName;
        /**
         * 贴纸封面
         */
        @JSONField(name = "cover")
        public String itemCover;
        /**
         * 贴纸选择后的信息,会保存
         */
        @JSONField(name = "data")
        public ComposedItemBean itemData;

        public ItemInfo() {

        }

        /**
         * Expects a non-null argument; a null one throws NullPointerException.
         */
        public ItemInfo(ItemInfo itemInfo) {
            this.itemId = itemInfo.itemId;
            this.itemPath = itemInfo.itemPath;
            this.itemName = itemInfo.itemName;
            this.itemCover = itemInfo.itemCover;
            this.itemData = itemInfo.itemData;
        }
    }

    @BaseUrl("https://video.example")
    public interface BgmService {
        /**
         * Sends muid and quality as query parameters; loadBgmDetail always passes 2 for quality.
         */
        @GET("/qing/creator/bgm/getplayinfo")
        ApiCall<GeneralResponse<BgmDetailBean>> getPlayInfo(@Query("muid") long muid, @Query("quality") int quality);
    }
}
