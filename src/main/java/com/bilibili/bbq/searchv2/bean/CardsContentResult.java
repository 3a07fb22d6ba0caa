package com.bilibili.bbq.searchv2.bean;

/**
 * One card of a discovery category page.
 */
public interface CardsContentResult {
}
