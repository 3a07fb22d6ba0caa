/*
 * Loads the material categories through the activity-scoped MaterialItemViewModel and turns each
 * category into a pager tab whose page is an ItemListFragment, cached by category id. A tapped
 * item that is already downloaded is selected and its audio applied at once. Otherwise a music
 * item first fetches its BGM detail, downloads the first CDN URL through BgmUtil and then
 * downloads the material package. A non-music item goes straight to the package download. A
 * finished download is applied only if the item is still marked selected, and any failure clears
 * that mark and shows a toast. Leaving a page or tapping the none button clears the selection in
 * that page's list.
 */
package com.bilibili.bbq.editor.capture;

import com.bilibili.qing.R;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AudioViewModel;
import app.common.BgmUtil;
import app.common.DownloadTypes;
import app.common.MaterialDownloader;
import app.common.MaterialItemViewModel;
import app.common.MaterialLoader;
import app.common.StateFragment;
import app.common.ToastUtils;
import app.common.TorchViewModel;

import com.bilibili.bbq.baseui.widget.slidingtabstrip.viewpager.PagerSlidingTabStrip;
import app.common.TabPagerAdapter;
import com.bilibili.bbq.baseui.widget.viewpage.DoveViewPager;
import com.bilibili.bbq.editor.bean.AudioRes;
import com.bilibili.bbq.editor.bean.BgmDetailBean;
import com.bilibili.bbq.editor.material.bean.ItemListEntryBean;
import com.bilibili.bbq.editor.videoeditor.common.bean.MaterialInfo;
import com.bilibili.bbq.editor.videoeditor.common.bean.MusicBean;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import app.common.ApiCallback;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tv.danmaku.android.log.BLog;

public class CapturePanelFragment extends StateFragment {
    private PagerSlidingTabStrip tabStrip;
    private DoveViewPager viewPager;

    /**
     * Tabs are appended by loadCategories, and refreshFragment looks pages up by position in this
     * adapter.
     */
    private TabPagerAdapter pagerAdapter;
    //viewmodel
    private MaterialItemViewModel materialViewModel;
    private TorchViewModel statisticsViewModel;
    private AudioViewModel downloadViewModel;

    /**
     * Index of the page last selected. It starts at 0, the first page, and is overwritten in
     * onPageSelected only after the previous page has been refreshed.
     */
    private int currentPosition;
    /**
     * Keyed by CategoryTab.getId(), which is -1 when the category is null, so the adapter gets the
     * same ItemListFragment each time it asks for a tab's page; two tabs with the same id would
     * share one fragment.
     */
    private Map<Long, ItemListFragment> fragmentCache = new HashMap<>();

