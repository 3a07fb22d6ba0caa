/*
 * Declares an empty presenter base that only extends WeakRefHolder of Any.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment.edit

import app.common.WeakRefHolder

interface EditContract {
    abstract class EditContractBase : WeakRefHolder<Any>() {

    }
}
