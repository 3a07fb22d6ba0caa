package com.bilibili.bbq.editor.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.editor.material.bean.TemplateThemeBean;
import com.bilibili.bbq.editor.template.picker.view.TemplateMediaPickActivity;
import com.bilibili.bbq.editor.template.view.TemplateChooseListActivity;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The template page (activity://editor/theme/template, as CaptureNavigator opens it) lists the
 * backend's templates (materials of type 7) in its pager and shows the current one's name and index;
 * a chosen theme opens the template's media picker (activity://editor/theme/template/picker).
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateListTest extends AppTest {
    @Test
    public void templateRouteListsTheBackendsTemplates() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().with(home).open("activity://editor/theme/template");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TemplateChooseListActivity.class.getName(), intent.getComponent().getClassName());

        TemplateChooseListActivity page = Robolectric.buildActivity(TemplateChooseListActivity.class, intent).setup().get();
        await(() -> page.findViewById(R.id.themeViewPager) != null
                && ((ViewPager) page.findViewById(R.id.themeViewPager)).getAdapter() != null);
        assertEquals(2, ((ViewPager) page.findViewById(R.id.themeViewPager)).getAdapter().getCount());
        assertEquals("旅行日记", ((TextView) page.findViewById(R.id.themeTitleView)).getText().toString());
        assertEquals("1/2", ((TextView) page.findViewById(R.id.indicatorView)).getText().toString());

        // a downloaded theme opens the template's media picker through its route
        TemplateThemeBean theme = new TemplateThemeBean();
        theme.id = 801;
        theme.title = "#旅行日记";
        Bundle extras = new Bundle();
        extras.putSerializable(TemplateMediaPickActivity.Companion.getThemeInfoKey(), theme);
        Router.getGlobal().with(page).withExtras(extras).open("activity://editor/theme/template/picker");
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(TemplateMediaPickActivity.class.getName(), pick.getComponent().getClassName());
        TemplateMediaPickActivity picker = Robolectric.buildActivity(TemplateMediaPickActivity.class, pick).setup().get();
        assertEquals("801", picker.getArgs()[0]);
    }
}