    /**
     * The arguments may carry an int "pinned_id", which loadCategories passes to the view model.
     */
    public static CapturePanelFragment newInstance(Bundle arguments) {
        CapturePanelFragment fragment = new CapturePanelFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so these view models and their selection state are shared with
        // other fragments of the same activity.
        ViewModelProvider vmStore = new ViewModelProvider(getActivity());
        materialViewModel = vmStore.get(MaterialItemViewModel.class);
        statisticsViewModel = vmStore.get(TorchViewModel.class);
        downloadViewModel = vmStore.get(AudioViewModel.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_fragment_capture_item_panel;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Retry simply runs loadCategories again after an error state.
        if (stateLayout != null) {
            stateLayout.setOnRetryClickListener(this::onRetryClicked);
        }
        ImageView ivNone = view.findViewById(R.id.item_panel_none);
        if (ivNone != null) {
            ivNone.setOnClickListener(this::onCancelClicked);
        }
        initViewPager(view);
    }

    //点击重试
    private void onRetryClicked(View v) {
        loadCategories();
    }

    //点击取消
    private void onCancelClicked(View v) {
        // Sends the cancel click, clears the highlight on the current page, clears the selected
        // item and passes null audio to applyAudio.
        new TrackEvent.Builder()
                .setEventId("bbq.video-shot.item.cancel.click")
                .setType(EventType.EVENT_TYPE_CLICK)
                .build().send();
        refreshFragment(currentPosition);
        materialViewModel.selectItem(null);
        downloadViewModel.applyAudio(null, true);
    }

    //初始化View
    private void initViewPager(View root) {
        tabStrip = root.findViewById(R.id.item_panel_tabs);
        viewPager = root.findViewById(R.id.item_panel_view_pager);

        pagerAdapter = new TabPagerAdapter(getContext(), getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new DoveViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The order matters: the page being left is refreshed while currentPosition still
                // points at it. For example, moving from page 0 to page 2 clears the selection on
                // page 0 and then stores 2.
                refreshFragment(currentPosition);
                currentPosition = position;
            }
        });
        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Categories are requested only once the views exist, so the result callback can add tabs
        // to pagerAdapter and tabStrip.
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void refreshFragment(int position) {
        // Guards against an index outside the adapter, for example position 0 while no tab has
        // been added yet (count 0).
        if (position < 0 || position >= pagerAdapter.getCount())
            return;
        Fragment fragment = pagerAdapter.getFragmentAt(position);
        if (fragment instanceof ItemListFragment) {
            ((ItemListFragment) fragment).refresh();
        }
    }

    private void loadCategories() {
        // Defaults to 0 when there are no arguments or the key is absent.
        int pinnedId = 0;
        if (getArguments() != null) {
            pinnedId = getArguments().getInt("pinned_id", 0);
        }
        materialViewModel.loadItems(pinnedId, new MaterialLoader.LoadResultCallback<HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>>>() {
            @Override
            public void onResult(@Nullable List<MaterialInfo.CategoryBean> categoryBeans, HashMap<MaterialInfo.CategoryBean, List<ItemListEntryBean>> dict) {
                // The empty state is shown first, and gives way to the content once a tab is added.
                // Tabs are added only when both the category list and the map are present.
                showEmpty();
                //判断参数合法性
                if (categoryBeans == null || dict == null) return;
                // Tabs follow the order of the category list, and the map only supplies each
                // category's items.
                for (MaterialInfo.CategoryBean category: categoryBeans) {
                    //判断参数合法性
                    if (category == null || !dict.containsKey(category))
                        continue;
                    List<ItemListEntryBean> items = dict.get(category);
                    //查看是否需要选中
                    if (items != null) {
                        for (ItemListEntryBean item: items) {
                            // Marks the entry that matches the view model's current selection, so
                            // a reloaded panel shows what is already chosen.
                            if (item.id.intValue() == materialViewModel.getSelectedId())
                                item.isSelected = true;
                        }
                    }
                    // The tab is still added when the category maps to a null list.
                    pagerAdapter.addTab(new CategoryTab(category, items));
                }
                // With no usable category the empty state shown above stays in place.
                if (pagerAdapter.getCount() > 0) showContent();
                // Both the pager and the strip are notified so the pages and the tab titles are
                // rebuilt.
                pagerAdapter.notifyDataSetChanged();
                tabStrip.notifyDataSetChanged();
            }

            @Override
            public void onError(@NotNull Throwable t) {
                showError();
            }
        });
    }

    /**
     * Exposes one category to TabPagerAdapter. The title falls back to an empty string, and the id
     * falls back to -1 when the category is null.
     */
    public class CategoryTab implements TabPagerAdapter.Tab {
        private MaterialInfo.CategoryBean category;
        private List<ItemListEntryBean> items;

        private CategoryTab(MaterialInfo.CategoryBean Category, List<ItemListEntryBean> items) {
            category = Category;
            this.items = items;
        }

        @Override
        public CharSequence getTitle(Context context) {
            if (category != null && !TextUtils.isEmpty(category.getName())) {
                return category.getName();
            }
            return "";
        }

