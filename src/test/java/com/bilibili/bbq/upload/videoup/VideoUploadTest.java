/*
 * Tests that a posted video is uploaded to the backend's end point and then published. A file of 5
 * << 20 = 5,242,880 bytes goes through PostFileHelper.upload, and the upload is checked in the
 * backend's store. The VideoUploadManager singleton is cleared by reflection before each run, so
 * each test starts with a new manager. The first test waits for UploadListener.onSuccess and
 * compares its aid with the stored upload. The second sends a post only after the first post's
 * callback reports code 0, then waits until both are published. Both tests delete their tasks from
 * UploadManager afterwards.
 */
package com.bilibili.bbq.upload.videoup;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.commons.data.PreUploadBean;
import com.bilibili.bbq.commons.data.PreUploadRequestBean;
import com.bilibili.bbq.commons.data.RelationChain;
import com.bilibili.bbq.editor.submit.PostFileHelper;
import com.bilibili.bbq.upload.videoup.model.TaskSpeed;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.common.UploadManager;

/**
 * A post's video after its pre-upload: the upload task sends it to the end point the backend gave
 * (init, then 4 MB parts, then commit) and the callback publishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTest extends AppTest {
    /**
     * 5 << 20 bytes is more than one 4 MB part, so the upload needs at least two parts.
     */
    @Test
    public void postedVideoIsUploadedInPartsAndPublished() throws Exception {
        // The upload is tied to this signed-in account.
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getFilesDir(), "post.mp4");
        Files.write(video.toPath(), new byte[5 << 20]);
        PreUploadBean info = new PreUploadBean();
        info.title = "山间小路";
        info.localPath = video.getPath();
        info.relationChain = new RelationChain();
        info.relationChain.localPath = video.getPath();
        PreUploadRequestBean request = new PreUploadRequestBean();
        request.preInfos = new ArrayList<>(Collections.singletonList(info));

        // onSuccess may run off the test thread; the AtomicReference carries the aid across, and
        // await blocks until it is set.
        AtomicReference<String> result = new AtomicReference<>();
        UploadListener listener = new UploadListener() {
            public void onProgress(int progress) { }
            public void onFailure(int errorType, String error) { }
            public void onSpeed(TaskSpeed speed) { }
            public void onSuccess(String aid) { result.set(aid); }
            public void onPause() { }
        };
        // An earlier test's post (PublishTest) stays the current upload: its messages went with that test's looper.
        ReflectionHelpers.setStaticField(VideoUploadManager.class, "instance", null);
        // getInstance after the reset builds the manager on this test's application.
        VideoUploadManager manager = VideoUploadManager.getInstance(app);
        manager.addListener(listener);
        // The pre-upload callback is ignored here; success is reported only through the listener.
        new PostFileHelper().upload(app, request, null, false, (code, message) -> { });
        String aid = await(result);
        // The manager is a singleton, so the listener is removed to keep it from receiving later
        // tests' events.
        manager.removeListener(listener);

        JSONObject upload = server.store().find("uploads", "title", "山间小路");
        assertEquals(upload.getString("svid"), aid);
        assertEquals("published", upload.getString("state"));
        // Received bytes equal the whole file length, so every part arrived, not just the first.
        assertEquals(video.length(), upload.getLongValue("received"));
        // Deleting the task by its svid keeps it from resuming during later tests.
        UploadManager.getInstance(app).deleteTask(UploadManager.getInstance(app).getTask(upload.getLongValue("svid")));
    }

    /** A second post sent while the first one uploads waits for it: both are published. */
    @Test
    public void postSentWhileAnotherUploadsIsPublishedAfterIt() throws Exception {
        // Both posts belong to the same signed-in account.
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // Without this reset the manager left by an earlier test would still hold its upload.
        ReflectionHelpers.setStaticField(VideoUploadManager.class, "instance", null);
        AtomicReference<Integer> first = new AtomicReference<>();
        new PostFileHelper().upload(app, request(app, "山顶日出"), null, false, (code, message) -> first.set(code));
        // Waiting for code 0 before sending the second post means the second arrives while the
        // first is already accepted and uploading.
        assertEquals(0, (int) await(first));
        new PostFileHelper().upload(app, request(app, "山脚晚霞"), null, false, (code, message) -> { });

        // Both must end published, so the queued post runs after the first one instead of being
        // dropped.
        await(() -> published("山顶日出") && published("山脚晚霞"));
        // The task of each post is found again by the svid the backend stored for its title.
        for (String title : new String[]{"山顶日出", "山脚晚霞"}) {
            UploadManager.getInstance(app).deleteTask(UploadManager.getInstance(app).getTask(
                    server.store().find("uploads", "title", title).getLongValue("svid")));
        }
    }

    /**
     * find returns null until the backend has a row for the title, so null counts as not
     * published.
     */
    private static boolean published(String title) {
        JSONObject upload = server.store().find("uploads", "title", title);
        return upload != null && "published".equals(upload.getString("state"));
    }

    /**
     * The title also names the file, so two posts in one test write separate videos.
     */
    private static PreUploadRequestBean request(Application app, String title) throws Exception {
        File video = new File(app.getFilesDir(), title + ".mp4");
        Files.write(video.toPath(), new byte[5 << 20]);
        PreUploadBean info = new PreUploadBean();
        info.title = title;
        info.localPath = video.getPath();
        info.relationChain = new RelationChain();
        info.relationChain.localPath = video.getPath();
        PreUploadRequestBean request = new PreUploadRequestBean();
        request.preInfos = new ArrayList<>(Collections.singletonList(info));
        return request;
    }
}
