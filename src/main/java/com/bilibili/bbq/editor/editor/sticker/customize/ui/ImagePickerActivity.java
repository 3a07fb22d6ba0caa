/*
 * Lists the images of the first media directory in a three-column grid and opens a crop fragment
 * over it when one is tapped. The directory loader's callback either fills the adapter or shows
 * the empty view. The crop fragment is hosted in cropPanel, and that panel's visibility serves as
 * the record of whether cropping is open. The back key closes the crop panel first, and
 * hideCropFragment is public, so other code can close it too.
 */
package com.bilibili.bbq.editor.editor.sticker.customize.ui;

import com.bilibili.qing.R;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b.CropImageData;
import b.RecyclerViewHelper;

import com.bilibili.bbq.editor.editor.imagemake.ui.ImageCropFragment;
import com.bilibili.bbq.editor.editor.sticker.customize.MediaDirectory;
import com.bilibili.bbq.editor.editor.sticker.customize.MediaDirectoryLoader;
import com.bilibili.bbq.eidtor.sticker.customize.MediaFile;
import app.common.CollectionUtils;
import com.bilibili.bbq.util.EditorReporter;
import com.bilibili.lib.image.ImageRequestController;
import com.bilibili.lib.ui.BaseActivity;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class ImagePickerActivity extends BaseActivity {

    private ImagePickerAdapter adapter;
    private LinearLayout emptyView;
    /**
     * Container for ImageCropFragment; while it is VISIBLE the back key closes it instead of the
     * screen.
     */
    private RelativeLayout cropPanel;

    //改变ImageCropFragment控件父容器状态
    public void hideCropFragment() {
        // Hides the container first, then removes the fragment found by the same tag that
        // startEditImage adds it under; committing with state loss allowed avoids an exception if
        // state was already saved.
        cropPanel.setVisibility(View.GONE);

        ImageCropFragment edit = (ImageCropFragment) getSupportFragmentManager().findFragmentByTag("tag_image_crop");
        if (edit != null) {
            getSupportFragmentManager().beginTransaction().remove(edit).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        loadMediaDirectories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (cropPanel.getVisibility() == View.VISIBLE) {
            hideCropFragment();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        setContentView(R.layout.layout_editor_sticker_load_image);
        ((TextView)findViewById(R.id.tv_back)).setOnClickListener(view -> finish());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_load_image);
        // Same reuse pool size as the sticker manager grid, for view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ImagePickerAdapter(mediaFile -> startEditImage(mediaFile));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads stop only during a settling fling; idle or dragging resumes them and
                // refreshes the cells that were skipped.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    ImageRequestController.getInstance().pauseRequests();
                    adapter.setScrolling(true);
                } else {
                    ImageRequestController.getInstance().resumeRequests();
                    adapter.setScrolling(false);
                    adapter.refreshVisibleItems();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        RecyclerViewHelper.setup(recyclerView);

        emptyView = (LinearLayout) findViewById(R.id.ll_empty);

        cropPanel = (RelativeLayout) findViewById(R.id.panel_edit_image);
    }

    private void loadMediaDirectories() {

        new MediaDirectoryLoader(getApplicationContext(),
                getLoaderManager(),
                mediaDirectories -> {
                    // Only the first directory is shown. A null or empty directory list, or a
                    // first directory with no files, shows the empty view and clears the adapter
                    // with null; the cast selects the List overload.
                    if (CollectionUtils.isEmpty(mediaDirectories)
                            || CollectionUtils.isEmpty(((MediaDirectory) mediaDirectories.get(0)).mediaFileList)) {
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.setMediaFiles((List<MediaFile>) null);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        adapter.setMediaFiles(((MediaDirectory) mediaDirectories.get(0)).mediaFileList);
                    }
                });
    }

    private void startEditImage(MediaFile mediaFile) {
        // A null file is only logged; the panel stays hidden and nothing is added.
        if (mediaFile == null) {
            BLog.e("ImagePickerActivity", "startEditImage failed select media file null");
            return;
        }

        EditorReporter.reportImagePickerSelect();

        // 显示容器
        cropPanel.setVisibility(View.VISIBLE);

        CropImageData data = new CropImageData(mediaFile);
        ImageCropFragment cropFragment = new ImageCropFragment(data);

        // commitNow adds the fragment at once, under the tag that hideCropFragment looks up.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.panel_edit_image, cropFragment, "tag_image_crop")
                .commitNowAllowingStateLoss();
    }
}