        @Override
        public int getId() {
            return category != null ? category.getId() : -1;
        }

        @Override
        public TabPagerAdapter.FragmentProvider getFragmentProvider() {
            return new TabPagerAdapter.BaseFragmentProvider() {
                @Override
                public Fragment getFragment() {
                    long id = CategoryTab.this.getId();
                    // The page is created lazily on the first request and reused afterwards.
                    if (!fragmentCache.containsKey(id)) {
                        ItemListFragment fragment = ItemListFragment.newInstance(CategoryTab.this.items, new CategoryItemSelectListener(id));
                        fragmentCache.put(id, fragment);
                        return fragment;
                    }
                    return fragmentCache.get(id);
                }
            };
        }
    }

    /**
     * Created per category id and handed to that category's ItemListFragment, where it tracks each
     * tap before passing it on to handleItemClick.
     */
    public class CategoryItemSelectListener implements CaptureItemAdapter.ItemSelectListener {
        private long categoryKey;

        public CategoryItemSelectListener(long categoryKey) {
            this.categoryKey = categoryKey;
        }

        @Override
        public boolean onItemSelected(ItemListEntryBean item, int position, RecyclerView.Adapter adapter) {
            if (item == null) return false;
            new TrackEvent.Builder()
                    .setEventId("bbq.video-shot.item.select.click")
                    .setType(EventType.EVENT_TYPE_CLICK)
                    .withArgs(item.id, statisticsViewModel.getTorchOn().getValue()?1:2, materialViewModel.getSelectedId() != 0L?1:0)
                    .build().send();
            return handleItemClick(item, position, adapter);
        }
    }

    /**
     * Returns true only when the item was already downloaded and was applied at once. It returns
     * false for a null item and whenever a download has to start first.
     */
    private boolean handleItemClick(final ItemListEntryBean item, final int position, final RecyclerView.Adapter adapter) {
        if (item == null) return false;
        if (item.downloaded) {
            materialViewModel.selectItem(item);
            downloadViewModel.applyAudio(item.musicBean != null ? item.musicBean.toAudioRes() : null, true);
            return true;
        } else {
            // Payload 1 marks this cell as downloading. Later the download sends payload 0 on
            // success and -1 on any failure or cancel.
            adapter.notifyItemChanged(position, 1);
            if (item.musicBean != null) {
                materialViewModel.loadBgmDetail(item.musicBean.muid, new ApiCallback<BgmDetailBean>() {
                    @Override
                    public void onDataSuccess(BgmDetailBean data) {
                        onBgmDetailLoaded(data);
                    }

                    public void onBgmDetailLoaded(BgmDetailBean data) {
                        // At least one CDN URL is required. An empty or missing list is routed
                        // into the same error path as a failed request.
                        if (data != null && data.cdns != null && !data.cdns.isEmpty()) {
                            downloadMusic(item.musicBean, data, adapter, position, item);
                        } else {
                            onError(new IllegalArgumentException("empty data"));
                        }
                    }

                    @Override
                    public void onError(Throwable data) {
                        BLog.wfmt(CapturePanelFragment.this.tag, "handleItem...onDownloadFailed...message=%s", data.getMessage());
                        adapter.notifyItemChanged(position, -1);
                        onDownloadFailed(item);
                    }

                    @Override
                    public boolean isCancel() {
                        // Reports the request as cancelled once the fragment is detached or its
                        // activity is gone, finishing or destroyed.
                        return isDetached() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed();
                    }
                });
            } else {
                // Items without music skip the BGM step and download the package with no audio.
                downloadItem(item, position, adapter, null);
            }
        }
        return false;
    }

