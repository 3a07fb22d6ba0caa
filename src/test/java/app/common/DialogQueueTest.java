/*
 * Checks DialogQueue's order using Step dialogs that only record their name in the shared list
 * shown when the queue calls doShow. The queue gets a group first, then two single dialogs. The
 * test dismisses the dialog that is showing and checks the list after each idle of the main
 * looper, so any work the queue posted has run by then.
 */
package app.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogQueueTest {
    final List<String> shown = new ArrayList<>();

    /**
     * A dialog that never draws anything, so the order of doShow calls can be asserted. The type
     * passed to ActivityDialogBase is the value that addMutuallyExclusiveType is matched against.
     */
    class Step extends ActivityDialogBase {
        final String name;

        Step(Activity activity, int type, String name) {
            super(activity, type);
            this.name = name;
        }

        @Override
        public void doShow() {
            shown.add(name);
        }
    }

    /** The startup queue shows one dialog at a time, a group's dialog by its state, and skips one whose exclusive type was shown. */
    @Test
    public void showsOneAtATimeByGroupStateAndExclusion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogQueue queue = new DialogQueue();
        Step privacy = new Step(activity, 5, "privacy");
        Step license = new Step(activity, 6, "license");
        Step imei = new Step(activity, 1, "imei");
        Step parental = new Step(activity, 2, "parental");
        // Type 5 is privacy's type. Privacy shows first, so parental is expected to be skipped
        // later.
        parental.addMutuallyExclusiveType(5);

        // With state 0 from the fixed provider, the group offers privacy rather than license, as
        // the first assertion shows. The group is added before imei, so it goes first.
        queue.addGroup(new DialogGroup(new FixedStateProvider(0), privacy, license));
        queue.addDialog(imei);
        queue.addDialog(parental);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("privacy"), shown);

        // Dismissing the dialog that is showing lets the queue move on to its next entry, imei.
        privacy.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("privacy", "imei"), shown);

        // Only parental is left, and its excluded type was already shown, so the list stays the
        // same.
        imei.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("privacy", "imei"), shown);
    }
}
