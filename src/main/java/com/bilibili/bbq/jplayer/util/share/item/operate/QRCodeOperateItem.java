/*
 * Opens the personal QR code screen for the profile user held in spaceUser. onClick copies the
 * user's name, signature, avatar, counts and an id formatted by IdFormatter into
 * PersonalQrCodeActivity.createIntent and starts it from the stored context. isUser tells that
 * screen whether the profile belongs to the signed-in account.
 */
package com.bilibili.bbq.jplayer.util.share.item.operate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Keep;

import app.common.ErrorLogger;
import common.IdFormatter;

import com.bilibili.bbq.account.AccountService;
import com.bilibili.bbq.jplayer.bean.UserData;
import com.bilibili.bbq.share.qrcode.activity.PersonalQrCodeActivity;
import com.bilibili.bbq.share.selector.SharePlatform;
import com.bilibili.bbq.share.selector.ShareSelector;

@Keep
public class QRCodeOperateItem extends BaseOperateItem {

    private Context context;
    private UserData spaceUser;

    public QRCodeOperateItem(Context context, UserData spaceUser) {
        super(13);
        this.context = context;
        this.spaceUser = spaceUser;
    }

    @Override
    public void onClick(int position, ShareSelector.SelectorDialog dialog, SharePlatform platform, Bundle bundle, int loopIndex) {
        super.onClick(position, dialog, platform, bundle, loopIndex);
        if (context == null || spaceUser == null) {
            return;
        }
        String avId = IdFormatter.format(spaceUser.mid, "");
        String face = spaceUser.face;
        String signature = spaceUser.signature;
        // The face URL fills two createIntent arguments, avatarUrl and face.
        String avatarUrl = spaceUser.face;
        int mSV = spaceUser.mSV;
        int mFan = spaceUser.mFan;
        int mLiked = spaceUser.mLiked;
        Intent intent = PersonalQrCodeActivity.createIntent(context, spaceUser.uname, signature, avatarUrl, mSV, mFan, mLiked, face, avId, isUser(), spaceUser.mid);
        context.startActivity(intent);
    }

    private boolean isUser() {
        boolean isUser = false;
        try {
            // Compares the signed-in user id with the profile's mid. Any exception from the
            // account service is reported and treated as not being the user.
            if (spaceUser != null && AccountService.getInstance().getUserId() == spaceUser.mid) {
                isUser = true;
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
        return isUser;
    }

}