    private void downloadMusic(MusicBean musicBean, BgmDetailBean bgmDetailBean, RecyclerView.Adapter adapter, int position, ItemListEntryBean item) {
        // The file goes into the BGM directory under a name derived from the music name, and only
        // the first CDN URL is used.
        final String outputDir = BgmUtil.INSTANCE.getBgmDir().getAbsolutePath();
        final String outputFileName = BgmUtil.INSTANCE.getBgmFileName(musicBean.name);
        String downloadUrl = bgmDetailBean.cdns.get(0);
        // Both onFileReady and onSuccess hand the file on to applyFile. An error and a cancel are
        // both handled like a failed download.
        BgmUtil.INSTANCE.downloadBgmWithDialog(null, downloadUrl, outputDir, outputFileName, new BgmUtil.Callback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFileReady(@NotNull File downloadedBgmFile) {
                applyFile(downloadedBgmFile, musicBean, item, position, adapter);
            }

            @Override
            public void onSuccess(@NotNull File file) {
                applyFile(file, musicBean, item, position, adapter);
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                BLog.wfmt(CapturePanelFragment.this.tag, "handleItem...onDownloadFailed...message=%s", throwable.getMessage());
                adapter.notifyItemChanged(position, -1);
                onDownloadFailed(item);
            }

            @Override
            public void onCancel() {
                adapter.notifyItemChanged(position, -1);
                onDownloadFailed(item);
            }

            private void applyFile(@NotNull File downloadedBgmFile, MusicBean musicBean, ItemListEntryBean item, int position, RecyclerView.Adapter adapter) {
                // The audio resource points at the downloaded BGM file, and the package download
                // starts only after that, so audio is applied together with the material.
                AudioRes audioRes = musicBean.toAudioRes();
                audioRes.path = downloadedBgmFile.getAbsolutePath();
                //开始下载
                downloadItem(item, position, adapter, audioRes);
            }
        });
    }

    private void downloadItem(final ItemListEntryBean item, final int position, final RecyclerView.Adapter adapter, final AudioRes audioRes) {
        // Downloads the material package from the item's own downloadUrl.
        MaterialDownloader.INSTANCE.downloadWithConfig(item.downloadUrl, new DownloadTypes.DownloadObserver() {
            @Override
            public void onSuccess(@NotNull String dir) {
                // Once downloaded is set, a later tap on this item takes the immediate path in
                // handleItemClick.
                item.basePath = dir;
                item.setItemBean();
                item.downloaded = true;
                BLog.dfmt(CapturePanelFragment.this.tag
                        , "handleItem...onDownloadSuccess...dir=%s, item.isSelected=%s, item=%s"
                        , dir, item.isSelected, item);
                adapter.notifyItemChanged(position, 0);
                if (item.musicBean != null) {
                    // Music items reach this point only through applyFile, which always supplies
                    // audioRes.
                    item.musicBean.path = audioRes.path;
                }
                // A finished download is applied only while item.isSelected is still true;
                // otherwise only its cell is updated.
                if (item.isSelected) {
                    materialViewModel.selectItem(item);
                    downloadViewModel.applyAudio(audioRes, true);
                }
            }

            @Override
            public void onProgress(int progress) {
                BLog.vfmt(CapturePanelFragment.this.tag, "handleItem...onDownloading...progress=%s", progress);
            }

            @Override
            public void onError(@NotNull String string) {
                BLog.wfmt(CapturePanelFragment.this.tag, "handleItem...onDownloadFailed...message=%s", string);
                adapter.notifyItemChanged(position, -1);
                onDownloadFailed(item);
            }

            @Override
            public void onCancel(@NotNull String string) {
                BLog.dfmt(CapturePanelFragment.this.tag, "handleItem...onDownloadCancel...url=%s", string);
                adapter.notifyItemChanged(position, -1);
                onDownloadFailed(item);
            }
        });
    }

    /**
     * Clears the item's selected flag so the failed item is not shown as chosen, then tells the
     * user the download failed.
     */
    private void onDownloadFailed(ItemListEntryBean item) {
        if (item == null) return;
        item.isSelected = false;
        ToastUtils.show(getContext(), R.string.capture_item_panel_error_download_failed);
    }
}
