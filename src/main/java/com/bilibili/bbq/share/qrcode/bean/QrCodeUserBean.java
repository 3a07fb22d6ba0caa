/*
 * Public-field holder for a share's type, title, content, target URL, image URL and image path.
 */
package com.bilibili.bbq.share.qrcode.bean;

import androidx.annotation.Keep;

@Keep
public class QrCodeUserBean {
    public String shareType;
    public String title;
    public String content;
    public String targetUrl;
    public String imageUrl;
    public String imagePath;
}
