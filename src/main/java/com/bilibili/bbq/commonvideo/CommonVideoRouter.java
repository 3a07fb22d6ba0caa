/*
 * Router actions that each turn a RouteRequest into one navigation step: starting the common
 * video, redirect or home screen with the request extras, handing the extras to a running home
 * screen, or posting a sticky event. Each act method delegates to a named method that always
 * returns null. The three screen-opening routes and the home dispatch silently ignore a request
 * with no extras or no context, while the sticky-event route never reads the request at all.
 */
package com.bilibili.bbq.commonvideo;

import android.app.Activity;
import android.content.Intent;

import app.common.IntPair;

import com.bilibili.bbq.main.home.HomeActivity;
import com.bilibili.bbq.redirect.RedirectActivity;
import com.bilibili.lib.router.RouteAction;
import com.bilibili.lib.router.RouteRequest;

import org.greenrobot.eventbus.EventBus;

public class CommonVideoRouter {
    public static class CommonVideoRoute implements RouteAction {

        public Void openCommonVideo(final RouteRequest request) {
            if (request != null && request.extras != null) {
                if (request.context != null) {
                    Intent intent = new Intent(request.context, CommonVideoActivity.class);
                    intent.putExtras(request.extras);
                    // Starting an activity from a non-Activity context, such as the application,
                    // requires FLAG_ACTIVITY_NEW_TASK; from an Activity the new screen joins the
                    // caller's task.
                    if (!(request.context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    request.context.startActivity(intent);
                }
            }
            return null;
        }

        @Override
        public Object act(RouteRequest request) {
            return openCommonVideo(request);
        }
    }


    public static class RedirectRoute implements RouteAction {

        public Void openRedirect(final RouteRequest request) {
            if (request != null && request.extras != null) {
                if (request.context != null) {
                    Intent intent = new Intent(request.context, RedirectActivity.class);
                    intent.putExtras(request.extras);
                    if (!(request.context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    request.context.startActivity(intent);
                }
            }
            return null;
        }

        @Override
        public Object act(RouteRequest request) {
            return openRedirect(request);
        }
    }

    public static class HomeDispatchRoute implements RouteAction {

        public Void dispatchToHome(final RouteRequest request) {
            if (request != null && request.extras != null) {
                // Forwards only when the caller itself is a HomeActivity; any other context makes
                // this a no-op, and no new screen is started.
                if (request.context != null && request.context instanceof HomeActivity) {
                    ((HomeActivity) request.context).forwardExtras(request.extras);
                }
            }
            return null;
        }

        @Override
        public Object act(RouteRequest request) {
            return dispatchToHome(request);
        }
    }


    public static class HomeRoute implements RouteAction {

        public Void openHome(final RouteRequest request) {
            if (request != null && request.extras != null) {
                if (request.context != null) {
                    Intent intent = new Intent(request.context, HomeActivity.class);
                    intent.putExtras(request.extras);
                    // CLEAR_TOP brings back an existing HomeActivity in the task and finishes the
                    // screens above it instead of stacking a new one; NO_ANIMATION suppresses the
                    // switch animation.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    if (!(request.context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    request.context.startActivity(intent);
                }
            }
            return null;
        }

        @Override
        public Object act(RouteRequest request) {
            return openHome(request);
        }
    }

    public static class PostStickyEventRoute implements RouteAction {

        public Void postStickyEvent(final RouteRequest request) {
            // The event is sticky, so subscribers that register later still receive the most
            // recent IntPair built from 1; a null request makes no difference here.
            EventBus.getDefault().postSticky(new IntPair(1));
            return null;
        }

        @Override
        public Object act(RouteRequest request) {
            return postStickyEvent(request);
        }



    }

}
