/*
 * Shows local images or videos in a three-column grid, lets the user pick one or several (up to a
 * maximum), and hands the result to the base class's onFinish or startCrop.
 * onCreateWithSelectedMedias must run first because it builds the two adapters that initViews and
 * the listeners use. The selected list owned by mediaAdapter is shared state: the check listener,
 * camera result, preview buttons and state saving all read or change that same list. Loading runs
 * through startLoading, then showMedia and showAlbum, with paging from LoadMoreScrollListener and
 * album switching from the popup. The preview viewer's result returns to onActivityResult and the
 * crop result to handleActivityResult.
 */
package com.bilibili.bbq.baseui.avatar.picker;

import com.bilibili.qing.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.BaseMediaFragment;
import app.common.BoxingManager;
import app.common.ToastUtils;

import com.bilibili.bbq.baseui.avatar.viewer.LocalViewerActivity;
import com.bilibili.boxing.model.config.PickerConfig;
import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.bili.widget.GridSpacingItemDecoration;

public class MediaPickerFragment extends BaseMediaFragment implements View.OnClickListener {
    /**
     * Used both by the grid layout manager and by the spacing decoration, so the two always agree
     * on the column count.
     */
    private static final int PICKER_SPAN_COUNT = 3;
    /**
     * Request codes telling the preview viewer's result apart from the crop result.
     */
    private static final int REQUEST_BOXING_VIEW = 9086;
    private static final int REQUEST_CLIP_PHOTO = 9087;

    private TextView albumTextView;
    private ProgressDialog progressDialog;
    private RecyclerView mediaRecyclerView;
    private View container;
    private Button okButton;
    private Button previewButton;
    private TextView emptyTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds every media shown in the grid plus the selected list; callers change that selected
     * list in place, so the adapter's copy is always the current selection.
     */
    private MediaAdapter mediaAdapter;
    private AlbumAdapter albumAdapter;
    private PopupWindow albumPopup;
    /**
     * Read once at creation from getMaxCount; both updateButtons and the check listener compare
     * the selection size against it.
     */
    private int maxSelectCount;
    /**
     * Stops a second viewer from launching while one is open; it is cleared when a preview result
     * comes back with RESULT_OK.
     */
    private boolean isPreviewing;
    /**
     * Stops repeated camera taps from starting the camera twice; onCameraFinish and onCameraError
     * clear it.
     */
    private boolean isRequestingPermission;

    public static MediaPickerFragment newInstance() {
        return new MediaPickerFragment();
    }

    @Override
    public void onCreateWithSelectedMedias(Bundle savedInstanceState, List<BaseMedia> selectedImages) {
        // The adapters are built here, before any view exists, because initViews and
        // setupRecyclerView dereference them; the selection is seeded from the list the base class
        // supplies.
        mediaAdapter = new MediaAdapter(getContext());
        mediaAdapter.setSelectedMedias(selectedImages);
        albumAdapter = new AlbumAdapter(getContext());
        maxSelectCount = getMaxCount();
    }

    @Override
    public void onCameraFinish(BaseMedia media) {
        // The dialog opened in onCameraActivityResult is closed whether or not a media came back.
        hideProgressDialog();
        isRequestingPermission = false;
        if (media == null) {
            return;
        }
        List<BaseMedia> medias = mediaAdapter.getSelectedMedias();
        // The photo is appended to the adapter's own selected list, so in the non-crop branch
        // onFinish receives the earlier selection plus the new photo.
        medias.add(media);
        if (hasCropBehavior()) {
            startCrop(media, REQUEST_CLIP_PHOTO);
        } else {
            onFinish(medias);
        }
    }

    @Override
    public void onCameraError() {
        isRequestingPermission = false;
        hideProgressDialog();
    }

