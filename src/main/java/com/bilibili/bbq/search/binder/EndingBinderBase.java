/*
 * Abstract base that fixes the item type to BlankResult and the holder to ButterKnifeViewHolder.
 */
package com.bilibili.bbq.search.binder;

import app.common.BaseItemBinder;
import app.common.ButterKnifeViewHolder;

import com.bilibili.bbq.search.bean.BlankResult;

public abstract class EndingBinderBase extends BaseItemBinder<BlankResult,ButterKnifeViewHolder> {

}
