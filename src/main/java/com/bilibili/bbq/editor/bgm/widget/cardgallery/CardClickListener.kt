/*
 * Receives a tap on a gallery card, with the tapped view and its CardBean.
 */
package com.bilibili.bbq.editor.bgm.widget.cardgallery

import android.view.View
import com.bilibili.bbq.editor.bgm.widget.cardgallery.bean.CardBean

interface CardClickListener {
    fun onCardClick(view: View, cardBean: CardBean)
}
