/*
 * Shows a list whose first row is a fixed header and whose other rows are recommended users, each
 * with an avatar, name, fan and video counts, a short reason and a follow button. A full bind
 * fills the row and wires two clicks: the row opens the user's space, and the button starts a
 * follow request. When that request reports back, the item's followState is changed and the row is
 * rebound with a payload. That payload pass only redraws the follow icon and label. Clicks and row
 * exposures are tracked with the user's mid and the row position.
 */
package com.bilibili.bbq.feed.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.common.BaseViewHolder
import app.common.SimpleListAdapter2
import app.common.ToastUtils
import com.bilibili.bbq.account.AccountService
import com.bilibili.bbq.baseui.widget.AuthAvatarView
import com.bilibili.bbq.core.extension.trackEvent
import com.bilibili.bbq.login.bean.RecommendUserInfoBean
import com.bilibili.bbq.statistics.track.EventType
import com.bilibili.bbq.utils.misc.CountFormatter
import com.bilibili.bbq.utils.misc.RelationHelper
import com.bilibili.lib.router.Router
import com.bilibili.qing.R

class RecommendUserAdapter(list: List<Any>?) : SimpleListAdapter2<Any>(list) {

    /**
     * Returning the position makes every row its own view type, so onCreateViewHolder can tell the
     * header (0) from user rows. It also means a holder is only reused for the same position.
     */
    override fun getItemViewType(i: Int): Int {
        return i
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseViewHolder {
        val context = parent.context
        val viewHolder: BaseViewHolder
        if (i == 0) {
            viewHolder = BaseViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bbq_item_feed_unlogin_empty, parent, false)
            )
        } else {
            viewHolder = BaseViewHolder(
                LayoutInflater.from(context).inflate(R.layout.bbq_item_recommend_upper, parent, false)
            )
        }
        // Every holder, the header included, gets the same dark background regardless of layout.
        viewHolder.itemView.setBackgroundColor(Color.parseColor("#1E1E20"))
        return viewHolder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
        // Delegates with an empty payload list, so this path always performs a full bind.
        onBindViewHolder(holder, i, emptyList<Any>())
    }

    override fun onBindViewHolder(holder: BaseViewHolder, i: Int, payloads: List<Any>) {
        // Position 0 is the header, which has no bean and nothing to bind.
        if (i == 0) return
        val recommendInfo = items[i] as RecommendUserInfoBean
        // An empty payload list means a fresh bind. A non-empty one comes from notifyItemChanged
        // in the follow listener below and only refreshes the follow state.
        if (payloads.isEmpty()) {
            bindUserInfo(holder, recommendInfo)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Router.getGlobal().with(view.context).withLong("mid", recommendInfo.mid)
                        .open("activity://bbq/space")
                    // The tracked position is i as captured when the row was bound, not the
                    // holder's current adapter position.
                    trackEvent("bbq.followfullscreen.rcmdup.up.click", EventType.EVENT_TYPE_CLICK) {
                        setArgs5 {
                            val recommendInfo = items[i] as RecommendUserInfoBean
                            recommendInfo.mid
                        }
                        setArgs6 {
                            i
                        }
                    }
                }
            })
            holder.findViewById<View>(R.id.upper_follow).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val context = view.context
                    val accountManager = AccountService.getInstance()
                    // Without an access token the user is sent to login and no follow request is
                    // made.
                    if (TextUtils.isEmpty(accountManager.getAccessToken())) {
                        Router.getGlobal().with(context).open("activity://bbq/login")
                        return
                    }
                    val relationHelper = RelationHelper()
                    relationHelper.setListener(object : RelationHelper.AttentionListener() {
                        override fun onFollowAction(action: Int, upMid: Long, state: Int) {
                            // Action 1 marks the bean as followed and action 2 as not followed;
                            // any other action leaves followState unchanged but still triggers the
                            // redraw.
                            if (action == 1) {
                                recommendInfo.followState = 1
                            } else if (action == 2) {
                                recommendInfo.followState = 0
                            }
                            // Passing a non-null payload routes the rebind to the else branch, so
                            // only the icon and label change instead of rebinding the whole row.
                            notifyItemChanged(holder.adapterPosition, Any())
                        }

                        override fun onError(action: Int, code: Int, message: String) {
                            ToastUtils.show(context, message, Toast.LENGTH_SHORT)
                        }
                    })
                    // An already-followed user gets no new request and no tracking event, so
                    // repeated taps do not re-follow.
                    if (RelationHelper.isFollowedFlag(recommendInfo.followState)) return
                    relationHelper.followUserDefault(recommendInfo.mid)
                    trackEvent("bbq.followfullscreen.rcmdup.follow.click", EventType.EVENT_TYPE_CLICK) {
                        setArgs5 {
                            val recommendInfo = items[i] as RecommendUserInfoBean
                            recommendInfo.mid
                        }
                        setArgs6 {
                            i
                        }
                    }
                }
            })
        } else {
            // Same icon and label logic as the end of bindUserInfo, run alone for payload rebinds.
            var font: Drawable
            if (RelationHelper.isFollowedFlag(recommendInfo.followState)) {
                font = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bbq_ic_followed)!!
            } else {
                font = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bbq_ic_follow)!!
            }
            holder.findViewById<ImageView>(R.id.upper_follow).setImageDrawable(font)
            holder.findViewById<TextView>(R.id.upper_follow_label).setText(
                if (RelationHelper.isFollowedFlag(recommendInfo.followState)) R.string.followed else R.string.follow)
        }
    }

    // Reports an exposure event for every user row; position 0 is the header
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        val position = holder.adapterPosition
        // The range excludes the header at 0 and also -1, which adapterPosition returns when the
        // holder has no position.
        if (position in 1..itemCount - 1) {
            trackEvent("bbq.followfullscreen.rcmdup.0.show", EventType.EVENT_TYPE_SHOW) {
                setArgs5 {
                    val recommendInfo = items[position] as RecommendUserInfoBean
                    recommendInfo.mid
                }
                setArgs6 {
                    position
                }
            }
        }
    }

    private fun bindUserInfo(holder: BaseViewHolder, recommendInfo: RecommendUserInfoBean) {
        var upperAvatar = holder.findViewById<AuthAvatarView>(R.id.upper_avatar)
        // Loads the face URL into the avatar, with bbq_ic_header_large as the default image.
        upperAvatar.loadAvatarUrlWithDefault(recommendInfo.face, 0, R.drawable.bbq_ic_header_large)
        // Fills the upper_info format string with the formatted fan count first and the video
        // count second.
        var upperInfo =
            String.format(
                holder.itemView.context.getString(R.string.upper_info),
                CountFormatter.formatCount(recommendInfo.fan.toLong()),
                CountFormatter.formatCount(recommendInfo.videoCount.toLong())
            )

        holder.findViewById<TextView>(R.id.upper_name).text = recommendInfo.uname
        holder.findViewById<TextView>(R.id.upper_info).text = upperInfo
        holder.findViewById<TextView>(R.id.upper_desc).text = ellipsize(recommendInfo.recommendReason)
        var font: Drawable
        if (RelationHelper.isFollowedFlag(recommendInfo.followState)) {
            font = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bbq_ic_followed)!!
        } else {
            font = ContextCompat.getDrawable(holder.itemView.context, R.drawable.bbq_ic_follow)!!
        }
        holder.findViewById<ImageView>(R.id.upper_follow).setImageDrawable(font)
        holder.findViewById<TextView>(R.id.upper_follow_label).setText(
            if (RelationHelper.isFollowedFlag(recommendInfo.followState)) R.string.followed else R.string.follow)
    }

    /**
     * Cuts the reason to 9 characters plus "...". For example, a 12-character reason becomes its
     * first 9 characters followed by "...", while a reason of exactly 9 characters is kept as is.
     * Empty input gives an empty string.
     */
    private fun ellipsize(s: String): String {
        if (TextUtils.isEmpty(s)) return ""
        var recommendReason = s
        if (s.length > 9) {
            recommendReason = s.substring(0, 9) + "..."
        }
        return recommendReason
    }
}
