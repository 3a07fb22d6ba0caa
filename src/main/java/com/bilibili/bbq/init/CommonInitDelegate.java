package com.bilibili.bbq.init;

/**
 * 主要用与处理其他未知进程的初始化处理
 */

public class CommonInitDelegate extends BaseInitDelegate {
}
