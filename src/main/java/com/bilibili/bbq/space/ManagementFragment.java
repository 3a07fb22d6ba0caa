/*
 * Shows the author management page: a two-column grid of entries plus an optional activity banner.
 * The host calls refreshItems or updateItems to rebuild the adapter's item list from scratch and
 * notify the grid, so both need initViews to have created the adapter first. Taps are routed by
 * ManageType either to router paths or to activities started for result. onActivityResult maps the
 * returning request codes to SpacePageCallback shown or hidden calls. checkStorage refuses when
 * there are too many drafts or too little free space, and warns at most once per fragment
 * instance.
 */
package com.bilibili.bbq.space;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DebouncedClickListener2;
import app.common.GridSpacingDecoration;
import app.common.NetworkFragment;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.bean.ActivityBean;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.editor.draft.DraftManager;
import com.bilibili.bbq.parental.TeensModeManager;
import com.bilibili.bbq.space.setting.SettingActivity;
import com.bilibili.bbq.space.setting.SettingUrls;
import com.bilibili.bbq.upload.videoup.VideoUploadManager;
import com.bilibili.bbq.utils.misc.StorageUtils;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

public class ManagementFragment extends NetworkFragment {
    private RecyclerView managementList;
    private View closeView;
    private View.OnClickListener closeClickListener;

