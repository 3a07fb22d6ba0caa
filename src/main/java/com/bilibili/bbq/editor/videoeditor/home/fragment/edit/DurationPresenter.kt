/*
 * Presenter for the duration screen; it adds nothing to EditContractBase.
 */
package com.bilibili.bbq.editor.videoeditor.home.fragment.edit

class DurationPresenter : EditContract.EditContractBase()
