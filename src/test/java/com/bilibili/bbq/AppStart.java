package com.bilibili.bbq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.bilibili.lib.router.Router;

import org.junit.Test;
import server.BackendServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's start: boots the Application and the launcher Activity that the manifest names,
 * with the backend stand-in running, then follows each Activity that the app starts itself, printing its class and saving a picture of
 * it under target/screens/. Given -Dstart.uri=activity://... it delivers the uri as a VIEW intent.
 * Run it with: mvn -B -ntp test -Dtest=AppStart -Dstart.uri=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    static final int MAX_SCREENS = 8;
    final File screens = new File("target/screens");
    final List<Activity> shown = new ArrayList<>();

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.startForApp();
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            follow(launch);
            String uri = System.getProperty("start.uri");
            if (uri != null && !uri.isEmpty()) {
                System.out.println("VIEW " + uri);
                follow(viewIntent(app, Uri.parse(uri)));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the intent's Activity, then each one that the app starts from it in turn.
     */
    void follow(Intent intent) throws Exception {
        while (intent != null && shown.size() < MAX_SCREENS) {
            Activity activity = launch(intent);
            intent = activity == null ? null : nextStarted();
        }
    }

    Activity launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("no Activity for " + intent);
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        Activity activity = controller.get();
        shown.add(activity);
        System.out.println("Activity " + shown.size() + ": " + cls.getName() + (activity.isFinishing() ? " (finished)" : ""));
        picture(activity);
        return activity;
    }

    /**
     * The next Activity intent that the app started, from any of its contexts.
     */
    Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A VIEW intent for the uri: to the Activity that declares it, else through the app's router,
     * which resolves its own schemes (activity://, action://) to the screen's class.
     */
    Intent viewIntent(Application app, Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        if (app.getPackageManager().resolveActivity(view, 0) != null) {
            return view;
        }
        Activity from = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        Router.getGlobal().with(from != null ? from : app).setUri(uri)
                .addFlags(from != null ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK).open(uri);
        return nextStarted();
    }

    void picture(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        screens.mkdirs();
        File png = new File(screens, String.format("%02d-%s.png", shown.size(), activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture " + png.getPath());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }
}
