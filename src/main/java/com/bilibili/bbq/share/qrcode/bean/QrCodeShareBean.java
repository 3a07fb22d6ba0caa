/*
 * Public-field holder for a profile's name, description, icon, three counts and dressUrl.
 */
package com.bilibili.bbq.share.qrcode.bean;

public class QrCodeShareBean implements IQrCode{

    public String name;
    public String description;
    public String icon;
    public int product;
    public int fans;
    public int liked;
    public String dressUrl;

}
