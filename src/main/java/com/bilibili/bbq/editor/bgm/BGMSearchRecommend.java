/*
 * Bgm subtype that adds no fields or methods of its own.
 */
package com.bilibili.bbq.editor.bgm;

import com.bilibili.bbq.editor.videoeditor.basebiz.music.bean.Bgm;

public class BGMSearchRecommend extends Bgm {
}