    private void showProgressDialog() {
        // Each call creates a new dialog; it is not cancelable, so the user cannot dismiss it
        // while the camera result is processed.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.picker_handler_ing));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
            progressDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bbq_app_fragmant_picker, container, false);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        initViews(root);
        // Views are wired before the base class's setup runs, so the fields used by startLoading,
        // showMedia and the other callbacks are already set.
        super.onViewCreated(root, savedInstanceState);
    }

    private void initViews(View root) {
        // In single or video mode the bottom bar is hidden and the buttons are never looked up,
        // leaving okButton and previewButton null, which updateButtons checks.
        boolean isMultiPicker = BoxingManager.getInstance().getConfig().isMultiImageMode();
        root.findViewById(R.id.multi_picker_layout)
            .setVisibility(isMultiPicker ? View.VISIBLE : View.GONE);
        container = root.findViewById(R.id.container);
        emptyTextView = (TextView) root.findViewById(R.id.empty_txt);
        mediaRecyclerView = (RecyclerView) root.findViewById(R.id.media_recycleview);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.theme_color_secondary);
        setupRecyclerView();
        if (isMultiPicker) {
            previewButton = (Button) root.findViewById(R.id.choose_preview_btn);
            okButton = (Button) root.findViewById(R.id.choose_ok_btn);
            previewButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            // Gives the buttons their correct enabled state and label for a selection restored at
            // creation.
            updateButtons(mediaAdapter.getSelectedMedias());
        }
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), PICKER_SPAN_COUNT);
        layoutManager.setSmoothScrollbarEnabled(true);
        mediaRecyclerView.setLayoutManager(layoutManager);
        int spacing = getResources().getDimensionPixelOffset(R.dimen.item_spacing);
        mediaRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, PICKER_SPAN_COUNT));
        mediaAdapter.setOnCameraClickListener(new PermissionRequestClickListener());
        mediaAdapter.setOnCheckedListener(new MediaCheckListener());
        mediaAdapter.setOnMediaClickListener(new MediaItemClickListener());
        mediaRecyclerView.setAdapter(mediaAdapter);
        mediaRecyclerView.addOnScrollListener(new LoadMoreScrollListener());
    }

    @Override
    public void onRequestPermissionSuc(int permissionType, String[] negativePermissionResult, int[] permissionResult) {
        // Only the first entry of the array decides the action: the load permission starts
        // loading, the camera permission opens the camera.
        if (negativePermissionResult[0].equals(LOAD_PERMISSIONS[0])) {
            startLoading();
        } else if (negativePermissionResult[0].equals(CAMERA_PERMISSIONS[0])) {
            startCamera(getActivity(), this, null);
        }
    }

    @Override
    public void onRequestPermissionError(String[] permissionResult, Exception ex) {
        if (permissionResult.length > 0) {
            if (permissionResult[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), R.string.bbq_dialog_msg_request_storage_permissions, Toast.LENGTH_SHORT).show();
            } else if (permissionResult[0].equals(Manifest.permission.CAMERA)) {
                Toast.makeText(getContext(), R.string.bbq_dialog_msg_request_camera_permission_common, Toast.LENGTH_SHORT).show();
            }
        }
        // Any permission failure closes the host activity, after a toast if the first permission
        // is storage or camera.
        getActivity().finish();
    }

    @Override
    public void showMedia(List<BaseMedia> data, int cursorPosition) {
        stopRefreshing();
        // Swipe refresh is switched off once the first result arrives, so the gesture cannot
        // restart loading.
        disableRefresh();
        // && binds tighter than ||, so the empty view appears for null data, or when the new page
        // and the shown list are both empty and no camera is configured. With the camera off, an
        // empty first page shows the empty view, while an empty later page after 30 shown items
        // falls through and appends nothing.
        if (data == null || isEmptyResult(data) && isEmptyResult(mediaAdapter.getAllMedias())) {
            showEmptyView();
            return;
        }
        emptyTextView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        mediaAdapter.addAllData(data);
        // Marks items in the new page that already belong to the selection, so checks survive
        // paging.
        checkSelectedMedia(data, mediaAdapter.getSelectedMedias());
    }

    private boolean isEmptyResult(List<BaseMedia> data) {
        return data.isEmpty() && !BoxingManager.getInstance().getConfig().isNeedCamera();
    }

    private void disableRefresh() {
        // Posted to the layout's queue so the change happens on the UI thread after any pending
        // work there.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setEnabled(false);
            }
        });
    }

    private void stopRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showEmptyView() {
        // Returns quietly if this runs before initViews has looked up the views.
        if (emptyTextView == null) {
            return;
        }
        emptyTextView.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
        clearMedia();
    }

    @Override
    public void showAlbum(List<AlbumEntity> albums) {
        if (!albums.isEmpty()) {
            albumAdapter.addAllData(albums);
        } else {
            // With no albums, the compound drawables and click listener are removed so the album
            // popup cannot be opened; this needs bindAlbumTextView to have been called first.
            albumTextView.setCompoundDrawables(null, null, null, null);
            albumTextView.setOnClickListener(null);
        }
    }

    @Override
    public void startLoading() {
        // The spinner starts first, then media and albums are requested; showMedia later stops the
        // spinner.
        startRefreshing();
        loadMedias();
        loadAlbum();
    }

    private void startRefreshing() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void clearMedia() {
        mediaAdapter.clearData();
    }

    private void updateButtons(List<BaseMedia> medias) {
        if (okButton == null) {
            return;
        }
        // Enabled only for 1 to maxSelectCount items. With 3 of 9 selected the label is formatted
        // with "3" and "9"; with none it is disabled and shows the plain confirm text.
        final boolean enable = medias != null && medias.size() > 0 && medias.size() <= maxSelectCount;
        okButton.setEnabled(enable);
        okButton.setText(enable ? getString(R.string.picker_image_select_ok, String.valueOf(medias.size()), String.valueOf(maxSelectCount))
                : getString(R.string.helper_ensure));
        if (previewButton == null) {
            return;
        }
        previewButton.setEnabled(medias != null && medias.size() > 0 && medias.size() <= maxSelectCount);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.choose_ok_btn) {
            onFinish(mediaAdapter.getSelectedMedias());
        } else if (id == R.id.choose_preview_btn) {
            if (!isPreviewing) {
                isPreviewing = true;
                List<BaseMedia> medias = mediaAdapter.getSelectedMedias();
                ArrayList<BaseMedia> selectList = (ArrayList<BaseMedia>) medias;
                // The current selection is passed as both lists and the viewer opens at index 0.
                Intent intent = LocalViewerActivity.createIntent(getContext(), selectList, selectList, 0, true, false);
                startActivityForResult(intent, REQUEST_BOXING_VIEW);
            }
        }
    }

    @Override
    public void onCameraActivityResult(int fCursor, int fSize) {
        // The progress dialog is shown before the base class handles the camera result;
        // onCameraFinish or onCameraError closes it.
        showProgressDialog();
        super.onCameraActivityResult(fCursor, fSize);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_BOXING_VIEW) {
            isPreviewing = false;
            // If the viewer was left with back, the grid's checks and the adapter's selection are
            // replaced by the list it returned; otherwise that list is the final result.
            boolean backPressed = data.getBooleanExtra("type_back", false);
            ArrayList<BaseMedia> medias = data.getParcelableArrayListExtra("images");
            if (backPressed) {
                checkSelectedMedia(mediaAdapter.getAllMedias(), medias);
                mediaAdapter.setSelectedMedias(medias);
                mediaAdapter.notifyDataSetChanged();
            } else {
                onFinish(medias);
            }
            // Refreshes the buttons for the returned list in both cases.
            updateButtons(medias);
        }
    }

    // Only the crop result is passed on to the base class.
    @Override
    public void handleActivityResult(int reqCode, int resultCode, Intent result) {
        if (reqCode == REQUEST_CLIP_PHOTO) {
            super.handleActivityResult(reqCode, resultCode, result);
        }
    }

    /**
     * Must be called for showAlbum to reach the label; the popup is built lazily on the first
     * click and reused afterwards.
     */
    public void bindAlbumTextView(TextView albumTextView) {
        this.albumTextView = albumTextView;
        albumTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(final View view) {
                if (albumPopup == null) {
                    // 300 dp is converted to pixels for the album list height, so a screen with
                    // density 2.0 gets 600 px.
                    int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getResources()
                            .getDisplayMetrics());
                    // The popup fills the screen over a translucent background; being focusable
                    // and outside-touchable lets a touch outside it dismiss it.
                    albumPopup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                            .MATCH_PARENT, false);
                    albumPopup.setFocusable(true);
                    albumPopup.setOutsideTouchable(true);
                    albumPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color
                            .black_alpha50)));
                    View content = createAlbumPopupView(view.getContext(), height);
                    setupAlbumLayoutClick(content);
                    albumPopup.setContentView(content);
                }
                albumPopup.showAsDropDown(view, 0, 0);
            }

            private void setupAlbumLayoutClick(View content) {
                // Tapping the album_layout view closes the popup without changing the album.
                content.findViewById(R.id.album_layout).
                        setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissAlbumPopup();
                            }
                        });
            }

            private View createAlbumPopupView(Context context, int popHeight) {
                View content = LayoutInflater.from(getContext()).inflate(R.layout.bbq_window_album, null);
                RecyclerView recyclerView = (RecyclerView) content.findViewById(R.id.album_recycleview);
                ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
                params.height = popHeight;
                recyclerView.setLayoutParams(params);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
                // The popup list shares albumAdapter, so albums delivered earlier to showAlbum
                // appear at once.
                albumAdapter.setAlbumSelectListener(new AlbumSelectClickListener());
                recyclerView.setAdapter(albumAdapter);
                return content;
            }
        });
    }

    private void dismissAlbumPopup() {
        if (albumPopup != null && albumPopup.isShowing()) {
            albumPopup.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current selection into the saved state through the base class helper.
        onSaveMedias(outState, (ArrayList<BaseMedia>) mediaAdapter.getSelectedMedias());
    }

    private class MediaCheckListener implements MediaAdapter.MediaCheckCallback {
        @Override
        public void onChecked(View view, BaseMedia media) {
            // Only ImageMedia can be toggled; taps on other media types change nothing.
            if (!(media instanceof ImageMedia)) {
                return;
            }
            ImageMedia imgMedia = (ImageMedia) media;
            // The new state is the inverse of the media's current selected flag.
            boolean check = !imgMedia.isSelected();
            MediaItemLayout selectGrid = (MediaItemLayout) view;
            List<BaseMedia> medias = mediaAdapter.getSelectedMedias();
            if (check) {
                // At the limit, a new check is refused with a toast and nothing changes; with a
                // maximum of 9 and 9 chosen, a tenth tap only shows the message.
                if (medias.size() >= maxSelectCount) {
                    String tip = getString(R.string.picker_max_image_over_fmt, maxSelectCount);
                    Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A media already in the list is not added twice, but its flag and view are still
                // set below.
                if (!medias.contains(imgMedia)) {
                    if (imgMedia.isOverSize()) {
                        // Size limit is converted from bytes to megabytes for the message.
                        int maxWidth = (int) (BoxingManager.getInstance().getConfig().getMaxSize() / 1024f / 1024);
                        String tip = getContext().getString(R.string.picker_photo_too_big_fmt,
                                maxWidth);
                        ToastUtils.showText(getContext(), tip, Toast.LENGTH_SHORT);
                        return;
                    } else if (imgMedia.isGifOverSize()) {
                        ToastUtils.showTextRes(getContext(), R.string.picker_gif_too_big, Toast.LENGTH_SHORT);
                        return;
                    } else {
                        medias.add(imgMedia);
                    }
                }
            } else if (medias.size() >= 1 && medias.contains(imgMedia)) {
                medias.remove(imgMedia);
            }
            // The model flag, the item view and the buttons are all updated so they stay in step.
            imgMedia.setSelected(check);
            selectGrid.setChecked(check);
            updateButtons(medias);
        }
    }

    private class MediaItemClickListener implements View.OnClickListener {
        @TargetApi(Build.VERSION_CODES.DONUT)
        @Override
        public void onClick(View view) {
            BaseMedia media = (BaseMedia) view.getTag();
            // The media sits in the view's default tag and its grid position in the tag keyed by
            // media_item_check.
            int position = (int) view.getTag(R.id.media_item_check);
            PickerConfig.Mode mode = BoxingManager.getInstance().getConfig().getMode();
            // Single mode picks or crops at once, multi mode opens the viewer at the tapped item,
            // and video mode finishes with just that media.
            if (mode == PickerConfig.Mode.SINGLE_IMG) {
                pickSingle(media);
            } else if (mode == PickerConfig.Mode.MULTI_IMG) {
                openPreview(position);
            } else if (mode == PickerConfig.Mode.VIDEO) {
                submitMedia(media);
            }
        }

        private void submitMedia(BaseMedia media) {
            ArrayList<BaseMedia> medias = new ArrayList<BaseMedia>();
            medias.add(media);
            onFinish(medias);
        }

        private void openPreview(int position) {
            if (!isPreviewing) {
                AlbumEntity albumEntity = albumAdapter.getCurrentAlbum();
                // An empty album id is sent when no album is current.
                String albumId = (albumEntity != null) ? albumEntity.bucketId : "";
                isPreviewing = true;
                List<BaseMedia> medias = mediaAdapter.getSelectedMedias();
                ArrayList<BaseMedia> selectedMedias = (ArrayList<BaseMedia>) medias;
                // The viewer opens at the tapped grid position with the current selection.
                Intent intent = LocalViewerActivity.createIntent(getContext(), null, selectedMedias, position);
                intent.putExtra("album_id", albumId);
                startActivityForResult(intent, REQUEST_BOXING_VIEW);
            }
        }

        private void pickSingle(BaseMedia media) {
            ArrayList<BaseMedia> medias = new ArrayList<BaseMedia>();
            medias.add(media);
            if (hasCropBehavior()) {
                startCrop(media, REQUEST_CLIP_PHOTO);
            } else {
                onFinish(medias);
            }
        }
    }

    private class AlbumSelectClickListener implements AlbumAdapter.AlbumSelectListener {
        @Override
        public void onAlbumSelected(View view, int position) {
            AlbumAdapter adapter = albumAdapter;
            // Choosing the already-current album only closes the popup; otherwise page 0 of the
            // new album loads, the label changes and the selected flag moves to that album alone.
            if (adapter != null && adapter.getCurrentAlbumPos() != position) {
                List<AlbumEntity> albums = adapter.getAlums();
                adapter.setCurrentAlbumPos(position);
                AlbumEntity album = albums.get(position);
                loadMediasOfAlbum(0, album.bucketId);
                albumTextView.setText(album.bucketName);
                for (AlbumEntity albumEntity : albums) {
                    albumEntity.isSelected = false;
                }
                album.isSelected = true;
                adapter.notifyDataSetChanged();
            }
            dismissAlbumPopup();
        }
    }

    private class PermissionRequestClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Repeated taps are ignored until the camera flow reports back.
            if (!isRequestingPermission) {
                isRequestingPermission = true;
                startCamera(getActivity(), MediaPickerFragment.this, null);
            }
        }
    }

    // Loads the next page once the last item has been scrolled into view.
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // This counts only the attached child views on screen, not every item in the adapter.
            int itemCount = rv.getChildCount();
            if (itemCount <= 0) {
                return;
            }
            if (!hasNextPage()) {
                return;
            }
            if (canLoadNextPage()) {
                // The last visible child's adapter position is compared with the adapter's total,
                // so the next page loads only once the final item is on screen: with 60 items, it
                // loads when position 59 is visible.
                int lastItemPos = itemCount - 1;
                View lastItem = rv.getChildAt(lastItemPos);
                RecyclerView.Adapter adapter = rv.getAdapter();
                final int position = rv.getChildAdapterPosition(lastItem);
                if (position == adapter.getItemCount() - 1) {
                    onLoadNextPage();
                }
            }
        }
    }

}
