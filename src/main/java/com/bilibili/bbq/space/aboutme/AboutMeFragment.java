/*
 * Shows the app version, a logo and a list of key-value rows fetched from the about endpoint. The
 * view is built and the request sent in onCreateView. A non-empty response replaces the adapter's
 * items and refreshes the list, while an error or an empty result leaves the list as it was. Three
 * quick taps on the logo show the install channel in a toast.
 */
package com.bilibili.bbq.space.aboutme;

import com.bilibili.qing.R;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppInfo;
import app.common.ForegroundTracker;

import com.bilibili.bbq.space.api.SpaceUserApiService;
import com.bilibili.bbq.space.bean.AboutPageBean;
import com.bilibili.bbq.space.bean.KeyValueBean;
import com.bilibili.bbq.utils.misc.ChannelUtils;
import com.bilibili.lib.image.ScalableImageView;
import app.common.ApiCallback;
import com.bilibili.okretro.ApiServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class AboutMeFragment extends Fragment implements View.OnClickListener {

    private TextView versionText; //版本信息

    private ScalableImageView logoView; //logo标志
    private RecyclerView infoList; //列表展示
    private AboutInfoAdapter aboutAdapter;

    /**
     * Times of the last three logo taps, oldest first; the slots hold zeros until three taps have
     * happened.
     */
    long[] clickTimestamps = new long[3];

    public static AboutMeFragment newInstance() {
        Bundle args = new Bundle();
        AboutMeFragment fragment = new AboutMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.bbq_fragment_aboutme_list, container, false);
        versionText = root.findViewById(R.id.tv_about_me_version_name);

        logoView = root.findViewById(R.id.iv_about_me);
        infoList = root.findViewById(R.id.info_list);
        infoList.setLayoutManager(new LinearLayoutManager(getContext()));
        aboutAdapter = new AboutInfoAdapter();
        infoList.setAdapter(aboutAdapter);

        logoView.setOnClickListener(this);
        //请求接口
        loadAboutInfo();
        return root;
    }

    private void loadAboutInfo(){
        ApiServiceFactory.createService(SpaceUserApiService.class)
            .getAboutInfo()
            .enqueue(new ApiCallback<AboutPageBean>() {

                @Override
                public void onDataSuccess(AboutPageBean data) {
                    onAboutInfoLoaded(data);
                }

                @Override
                public void onError(Throwable throwable) {
                }
                public void onAboutInfoLoaded(AboutPageBean data) {
                    // Null data, null items or an empty list keep the current rows. Otherwise the
                    // list is cleared and refilled, so a repeated load does not duplicate rows.
                    if (data != null && data.items != null && data.items.size() > 0){
                        aboutAdapter.items.clear();
                        aboutAdapter.items.addAll(data.items);
                        aboutAdapter.notifyDataSetChanged();
                    }
                }
            });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // versionText is assigned in onCreateView, which runs before this callback, so it is set
        // here.
        updateVersionText();
    }

    private void updateVersionText() {
        // Shows the numeric version code from AppInfo after a fixed label.
        versionText.setText("轻视频 v " + AppInfo.instance.getVersionCode());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_about_me){
            // three quick taps within 500 ms show the channel
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
            // Shifting left drops the oldest time and stores this tap last. Taps at 1000, 1200 and
            // 1400 ms give [1000, 1200, 1400], and 1000 is within 500 ms of now, so the toast
            // shows. A fourth tap at 2000 gives [1200, 1400, 2000], and 1200 is older than 1500,
            // so it does not.
            clickTimestamps[clickTimestamps.length-1] = SystemClock.uptimeMillis();
            if (clickTimestamps[0] >= (SystemClock.uptimeMillis()-500)){
                // The toast uses the application context from ForegroundTracker rather than this
                // fragment's context.
                Toast.makeText(ForegroundTracker.getAppContext(), ChannelUtils.getChannel(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adapter over a public mutable item list; callers edit items and then notify, as
     * onAboutInfoLoaded does.
     */
    static class AboutInfoAdapter extends RecyclerView.Adapter<AboutItemViewHolder> {
        public final List<KeyValueBean> items = new ArrayList<>();

        @NonNull
        @Override
        public AboutItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull AboutItemViewHolder holder, int position) {
            bindAboutItem(holder, position);
        }

        public AboutInfoAdapter() {

        }

        /**
         * Inflates one row per holder from the about item layout without attaching it to the
         * parent.
         */
        public AboutItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new AboutItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_item_about_me, parent, false));
        }

        public void bindAboutItem(AboutItemViewHolder holder, int position) {
            final KeyValueBean bean = items.get(position);
            // Rows whose key or value is empty show blank text in the holder's views.
            if (TextUtils.isEmpty(bean.key) || TextUtils.isEmpty(bean.value)){
                // Both views are cleared rather than left alone, because a recycled holder would
                // otherwise keep a previous row's text.
                holder.keyView.setText("");
                holder.valueView.setText("");
                return;
            }
            holder.keyView.setText(bean.key);
            holder.valueView.setText(bean.value);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the key and value text views, which are looked up once when the holder is created.
     */
    static class AboutItemViewHolder extends RecyclerView.ViewHolder {
        TextView keyView;
        TextView valueView;
        public AboutItemViewHolder(@NonNull View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.about_key);
            valueView = itemView.findViewById(R.id.about_value);
        }
    }



}
