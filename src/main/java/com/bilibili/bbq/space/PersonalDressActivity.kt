/*
 * Web activity for the dress page: its companion URL joins the API base host with the dress path
 * and navhide=1, and getWebClient supplies a FreeDataJsBridge as the page's bridge module.
 */
package com.bilibili.bbq.space

import com.bilibili.api.ApiHosts
import com.bilibili.bbq.freedata.FreeDataJsBridge
import com.bilibili.bbq.web.BBQWebActivity
import com.bilibili.bbq.web.bili.JsbModule

class PersonalDressActivity : BBQWebActivity() {

    override fun getWebClient(): JsbModule {
        return FreeDataJsBridge()
    }

    companion object {
        val url: String = "${ApiHosts.API_BASE_URL}/app/dress/?navhide=1"
    }
}
