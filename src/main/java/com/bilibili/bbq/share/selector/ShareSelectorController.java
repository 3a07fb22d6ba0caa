/*
 * Builds and shows the share selector. show splits the given platforms into a share-target row and
 * a sorted action row, sets the collect entry's enabled flag from ShareConfig, and passes the
 * listeners to a fresh ShareSelectorDialog. It then calls setStyle, which shows the dialog. The
 * dialog's onCreate inflates the layout, fills both horizontal lists and calls the confirm
 * listener once the views exist. The controller keeps only the latest dialog, and show dismisses
 * the previous one first.
 */
package com.bilibili.bbq.share.selector;

import com.bilibili.qing.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.MediaGroups;
import app.common.ShareConfig;

import com.bilibili.bbq.share.core.SocializeMedia;
import com.bilibili.bbq.utils.misc.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareSelectorController implements ISharePlatformSelector{

    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnClickListener confirmListener;
    public Activity activity;

    /**
     * Latest dialog. show replaces it, and dismiss hides it without clearing the reference.
     */
    private ShareSelectorDialog dialog;
    private OnItemClickListener itemClickListener;
    private DismissListener cancelListener;
    private ShareConfig shareConfig;

    /**
     * shareConfig may be null; show then marks the collect platform as disabled.
     */
    public ShareSelectorController(Activity context, ShareConfig shareConfig, OnItemClickListener itemClickListener, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener onConfirmListener, DismissListener onCancelListener){
        activity = context;
        this.itemClickListener = itemClickListener;
        this.dismissListener = dismissListener;
        this.confirmListener = onConfirmListener;
        this.cancelListener = onCancelListener;
        this.shareConfig = shareConfig;
    }


    @Override
    public void show(String title, Style style, List<SharePlatform> platforms) {
        // Closes any earlier selector so that only one is on screen at a time.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ShareSelectorDialog(activity, title);
        List<SharePlatform> targets = new ArrayList<>();
        List<SharePlatform> others = new ArrayList<>();
        // The platform list must not be null. A platform goes into each row whose MediaGroups
        // check it passes, so it may appear in both rows or in neither.
        for(SharePlatform platform : platforms) {
            if(MediaGroups.isShareTarget(platform.mediaName))
                targets.add(platform);

            if(MediaGroups.isActionTarget(platform.mediaName)) {
                others.add(platform);
            }

            // Writes enabled on the caller's SharePlatform object. It is true only with a non-null
            // config whose enabled flag is set, and that flag decides the icon and label the
            // adapter shows.
            if(MediaGroups.isCollect(platform.mediaName)) {
                if(shareConfig != null && shareConfig.enabled) {

                    platform.enabled = true;
                }else {
                    platform.enabled = false;
                }
            }
        }
        // Only the action row is sorted; share targets keep their input order.
        sortPlatforms(others);
        dialog.setPlatforms(targets);
        dialog.setOtherPlatforms(others);
        dialog.setItemClickListener(itemClickListener);
        dialog.setOtherItemClickListener(itemClickListener);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnConfirmListener(confirmListener);
        dialog.setOnConfirmListener(confirmListener);
        dialog.setOnCancelListener(cancelListener);
        // Must come last: setStyle shows the dialog, and showing runs onCreate, which reads the
        // click listener and both lists set above.
        dialog.setStyle(style);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed only when a cancel listener exists: the listener runs, then the
                // controller's dismiss closes the dialog. Otherwise it returns false and the
                // dialog's default back handling applies.
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    if(null!= ShareSelectorController.this.cancelListener){
                        ShareSelectorController.this.cancelListener.onDismiss();
                        dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** 排序 */
    private void sortPlatforms(List<SharePlatform> platforms){
        // Orders by the mValue of the SocializeMedia whose getName() matches mediaName, lowest
        // first. For values 1 and 3, the platform with 1 comes first. A platform with no match or
        // a value of 0 or less goes after the ranked ones; two such platforms compare as equal.
        final SocializeMedia[] socializeMedias = SocializeMedia.values();
        Collections.sort(platforms, new Comparator<SharePlatform>(){
            @Override
            public int compare(SharePlatform o1, SharePlatform o2) {
                int value1 = 0;
                int value2 = 0;
                for (int i = 0;i< socializeMedias.length;i++){
                    SocializeMedia socializeMedia = socializeMedias[i];
                    if (socializeMedia.getName().equals(o1.mediaName)){
                        value1 =  socializeMedia.mValue;
                    }
                    if(socializeMedia.getName().equals(o2.mediaName)){
                        value2 = socializeMedia.mValue;
                    }
                    // The scan stops once both values are positive; a match whose value is 0 or
                    // less keeps it going to the end.
                    if (value1 > 0 && value2 > 0){
                        break;
                    }
                }
                if (value1 > 0 && value2 > 0){
                    return Integer.compare(value1, value2);
                }
                if (value1 > 0){
                    return -1;
                }
                if (value2 > 0){
                    return 1;
                }
                return 0;
            }
        });
    }


    /**
     * Dismisses but keeps the reference; the next show dismisses it again and replaces it.
     */
    @Override
    public void dismiss() {
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Bottom sheet-style dialog with a title, a share-target row and an action row. Its fields are
     * filled by the controller before show and read in onCreate and onStart.
     */
    public  static  class ShareSelectorDialog extends androidx.appcompat.app.AppCompatDialog {

        /**
         * Held by reference. onCreate hands them to the adapters, which copy them, so changes made
         * after creation need refreshOtherItem or a new dialog.
         */
        private List<SharePlatform> platforms, otherPlatforms;

        private ISharePlatformSelector.OnItemClickListener itemClickListener;
        private ISharePlatformSelector.OnItemClickListener otherItemClickListener;
        /**
         * BOTTOM unless setStyle says otherwise; onStart reads it to style the window.
         */
        private Style style = Style.BOTTOM;
        private SharePlatformAdapter platformAdapter;
        private String title;

        private TextView titleView;
        private TextView cancelView;
        private DialogInterface.OnClickListener confirmListener;
        private DismissListener cancelListener;

        private RecyclerView platformList,otherPlatformList;
        private SharePlatformAdapter otherPlatformAdapter;


        private ShareSelectorDialog(Context context, String title) {
            super(context);
            this.title = title;
        }


        /**
         * Also shows the dialog. Showing runs onCreate and then onStart, which reads the style
         * stored on the line before.
         */
        void setStyle(Style style) {
            this.style = style;
            this.show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without a click listener the dialog closes during creation, and the rest of onCreate
            // is skipped, so no views or adapters are set up.
            if(itemClickListener == null) {
                Log.d("DialogShareSelectorV2",  "dismiss due to null itemClickListener");
                this.dismiss();
                return;
            }
            setContentView(R.layout.bbq_socialize_share_selector_dialog);
            // The separator is shown or hidden together with the share-target list, depending on
            // whether there are any targets.
            View line = findViewById(R.id.bbq_socialize_share_pltform_line1);
            titleView = (TextView) findViewById(R.id.bbq_title);
            cancelView = (TextView) findViewById(R.id.bbq_cancel);
            platformList = (RecyclerView) findViewById(R.id.bili_list);
            if(platforms!= null && platforms.size() > 0) {
                line.setVisibility(View.VISIBLE);
                platformList.setVisibility(View.VISIBLE);
            }else {
                line.setVisibility(View.GONE);
                platformList.setVisibility(View.GONE);
            }

            // Tapping the cancel text always dismisses, but runs the cancel listener first when
            // one is set.
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != cancelListener) {
                        cancelListener.onDismiss();
                    }
                    dismiss();
                }
            });


            // A null or empty title hides the header instead of showing a blank line.
            if(titleView != null) {
                if(!TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }else {
                    titleView.setVisibility(View.GONE);
                }
            }

            // Horizontal row. The decoration's Rect(0, 0, 15dp, 0) leaves a 15dp right gap after
            // every item but the last, and no other spacing.
            platformList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            SpacingItemDecoration itemDecoration = new SpacingItemDecoration(new Rect(0,0, DisplayUtils.dp2px(15.0F), 0));
            platformList.addItemDecoration(itemDecoration);
            platformAdapter = new SharePlatformAdapter();
            platformList.setAdapter(platformAdapter);
            platformAdapter.setOnItemClickListener(new SharePlatformAdapter.OnPlatformClickListener() {
                @Override
                public void onPlatformClick(SharePlatformView view, SharePlatform platform, int position) {
                    // Passes the dialog itself as the DialogInterface, so the listener can dismiss
                    // it.
                    itemClickListener.onItemClick(ShareSelectorDialog.this, view, platform, position);
                }
            });
            // Both lists must be set before onCreate, because isEmpty throws on null. show always
            // passes lists.
            if(!platforms.isEmpty()) {
                // Skipping an empty list changes nothing, since a new adapter starts empty.
                platformAdapter.setPlatforms(platforms);
            }


            otherPlatformList = (RecyclerView) findViewById(R.id.rv_other_list);
            otherPlatformList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            SpacingItemDecoration otherItemDecoration = new SpacingItemDecoration(new Rect(0,0, DisplayUtils.dp2px(15.0F), 0));
            otherPlatformList.addItemDecoration(otherItemDecoration);

            otherPlatformAdapter = new SharePlatformAdapter();
            otherPlatformList.setAdapter(otherPlatformAdapter);
            otherPlatformAdapter.setOnItemClickListener(new SharePlatformAdapter.OnPlatformClickListener() {
                @Override
                public void onPlatformClick(SharePlatformView view, SharePlatform platform, int position) {
                    // Taps in the action row go to the same itemClickListener as the share-target
                    // row.
                    itemClickListener.onItemClick(ShareSelectorDialog.this, view, platform, position);
                }
            });
            if(!otherPlatforms.isEmpty()) {
                otherPlatformAdapter.setPlatforms(otherPlatforms);
            }
            // Runs each time the dialog is created, after both lists are filled, with which set to
            // 0.
            if(confirmListener != null) {
                confirmListener.onClick(ShareSelectorDialog.this, 0);
            }
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Only BOTTOM changes the window: slide animation, bottom gravity, transparent
            // background, and a layout of -1 by -2 (MATCH_PARENT width, WRAP_CONTENT height).
            if (style == Style.BOTTOM) {
                Window window = getWindow();
                if(window != null) {
                    window.setWindowAnimations(R.style.bbq_socialize_shareboard_animation);
                    window.setGravity(Gravity.BOTTOM);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    window.setLayout(-1, -2);
                }
            }
        }


        void setItemClickListener(ISharePlatformSelector.OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        void setOtherItemClickListener(ISharePlatformSelector.OnItemClickListener itemClickListener){
            this.otherItemClickListener = itemClickListener;
        }

        void setPlatforms(List<SharePlatform> platforms) {
            this.platforms = platforms;
        }

        void setOtherPlatforms(List<SharePlatform> otherPlatforms){
            this.otherPlatforms = otherPlatforms;
        }


        public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
            confirmListener = listener;
        }
        public void setOnCancelListener(DismissListener listener){
            cancelListener = listener;
        }

        /**
         * Rebinds one action entry after its SharePlatform has changed, for example its enabled
         * flag. It does nothing until onCreate has built the adapter.
         */
        public void refreshOtherItem(int position){
            if (otherPlatformAdapter != null){
                otherPlatformAdapter.notifyItemChanged(position);
            }
        }

    }


}
