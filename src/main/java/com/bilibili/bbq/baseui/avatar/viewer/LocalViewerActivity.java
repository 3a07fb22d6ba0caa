/*
 * Shows local images full screen in a swipeable pager and, in select mode, lets the user pick
 * images up to a limit and hand them back as the activity result. Intent extras fill allImages and
 * selectedImages; the list is either shown as passed, or, when reload is requested, filled page by
 * page through BoxingManager, with ImageListCallback appending each page and asking for the next.
 * The pager adapter shares the allImages list and builds one ImageViewerFragment per entry, and
 * each fragment decodes its image through the Fresco pipeline and releases the references it
 * holds. Selection lives both in each ImageMedia's selected flag and in selectedImages, and the
 * menu icon and OK button are refreshed after every toggle.
 */
package com.bilibili.bbq.baseui.avatar.viewer;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.BaseActivity2;
import app.common.ColorUtils;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.drawee.backends.pipeline.Fresco;
import app.common.PageLoadListener;
import app.common.BoxingManager;
import app.common.StatusBarUtils;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import app.common.ToastUtils;

import com.bilibili.bbq.baseui.avatar.image2.ImageGallery;
import com.bilibili.bbq.baseui.avatar.image2.ImageViewTouch;
import com.bilibili.bbq.baseui.avatar.image2.ImageViewTouchBase;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.image.DrawableConverter;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;
import com.bilibili.lib.ui.BaseFragment;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalViewerActivity extends BaseActivity2 {
    /**
     * Keys shared by createIntent, readIntentExtras and the route handler. No createIntent
     * overload writes the album id, so albumId is null unless a caller adds that extra itself.
     */
    private static final String EXTRA_ALBUM_ID = "album_id";
    private static final String EXTRA_ALL_IMAGES = "all_images";
    private static final String EXTRA_SELECTED_IMAGES = "selected_images";
    private static final String EXTRA_IS_SELECTED = "selected";
    private static final String EXTRA_START_INDEX = "start";
    private static final String EXTRA_NEED_RELOAD = "need_reload";
    private ProgressBar loadingBar;

    /**
     * Receives pages from BoxingManager.loadImages and merges them into the host activity. Its
     * pageIndex holds the start index the load was requested with, not a page number.
     */
    private static class ImageListCallback implements PageLoadListener<ImageMedia> {
        int pageIndex;

        public ImageListCallback(int pageIndex, Activity activity) {
            this.pageIndex = pageIndex;
            // The activity is held weakly, so a page that arrives after the activity has been
            // collected is dropped by getActivity returning null.
            activityRef = new WeakReference<>(activity);
        }

        WeakReference<Activity> activityRef;

        private LocalViewerActivity getActivity() {
            if (activityRef != null) {
                if (activityRef.get() != null) {
                    Activity activity = activityRef.get();

                    if (activity instanceof LocalViewerActivity) {
                        return (LocalViewerActivity) activity;
                    }
                }
            }
            return null;
        }

        @Override
        public void onPageLoaded(List<ImageMedia> imageList, int totalCount) {
            LocalViewerActivity activity = this.getActivity();

            if (activity == null) {
                return;
            }

            if (totalCount > 0) {
                activity.totalCount = totalCount;
                if (imageList != null) {
                    // The page is copied element by element into a fresh list before appending,
                    // and the append lands in the same list the pager adapter reads.
                    List<ImageMedia> items = new ArrayList<>();
                    for (ImageMedia imageMedia : imageList) {
                        items.add(imageMedia);
                    }
                    activity.allImages.addAll(items);
                    this.markSelected(activity);
                }
                this.showCurrentImage(activity);
                if (activity.toolbar != null && activity.titlePending) {
                    // The pre-increment turns the zero-based start index into the one-based
                    // position in the title, so a start index of 4 with 120 images passes 5 and
                    // 120. titlePending lets this happen only for the first page.
                    activity.toolbar.setTitle(activity.getString(R.string.group_image_preview_title,
                            ++pageIndex, totalCount));
                    activity.titlePending = false;
                }
                this.loadNextPage(activity);
            }
        }

        /**
         * shows an certain item of index
         */
        private void showCurrentImage(LocalViewerActivity activity) {
            // The start index counts across all pages, so the start image can be shown only once
            // enough pages have been appended to reach it.
            int idx = activity.startIndex;
            if (activity.pager == null) {
                return;
            }
            if (idx < activity.allImages.size()) {
                // pageShown makes the switch from loading bar to pager happen once, so later pages
                // do not jump the pager back to the start item.
                if (!activity.pageShown) {
                    activity.pager.setEnablePageScroll(true);
                    activity.pager.setCurrentItem(activity.startIndex, false);
                    activity.currentImage = activity.allImages.get(idx);
                    activity.loadingBar.setVisibility(View.GONE);
                    activity.pager.setVisibility(View.VISIBLE);
                    activity.pageShown = true;
                    activity.invalidateOptionsMenu();
                }
            } else if (idx >= activity.allImages.size()) {
                activity.loadingBar.setVisibility(View.VISIBLE);
                activity.pager.setVisibility(View.GONE);
            }
        }

        private void markSelected(LocalViewerActivity activity) {
            // Selection is matched with equals against every loaded image, so a selected image
            // found in a later page is flagged when that page arrives. Each pass runs over the
            // whole list, so items already flagged are simply set again.
            if (activity.selectedImages != null && activity.selectedImages.size() > 0) {
                for (ImageMedia imageMedia : activity.selectedImages) {
                    for (ImageMedia target : activity.allImages) {
                        if (imageMedia.equals(target)) {
                            target.setSelected(true);
                        }
                    }
                }
            }
            // The adapter must be told the list grew, otherwise its page count would stay at the
            // old size.
            if (activity.pagerAdapter != null) {
                activity.pagerAdapter.notifyDataSetChanged();
            }
        }

        private void loadNextPage(LocalViewerActivity activity) {
            // Stops once currentPage is greater than totalCount / 1000 in integer division. With
            // totalCount 2500 the limit is 2, so pages 1 and 2 are requested after page 0 and the
            // chain ends when currentPage reaches 3.
            if (activity.currentPage > activity.totalCount / 1000) {
                return;
            }
            activity.currentPage++;
            activity.loadImagesPage(activity.albumId, activity.startIndex,
                    activity.currentPage);

        }

        @Override
        public boolean shouldSkip(String uri) {
            return false;
        }

    }

    /**
     * The image on screen; the selection menu reads and toggles it. It stays null until the first
     * image is shown.
     */
    public ImageMedia currentImage;

    private ArrayList<ImageMedia> allImages;

    private ArrayList<ImageMedia> selectedImages;
    private boolean isSelectMode;
    private int startIndex;
    /**
     * Read once in onCreate from the picker config, with 9 used when there is no config.
     */
    private int maxSelectCount;

    public Button okButton;
    private ImageGallery pager;
    public ImageItemsAdapter pagerAdapter;

    private MenuItem selectMenuItem;

    /**
     * True when images come from paged loading instead of the passed list, and then the title
     * total uses totalCount instead of the list size.
     */
    private boolean needReload;
    private boolean pageShown;
    /**
     * Set in onCreate so that only the first loaded page writes the title.
     */
    private boolean titlePending;

    /**
     * Zero-based page number for the next or current request; initViews resets it to 0 and
     * loadNextPage advances it.
     */
    private int currentPage;
    private int totalCount;
    private String albumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbq_app_activity_imageitem_viewer);
        this.setupActionBar();
        this.readIntentExtras();
        maxSelectCount = getMaxSelectCount();
        this.initViews();
        titlePending = true;
        refreshCurrentPage();
    }

    public final int getMaxSelectCount() {
        PickerConfig config = BoxingManager.getInstance().getConfig();
        if (config == null) {
            return 9;
        }
        return config.getMaxCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the list also empties the adapter's items, since both refer to the same list.
        allImages.clear();
    }

    @Override
    protected void setupStatusBar() {
        StatusBarUtils.setStatusBarColor(this,
                this.getResources().getColor(R.color.theme_color_window_background));
    }

    @Override
    public Resources getResources() {
        // Every resource lookup in this activity, including the status bar color above, goes
        // through the ColorUtils wrapper.
        return ColorUtils.wrapResources(super.getResources(), true);
    }

    public static Intent createIntent(Context ctx, ArrayList<BaseMedia> allImages,
                                      ArrayList<BaseMedia> selectedImages, int startIndex) {
        Intent intent = new Intent(ctx, LocalViewerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_ALL_IMAGES, allImages);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, selectedImages);
        intent.putExtra(EXTRA_IS_SELECTED, true);
        intent.putExtra(EXTRA_START_INDEX, startIndex);
        intent.putExtra(EXTRA_NEED_RELOAD, true);
        return intent;
    }

    public static Intent createIntent(Context ctx, ArrayList<? extends BaseMedia> allImages,
                                      ArrayList<? extends BaseMedia> selectedImages, int startIndex,
                                      boolean needSelect, boolean needReload) {
        Intent intent = new Intent(ctx, LocalViewerActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_ALL_IMAGES, allImages);
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, selectedImages);
        intent.putExtra(EXTRA_IS_SELECTED, needSelect);
        intent.putExtra(EXTRA_START_INDEX, startIndex);
        intent.putExtra(EXTRA_NEED_RELOAD, needReload);
        return intent;
    }

    private void refreshCurrentPage() {
        // Without reload the passed list is shown at once. startIndex must be a valid index here,
        // since get throws for an index outside the list.
        if (!needReload) {
            currentImage = allImages.get(startIndex);
            // Index 0 is skipped because the pager already starts on its first item.
            if (startIndex > 0 && startIndex < allImages.size()) {
                pager.setCurrentItem(startIndex, false);
            }
            toolbar.setTitle(getString(R.string.group_image_preview_title, startIndex + 1,
                    allImages.size()));
            loadingBar.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        } else {
            // With reload, the first page is requested here and the callback takes over showing
            // the pager and updating the title.
            this.loadImagesPage(albumId, startIndex, currentPage);
        }
    }


    private void initViews() {
        currentPage = 0;
        pagerAdapter = new ImageItemsAdapter(getSupportFragmentManager());
        // The adapter reads the activity's own list, so pages appended later show up after
        // notifyDataSetChanged.
        pagerAdapter.items = allImages;
        okButton = (Button) findViewById(R.id.image_items_ok);
        pager = (ImageGallery) findViewById(R.id.pager);
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // The bounds check keeps the listener from reading past the loaded list. While
                // paging, the title total is the count BoxingManager reported, because allImages
                // may still hold only some of the pages.
                if (i < allImages.size() && toolbar != null) {
                    toolbar.setTitle(getString(R.string.group_image_preview_title, i + 1,
                            needReload ? totalCount : allImages.size()));

                    currentImage = allImages.get(i);
                    invalidateOptionsMenu();
                }
            }
        });

        // Outside select mode the whole choose bar is hidden, and the OK button never gets a
        // listener.
        if (isSelectMode) {
            updateOkButton();
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent data = new Intent();
                    // type_back false tells the caller that the user confirmed with OK, while
                    // onBackPressed sends the same list with true.
                    data.putParcelableArrayListExtra("images", selectedImages);
                    data.putExtra("type_back", false);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } else {
            findViewById(R.id.item_choose_layout).setVisibility(View.GONE);
        }
    }

    private void readIntentExtras() {
        Bundle data = this.getIntent().getExtras();
        this.isSelectMode = data.getBoolean(EXTRA_IS_SELECTED, false);
        this.startIndex = data.getInt(EXTRA_START_INDEX, 0);
        // A missing selected or all-images extra becomes an empty list, so later code can use both
        // lists without null checks.
        selectedImages = data.getParcelableArrayList(EXTRA_SELECTED_IMAGES);
        albumId = data.getString(EXTRA_ALBUM_ID);
        if (selectedImages == null) {
            selectedImages = new ArrayList<ImageMedia>();
        }
        allImages = data.getParcelableArrayList(EXTRA_ALL_IMAGES);
        if (allImages == null) {
            allImages = new ArrayList<ImageMedia>();
        }
        needReload = data.getBoolean(EXTRA_NEED_RELOAD, false);
    }

    private void setupActionBar() {
        this.initStatusBar();
        this.initToolbar();
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void loadImagesPage(final String albumID, final int startIndex, final int pageNumber) {
        // Does nothing unless reload was requested, so the callback's chain of next-page calls
        // only runs in reload mode.
        if (needReload)
            BoxingManager.getInstance().loadImages(this.getContentResolver(), pageNumber, albumID, new ImageListCallback(startIndex, this));
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("images", selectedImages);
        data.putExtra("type_back", true);
        setResult(RESULT_OK, data);
        finish();
    }


    private void updateSelectIcon(boolean selected) {
        // Only in select mode is the menu inflated and selectMenuItem set, so this guard keeps it
        // from being used while null.
        if (isSelectMode) {
            selectMenuItem.setIcon(selected ? R.drawable.ic_compoundbutton_selected_style1
                    : R.drawable.ic_compoundbutton_unselected_style1);
        }
    }

    private void updateOkButton() {
        if (allImages == null || !isSelectMode) {
            return;
        }
        int selected = selectedImages.size();
        // The shown total is the larger of the selected count and the limit. With 3 selected and a
        // limit of 9 the string gets 3 and 9, and the button is enabled only when at least one
        // image is selected.
        int totalSelect = Math.max(selectedImages.size(), maxSelectCount);
        okButton.setText(getString(R.string.group_image_preview_ok, selected, totalSelect));
        okButton.setEnabled(selected > 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false outside select mode means no menu is shown.
        if (isSelectMode) {
            this.getMenuInflater().inflate(R.menu.image_item_viewer, menu);
            selectMenuItem = menu.findItem(R.id.menu_image_item_selected);
            if (this.currentImage != null) {
                this.updateSelectIcon(this.currentImage.isSelected());
            } else {
                this.updateSelectIcon(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_image_item_selected) {
            if (currentImage == null) {
                return false;
            }
            // The limit check comes first but lets an already selected image through, so the user
            // can still deselect once at the limit. The 0 passed to makeText is
            // Toast.LENGTH_SHORT.
            if (selectedImages.size() >= maxSelectCount && !currentImage.isSelected()) {
                Toast.makeText(this, getString(R.string.picker_max_image_over_fmt, maxSelectCount), 0).show();
                return true;
            }

            if (currentImage.isSelected()) {
                deselectCurrentImage();
            } else {
                // The contains check keeps the same image from being added to selectedImages
                // twice.
                if (!selectedImages.contains(currentImage)) {
                    if (currentImage.isOverSize()) {
                        // The configured max size is divided by 1024 twice for the message, so
                        // 10485760 becomes 10; the image is not selected.
                        int maxSize = (int) (BoxingManager.getInstance().getConfig().getMaxSize() / 1024f / 1024f);
                        ToastUtils.show(this, getString(R.string.picker_photo_too_big_fmt, maxSize), 0);
                        return true;
                    }
                    if (currentImage.isGifOverSize()) {
                        ToastUtils.show(getApplicationContext(), R.string.picker_gif_too_big, 0);
                        return true;
                    }

                    // Both the flag and the list are updated so that the menu icon (from the flag)
                    // and the OK count (from the list) stay in step.
                    currentImage.setSelected(true);
                    selectedImages.add(currentImage);
                }
            }

            updateOkButton();
            updateSelectIcon(currentImage.isSelected());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void deselectCurrentImage() {
        // Removal uses equals, so a matching entry from the intent's selected list is removed even
        // if it is a different object.
        if (selectedImages.contains(currentImage)) {
            selectedImages.remove(currentImage);
        }
        currentImage.setSelected(false);
    }


    public static class ImageViewerRouteHandler implements RouteAction {

        @Override
        public Object act(RouteRequest request) {
            return buildResultBundle(request);
        }

        /**
         * Copies only the image list and start index from the route extras into a new bundle; a
         * missing start index becomes 0.
         */
        public Bundle buildResultBundle(RouteRequest request) {
            Bundle callArgs = request.extras;
            Bundle result = new Bundle();
            result.putParcelableArrayList(EXTRA_ALL_IMAGES, callArgs.getParcelableArrayList(EXTRA_ALL_IMAGES));
            result.putInt(EXTRA_START_INDEX, callArgs.getInt(EXTRA_START_INDEX));
            return result;
        }
    }

    static class ImageItemsAdapter extends FragmentStatePagerAdapter {
        public ImageItemsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // A new fragment is built for each requested position, and it gets the image through
            // its arguments.
            return ImageViewerFragment.newInstance(items.get(pos));
        }

        public ArrayList<ImageMedia> items;

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }

            return items.size();
        }
    }

    public static class ImageViewerFragment extends BaseFragment {
        /**
         * currentResult holds the decoded image now on screen; previousResult holds the static
         * bitmap reference used for large animations. Both are closed when replaced and in
         * onDestroyView.
         */
        private CloseableReference<CloseableImage> currentResult;
        private CloseableReference<CloseableImage> previousResult;
        private ImageViewTouch imageView;
        private ProgressBar loadingView;
        private ImageMedia media;
        private DataSource<CloseableReference<CloseableImage>> dataSource;
        private CloseableReference<?> pendingCloseable;

        static ImageViewerFragment newInstance(ImageMedia media) {
            ImageViewerFragment fragment = new ImageViewerFragment();
            Bundle args = new Bundle();
            args.putParcelable("image", media);
            fragment.setArguments(args);
            // Retaining the instance keeps the fragment across configuration changes instead of
            // rebuilding it.
            fragment.setRetainInstance(true);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.media = getArguments().getParcelable("image");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.bbq_app_fragment_imageviewer_simple, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            this.loadingView = (ProgressBar) view.findViewById(R.id.loading);
            this.imageView = (ImageViewTouch) view.findViewById(R.id.image);
            this.imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            // The request is built from the image URI with a resize target, and its result arrives
            // asynchronously in the subscriber set up by loadImage.
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(media.getImageUri());
            this.configureResize(builder);
            this.loadImage(builder.build());
            LocalViewerActivity activity = getHostActivity();
            if (activity != null && activity.pager != null) {
                activity.pager.setVisibility(View.VISIBLE);
            }
        }

        private void configureResize(ImageRequestBuilder builder) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Files up to 10 MiB are decoded at half the screen size, for example 540 by 960 on a
            // 1080 by 1920 screen. Larger files get half size on screens wider than 1080, a
            // quarter on widths from 721 to 1080 (270 by 480 at width 1080), and a fixed 100 by
            // 100 otherwise.
            if (this.media.getSize() <= (10 * 1024 * 1024)) {
                builder.setResizeOptions(new ResizeOptions(metrics.widthPixels >> 1, metrics.heightPixels >> 1));
            } else if (metrics.widthPixels > 1080) {
                builder.setResizeOptions(new ResizeOptions(metrics.widthPixels >> 1, metrics.heightPixels >> 1));
            } else if (metrics.widthPixels > 720) {
                builder.setResizeOptions(new ResizeOptions(metrics.widthPixels >> 2, metrics.heightPixels >> 2));
            } else {
                builder.setResizeOptions(new ResizeOptions(100, 100));
            }
        }

        private void loadImage(ImageRequest request) {
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, null);
            // The data source is kept so that onDestroyView can close it if the load is still
            // running.
            this.dataSource = dataSource;
            // Callbacks run on the main thread, as they set the view's image.
            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(
                        DataSource<CloseableReference<CloseableImage>> dataSource) {
                    CloseableReference<CloseableImage> result = dataSource.getResult();
                    if (result != null) {

                        // If the conversion throws UnsupportedOperationException, the result is
                        // closed and the failure path runs.
                        try {
                            Drawable drawable = DrawableConverter.toDrawable(imageView.getContext(), result.get());
                            if (drawable != null) {
                                CloseableReference<CloseableImage> previous = null;
                                // Large animations are shown as a still bitmap from a separate
                                // reference, while smaller ones are set on the view and started.
                                // The last two arguments differ between animated (0.9, 1.5) and
                                // still images (0.9, 3).
                                if (drawable instanceof Animatable) {
                                    if (isLargeAnimated(drawable)) {
                                        previous = DrawableConverter.toBitmapReference(result.get());
                                        if (previous != null) {
                                            showBitmap(previous.get());
                                        }
                                    } else {
                                        imageView.setImageDrawable(drawable, null, 0.9f, 1.5f);
                                        ((Animatable) drawable).start();
                                    }
                                } else {
                                    imageView.setImageDrawable(drawable, null, 0.9f, 3f);
                                }
                                hideLoading();
                                // The old bitmap reference is closed before being replaced.
                                // previous stays null for non-animated images or small animations,
                                // so previousResult is cleared in those cases.
                                CloseableReference.closeSafely(previousResult);
                                previousResult = previous;
                                // Only the newest result stays open; the one it replaces is closed
                                // after the new drawable is already on the view.
                                if (currentResult != null) {
                                    currentResult.close();
                                }
                                currentResult = result;
                            } else {
                                // When no drawable could be made, the result is released at once
                                // and the failed placeholder is shown.
                                CloseableReference.closeSafely(result);
                                imageView.setImageResource(R.drawable.img_holder_load_failed);
                            }
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                            CloseableReference.closeSafely(result);
                            onFailureImpl(dataSource);
                        }
                    } else {
                        onFailureImpl(dataSource);
                    }
                }

                private void showBitmap(CloseableImage decodedImage) {
                    if (decodedImage instanceof CloseableBitmap) {
                        Bitmap bitmap = ((CloseableBitmap) decodedImage).getUnderlyingBitmap();
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        // A null or recycled bitmap shows the failed placeholder instead, and so
                        // does any decoded image that is not a CloseableBitmap.
                        if (bitmap != null && !bitmap.isRecycled()) {
                            imageView.setImageDrawable(bitmapDrawable);
                        } else {
                            imageView.setImageResource(R.drawable.img_holder_load_failed);
                        }
                    } else {
                        imageView.setImageResource(R.drawable.img_holder_load_failed);
                    }
                }

                private boolean isLargeAnimated(Drawable drawable) {
                    // Any animation at least 720 pixels tall counts as large, and a GIF also
                    // counts when at least 1080 pixels wide. An 800 by 600 animation plays, while
                    // a 1200 by 500 GIF is shown still.
                    return drawable.getIntrinsicHeight() >= 720
                            || (drawable.getIntrinsicWidth() >= 1080 && media.getImageType() == ImageMedia.ImageType.GIF);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    hideLoading();
                    // If nothing has been shown yet, the failed placeholder appears; if an image
                    // is already on screen, it is kept and only a warning toast is shown.
                    if (currentResult == null) {
                        imageView.setImageResource(R.drawable.img_holder_load_failed);
                    } else {
                        ToastUtils.showWarning(getAppContext(), "原图加载失败!");
                    }


                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        /**
         * Both the fragment's own spinner and the activity's loading bar are hidden, because the
         * activity's bar may still be visible from paged loading.
         */
        private void hideLoading() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            LocalViewerActivity activity = getHostActivity();
            if (activity != null && activity.loadingBar != null) {
                activity.loadingBar.setVisibility(View.GONE);
            }
        }

        private LocalViewerActivity getHostActivity() {
            // Returns null when the fragment is detached or hosted elsewhere, and callers check
            // for that.
            FragmentActivity activity = getActivity();
            if (activity instanceof LocalViewerActivity) {
                return (LocalViewerActivity) activity;
            }
            return null;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The references are closed when the view goes away, even though the fragment is
            // retained, so a recreated view loads its image again.
            CloseableReference.closeSafely(currentResult);
            CloseableReference.closeSafely(previousResult);
            previousResult = null;
            // Closing a data source that is still running stops its callbacks from touching the
            // destroyed view.
            if (dataSource != null && !dataSource.isClosed()) {
                dataSource.close();
                dataSource = null;
            }
            if (pendingCloseable != null) {
                pendingCloseable.close();
                pendingCloseable = null;
            }
        }
    }
}
