/*
 * Opens a user's personal QR-code screen from the share panel. A click builds the profile link and
 * collects the name, signature, avatar, counts, official info and dress from the user card. It
 * also notes whether the card belongs to the signed-in user, then starts the screen from the given
 * context.
 */
package com.bilibili.bbq.share.biz.item.operate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import app.common.ShareLinkFactory;
import app.common.UserCardItem;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.share.qrcode.activity.PersonalQrCodeActivity;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelectorController;

@Keep
public class QRCodeOperateItem extends BaseOperateItem {

    private Context context;
    private UserCardItem userData;

    public QRCodeOperateItem(Context context, UserCardItem data) {
        super(28);
        this.context = context;
        this.userData = data;
    }

    @Override
    public void onClick(final int shareType, final ShareSelectorController.ShareSelectorDialog dialog, final SharePlatform platform, Bundle params
            , int position) {
        super.onClick(shareType, dialog, platform, params, position);
        // Without a context or user data, the click does nothing.
        if(context != null && userData != null) {
            // Profile link built from the user's mid, with an empty second argument.
            String shareUrl = ShareLinkFactory.buildUserUrl(userData.getMid(), "");
            String uName = userData.getUname();
            String declare = userData.getSignature();
            String face = userData.getFace();
            // The face URL is also used as the background image.
            String bgUrl = userData.getFace();
            int svCount = userData.getSvCount();
            int fansCount = userData.getFansCount();

            int likes = userData.getLikedCount();
            Intent intent = PersonalQrCodeActivity.newIntent(context , uName, declare, bgUrl, svCount, fansCount, likes, face, shareUrl, isUser(),
                    userData.getMid(), userData.getOfficialInfo(), userData.getDress());
            context.startActivity(intent);
        }

    }

    /**
     * True only when the signed-in user's id equals the card's mid. Any exception while reading it
     * gives false.
     */
    private boolean isUser() {
        boolean result = false;
        try {
            result = userData != null && AccountService.getInstance().getUserId() == userData.getMid();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
