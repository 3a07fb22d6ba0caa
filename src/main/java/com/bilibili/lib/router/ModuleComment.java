/*
 * Supplies the comment module's per-scheme tables, with no activity routes and three action
 * routes. It is registered under DEFAULT_VERSION with no handler.
 */
package com.bilibili.lib.router;

/**
 * Route table of the comment module: the comment panel and its actions (action://comment/...).
 */
public class ModuleComment extends Module {
    public ModuleComment() {
        super("comment", DEFAULT_VERSION, null);
    }

    @Override
    protected ClassTable tableOf(String scheme) {
        switch (scheme) {
            case "activity":
                return new RouteTable(scheme);
            case "action":
                return new RouteTable(scheme,
                        "action://comment/main", app.common.CommentFragment.CommentFragmentRouteHandler.class,
                        "action://comment/main/recycle", com.bilibili.bbq.comment.dialog.CommentBottomDialog.CloseCommentDialogHandler.class,
                        "action://comment/dialog", com.bilibili.bbq.comment.dialog.CommentBottomDialog.OpenCommentFragmentHandler.class);
            default:
                return null;
        }
    }
}
