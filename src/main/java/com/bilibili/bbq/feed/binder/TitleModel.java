/*
 * Mutable holder for the title text; setText returns the model for chaining.
 */
package com.bilibili.bbq.feed.binder;

public final class TitleModel extends BaseTitleModel {

	private CharSequence text;


	public TitleModel() {
	}

    public TitleModel setText(CharSequence text) {
		this.text = text;
		return this;
    }

    public CharSequence getText() {
		return text;
    }
}
