/*
 * Lists the app's privacy entries as PrivacySettingItem rows inside PrivacyAdapter: four
 * runtime-permission rows, then a privacy-policy row and an account-logout row. Each permission
 * row's enabled flag comes from ContextCompat.checkSelfPermission. It is read once when the items
 * are built and again on every onResume, so the row's action label and its color follow changes
 * made in the system settings. A tap on a row is routed by its type. The policy row and the logout
 * row open web pages through the router, and every permission row hands off to
 * NotificationSettingFragment.openAppSettings. Permission rows also carry a link span in their
 * detail text that opens that row's agreement page.
 */
package com.bilibili.bbq.space.privacy;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.NetworkActivity;
import app.common.R;
import app.common.DebouncedClickListener2;

import com.bilibili.api.ApiHosts;
import com.bilibili.bbq.space.setting.notification.NotificationSettingFragment;
import app.common.StatusBarUtils2;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends NetworkActivity {

    private RecyclerView recyclerView;
    private PrivacyAdapter adapter;
    /**
     * Agreement pages, one per permission row, all under API_BASE_URL; each is opened from the
     * link span in its row's detail text.
     */
    public static final String phoneAgreementUrl = ApiHosts.API_BASE_URL + "/agreement/privacy/phone/";
    public static final String memoryAgreementUrl = ApiHosts.API_BASE_URL + "/agreement/privacy/memory/";
    public static final String cameraAgreementUrl = ApiHosts.API_BASE_URL + "/agreement/privacy/camera/";
    public static final String microphoneAgreementUrl = ApiHosts.API_BASE_URL + "/agreement/privacy/microphone/";
    /**
     * Opened by tapping the policy row, with a title extra.
     */
    public static final String policyUrl = ApiHosts.API_BASE_URL + "/agreement/privacy/policy/";
    /**
     * Opened both by tapping the logout row and by tapping its detail text; unlike the other pages
     * it lives on PASSPORT_BASE_URL and carries a fragment route.
     */
    public static final String logoutUrl = ApiHosts.PASSPORT_BASE_URL + "/register/logout.html#/verify?source=bbq";

    private TextView titleView;
    private long mid;

    public static Intent newIntent(Context context, long mid) {
        Intent intent = new Intent(context, PrivacySettingActivity.class);
        intent.putExtra("args_mid", mid);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_with_toobar;
    }

    @Override
    protected void onExtrasRead(Bundle args) {
        super.onExtrasRead(args);
        Intent intent = getIntent();
        // Falls back to -1 when the starting intent has no args_mid extra.
        mid = intent.getLongExtra("args_mid", -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter stays null until initContent has built it, and this check skips the refresh in
        // that case.
        if (adapter != null) {
            // Example: the user grants CAMERA in system settings and comes back; the camera row
            // flips from false to true, hasItemChanged is true and every row is rebound. If no
            // flag changed, nothing is rebound.
            boolean hasItemChanged = refreshPermissionStates(adapter.items);
            if (hasItemChanged) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Re-reads the grant state of each item that names a permission and reports whether any flag
     * flipped; rows with a null or empty permission are left untouched, so it is fine to call this
     * on a partly built list.
     */
    private boolean refreshPermissionStates(List<PrivacySettingItem> items) {
        boolean hasItemChanged = false;
        for (PrivacySettingItem item : items) {
            if (!TextUtils.isEmpty(item.permission)) {
                boolean previousStatus = item.enabled;
                // checkSelfPermission returns PERMISSION_GRANTED, which is 0, for a granted
                // permission; any other result counts as not enabled.
                item.enabled = ContextCompat.checkSelfPermission(this, item.permission) == 0;
                if (previousStatus != item.enabled) {
                    hasItemChanged = true;
                }
            }
        }
        return hasItemChanged;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Translucent status is set before super.initContent, and the dark style and toolbar
        // padding after it; applyStatusBarPadding reads the toolbar field, which createToolbar
        // assigns.
        StatusBarUtils2.setTranslucentStatus(this);
        super.initContent(savedInstanceState);
        StatusBarUtils2.setDarkStatusBar(this);
        StatusBarUtils2.applyStatusBarPadding(this, toolbar);

        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(R.string.setting_privacy_setting);

        FrameLayout content = findViewById(R.id.content_layout);
        // The list is built in code and added to content_layout of the shared toolbar layout,
        // filling it in both directions.
        recyclerView = new RecyclerView(this);
        content.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Building the adapter also builds the items and reads their permission states, so the
        // first bind already shows current grants.
        adapter = new PrivacyAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected Toolbar createToolbar() {
        // Sets the inherited toolbar field as well as returning it, because initContent passes
        // that field to applyStatusBarPadding.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.bbq_baseui_nav_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return toolbar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the six rows and binds three row shapes chosen by item type; it is an inner class
     * because it uses the activity's resources and its refreshPermissionStates.
     */
    class PrivacyAdapter extends RecyclerView.Adapter {

        /**
         * Built once in the constructor and never replaced; onResume changes these items in place
         * through this field.
         */
        private List<PrivacySettingItem> items;
        private Context context;
        private ForegroundColorSpan highlightSpan;

        public PrivacyAdapter() {
            // buildItems uses the activity itself rather than context, so it can run before
            // context is assigned.
            buildItems();
            context = PrivacySettingActivity.this;
            // One span instance, used as the muted color for the detail text of the permission and
            // logout rows.
            highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.bbq_text_color_secondary_dark));
        }

        private void buildItems() {
            items = new ArrayList<>();
            // The order here is the display order: four permission rows, then the policy row and
            // the logout row.
            items.add(new PrivacySettingItem(R.string.privacy_setting_phone_msg, R.string.privacy_setting_phone_detail, Manifest.permission.READ_PHONE_STATE, phoneAgreementUrl));
            items.add(new PrivacySettingItem(R.string.privacy_setting_file_msg, R.string.privacy_setting_file_detail, Manifest.permission.WRITE_EXTERNAL_STORAGE, memoryAgreementUrl));
            items.add(new PrivacySettingItem(R.string.privacy_setting_camera_msg, R.string.privacy_setting_camera_detail, Manifest.permission.CAMERA, cameraAgreementUrl));
            items.add(new PrivacySettingItem(R.string.privacy_setting_volume_msg, R.string.privacy_setting_volume_detail, Manifest.permission.RECORD_AUDIO, microphoneAgreementUrl));
            // Runs before the last two rows are added; those have no permission and would be
            // skipped in any case.
            refreshPermissionStates(items);
            // 8194: privacy policy page, 8195: account logout page
            items.add(new PrivacySettingItem(R.string.privacy_setting_privacy_msg, 0, null, policyUrl, 8194));
            items.add(new PrivacySettingItem(R.string.privacy_setting_account_logout, R.string.privacy_setting_account_logout_detail, null, logoutUrl, 8195));
        }

        @Override
        public PrivacyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public PrivacyItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            PrivacyItemViewHolder holder = new PrivacyItemViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.bbq_activity_privacy_item_list, parent, false));
            // LinkMovementMethod is what lets the ClickableSpan in a permission row's detail text
            // react to taps.
            holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time, not bind time; it is NO_POSITION (-1) while
                    // the holder is being removed, and the range check drops such taps.
                    int adapterPosition = holder.getAdapterPosition();
                    if(adapterPosition < 0 || adapterPosition >= items.size()){
                        return;
                    }
                    PrivacySettingItem item = items.get(adapterPosition);
                    if (item == null) {
                        return;
                    }

                    if (8194 == item.type) {
                        Router.getGlobal().with(context)
                                .setUri(Uri.parse(policyUrl))
                                .withString("title", getResources().getString(R.string.setting_privacy_protocal))
                                .open("activity://bbq/web/");

                    } else if(8195 == item.type){
                        openLogoutPage();
                    } else {
                        // Any row that is neither policy nor logout is a permission row; the tap
                        // sends the user to the app settings, and onResume then picks up any
                        // change to the grant.
                        NotificationSettingFragment.openAppSettings(context);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((PrivacyItemViewHolder) holder, position);
        }

        public void bindItem(PrivacyItemViewHolder holder, int position) {
            PrivacySettingItem item = items.get(position);
            if (item == null) {
                return;
            }
            holder.titleText.setText(item.titleRes);
            // Policy row: title only, with no detail text and no action label.
            if (8194 == item.type) {
                holder.contentText.setVisibility(View.GONE);
                holder.switchText.setVisibility(View.GONE);
            }else if(8195 == item.type){
                holder.switchText.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.VISIBLE);
                String detailStr = context.getResources().getString(item.detailRes);
                SpannableString span = new SpannableString(detailStr);
                span.setSpan(highlightSpan, 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(span);
                holder.contentText.setOnClickListener(new DebouncedClickListener2() {
                    @Override
                    public void onSingleClick(View v) {
                        openLogoutPage();
                    }
                });
            } else {
                // Clears any listener that a recycled holder kept from the logout row, so only the
                // link span handles taps here.
                holder.contentText.setOnClickListener(null);
                holder.contentText.setVisibility(View.VISIBLE);
                String detailStr = context.getResources().getString(item.detailRes);
                SpannableString span = new SpannableString(detailStr);
                // The first four characters get the muted color, and the rest becomes a yellow,
                // non-underlined link to item.url, so the detail string must be at least four
                // characters long. For a 20-character string, characters 0–3 are muted and 4–19
                // form the link.
                span.setSpan(highlightSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.bbq_yellow));
                    }

                    @Override
                    public void onClick(View widget) {
                        // Opens the row's own agreement page on the web route, without the title
                        // extra that the policy and logout pages get.
                        Router.getGlobal().with(context)
                                .setUri(Uri.parse(item.url))
                                .open("activity://bbq/web/");
                    }
                };
                span.setSpan(clickSpan, 4, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.setText(span);
                holder.switchText.setVisibility(View.VISIBLE);
                // Label and color both follow enabled: primary text for a granted permission and
                // muted text otherwise.
                holder.switchText.setText(item.getActionTextRes());
                if (item.isEnabled()) {
                    holder.switchText.setTextColor(context.getResources().getColor(R.color.bbq_text_color_primary_dark));
                } else {
                    holder.switchText.setTextColor(context.getResources().getColor(R.color.bbq_text_color_secondary_dark));
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Shared by the logout row's tap and the tap on its detail text, so both open the same
         * titled web page.
         */
        private void openLogoutPage(){
            Router.getGlobal().with(context)
                    .setUri(Uri.parse(logoutUrl))
                    .withString("title", getResources().getString(R.string.privacy_setting_account_logout_web_title))
                    .open("activity://bbq/web/");
        }

    }

    static class PrivacyItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public TextView switchText;

        public PrivacyItemViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.title);
            contentText = view.findViewById(R.id.content);
            switchText = view.findViewById(R.id.switch_content);
        }
    }

    /**
     * Data for one row; type tells bindItem and the click handler which shape and action to use.
     * enabled matters only for permission rows and stays false for the others, because
     * refreshPermissionStates skips them.
     */
    static class PrivacySettingItem {
        int titleRes;
        int detailRes;
        String permission;
        String url;
        int type;
        boolean enabled;

        /**
         * Four-argument form, used for the permission rows.
         */
        public PrivacySettingItem(int titleRes, int detailRes, String permission, String url) {
            // 8193: runtime permission entry
            this(titleRes, detailRes, permission, url, 8193);
        }

        public PrivacySettingItem(int titleRes, int detailRes, String permission, String url, int type) {
            this.titleRes = titleRes;
            this.detailRes = detailRes;
            this.permission = permission;
            this.url = url;
            this.type = type;
        }

        public boolean isEnabled(){
            return enabled;
        }

        /**
         * Label resource: the has-open string when enabled, the go-set string otherwise.
         */
        public int getActionTextRes(){
            return enabled ? R.string.privacy_setting_has_open : R.string.privacy_setting_go_set;
        }
    }

}
