/*
 * Contract with one method for handing a ShareHelper to an implementer.
 */
package com.bilibili.bbq.share.biz.item;

import app.common.ShareHelper;

public interface CallbackBinder {
    void setCallback(ShareHelper helper);
}
