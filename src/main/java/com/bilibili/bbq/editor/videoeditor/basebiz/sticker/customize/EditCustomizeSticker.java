package com.bilibili.bbq.editor.videoeditor.basebiz.sticker.customize;

import androidx.annotation.Keep;

import java.io.Serializable;

/** A sticker the user made from a picture of their own, carried by its sticker clip. */
@Keep
public class EditCustomizeSticker implements Serializable {
}