    private ScalableImageView bannerView;
    private ManagementAdapter adapter;
    private SpacePageCallback listener;
    private String jumpUrl;
    /**
     * True while the storage warning may still be shown. It flips to false the first time the
     * warning appears and never resets.
     */
    private boolean draftWarningShown = true;
    public static ManagementFragment newInstance() {
        return new ManagementFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_dialog_author_management;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        managementList = (RecyclerView) view.findViewById(R.id.management_list);
        closeView = view.findViewById(R.id.management_close);
        bannerView = (ScalableImageView) view.findViewById(R.id.management_banner);
        // Debounced. A tap opens jumpUrl with ACTION_VIEW and does nothing while the URL is empty
        // or the fragment has no context.
        bannerView.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                if (!TextUtils.isEmpty(jumpUrl)) {
                    Context context = getContext();
                    if (context != null && !TextUtils.isEmpty(jumpUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
                        context.startActivity(intent);
                    }
                }
            }
        });
        // setCloseClickListener may come before or after the views exist. This line covers the
        // before case, and setCloseClickListener itself covers the after case.
        if(closeClickListener != null) {
            closeView.setOnClickListener(closeClickListener);
        }
        setupList();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getView()!= null) {
            View parent = (View) (getView().getParent());
            if(parent != null) {
                // Makes the parent view that hosts this fragment's root fully transparent on each
                // start.
                parent.setBackgroundColor(0x00000000);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes match the starts in the click handler: 2004 for dress reports the page hidden,
        // and 2005 for settings and 2008 for the draft editor report it shown.
        if (requestCode == 2004) {
            if(listener != null) {
                listener.onPageHidden();
            }
        } else if (requestCode == 2005) {
            if(listener != null) {
                listener.onPageShown();
            }
        } else if (requestCode == 2008){
            if(listener != null){
                listener.onPageShown();
            }
        }
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
        if(closeView != null) {
            closeView.setOnClickListener(closeClickListener);
        }
    }

    private void setupList() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        int padding = getResources().getDimensionPixelSize(R.dimen.decoration_opus);
        managementList.addItemDecoration(new GridSpacingDecoration(2,padding, false));
        managementList.setLayoutManager(layoutManager);
        adapter = new ManagementAdapter(this);
        managementList.setAdapter(adapter);
    }

    /**
     * Forces the upload form of the opus entry and always includes it. The resulting order is
     * favor, dress, data (only when showDress), draft (only with at least one draft), opus, setup.
     */
    public void refreshItems(boolean showDress) {
        adapter.setUploading(true);
        adapter.items.clear();
        adapter.items.add(favorItem());
        adapter.items.add(dressItem());
        if (showDress) {
            adapter.items.add(dataItem());
        }
        // The draft entry appears only when the current user has at least one draft.
        if (DraftManager.getInstance(getContext()).getDraftCount(AccountService.getInstance().getUserId().longValue()) > 0) {
            adapter.items.add(draftItem());
        }
        adapter.items.add(opusItem(true));
        adapter.items.add(setupItem());
        adapter.notifyDataSetChanged();
    }

    public boolean checkStorage(){
        // Fifty or more drafts block the check before free space is even measured.
        if(DraftManager.getInstance(getContext()).getDraftCount(AccountService.getInstance().getUserId().longValue()) >= 50){
            showNoStorageDialog();
            return false;
        }
        long spaceRemain = StorageUtils.getAvailableSize(getContext().getExternalFilesDir("user_data").getAbsolutePath());
        // less than 100 MB left
        if(spaceRemain < 104857600L){
            showNoStorageDialog();
            return false;
        }
        return true;
    }

    private void showNoStorageDialog() {
        // Only the first failed check per fragment shows the dialog; later failures just return
        // false from checkStorage.
        if (!draftWarningShown) {
            return;
        }

        draftWarningShown = false;

        new BaseAlertDialog.Builder(getActivity())
                .setTitle(R.string.editor_draft_no_storage)
                .setMessage(R.string.editor_draft_no_storage_content)
                .setPositiveButton(R.string.editor_draft_no_storage_known, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .hideNegativeButton()
                .createAndShow();
    }

    public void updateItems(boolean showDress, boolean showOpus, ActivityBean activityBean) {
        // Starts from whether VideoUploadManager has a current entity.
        boolean isUploading = VideoUploadManager.getInstance(getContext()).hasCurrentEntity();

        // Once the adapter's flag is set, it wins until the delayed runnable in bindViewHolder
        // clears it. For example, after refreshItems sets it, an updateItems call with no current
        // upload still shows the upload entry.
        if (!adapter.isUploading()) {
            adapter.setUploading(isUploading);
        } else {
            isUploading = true;
        }

        adapter.items.clear();
        adapter.items.add(favorItem());
        adapter.items.add(dressItem());
        if (showDress) {
            adapter.items.add(dataItem());
        }
        if (DraftManager.getInstance(getContext()).getDraftCount(AccountService.getInstance().getUserId().longValue()) > 0) {
            adapter.items.add(draftItem());
        }
        // Unlike refreshItems, the opus entry is optional here.
        if (showOpus) {
            adapter.items.add(opusItem(isUploading));
        }
        adapter.items.add(setupItem());
        adapter.notifyDataSetChanged();

        // The banner needs a non-empty image URL and teens mode off. jumpUrl is replaced only in
        // this branch, so a hidden banner keeps the previous URL.
        if (activityBean != null && !TextUtils.isEmpty(activityBean.imgUrl) && !TeensModeManager.getInstance().isTeensEnabled()) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setImageURI(Uri.parse(activityBean.imgUrl));
            jumpUrl = activityBean.jumpUrl;
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private ManagementItem favorItem() {
        ManagementItem item = new ManagementItem();
        item.type = ManageType.FAVOR;
        item.iconRes = R.drawable.bbq_ic_manage_favor;
        item.titleRes = R.string.space_manage_favor;
        item.subTitleRes = R.string.space_manage_favor_sub;
        return item;
    }

    private ManagementItem dressItem() {
        ManagementItem item = new ManagementItem();
        item.type = ManageType.DRESS;
        item.iconRes = R.drawable.bbq_ic_manage_dress;
        item.titleRes = R.string.space_manage_dress;
        item.subTitleRes = R.string.space_manage_dress_sub;
        return item;
    }

    private ManagementItem dataItem() {
        ManagementItem item = new ManagementItem();
        item.type = ManageType.DATA;
        item.iconRes = R.drawable.bbq_ic_manage_data;
        item.titleRes = R.string.space_manage_data;
        item.subTitleRes = R.string.space_manage_data_sub;
        return item;
    }

    private ManagementItem draftItem() {
        ManagementItem item = new ManagementItem();
        item.type = ManageType.DRAFT;
        item.iconRes = R.drawable.bbq_ic_manage_drafts;
        item.titleRes = R.string.space_manage_draft;
        item.subTitleRes = R.string.space_manage_draft_sub;
        return item;
    }

    /**
     * The upload form shares the OPUS type, so a tap opens the same destination in either form.
     */
    private ManagementItem opusItem(boolean isUploading) {
        ManagementItem item = new ManagementItem();
        item.type = ManageType.OPUS;
        if (isUploading) {
            item.iconRes = R.drawable.bbq_space_uploading;
            item.titleRes = R.string.space_manage_upload;
            item.subTitleRes = R.string.space_manage_upload_sub;
        } else {
            item.iconRes = R.drawable.bbq_ic_manage_opus;
            item.titleRes = R.string.space_manage_opus;
            item.subTitleRes = R.string.space_manage_opus_sub;
        }
        return item;
    }

    private ManagementItem setupItem() {
        ManagementItem item = new ManagementItem();
        item.type = ManageType.SETUP;
        item.iconRes = R.drawable.bbq_ic_manage_setup;
        item.titleRes = R.string.space_manage_setup;
        item.subTitleRes = R.string.space_manage_setup_sub;
        return item;
    }

    public void setListener(SpacePageCallback listener) {
        this.listener = listener;
    }

    /**
     * items is public and rebuilt directly by the fragment. The uploading flag decides whether
     * binding starts the icon's animation.
     */
    static class ManagementAdapter extends RecyclerView.Adapter {
        public final List<ManagementItem> items = new ArrayList<>();

        private ManagementFragment fragment;
        private boolean uploading;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ManagementViewHolder) holder, position);
        }

        public ManagementAdapter(ManagementFragment fragment) {
            this.fragment = fragment;
        }

        public boolean isUploading() {
            return uploading;
        }

        public void setUploading(boolean uploading) {
            this.uploading = uploading;
        }

        public ManagementViewHolder createItemViewHolder(ViewGroup parent, int t) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bbq_item_author_management, parent, false);
            return new ManagementViewHolder(view);
        }

        public void bindViewHolder(final ManagementViewHolder holder, int position) {
            final ManagementItem item = items.get(position);
            holder.iconView.setImageResource(item.iconRes);
            // Checked on every bind. Any item whose icon resolves to an AnimationDrawable starts
            // animating and schedules the switch to the plain opus look after 5000 ms.
            if (uploading) {

                Drawable drawable = holder.iconView.getDrawable();
                if(drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                    // switch back to the normal opus item once the upload animation has played
                    holder.itemView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Clears the flag for the whole adapter even if the holder has since
                            // been rebound to another item.
                            uploading = false;
                            // The tag is set further down in this bind, before the runnable can
                            // run. If scrolling rebinds the holder to a different item within the
                            // 5000 ms, the tag differs and that item's views are left alone.
                            if (holder.itemView.getTag() != item) {
                                return;
                            }
                            holder.iconView.setImageResource(R.drawable.bbq_ic_manage_opus);
                            holder.titleView.setText(R.string.space_manage_opus);
                            holder.subTitleView.setText(R.string.space_manage_opus_sub);
                        }
                    }, 5000);
                }
            }

            holder.titleView.setText(item.titleRes);
            holder.subTitleView.setText(item.subTitleRes);
            // The tag carries the item to the shared click listener and to the delayed check
            // above.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);
        }

        /**
         * One debounced listener shared by all rows; it reads the tapped item from the view's tag.
         */
        private final View.OnClickListener itemClickListener = new DebouncedClickListener2() {
            @Override
            public void onSingleClick(View v) {
                ManagementItem item = (ManagementItem) v.getTag();
                switch (item.type) {
                    case FAVOR:
                        // 我的收藏页面
                        Router.getGlobal().with(v.getContext()).open("activity://bbq/favor");
                        break;
                    case DRESS:
                        if (fragment != null) {
                            Context context = fragment.getContext();
                            Intent intent = PersonalDressActivity.createIntent(context, PersonalDressActivity.Companion.getUrl());
                            // Started from the fragment so that the result arrives in
                            // onActivityResult with 2004.
                            fragment.startActivityForResult(intent, 2004);
                        }
                        break;
                    case OPUS:
                        Router.getGlobal()
                                .with(v.getContext())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .open("activity://bbq/draft");
                        break;
                    case DRAFT:
                        // Opened with the fragment and request code 2008, so returning from the
                        // draft editor reaches onActivityResult.
                        Router.getGlobal()
                            .with(fragment)
                            .setRequestCode(2008)
                            .open("activity://bbq/editor/draft");
                        break;
                    case DATA:
                        Router.getGlobal()
                            .with(v.getContext())
                            .setUri(Uri.parse(SettingUrls.DATACENTER_URL))
                            .open("activity://bbq/web/");
                        break;
                    case SETUP:
                        // 设置页面
                        Intent intent = SettingActivity.newIntent(fragment.getContext());
                        // 2005 makes onActivityResult report the page as shown when settings
                        // returns.
                        fragment.startActivityForResult(intent, 2005);
                        break;
                }
            }
        };

        @Override
        public int getItemCount() {
            return items.size();
        }


    }

    static class ManagementViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subTitleView;

        public ManagementViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_manage_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_manage_title);
            subTitleView = (TextView) itemView.findViewById(R.id.tv_manage_sub_title);
        }
    }

    /**
     * One grid entry: type picks the click action, and the three resource ids supply the icon,
     * title and subtitle.
     */
    static class ManagementItem {
        public ManageType type;
        public int iconRes;
        public int titleRes;
        public int subTitleRes;
    }

    public enum ManageType {
        FAVOR,
        DRESS,
        DATA,
        DRAFT,
        OPUS,
        SETUP
    }
}
