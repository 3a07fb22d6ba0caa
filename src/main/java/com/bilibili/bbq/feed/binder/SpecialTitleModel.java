/*
 * Mutable holder for a special title; setTitle returns the model so calls can be chained.
 */
package com.bilibili.bbq.feed.binder;

public final class SpecialTitleModel extends BaseSpecialTitleModel {

	private CharSequence title;


	public SpecialTitleModel() {
	}

    public SpecialTitleModel setTitle(CharSequence title) {
		this.title = title;
		return this;
    }

    public CharSequence getTitle() {
		return title;
    }
}
