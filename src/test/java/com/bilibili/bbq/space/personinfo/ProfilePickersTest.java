package com.bilibili.bbq.space.personinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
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
 * The profile's birthday and region rows open app.common's pickers; their submit saves the choice,
 * which the page shows from the profile when opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePickersTest extends AppTest {
    @Test
    public void pickedBirthdayIsSaved() throws Exception {
        PersonInfoActivity activity = open();
        assertEquals("1998年05月01日", ((TextView) activity.findViewById(R.id.birthday)).getText().toString()); // the data's 19980501
        activity.findViewById(R.id.birthday_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width); // the calendar gets the screen's width
        DatePicker picker = (DatePicker) ((ViewGroup) dialog.findViewById(R.id.timepicker)).getChildAt(0);
        picker.updateDate(1998, 5, 15);
        dialog.findViewById(R.id.btnSubmit).performClick();
        await(() -> "19980615".equals(server.store().find("users", "mid", 1001L).getString("birthday")));
    }

    @Test
    public void pickedRegionIsSaved() throws Exception {
        PersonInfoActivity activity = open();
        // The row opens nothing until the region list has come in.
        await(() -> {
            activity.findViewById(R.id.region_layout).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.options1) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("北京", ((NumberPicker) dialog.findViewById(R.id.options1)).getDisplayedValues()[0]);
        dialog.findViewById(R.id.btnSubmit).performClick();
        assertEquals("北京市", ((TextView) activity.findViewById(R.id.region)).getText().toString());
        await(() -> "1101".equals(server.store().find("users", "mid", 1001L).getString("region")));
        // opened again, the page shows the region that the profile names
        PersonInfoActivity again = show();
        assertEquals("北京市", ((TextView) again.findViewById(R.id.region)).getText().toString());
    }

    /** Signs in, then opens profile edit. */
    private static PersonInfoActivity open() throws Exception {
        signIn("13800000001");
        return show();
    }

    /** Opens profile edit through the router, once the profile has loaded. */
    private static PersonInfoActivity show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Router.getGlobal().with(app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).open("activity://bbq/profileEdit");
        Intent intent = shadowOf(app).getNextStartedActivity();
        PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
        String female = activity.getString(R.string.space_sex_famale);
        await(() -> {
            TextView sex = activity.findViewById(R.id.sex);
            return sex != null && female.contentEquals(sex.getText());
        });
        return activity;
    }
}
