package com.bilibili.bbq.freedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.bilibili.bbq.AppTest;
import com.bilibili.bbq.freedata.unicom.UnicomActivateActivity;
import com.bilibili.bbq.freedata.unicom.UnicomApi;
import com.bilibili.fd_service.storage.UnicomStorageHelper;
import com.bilibili.okretro.ApiServiceFactory;
import com.bilibili.qing.R;

import app.common.BackgroundExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The free-data page's activation (qing://unicom/activate): the carrier sends an SMS code to the
 * number, checks it, and the data card the number holds is kept as the active free-data service.
 */
@RunWith(RobolectricTestRunner.class)
public class UnicomActivateTest extends AppTest {
    @Test
    public void cardIsActivatedWithTheCarriersSmsCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(UnicomActivateActivity.class, UnicomActivateActivity.createIntent(app)).setup().get();
        ((EditText) page.findViewById(R.id.phone_number)).setText("18612340001");
        page.findViewById(R.id.verify).performClick();
        await(() -> !server.store().list("unicom_sms").isEmpty());
        ((EditText) page.findViewById(R.id.verify_number)).setText(server.store().list("unicom_sms").get(0).getString("code"));
        page.findViewById(R.id.submit).performClick();
        await(() -> page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("18612340001", UnicomStorageHelper.getColumnValue(app, "_phone_num"));
        assertTrue(FreeDataHelper.isUnicomCardOrder(app) && FreeDataHelper.isFreeDataActive(app));
        // Switched off again, so the free-data service (a singleton) is not left on for other tests.
        UnicomStorageHelper.updateColumn(app, "_service_status", "off");
        assertFalse(FreeDataHelper.isFreeDataActive(app));
        // The storage's change reaches the free-data status on background handler 2 (it then posts
        // to its listeners there): let both rounds finish while this test's app still stands.
        AtomicBoolean settled = new AtomicBoolean();
        BackgroundExecutor.post(2, () -> BackgroundExecutor.post(2, () -> settled.set(true)));
        await(settled::get);
    }

    /** The card's flow query carries the user's number, so it goes over https like the app's other calls to its host. */
    @Test
    public void flowQueryGoesOverHttps() {
        assertTrue(ApiServiceFactory.create(UnicomApi.class).getUnicomFlow("MTg2MTIzNDAwMDE=").request().url().isHttps());
    }
}
