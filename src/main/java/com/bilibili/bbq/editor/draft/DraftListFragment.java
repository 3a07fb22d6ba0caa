/*
 * Shows the user's saved drafts in a swipeable list below a header. It loads them through
 * DraftManager for the user id that AccountService reports, and lets the user reopen or delete
 * each one. loadDrafts runs once from initViews and again whenever the editor started with request
 * code 3000 returns. Each load refills the drafts list and binds a fresh DraftAdapter over that
 * same list. Tapping a row opens NewPostActivity with the draft's rawData. Swiping shows a menu
 * whose item at index 0 records deletePosition and opens a confirmation dialog; confirming removes
 * the entry from the list and through DraftManager.
 */
package com.bilibili.bbq.editor.draft;

import com.bilibili.qing.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.common.NetworkFragment;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.baseui.widget.swipe.BaseSwipeAdapter;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenu;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenuListView;
import com.bilibili.bbq.editor.submit.NewPostActivity;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.lib.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftListFragment extends NetworkFragment implements View.OnClickListener {

    private SwipeMenuListView listView;
    private View loadingView;
    /**
     * DraftAdapter keeps this very list as its items, so removing an entry from drafts also
     * removes the row the adapter shows.
     */
    private List<DraftMetaBean> drafts = new ArrayList<>();
    /**
     * Stays null until the first onLoaded call; the click handlers and the delete dialog read it.
     */
    private DraftAdapter adapter;
    /**
     * Captured on each loadDrafts call and reused by the delete action, so deletes go to the user
     * whose drafts were last loaded.
     */
    private long userId;
    private View headerView;
    /**
     * Set by the swipe menu just before the dialog opens and read when the delete is confirmed;
     * the dialog checks it against the current items size.
     */
    private int deletePosition;

    /**
     * Builds the fragment with an empty arguments Bundle; nothing in this class reads arguments
     * back.
     */
    public static DraftListFragment newInstance(){
        Bundle args = new Bundle();
        DraftListFragment fragment = new DraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_editor_fragment_draft_list;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        listView = rootView.findViewById(R.id.editor_draft_list);
        loadingView = rootView.findViewById(R.id.editor_draft_loading);
        // Every row gets the menu built by DraftMenuFactory, whose delete item sits at index 0,
        // the case handled in the listener below.
        listView.setMenuCreator(DraftMenuFactory.createMenuCreator(getContext()));

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The header is inflated with no parent and added here, before loadDrafts sets any
        // adapter.
        headerView = inflater.inflate(R.layout.bbq_editor_draft_list_header, null);
        listView.addHeaderView(headerView);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only index 0, the delete item, has an action; every index ends in the same false
                // result.
                switch (index){
                    case 0:
                        deletePosition = position;
                        showDeleteDialog();
                        break;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header, so positions 1 to items.size() map to
                // items[position - 1]. Any other position is ignored.
                if (position >= 1 && position <= adapter.items.size()) {
                    DraftMetaBean bean = adapter.items.get(position - 1);//刨去HeaderView
                    Intent intent = new Intent(DraftListFragment.this.getActivity(), NewPostActivity.class);
                    // rawData goes to the editor unchanged, under the key edit_video_info.
                    intent.putExtra("edit_video_info", bean.rawData);
                    // Request code 3000 is matched in onActivityResult, which reloads the list
                    // when the editor returns.
                    startActivityForResult(intent, 3000);
                    // The click event is sent only for rows that map to a draft, after the editor
                    // has been started.
                    new TrackEvent.Builder()
                            .setEventId("bbq.draft.list.card.click")
                            .setType(EventType.EVENT_TYPE_CLICK)
                            .build()
                            .send();
                }
            }
        });

        loadDrafts();
    }

    /**
     * Empty body: a click delivered to this listener has no effect.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs for every result code, a cancelled one included, and data is never read.
        switch (requestCode){
            case 3000:
                loadDrafts();
                break;
        }
    }

    private void loadDrafts() {
        // Without a context DraftManager cannot be obtained, so the load is skipped and the
        // loading view stays as it is.
        if (getContext() == null) return;
        // Read fresh on each load so that the list and later deletes follow the current account
        // id.
        userId = AccountService.getInstance().getUserId();
        DraftManager.getInstance(getContext()).loadDrafts(
                userId,
                new DraftManager.DraftListCallback() {
                    @Override
                    public void onLoaded(List<DraftMetaBean> data) {
                        loadingView.setVisibility(View.GONE);
                        // The list object is cleared and refilled rather than replaced, so it
                        // stays the one every adapter holds.
                        drafts.clear();
                        drafts.addAll(data);
                        // Each load builds a new adapter over the same drafts list and sets it on
                        // the view.
                        adapter = new DraftAdapter(getActivity(), drafts);
                        listView.setAdapter(adapter);
                        listView.setDividerHeight(0);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String msg) {
                        // On error only the loading view is hidden; drafts and any adapter from an
                        // earlier load are left as they were.
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    private void showDeleteDialog(){
        new BaseAlertDialog.Builder(getActivity())
                .setTitle(R.string.editor_draft_delete_title)
                .setMessage(R.string.editor_draft_delete_sub_title)
                .setNegativeButton(
                        R.string.bbq_editor_video_continue_think,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                            }
                        })
                .setPositiveButton(
                        R.string.capture_delete,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // deletePosition indexes items directly and is checked against the
                                // current size, since the list can be reloaded between the swipe
                                // and the confirmation.
                                if (adapter != null && adapter.items != null && deletePosition < adapter.items.size()) {
                                    // The bean is fetched before removal because its id is needed
                                    // for the DraftManager call; removing from drafts also shrinks
                                    // adapter.items, as they are one list.
                                    DraftMetaBean bean = adapter.items.get(deletePosition);
                                    drafts.remove(deletePosition);
                                    // The row disappears at once, and the stored draft is then
                                    // deleted using the userId from the last load.
                                    adapter.notifyDataSetChanged();
                                    DraftManager.getInstance(getContext()).deleteDraft(userId, bean.id);
                                    new TrackEvent.Builder()
                                            .setEventId("bbq.draft.list.delete.click")
                                            .setType(EventType.EVENT_TYPE_CLICK)
                                            .build()
                                            .send();
                                }
                            }
                        })
                .createAndShow();
    }

    /**
     * Binds DraftMetaBean rows for the swipe list; code in this file reads items directly rather
     * than going through getItem.
     */
    static class DraftAdapter extends BaseSwipeAdapter {
        public final List<DraftMetaBean> items;
        private LayoutInflater inflater;

        public DraftAdapter(Context context, List<DraftMetaBean> items) {
            this.items = items;
            // The inflater comes from the application context, and the passed context itself is
            // not stored.
            inflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and tagged with a ViewHolder only when no
            // convertView is supplied; otherwise the stored holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.bbq_editor_item_draft, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DraftMetaBean bean = items.get(position);
            // A null or empty title falls back to the editor_draft_no_title string.
            if (!TextUtils.isEmpty(bean.title)) {
                holder.titleView.setText(bean.title);
            } else {
                holder.titleView.setText(R.string.editor_draft_no_title);
            }
            // Integer division by 1000 before formatting, e.g. 1234567 becomes 1234. A value of 0
            // or less clears the time text.
            if (bean.lastModify > 0) {
                String timeStr = CountFormatter.formatRelative(bean.lastModify / 1000);
                holder.timeView.setText(timeStr);
            } else {
                holder.timeView.setText("");
            }
            // cover is used as a local file path through a file Uri; when it is null or empty, the
            // default cover drawable is loaded through ImageLoader instead.
            if (!TextUtils.isEmpty(bean.cover)) {
                holder.coverView.setImageURI(Uri.fromFile(new File(bean.cover)));
            } else {
                ImageLoader.getInstance().loadResource(R.drawable.bbq_editor_draft_item_cover_bg, holder.coverView);
            }
            convertView.setSelected(true);
            return convertView;
        }

        /**
         * Caches the three child views, looked up once per inflated row.
         */
        class ViewHolder {
            ScalableImageView coverView;
            TextView titleView;
            TextView timeView;

            public ViewHolder(View view) {
                coverView = view.findViewById(R.id.cover_image);
                titleView = view.findViewById(R.id.title);
                timeView = view.findViewById(R.id.time);
            }
        }
    }
}
