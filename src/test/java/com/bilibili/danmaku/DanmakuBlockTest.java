/*
 * Tests the danmaku block settings through the bottom sheet from DanmakuView.showDialog, with the
 * user signed in. The first test switches to the block tab, waits for the list to bind, turns the
 * filter off, adds a word through the input dialog and deletes it, checking each change in the
 * backend store. The second test fills the input to 16 characters and replaces all of them at
 * once. Each step waits for the list or the store, because the calls to the backend finish
 * asynchronously.
 */
package com.bilibili.danmaku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.common.DanmakuView;
import com.bilibili.danmaku.widget.DanmakuBlockInputBar;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.bilibili.bbq.AppTest;

/**
 * The danmaku block settings, signed in: the list sheet's block tab turns the filter off
 * (/bbq/bullet/filter/config/update), adds a word through its input dialog (/filter/word/add) and
 * deletes it again (/filter/word/del).
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuBlockTest extends AppTest {
    /**
     * Each step's effect is checked in the backend store before the next step starts.
     */
    @Test
    public void blockTabSwitchesFilterAddsAndDeletesWord() throws Exception {
        signIn("13800000001");
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DanmakuView(activity, 5001, false).showDialog(activity);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bottom_title_danmaku_block).performClick();
        RecyclerView block = sheet.findViewById(R.id.list);
        // The switch exists only after the adapter has items and a row is bound, so the test waits
        // for both.
        await(() -> block.getAdapter().getItemCount() > 0 && block.findViewById(R.id.block_switch) != null);
        ((SwitchCompat) block.findViewById(R.id.block_switch)).setChecked(false);
        // Unchecking the switch must reach the backend as a stored change for this user.
        await(() -> server.store().has("bullet_filter_off", 1001, 8));

        sheet.findViewById(R.id.word_input).performClick();
        // The input opens in its own dialog, now the latest one, not inside the sheet.
        DanmakuBlockInputBar input = ShadowDialog.getLatestDialog().findViewById(R.id.danmaku_input_window_edit);
        input.getEditView().setText("日落");
        input.send.performClick();
        // A block_text row appears once the added word comes back into the list.
        await(() -> block.findViewById(R.id.block_text) != null);
        assertEquals("日落", server.store().find("bullet_filter_words", "mid", 1001).getString("content"));

        // The only word row is the one just added, so its delete view removes it.
        block.findViewById(R.id.delete_view).performClick();
        // null means the backend holds no filter word for this user any more.
        await(() -> server.store().find("bullet_filter_words", "mid", 1001) == null);
    }

    /** A word at its 16-character cap, all selected: what is typed over it replaces it. */
    @Test
    public void typingOverTheWholeFullWordReplacesIt() throws Exception {
        // The sheet is opened the same way as in the first test, up to the bound list.
        signIn("13800000001");
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new DanmakuView(activity, 5001, false).showDialog(activity);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.bottom_title_danmaku_block).performClick();
        RecyclerView block = sheet.findViewById(R.id.list);
        await(() -> block.getAdapter().getItemCount() > 0 && block.findViewById(R.id.block_switch) != null);

        sheet.findViewById(R.id.word_input).performClick();
        EditText edit = ((DanmakuBlockInputBar) ShadowDialog.getLatestDialog().findViewById(R.id.danmaku_input_window_edit)).getEditView();
        edit.setText("一二三四五六七八九十甲乙丙丁戊己");
        // All 16 characters were kept, so the field sits exactly at its cap.
        assertEquals(16, edit.length());
        // The replaced range counts as freed: 16 − 16 + 2 = 2 characters, within the cap, so the
        // new text must go in whole.
        edit.getText().replace(0, edit.length(), "日落");
        assertEquals("日落", edit.getText().toString());
    }
}
