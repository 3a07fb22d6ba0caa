/*
 * Route action that logs the user out by refreshing the account through AccountService and
 * clearing the stored profile through ProfileManager.
 */
package app.common;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.account.ProfileManager;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;

/**
 *   Logout actions.
 */

public class LogoutRoutes {
    public static final class LogoutAction implements RouteAction<Void> {

        @Override
        public Void act(RouteRequest request) {
            return logout(request);
        }

        /**
         * Refreshes the account before clearing the profile, and returns null because the route
         * result type is Void.
         */
        public Void logout(RouteRequest request) {
            // clear account
            AccountService.getInstance().refreshAccount();
            ProfileManager.getInstance().clearProfile();
            return null;
        }
    }
}
