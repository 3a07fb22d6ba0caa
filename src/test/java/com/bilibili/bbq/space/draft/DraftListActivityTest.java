package com.bilibili.bbq.space.draft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.DraftEntity;
import app.common.UploadManager;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user's drafts from activity://bbq/draft: a draft stored by the upload manager is
 * listed with its title.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftListActivityTest extends AppTest {
    @Test
    public void storedDraftIsListed() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        DraftEntity draft = new DraftEntity();
        draft.svid = 88001L;
        draft.mid = 1001L;
        draft.title = "海边草稿";
        draft.localTime = System.currentTimeMillis();
        UploadManager.getInstance(app).addTask(draft);

        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/draft");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(DraftListActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(DraftListActivity.class, intent).setup().get();
        await(() -> shows(activity.getWindow().getDecorView(), "海边草稿"));
    }
}
