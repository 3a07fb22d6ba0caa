/*
 * Singleton front for a NeuronDelegate supplied at startup. It assembles public headers and app
 * material from the delegate's values, exposes the delegate's config, and forwards log calls only
 * when that config enables debug. initialize must run before getInstance, which otherwise throws.
 */
package app.common;

import com.bilibili.lib.neuron.model.material.PublicHeader;
import com.bilibili.lib.neuron.model.material.AppMaterial;

public class NeuronManager2 {

    /**
     * Static cache filled on the first getMaterial call and reused afterwards, even across later
     * initialize calls.
     */
    public static AppMaterial commonMaterial;
    private static NeuronManager2 instance;
    private final NeuronDelegate delegate;

    private NeuronManager2(NeuronDelegate delegate) {
        this.delegate = delegate;
    }

    public static void initialize(NeuronDelegate delegate) {
        // Each call replaces the previous instance and its delegate.
        instance = new NeuronManager2(delegate);
    }

    public static NeuronManager2 getInstance() {
        if (instance == null) {
            throw new RuntimeException("call NeuronManager.initialize(delegate) in " +
                    "Application::onCreate first");
        }
        return instance;
    }

    public PublicHeader buildPublicHeader() {
        // Built anew on each call, so it reflects the delegate's current values.
        return new PublicHeader(delegate.getAppVersion(), delegate.getChannel(), delegate
                .getBuild(), delegate.getPlatform(), delegate.getOsVersion(),
                delegate.getProcessName());
    }

    public AppMaterial getMaterial() {
        if (commonMaterial == null) {
            // The network type is captured once, when the material is first built.
            commonMaterial = new AppMaterial(delegate.getAppId(), delegate.getPlatform(),
                    delegate.getChannel(), delegate.getOsVersion(), delegate.getDeviceId(),
                    String.valueOf(NetworkMonitor.getInstance().getNetworkType()));
        }
        return commonMaterial;
    }

    public NeuronConfig getConfig() {
        return delegate.getTrafficConfig();
    }

    public void log(int level, String tag) {
        NeuronConfig config = getConfig();
        // Log calls are dropped unless the delegate's config has debug set.
        if (config.debug) {
            delegate.log(level, tag);
        }
    }

    public String getSessionId() {
        // The session id is the delegate's device id.
        return delegate.getDeviceId();
    }

    public interface NeuronDelegate {
        String getAppId();

        void log(int priority, String message);

        String getDeviceId();

        String getMid();

        int getAppState();

        long getTimeOffset();

        default String getProcessName() {
            return "";
        }

        NeuronConfig getTrafficConfig();

        String getAppVersion();

        String getChannel();

        int getBuild();

        int getPlatform();

        String getOsVersion();

    }
}
