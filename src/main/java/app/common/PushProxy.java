/*
 * Implements PushApi purely by delegation and holds no state. The four report calls go to static
 * PushSender methods; account binding, enabling, disabling and service lookup go through the
 * object returned by PushFacade.getService(); the config comes from PushFacade.getConfig(). Any
 * instance therefore behaves the same as any other.
 */
package app.common;

import android.content.Context;

/**
 * 推送服务 Api 代理
 */
public class PushProxy implements PushApi {

    @Override
    public void reportResult(Context context, String type, int event) {
        PushSender.reportResult(context, type, event);
    }

    @Override
    public void reportFailure(Context context, String type, int event) {
        PushSender.reportFailure(context, type, event);
    }

    @Override
    public void reportCallback(Context context, String type, int event) {
        PushSender.reportCallback(context, type, event);
    }

    @Override
    public void reportMessage(Context context, int type, String utmSource, String encoded) {
        PushSender.reportMessage(context, type, utmSource, encoded);
    }

    @Override
    public void registerAccount(Context context, String accountId, String timeDomain) {
        PushFacade.getService().registerAccount(context, accountId, timeDomain);
    }

    @Override
    public void disablePush() {
        PushFacade.getService().disablePush();
    }

    @Override
    public void enablePush() {
        PushFacade.getService().enablePush();
    }

    /**
     * Despite its name, this returns the whole PushConfig held by PushFacade.
     */
    @Override
    public PushConfig getServiceRegistry() {
        return PushFacade.getConfig();
    }


    @Override
    public PushService getPushService() {
        return PushFacade.getService().getPushService();
    }
}
