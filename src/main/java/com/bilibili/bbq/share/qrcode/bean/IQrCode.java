/*
 * Empty marker interface, annotated @Keep and implemented by QrCodeShareBean.
 */
package com.bilibili.bbq.share.qrcode.bean;

import androidx.annotation.Keep;

@Keep
public interface IQrCode {
}
