/*
 * Shows the saved custom stickers in a four-column grid where they can be dragged into a new order
 * or removed. Adapter callbacks set bits in selectionFlags. The next button reads those bits to
 * report the change and to save the adapter's list through CustomizeStickerStore. The back key and
 * the back button only report the exit and close, so unsaved edits are dropped.
 */
package com.bilibili.bbq.editor.editor.sticker.customize.ui;

import com.bilibili.qing.R;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.ItemDragHelper;
import b.RecyclerViewHelper;

import com.bilibili.bbq.editor.editor.sticker.customize.CustomizeStickerStore;
import app.common.CollectionUtils;
import com.bilibili.bbq.util.EditorReporter;
import com.bilibili.lib.image.ImageRequestController;
import com.bilibili.lib.ui.BaseActivity;

public class CustomizeStickerManagerActivity extends BaseActivity {

    private TextView backButton;
    private TextView nextButton;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private StickerManageAdapter adapter;
    /**
     * Bit 0x1 is set on any removal and bit 0x2 on any move; both stay set once raised. Zero means
     * nothing changed, and submitSelection then skips saving.
     */
    private int selectionFlags = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        EditorReporter.reportStickerManageExit();
        super.onBackPressed();
    }

    private void initViews() {

        setContentView(R.layout.layout_editor_customize_sticker_manage);

        backButton = findViewById(R.id.tv_back);
        backButton.setOnClickListener(view -> {
            EditorReporter.reportStickerManageExit();
            finish();
        });

        nextButton = findViewById(R.id.tv_action_next);
        nextButton.setOnClickListener(view -> submitSelection());

        emptyView = findViewById(R.id.ll_empty);

        recyclerView = findViewById(R.id.rv_manage_sticker);
        // Raises the pool for view type 0 to 30 holders, so grid cells scrolled out of view can be
        // reused instead of inflated again.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 30);
        layoutManager = new GridLayoutManager(getApplicationContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new StickerManageAdapter(getApplicationContext(),
                new StickerManageAdapter.OnStickerChangedListener() {
                    @Override
                    public void onStickerMoved() {
                        selectionFlags |= 0x2;
                    }

                    @Override
                    public void onStickerRemoved() {
                        selectionFlags |= 0x1;

                        // Emptiness is checked on the store's list, not the adapter's, and the
                        // empty view is only ever made visible here, never hidden.
                        if (CollectionUtils.isEmpty(CustomizeStickerStore.getInstance(getApplicationContext()).getStickers())) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image requests pause only while the list settles on its own, as in a fling. On
                // idle or finger drag they resume, and visible items are refreshed so cells
                // skipped during the fling get their images.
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

        // The drag helper attaches touch dragging to the grid through a callback that acts on the
        // adapter.
        final StickerDragCallback dragCallback = new StickerDragCallback(adapter);
        final ItemDragHelper itemTouchHelper = new ItemDragHelper(dragCallback);
        itemTouchHelper.attachTo(recyclerView);
    }

    private void submitSelection() {

        // Order matters: report first, then commit the adapter's edits, then save the adapter's
        // list, so the store receives the committed order.
        if (selectionFlags > 0) {
            EditorReporter.reportStickerManageSave(buildResultString());

            adapter.commitChanges();
            CustomizeStickerStore.getInstance(getApplicationContext()).saveStickers(adapter.getStickers());
        }
        finish();
    }

    private String buildResultString() {
        StringBuilder builder = new StringBuilder();

        // Builds "removed, moved" as 0/1 flags; for example, flags 0x1 gives "1, 0", and 0x3 gives
        // "1, 1".
        boolean selected = (selectionFlags & 0x1) > 0;
        builder.append(String.valueOf(selected ? 1 : 0));

        boolean isSorted = (selectionFlags & 0x2) > 0;
        String sorted = ", " + String.valueOf(isSorted ? 1 : 0);
        builder.append(sorted);

        return builder.toString();
    }
}
