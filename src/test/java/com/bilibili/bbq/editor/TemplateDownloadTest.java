package com.bilibili.bbq.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.common.EditorUtils;
import app.common.TemplateThemeLoader;
import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean;
import com.bilibili.bbq.editor.template.picker.view.TemplateMediaPickActivity;
import com.bilibili.bbq.editor.template.view.TemplateChooseListActivity;
import com.bilibili.bbq.jplayer.VideoPlaysTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Applying a template that is not on the device yet: the template page shows its download dialog
 * (progress circle and cancel button), fetches the template's package from the backend stand-in and
 * opens the template's media picker with the unpacked theme; one whose package the backend lacks
 * fails where the user sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateDownloadTest extends AppTest {
    @Test
    public void aTemplateNotYetDownloadedIsFetchedThenPicked() throws Exception {
        VideoPlaysTest.allowPlaying(); // the page plays each template's preview as it turns to it
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(home).open("activity://editor/theme/template");
        TemplateChooseListActivity page = Robolectric.buildActivity(TemplateChooseListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> page.findViewById(R.id.themeViewPager) != null
                && ((ViewPager) page.findViewById(R.id.themeViewPager)).getAdapter() != null);

        page.findViewById(R.id.applyView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("Wallpaper");
        assertNotNull(dialog.requireView().findViewById(R.id.circle_process));
        assertNotNull(dialog.requireView().findViewById(R.id.btn_cancel_save));

        await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(TemplateMediaPickActivity.class.getName(), pick.getComponent().getClassName());
        TemplateThemeBean theme = (TemplateThemeBean) pick.getSerializableExtra(TemplateMediaPickActivity.Companion.getThemeInfoKey());
        assertEquals(801, (int) theme.id);
        assertEquals("#旅行日记", theme.title);

        // the next template's package is missing on the backend (HTTP 404): its download fails
        // where the user sees it and nothing is kept as its package
        ((ViewPager) page.findViewById(R.id.themeViewPager)).setCurrentItem(1);
        page.findViewById(R.id.applyView).performClick();
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(TemplateThemeLoader.INSTANCE.getTheme(server.url() + "/media/template-802.zip"));
    }

    @Test
    public void aDownloadCutOffEarlierIsFetchedWholeNextTime() throws Exception {
        // an earlier download of the package was cut off after its first bytes; the backend sends
        // the whole package again (it takes no Range), so it is written from the start
        VideoPlaysTest.allowPlaying();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EditorUtils.initCacheDirs(home);
        File part = new File(EditorUtils.getThemeTemplateDir(), "template-801/template-801.zip.temp");
        part.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(new byte[] {'P', 'K', 3, 4});
        }
        Router.getGlobal().with(home).open("activity://editor/theme/template");
        TemplateChooseListActivity page = Robolectric.buildActivity(TemplateChooseListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        await(() -> page.findViewById(R.id.themeViewPager) != null
                && ((ViewPager) page.findViewById(R.id.themeViewPager)).getAdapter() != null);

        page.findViewById(R.id.applyView).performClick();
        await(() -> shadowOf(page).peekNextStartedActivity() != null || "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), pick);
        TemplateThemeBean theme = (TemplateThemeBean) pick.getSerializableExtra(TemplateMediaPickActivity.Companion.getThemeInfoKey());
        assertEquals(801, (int) theme.id);
    }
}
