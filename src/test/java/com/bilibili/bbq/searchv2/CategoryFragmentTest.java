package com.bilibili.bbq.searchv2;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.common.CategoryFragment;

import com.bilibili.bbq.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A discover category page: its waterfall lists the backend stand-in's videos of that category.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest extends AppTest {
    @Test
    public void categoryListsItsVideos() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CategoryFragment.Factory.newInstance("旅行")).commitNow();
        View root = activity.getWindow().getDecorView();
        await(() -> shows(root, "海边的日落"));
    }
}
