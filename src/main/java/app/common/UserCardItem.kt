/*
 * User card data with identity, profile, counts, official info and dress; scene 2, kept privately
 * in SceneItem.
 */
package app.common

import com.bilibili.bbq.commons.data.OfficialInfoBean

class UserCardItem(
    val mid: Long,
    val uname: String?,
    val face: String?,
    val signature: String?,
    val svCount: Int,
    val fansCount: Int,
    val likedCount: Int,
    val officialInfo: OfficialInfoBean?,
    val dress: String?
) : SceneItem(2)
