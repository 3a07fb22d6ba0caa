package com.bilibili.bbq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.bilibili.bbq.account.AccountService;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import server.BackendServer;

/**
 * A test of a job against the backend stand-in, on the app's own Application (its start sets up the
 * config, router and account as the program does).
 */
public abstract class AppTest {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.startForApp();
    }

    /**
     * Each test starts signed out, as the app does on a fresh install. The main looper runs first:
     * what a test's last click posted (butterknife re-enables all clicks by a post) runs before
     * the looper is reset.
     */
    @After
    public void signOutAfterTest() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        if (AccountService.getInstance().getAccessToken() != null) {
            AtomicReference<String> out = new AtomicReference<>();
            AccountService.getInstance().logout(new AccountService.ResultCallback() {
                public void onSuccess() { out.set("ok"); }
                public void onError(String err) { out.set(err); }
            });
            idleUntil(() -> out.get() != null);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until done holds, for at most twenty seconds (a loaded machine is slow). */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until done holds, and fails the test if it never does. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        idleUntil(done);
        assertTrue(done.getAsBoolean());
    }

    protected static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        idleUntil(() -> ref.get() != null);
        return ref.get();
    }

    /** Signs in through the app's own SMS-code login, with the code the backend stand-in sent. */
    protected static void signIn(String tel) throws InterruptedException {
        AccountService service = AccountService.getInstance();
        AtomicReference<String> sent = new AtomicReference<>();
        service.login(tel, "86", new AccountService.FailureCallback() {
            public void onError(String err) { sent.set("sent"); }
            public void onFailure(int errId, String err) { sent.set("failed"); }
        });
        idleUntil(() -> sent.get() != null);
        String code = server.store().find("sms_codes", "tel", tel).getString("code");
        AtomicReference<String> in = new AtomicReference<>();
        service.loginByTicket(tel, "86", code, new AccountService.AccountCallback() {
            public void onSuccess() { in.set("ok"); }
            public void onVerifyRequired(int type, Bundle extras) { in.set("verify"); }
            public void onError(String err) { in.set(err); }
        });
        idleUntil(() -> in.get() != null);
        assertEquals("ok", in.get());
    }

    /** Whether view has a size and lies within frame, as the screen shows them. */
    protected static boolean inside(View view, View frame) {
        int[] in = new int[2], out = new int[2];
        view.getLocationOnScreen(in);
        frame.getLocationOnScreen(out);
        return view.getHeight() > 0 && in[0] >= out[0] && in[1] >= out[1]
                && in[0] + view.getWidth() <= out[0] + frame.getWidth() && in[1] + view.getHeight() <= out[1] + frame.getHeight();
    }

    /** Whether view or one of its descendants is a TextView showing text. */
    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user swipes the video pager up to the next video, a whole page. */
    protected static void swipeUp(ViewPager2 videos) {
        videos.beginFakeDrag();
        videos.fakeDragBy(-videos.getHeight());
        videos.endFakeDrag();
    }

    /**
     * Moves the clock 100 ms and draws a frame, as a device does (the pager scrolls in frames), until done holds, and a
     * second more, as the user waits for the page to settle.
     */
    protected static void framesUntil(Activity activity, BooleanSupplier done) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0, more = 10; i < 200 && more > 0; i++, more -= done.getAsBoolean() ? 1 : 0) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            window.draw(new Canvas(frame));
        }
        assertTrue(done.getAsBoolean());
    }
}
