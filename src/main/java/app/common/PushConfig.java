package app.common;

import com.bilibili.bbq.account.AccountService;

/**
 * The push library's settings: each vendor's option (xiaomi, huawei, jiguang, oppo, vivo in
 * ServiceSelector's order), the service provider (null: the library's default), the JPush
 * notification icon, the debug switch, the alias, which is the signed-in user's mid, and the
 * click listener, which opens a tapped notification's scheme through PushDispatcher.
 */
public class PushConfig {
    private final PushOptions.Option manifestOption = new PushOptions.ManifestOption();
    private final PushOptions.LedOption oppoOption = new PushOptions.LedOption(null, null);
    private final PushOptions.AliasProvider aliasProvider = context -> {
        Long mid = AccountService.getInstance().getUserId();
        return mid != null && mid > 0 ? String.valueOf(mid) : null;
    };
    private final ClickListener clickListener = (context, message) ->
            PushDispatcher.getInstance().openScheme(context, new SchemeRoute(message.getScheme(), null));

    public PushOptions.Option getChannelConfig() {
        return manifestOption;
    }

    public PushOptions.Option getNotifyConfig() {
        return manifestOption;
    }

    public PushOptions.Option getSoundConfig() {
        return manifestOption;
    }

    public PushOptions.LedOption getLedConfig() {
        return oppoOption;
    }

    public PushOptions.Option getExtraConfig() {
        return manifestOption;
    }

    public PushServiceProvider getServiceConfig() {
        return null;
    }

    public int getNotificationIcon() {
        return 0;
    }

    public boolean isDebugMode() {
        return false;
    }

    public PushOptions.AliasProvider getAliasProvider() {
        return aliasProvider;
    }

    public ClickListener getClickListener() {
        return clickListener;
    }
}
