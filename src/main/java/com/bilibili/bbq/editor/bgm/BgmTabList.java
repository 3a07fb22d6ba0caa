/*
 * Tab list from the tab request; a null or empty typelist shows the empty text.
 */
package com.bilibili.bbq.editor.bgm;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class BgmTabList {
    public List<BgmTab> typelist;
}
