package com.bilibili.bbq.space.personinfo;

/**
 * PersonInfoActivity acts on every value except NONE and MAIN.
 */
enum ModifyType {
    NONE,           //无修改
    MAIN,           //主信息修改
    NAME,           //修改昵称
    AVATAR,         //修改头像
    SEX,            //修改性别
    BIRTHDAY,       //修改生日
    REGION,         //修改所在地区
    SIGNATURE       //修改简介

}
