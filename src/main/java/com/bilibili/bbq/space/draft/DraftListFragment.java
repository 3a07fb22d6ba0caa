/*
 * Shows the user's unpublished drafts in a swipe-to-delete list built from the local task store of
 * UploadManager. When the views are set up, it starts UploadManager, asks the server for its draft
 * list, merges that list into the local tasks and then builds the list. Later rebuilds come from
 * upload listener callbacks, a local broadcast and the list's own actions. Every rebuild goes
 * through refreshDrafts, which refills draftList from the stored tasks and wraps that same list
 * object in a new adapter, so adapter.items and draftList are one list. Deleting asks for
 * confirmation first, then removes the draft through the server if it has an svid above zero, or
 * locally otherwise.
 */
package com.bilibili.bbq.space.draft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.NetworkFragment;
import app.common.DraftData;
import app.common.DraftEntity;
import app.common.DraftList;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.PublishApi;
import app.common.R;
import app.common.ToastUtils;
import app.common.UploadManager;

import com.bilibili.bbq.baseui.widget.dialog.BaseAlertDialog;
import com.bilibili.bbq.baseui.widget.swipe.BaseSwipeAdapter;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenu;
import com.bilibili.bbq.baseui.widget.swipe.SwipeMenuListView;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.jplayer.interactive.activity.SinglePlayerActivity;
import com.bilibili.bbq.jplayer.storage.InvokerSinglePlayerParam;
import com.bilibili.bbq.space.SpacePrefs;
import com.bilibili.bbq.statistics.track.EventType;
import com.bilibili.bbq.statistics.track.TrackEvent;
import com.bilibili.bbq.upload.videoup.UploadListener;
import com.bilibili.bbq.upload.videoup.VideoUploadManager;
import com.bilibili.bbq.upload.videoup.model.TaskSpeed;
import com.bilibili.bbq.utils.misc.CountFormatter;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.ScalableImageView;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DraftListFragment extends NetworkFragment implements View.OnClickListener, UploadListener {
    private ImageView deleteButton;
    private View noticeView;
    private View emptyView;
    private DraftListAdapter adapter;
    private View footerView;
    /**
     * Handed to each new adapter as its items, so removing from this list removes the row once the
     * adapter is notified.
     */
    private List<DraftEntity> draftList = new ArrayList<>();
    private SwipeMenuListView listView;
    /**
     * List position from the last delete tap in the swipe menu, read only when the dialog's delete
     * button is pressed.
     */
    private int selectedPosition;
    private DraftStatusReceiver statusReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private boolean draftLoaded = false;
    /**
     * Draft sent to the server delete call, matched by svid when the reply arrives.
     */
    private DraftEntity pendingDeleteEntity;

    /**
     * Result of listDrafts, enqueued in initViews; server drafts are merged into the local task
     * store before the list is built.
     */
    ApiCallback<DraftList> draftListCallback = new ApiCallback<DraftList>() {
        @Override
        public void onDataSuccess(DraftList data) {
            handleDraftList(data);
        }

        @Override
        public void onError(Throwable t) {
            // On a failed request the list is still built, from local tasks only, so stored drafts
            // still appear.
            refreshDrafts();
        }

        // For each server draft, status 1 removes any matching local task and skips it, a known
        // svid gets its local status overwritten, and an unknown svid becomes a new local task.
        public void handleDraftList(DraftList data) {
            if (data != null && data.pubList != null && data.pubList.size() > 0) {
                for (DraftData dd : data.pubList) {
                    // Local tasks are matched to server drafts by svid.
                    DraftEntity entity = UploadManager.getInstance(getContext()).getTask(dd.svid);
                    if (dd.uploadStatus == 1) {
                        if (entity != null) {
                            UploadManager.getInstance(getContext()).deleteTask(entity);
                        }
                        continue;
                    }

                    if (entity != null) {
                        UploadManager.getInstance(getContext()).updateTaskState(entity.svid, dd.uploadStatus);
                    } else {
                        // 本地没有则添加
                        entity = new DraftEntity();
                        entity.svid = dd.svid;
                        entity.title = dd.title;
                        entity.mid = dd.mid;
                        entity.status = dd.uploadStatus;
                        entity.needErrorHint = 0;
                        entity.coverUrl = dd.homeImgUrl;
                        entity.serverTime = dd.ctime * 1000L; // 由秒转化为毫秒
                        // Both times get the same value; for ctime 1500 they become 1,500,000 ms,
                        // and getView divides by 1000 back to 1500 seconds before formatting.
                        entity.localTime = dd.ctime * 1000L;

                        UploadManager.getInstance(getContext()).addTask(entity);
                    }
                }
            }

            // Runs even when data is null or pubList is empty, so the list leaves its initial
            // unbuilt state either way.
            refreshDrafts();
        }

        @Override
        public boolean isCancel() {
            // Reports the request as cancelled when the fragment has no activity or the activity
            // is finishing.
            return getActivity() == null || getActivity().isFinishing();
        }
    };

    /**
     * Result of deleteFailedSv, which the dialog sends only for drafts whose svid is above zero.
     */
    ApiCallback<String> deleteCallback = new ApiCallback<String>() {

        @Override
        public void onDataSuccess(String data) {
            handleDeleteResult(data);
        }

        @Override
        public void onError(Throwable t) {
            // The toast is skipped once the fragment is detached, when getContext returns null.
            if (getContext() != null) {
                ToastUtils.showToast(getContext(), "删除失败", Toast.LENGTH_SHORT);
            }
        }

        // Runs after the server confirmed deletion of the row chosen from the swipe menu;
        // the row is looked up again by svid because a refresh may have changed the list in the
        // meantime.
        public void handleDeleteResult(String data) {
            // Nothing to do if the list was never built or no server delete was sent.
            if (adapter == null || adapter.items == null || pendingDeleteEntity == null) {
                return;
            }
            int position = -1;
            for (int i = 0; i < adapter.items.size(); i++) {
                DraftEntity item = adapter.items.get(i);
                if (item != null && item.svid == pendingDeleteEntity.svid) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                return;
            }
            DraftEntity entity = adapter.items.get(position);

            // The tracking argument is 2 for a draft with status -1 and 1 for any other status,
            // for example 1 for status 4.
            int deleteType = 1;
            if (entity.status != 4 && entity.status == -1) {
                deleteType = 2;
            }
            new TrackEvent.Builder().setEventId("bbq.postlist.list.delete.click")
                    .setType(EventType.EVENT_TYPE_CLICK).withArgs(Integer.valueOf(deleteType)).build().send();

            // draftList is the adapter's items list, so this removes the row that is shown once
            // the adapter is notified.
            draftList.remove(position);
            adapter.notifyDataSetChanged();
            // The task is also removed from the store, or the next refreshDrafts would bring it
            // back.
            UploadManager.getInstance(getContext()).deleteTask(entity);

            // Removing the last row switches to the empty view.
            if (draftList.size() < 1) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Arguments are an empty bundle; the fragment reads nothing from them.
     */
    public static DraftListFragment newInstance() {
        Bundle args = new Bundle();
        DraftListFragment fragment = new DraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_fragment_draft_list;
    }

    @Override
    protected void initViews(View v, Bundle savedInstanceState) {
        emptyView = v.findViewById(R.id.draft_empty);
        deleteButton = (ImageView) v.findViewById(R.id.delete);
        noticeView = v.findViewById(R.id.draft_notice);
        deleteButton.setOnClickListener(this);
        listView = (SwipeMenuListView) v.findViewById(R.id.draft_list);
        // The menu has one item, so index 0 in the click listener is delete.
        listView.setMenuCreator(DraftMenuFactory.createMenuCreator(getContext()));

        // The footer stays invisible until refreshDrafts finds at least one draft.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.bbq_item_space_footer, null);
        footerView.setVisibility(View.INVISIBLE);
        listView.addFooterView(footerView);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                if (index == 0) { //delete
                    selectedPosition = position;
                    // The position is stored because the dialog acts on it later, not on the
                    // click; a server delete then keeps the chosen draft itself.
                    showDeleteDialog();
                }

                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is the row after the last item, so its position equals items.size()
                // and taps on it are ignored here.
                if (position >= adapter.items.size()) {
                    return;
                }
                DraftEntity entity = adapter.items.get(position);
                // Statuses 0, 2 and 3 open a preview, status 4 queues the upload again, and other
                // statuses do nothing.
                switch (entity.status) {
                    case 0:
                    case 2:
                    case 3:
                        new TrackEvent.Builder().setEventId("bbq.postlist.list.preview.click")
                                .setType(EventType.EVENT_TYPE_CLICK).build().send();

                        String url = entity.videoPath;
                        if (!TextUtils.isEmpty(url)) {
                            // 播放本地视频
                            PreUploadRequestBean bean = UploadManager.getInstance(getContext()).buildRequestByAid(entity.rootSvid);
                            InvokerSinglePlayerParam param = new InvokerSinglePlayerParam(bean, false);
                            Intent intent = SinglePlayerActivity.createIntent(getContext(), param);
                            startActivity(intent);
                        } else {
                            // 视频被删除
                            ToastUtils.showToast(getContext(), "视频不见了", Toast.LENGTH_SHORT);
                        }
                        break;
                    case 4:
                        new TrackEvent.Builder().setEventId("bbq.postlist.list.repost.click")
                                .setType(EventType.EVENT_TYPE_CLICK).withArgs(Integer.valueOf(1)).build().send();

                        // After queueing again, the list is rebuilt so the draft's new status from
                        // the store is shown.
                        VideoUploadManager.getInstance(getActivity()).enqueueEntity(entity);
                        refreshDrafts();
                        break;
                    default:
                        break;
                }
            }
        });


        // The list is rebuilt only when a finished run asks for a hint.
        UploadManager.getInstance(getContext()).start(false, new UploadManager.UploadListener() {
            @Override
            public void onFinished(boolean success, boolean needHint, String msg) {
                if (needHint) {
                    refreshDrafts();
                }
            }
        });

        // 获取服务端网络回调
        ApiServiceFactory.create(PublishApi.class).listDrafts().enqueue(draftListCallback);

        // The receiver and listener added here are removed in onDestroy.
        registerStatusReceiver();
        VideoUploadManager.getInstance(getActivity()).addListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void registerStatusReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        //status receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("bbq.broadcast.USER_DRAFT_REDDOT");
        statusReceiver = new DraftStatusReceiver();
        localBroadcastManager.registerReceiver(statusReceiver, filter);
    }

    private void unregisterStatusReceiver() {
        if (localBroadcastManager != null && statusReceiver != null) {
            localBroadcastManager.unregisterReceiver(statusReceiver);
            // Clearing both fields makes a second call do nothing.
            localBroadcastManager = null;
            statusReceiver = null;
        }
    }

    private class DraftStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("DraftListFragment", "DraftStatusBroadcastReceiver : action = " + action);
            if ("bbq.broadcast.USER_DRAFT_REDDOT".equals(action)) {
                int status = intent.getIntExtra("status", -1);
                Log.i("DraftListFragment", "DraftStatusBroadcastReceiver : status = " + status);
                // Only statuses -1 and 1 rebuild the list; any other value, including a missing
                // extra read as -1, is handled by the first branch or ignored.
                if (status == -1) {
                    refreshDrafts();
                } else if (status == 1) {
                    refreshDrafts();
                }
            }
        }
    }

    /**
     * The delete button acts on selectedPosition as it is when pressed.
     */
    private void showDeleteDialog() {
        new BaseAlertDialog.Builder(getActivity())
                .setTitle("删除作品")
                .setMessage("确定删除发布失败作品吗？删除后无法恢复。")
                .setNegativeButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A rebuild between the swipe and the confirm can shrink the list, so an
                        // index past its end is dropped.
                        if (adapter == null || adapter.items == null || selectedPosition >= adapter.items.size()) {
                            return;
                        }

                        // 删除草稿
                        if (adapter.items.get(selectedPosition).svid > 0) {
                            // 删除失败视频
                            pendingDeleteEntity = adapter.items.get(selectedPosition);
                            // The row is removed only after the server confirms, in
                            // handleDeleteResult, which finds it again by svid.
                            ApiServiceFactory.create(PublishApi.class).deleteFailedSv(adapter.items.get(selectedPosition).svid).enqueue(deleteCallback);
                        } else {
                            // Drafts with no svid above zero exist only locally, so they are
                            // removed at once without a request.
                            DraftEntity entity = adapter.items.get(selectedPosition);

                            // 本地草稿
                            draftList.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                            UploadManager.getInstance(getContext()).deleteTask(entity);

                            if (draftList.size() < 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        }
                    }
                }).createAndShow();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void refreshDrafts() {
        // Callbacks can arrive before the views are bound or after the fragment detaches, so the
        // rebuild is skipped then.
        if (getContext() == null || listView == null || emptyView == null || footerView == null
                || noticeView == null) {
            return;
        }
        ArrayList<DraftEntity> list = UploadManager.getInstance(getContext()).getAllTasks();

        draftList.clear();
        draftList.addAll(list);
        // A new adapter is made on each rebuild, wrapping the same draftList object.
        adapter = new DraftListAdapter(getActivity(), draftList);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // The notice stays visible until the user closes it with the delete icon, which stores
        // false in onClick.
        if (SpacePrefs.getDraftListNotice(getContext())) {
            noticeView.setVisibility(View.VISIBLE);
        } else {
            noticeView.setVisibility(View.GONE);
        }

        if (draftList.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Hides the notice now and stores false so later rebuilds keep it hidden.
        if (id == R.id.delete) {
            noticeView.setVisibility(View.GONE);
            SpacePrefs.setDraftListNotice(getContext(), false);
        }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onSpeed(TaskSpeed speed) {

    }

    @Override
    public void onSuccess(String process) {
        // Any upload success or failure rebuilds the list so row statuses follow the store.
        refreshDrafts();
    }

    @Override
    public void onFailure(int error, String message) {
        refreshDrafts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterStatusReceiver();
        VideoUploadManager.getInstance(getActivity()).removeListener(this);
    }

    /**
     * Shows DraftEntity rows; items is the list passed in, which the fragment changes directly.
     */
    static class DraftListAdapter extends BaseSwipeAdapter {
        private LayoutInflater inflater;
        public final List<DraftEntity> items;

        public DraftListAdapter(Context context, List<DraftEntity> items) {
            this.items = items;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            DraftItemHolder holder;
            if (convertView == null) {
                // The view is inflated without a parent and reused through the holder stored in
                // its tag.
                convertView = inflater.inflate(R.layout.bbq_item_draft, null, false);
                holder = new DraftItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (DraftItemHolder) convertView.getTag();
            }
            DraftEntity entity = items.get(position);
            holder.titleView.setText(entity.title);

            // Statuses -1 and 4 mark the row as selected so that selected-state drawables can
            // style failures; an unknown status leaves a recycled row's selection state and status
            // text as they were.
            switch (entity.status) {
                case -1:
                    convertView.setSelected(true);
                    holder.statusView.setText(R.string.draft_status_transcode_failed);
                    break;
                case 0:
                    convertView.setSelected(false);
                    holder.statusView.setText(R.string.draft_status_transcoding);
                    break;
                case 1:
                    convertView.setSelected(false);
                    holder.statusView.setText("");
                    break;
                case 2:
                case 3:
                    convertView.setSelected(false);
                    holder.statusView.setText(R.string.draft_status_uploading);
                    break;
                case 4:
                    convertView.setSelected(true);
                    holder.statusView.setText(R.string.draft_status_upload_failed);
                    break;
                default:
                    break;
            }

            String timeStr;
            // serverTime wins when it is set; both are in ms and are divided to seconds, for
            // example 1,500,000 becomes 1500.
            if (entity.serverTime > 0) {
                timeStr = CountFormatter.formatRelative(entity.serverTime / 1000L);
            } else {
                timeStr = CountFormatter.formatRelative(entity.localTime / 1000L);
            }

            holder.timeView.setText(timeStr);

            // The cover comes from a local file path first, then a URL unless it is empty or the
            // literal text "null", then the default drawable.
            if (!TextUtils.isEmpty(entity.coverPath)) {
                holder.coverImage.setImageURI(Uri.fromFile(new File(entity.coverPath)));
            } else if (!TextUtils.isEmpty(entity.coverUrl) && !entity.coverUrl.equals("null")) {
                holder.coverImage.setImageURI(Uri.parse(entity.coverUrl));
            } else {
                ImageLoader.getInstance().loadResource(R.drawable.bbq_default_opus_cover_bg, holder.coverImage);
            }

            return convertView;
        }

        class DraftItemHolder {
            ScalableImageView coverImage;
            TextView titleView;
            TextView timeView;
            TextView statusView;

            public DraftItemHolder(View itemView) {
                coverImage = (ScalableImageView) itemView.findViewById(R.id.cover_image);
                titleView = (TextView) itemView.findViewById(R.id.title);
                timeView = (TextView) itemView.findViewById(R.id.time);
                statusView = (TextView) itemView.findViewById(R.id.status);
            }
        }
    }
}
