/*
 * Callback for a tab being selected and for a page being hidden or shown.
 */
package com.bilibili.bbq.space;

public interface SpacePageCallback {

    void onTabSelected(int pos);

    void onPageHidden();

    void onPageShown();

}
