/*
 * Sets up the device-id library: init stores the config, prepares the environment, refreshes and
 * starts fingerprinting, then runs MSA setup when needed; getDeviceId reads through the
 * BiliIdManager singleton.
 */
package app.common;

import com.bilibili.lib.biliid.internal.fingerprint.Fingerprint;
import com.bilibili.lib.biliid.internal.fingerprint.FingerprintHelper;
import com.bilibili.lib.biliid.internal.fingerprint.msa.MsaHelper;
import com.bilibili.lib.biliid.internal.fingerprint.msa.MsaInit;
import com.bilibili.lib.biliid.utils.BiliIdUtils;

public final class BiliIdInitializer {

    public static void init(BiliIdUtils.Config config) {
        BiliIdUtils.setConfig(config);

        EnvironmentManager.prepare();

        FingerprintHelper.refresh();
        Fingerprint.start();

        // MSA setup runs last and only when MsaHelper.needInit reports it is needed for the
        // config's context.
        if (MsaHelper.needInit(config.getContext())) {
            MsaInit.initApp(config.getContext());
        }
    }

    public static String getDeviceId() {
        return BiliIdManager.getInstance().getDeviceId();
    }
}
