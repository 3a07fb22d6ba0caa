/*
 * Shows share platforms in a RecyclerView, one item per SharePlatform with its icon and text,
 * dimmed and disabled when the adapter is built with enabled false. setPlatforms copies the given
 * list into the adapter's own list but does not itself notify observers of the change. A click on
 * an item passes the view's context and that platform to the registered OnPlatformClickListener.
 */
package app.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.SharePlatformView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of share platforms.
 */
public class SharePlatformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnPlatformClickListener listener;
    private List<SharePlatform> platforms = new ArrayList<>();
    /**
     * The flag is read at bind time, so a change affects only items bound afterwards.
     */
    boolean enabled;

    public SharePlatformAdapter(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PlatformViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Each bind installs a new click listener, so a recycled holder reports the platform it
        // currently shows.
        final SharePlatform platform = getPlatform(position);
        ((PlatformViewHolder) holder).nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks; while it is null, clicks do nothing.
                if (listener != null) {
                    listener.onPlatformClick(((PlatformViewHolder) holder).nameView.getContext(), platform);
                }
            }
        });
        ((PlatformViewHolder) holder).bind(platform, enabled);
    }

    @Override
    public int getItemCount() {
        return platforms == null ? 0 : platforms.size();
    }

    public void setPlatforms(List<SharePlatform> platforms) {
        // Copying detaches the adapter from later changes to the caller's list; passing null
        // leaves it empty.
        this.platforms.clear();
        if (platforms != null) {
            this.platforms.addAll(platforms);
        }
    }

    public void setOnPlatformClickListener(OnPlatformClickListener listener) {
        this.listener = listener;
    }

    private SharePlatform getPlatform(int positon) {
        return platforms.get(positon);
    }

    public interface OnPlatformClickListener {
        void onPlatformClick(Context context, SharePlatform platform);
    }

    static class PlatformViewHolder extends RecyclerView.ViewHolder {

        private SharePlatformView nameView;

        public PlatformViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain a SharePlatformView with this id, or the cast fails.
            nameView = (SharePlatformView) itemView.findViewById(R.id.bbq_socialize_share_pltform_name);
        }

        public void bind(SharePlatform platform, boolean enabled) {
            nameView.setTopIcon(platform.iconResId);
            nameView.setText(platform.textResId);
            if (enabled) {
                nameView.setAlpha(1.0f);
                nameView.setEnabled(true);
            } else {
                // A disabled view does not fire its click listener, so a disabled adapter reports
                // no clicks.
                nameView.setAlpha(0.5f);
                nameView.setEnabled(false);
            }
        }

        static PlatformViewHolder create(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // RecyclerView attaches the item itself, so the parent supplies only layout params.
            return new PlatformViewHolder(inflater.inflate(R.layout.bbq_socialize_share_platform_item, parent, false));
        }
    }
}
