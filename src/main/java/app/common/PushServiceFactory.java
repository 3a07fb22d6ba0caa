package app.common;

import com.bilibili.bbq.push.huawei.HuaweiPushRegistry;
import com.bilibili.bbq.push.jpush.JPushConditionalRegistry;
import com.bilibili.bbq.push.jpush.JPushRegistry;
import com.bilibili.bbq.push.oppo.OppoPushChannel;

/**
 * Makes the vendor channels by name (null for a vendor this app has none of) and hands out the
 * push client. JPush is the default channel.
 */
public final class PushServiceFactory {
    private static final PushServiceFactory instance = new PushServiceFactory();
    private final PushApi pushClient = new PushProxy();

    public static PushServiceFactory getInstance() {
        return instance;
    }

    public PushApi getPushClient() {
        return pushClient;
    }

    public PushService createPushService(String name) {
        switch (name) {
            case "PUSH_SERVICE_HUAWEI":
                return new HuaweiPushRegistry();
            case "PUSH_SERVICE_JIGUANG":
                return new JPushRegistry();
            case "PUSH_SERVICE_JMEIZU":
                return new JPushConditionalRegistry();
            case "PUSH_SERVICE_OPPO":
                return new OppoPushChannel();
            default:
                return null;
        }
    }

    public PushService getPushService() {
        return createPushService("PUSH_SERVICE_JIGUANG");
    }
}
