package com.bilibili.bbq.notification;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bilibili.bbq.AppTest;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The message tab of a signed-in user: its comment rows, bound through the app's binding mapper,
 * show who commented and what.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRowsTest extends AppTest {
    @Test
    public void commentRowsShowTheCommenter() throws Exception {
        signIn("13800000002");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NotificationHomeFragment home = NotificationHomeFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        idleUntil(() -> !home.getChildFragmentManager().getFragments().isEmpty());
        RecyclerView list = home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.notification_recycler);
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        await(() -> shows(list, "小青") && shows(list, "评论了你的作品：好美的日落"));
    }
}
