/*
 * PersonInfoActivity is opened through its route and checked to be the target. The test waits
 * until the loaded profile shows its gender, picks male in the dialog, and then waits for the
 * backend user row to change.
 */
package com.bilibili.bbq.space.personinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bilibili.bbq.AppTest;
import com.bilibili.lib.router.Router;
import com.bilibili.qing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Profile edit from activity://bbq/profileEdit: picking a gender in the dialog saves it to the
 * signed-in user's profile on the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest extends AppTest {
    @Test
    public void pickedGenderIsSaved() throws Exception {
        signIn("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/profileEdit");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), intent.getComponent().getClassName());
        // setup() starts the activity, but the profile arrives later, so the test polls for it.
        PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
        String female = activity.getString(R.string.space_sex_famale);
        // Seeing the stored female gender shows that the profile has loaded, so the change below
        // is not overwritten by a fetch that lands late.
        await(() -> {
            TextView sex = activity.findViewById(R.id.sex);
            return sex != null && female.contentEquals(sex.getText());
        });

        activity.findViewById(R.id.sex_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.male).performClick();
        // Tapping male must set the backend user's sex field to "1".
        await(() -> "1".equals(server.store().find("users", "mid", 1001L).getString("sex")));
    }
}
