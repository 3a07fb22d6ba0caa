package app.common;

import android.content.Context;

import tv.danmaku.android.log.BLog;

/**
 * The push library's running state: the channel chosen for this device, started once, and the
 * way a tapped notification (task id and scheme) reaches the app's click listener.
 */
public class PushCore {
    private final Context context;
    private PushService service;

    PushCore(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Picks the first available vendor channel (else the default one) and starts it. */
    synchronized void start() {
        if (service != null) {
            return;
        }
        service = ServiceSelector.selectService(this, ServiceSelector.getProvider().getAvailableService(context));
        ServiceSelector.disableOtherServices(context, service, null, false);
        BLog.i("PushCore", "push service: " + ServiceSelector.getServiceName(service.getServiceType()));
        service.setEnabled(true);
        service.start(context);
    }

    public synchronized PushService getPushService() {
        return service;
    }

    /** A tapped notification: task id and scheme go to the app's click listener. */
    public void registerAccount(Context context, String taskId, String scheme) {
        PushSender.reportClick(context, taskId, scheme);
        PushFacade.getConfig().getClickListener().onNotifyClick(context, new NotifyClickMessage(scheme, taskId));
    }

    /** The channel failed to register: it is stopped and the default channel takes over. */
    public synchronized void disablePush() {
        PushService failed = service;
        if (failed == null) {
            return;
        }
        failed.stop(context);
        PushService fallback = ServiceSelector.getProvider().getDefaultService();
        service = fallback != null && fallback.getServiceType() != failed.getServiceType()
                ? ServiceSelector.selectService(this, fallback) : new NoOpPushService();
        service.setEnabled(true);
        service.start(context);
    }

    /** The channel has its token: it stays the one in use. */
    public synchronized void enablePush() {
        BLog.i("PushCore", "push enabled: " + (service == null ? "empty" : ServiceSelector.getServiceName(service.getServiceType())));
    }
}
