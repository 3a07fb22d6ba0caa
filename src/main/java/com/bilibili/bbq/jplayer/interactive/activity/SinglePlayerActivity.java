/*
 * Hosts a single player fragment inside a rounded content layout. The static helpers wrap a
 * BBQPageBean in an InvokerSinglePlayerParam under the singlePlayerParams extra and start this
 * activity. onExtrasRead builds the fragment either from a singlePlayerDataBean extra or from
 * saved state, and shows a toast and finishes when neither exists. Back presses are held while the
 * fragment reports interactive mode, and finish returns RESULT_OK with a slide-out animation.
 */
package com.bilibili.bbq.jplayer.interactive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.common.NetworkActivity;
import app.common.PageStatsProvider;
import com.bilibili.qing.R;
import app.common.SinglePlayerFragment;
import app.common.ToastUtils;

import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.jplayer.bean.BBQPageBean;
import com.bilibili.bbq.jplayer.storage.InvokerParam;
import com.bilibili.bbq.jplayer.storage.InvokerSinglePlayerParam;

import tv.danmaku.bili.widget.RoundRectFrameLayout;

public class SinglePlayerActivity extends NetworkActivity implements PageStatsProvider {

    private SinglePlayerFragment playerFragment;
    private RoundRectFrameLayout contentLayout;
    /**
     * The returned intent carries only the parameter bundle; the caller adds flags and animations.
     */
    public static Intent createIntent(Context context, InvokerParam param) {
        Intent intent = new Intent(context, SinglePlayerActivity.class);
        intent.putExtras(buildArguments(param));
        return intent;
    }

    private static Bundle buildArguments(InvokerParam param) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("singlePlayerParams",
                param);
        return arguments;
    }

    public static void startPlayer(Context context, BBQPageBean pageBean, int from) {
        startPlayerWithAutoPlay(context, pageBean, true, from);
    }

    /**
     * Does nothing for a null context or page. From an Activity the new screen slides in from the
     * right; from any other context FLAG_ACTIVITY_NEW_TASK is added, which Android requires when
     * starting an activity from outside an activity.
     */
    public static void startPlayerWithAutoPlay(Context context, BBQPageBean pageBean, boolean playright, int from) {
        if (context == null || pageBean == null) {
            return;
        }
        InvokerSinglePlayerParam param = new InvokerSinglePlayerParam(
                1, pageBean, playright);
        param.fromType = from;
        Intent intent = createIntent(context, param);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_right_in, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bbq_activity_single_player;
    }

    @Override
    protected void onExtrasRead(Bundle savedInstanceState) {
        super.onExtrasRead(savedInstanceState);

        Intent intent = getIntent();
        // Both extras are read only when present, so missing extras leave null and false.
        PreUploadRequestBean dataBean = null;
        boolean userInfo = false;
        if(intent != null){
            if(intent.hasExtra("singlePlayerDataBean")){
                dataBean = intent.getParcelableExtra("singlePlayerDataBean");
            }
            if(intent.hasExtra("singlePlayerHasUserInfo")){
                userInfo = intent.getBooleanExtra("singlePlayerHasUserInfo", false);
            }
        }

        // On a first launch a data bean is required; after recreation the saved state is enough to
        // rebuild the fragment.
        if (savedInstanceState == null && dataBean == null) {
            ToastUtils.showText(this, "播放失败", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        // A data bean in the intent takes precedence over saved state, so a recreation with the
        // same intent builds the fragment from the bean again.
        if(dataBean != null){
            playerFragment = SinglePlayerFragment.newInstanceFromParam(
                    new InvokerSinglePlayerParam(dataBean, userInfo));
        } else {
            playerFragment = SinglePlayerFragment.newInstance(savedInstanceState);
        }
        // replace rather than add keeps at most one player fragment in the content container
        // across recreations.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, playerFragment)
                .commit();
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        contentLayout = (RoundRectFrameLayout) findViewById(R.id.content);
        observeWindowAttach();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The flag is cleared again on every visibility change, not only once at startup.
        clearFullscreenFlag();
    }

    private void clearFullscreenFlag() {
        Window window = getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        // While the fragment is in interactive mode the press is consumed and the activity stays
        // open.
        if (playerFragment == null || !playerFragment.isInteractiveMode()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
        // Called after super.finish so the exit slides out to the right, mirroring the slide-in
        // used when starting from an Activity.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Page stats are opted out: null page name and event id, an empty argument array and isTrack
     * returning false.
     */
    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public String[] getArgs() {
        return new String[0];
    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public boolean isTrack() {
        return false;
    }
}
