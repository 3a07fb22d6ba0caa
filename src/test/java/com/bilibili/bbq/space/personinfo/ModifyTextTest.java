package com.bilibili.bbq.space.personinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Profile edit's name and signature rows open their editors; save stores the text on the backend,
 * and the profile row shows it when the editor returns.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyTextTest extends AppTest {
    @Test
    public void editedNameIsSavedAndShownBack() throws Exception {
        edit(R.id.name_layout, ModifyNameActivity.class, R.id.name_edit, "青青子衿", R.id.name);
        assertEquals("青青子衿", server.store().find("users", "mid", 1001L).getString("uname"));
    }

    @Test
    public void editedSignatureIsSavedAndShownBack() throws Exception {
        edit(R.id.signature_layout, ModifySignActivity.class, R.id.signature_edit, "每天一条", R.id.signature_content);
        assertEquals("每天一条", server.store().find("users", "mid", 1001L).getString("signature"));
    }

    /** The name editor recreated, as on a rotation, still saves the typed name. */
    @Test
    public void nameEditorRecreatedStillSaves() throws Exception {
        signIn("13800000001");
        ActivityController<ModifyNameActivity> controller = Robolectric.buildActivity(ModifyNameActivity.class,
                ModifyNameActivity.createIntent(RuntimeEnvironment.getApplication(), "小青")).setup();
        controller.recreate();
        ModifyNameActivity edit = controller.get();
        ((EditText) edit.findViewById(R.id.name_edit)).setText("小青青");
        edit.findViewById(R.id.toolbar_save).performClick();
        await(edit::isFinishing);
        assertEquals("小青青", server.store().find("users", "mid", 1001L).getString("uname"));
    }

    /** Signed in, opens profile edit by its route, edits one row's text in its editor and saves. */
    private static void edit(int row, Class<? extends Activity> editor, int field, String text, int shown) throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/profileEdit");
        PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // the screen's profile came (its fetch, landing after the save, would store the old text back)
        await(() -> profile.findViewById(row) != null && ReflectionHelpers.getField(profile, "profile") != null);
        profile.findViewById(row).performClick();

        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(editor, intent).setup().get();
        ((EditText) edit.findViewById(field)).setText(text);
        edit.findViewById(R.id.toolbar_save).performClick();
        await(edit::isFinishing);
        shadowOf(profile).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(text, ((TextView) profile.findViewById(shown)).getText().toString());
    }
}
