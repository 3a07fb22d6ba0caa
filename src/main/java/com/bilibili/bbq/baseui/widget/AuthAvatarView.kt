/*
 * Builds a square avatar widget from an inflated layout holding three image views: the avatar, an
 * authentication badge and a dress frame. The init block measures the view once from its declared
 * width and height, and layoutAvatar derives margins, avatar size, badge size and corner radii
 * from that measurement. It stores the base avatar size so later dress changes can shrink or
 * restore the avatar. Every public loader sets the badge first and then loads the avatar through
 * ImageLoader; the dressed variants call updateDressLayout before either step.
 */
package com.bilibili.bbq.baseui.widget

import com.bilibili.qing.R

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.BadgeResolver
import app.common.DensityUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView

class AuthAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var avatarImage: ScalableImageView? = null
    private var badgeImage: ScalableImageView? = null
    private var dressImage: ScalableImageView? = null

    /**
     * Holds a dp number (12, 14, 18 or 22) chosen in layoutAvatar. It is converted to pixels for
     * the badge view and passed as-is to BadgeResolver.
     */
    private var badgeSize = 0
    /**
     * Holds the inner avatar size after margins, in pixels, set once by layoutAvatar. While it is
     * null, updateDressLayout and resetAvatarLayout change nothing.
     */
    private var avatarSize: Pair<Int, Int>? = null

    // Scale factors for the avatar and dress images
    private val avatarScale = 0.6f
    private val smallScale = 0.8f
    /**
     * In every mode other than 2, this scale is applied to the dress view, so the frame draws
     * beyond its 1:1 layout bounds.
     */
    private val dressScale = 1.4f

    init {
        val widthHeight = intArrayOf(android.R.attr.layout_width, android.R.attr.layout_height)
        // Indices 0 and 1 below refer to positions in widthHeight, not to attribute ids.
        val array = context.obtainStyledAttributes(attrs, widthHeight)
        var width = 0
        var height = 0
        try {
            width = array.getDimensionPixelSize(0, 0)
            height = array.getDimensionPixelSize(1, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            array.recycle()
        }
        // Uses the smaller side so the square fits, e.g. 100x80 px gives 80. If either side reads
        // as 0, or a read throws and leaves a value at 0, the result is 0 and the 60dp fallback
        // applies.
        var fixedWidth = minOf(width, height)
        if (fixedWidth == 0) {
            fixedWidth = context.let { DensityUtils.dp2px(it, 60f) }
        }
        layoutAvatar(context, fixedWidth)
    }

    private fun layoutAvatar(context: Context?, width: Int) {
        if (context == null) return

        val inflater = LayoutInflater.from(context)
        // The view is not attached yet, so the child params below can be edited before addView.
        // The casts to ConstraintLayout.LayoutParams require the children's parent to be a
        // ConstraintLayout.
        val view = inflater.inflate(
            R.layout.bbq_view_auth_avatar,
            this,
            false
        )

        avatarImage = view?.findViewById<ScalableImageView>(R.id.iv_auth_avatar)
        badgeImage = view?.findViewById<ScalableImageView>(R.id.iv_auth_badge)
        dressImage = view?.findViewById<ScalableImageView>(R.id.iv_auth_dress)

        // Avatars of 48dp or less are inset inside the dress frame
        var margin = 0
        // Example: a 40dp width gets a 2dp margin and a 36dp avatar, and a 24dp width gets a 3dp
        // margin and an 18dp avatar. Widths above 48dp get no margin.
        if (width <= DensityUtils.dp2px(context, 48f)) {
            margin = if (width > DensityUtils.dp2px(context, 28f)) {
                DensityUtils.dp2px(context, 2f)
            } else {
                DensityUtils.dp2px(context, 3f)
            }
        }

        val avatarWidth = width - margin * 2
        val avatarHeight = width - margin * 2
        avatarSize = Pair(avatarWidth, avatarHeight)

        avatarImage?.let { img ->
            val imgParam = img.layoutParams as ConstraintLayout.LayoutParams
            imgParam.width = avatarWidth
            imgParam.height = avatarHeight
            imgParam.leftMargin = margin
            imgParam.topMargin = margin
            imgParam.rightMargin = margin
            imgParam.bottomMargin = margin
            img.layoutParams = imgParam
            img.setRoundRadius(calcRoundRadius(context, avatarWidth))
        }

        // The dress frame fills the full width, while its radius comes from the smaller avatar
        // width.
        dressImage?.let { img ->
            val imgParam = img.layoutParams as ConstraintLayout.LayoutParams
            imgParam.width = width
            imgParam.height = width
            img.layoutParams = imgParam
            img.setRoundRadius(calcRoundRadius(context, avatarWidth))
        }

        // Thresholds compare against the avatar width in pixels. For example, the 60dp default
        // gives a 60dp avatar, which is not above 60dp, so the badge is 18.
        badgeSize = when {
            avatarWidth > DensityUtils.dp2px(context, 60f) -> 22
            avatarWidth > DensityUtils.dp2px(context, 40f) -> 18
            avatarWidth > DensityUtils.dp2px(context, 30f) -> 14
            else -> 12
        }

        val badgePx = DensityUtils.dp2px(context, badgeSize.toFloat())
        badgeImage?.let { img ->
            val imgParam = img.layoutParams as ConstraintLayout.LayoutParams
            imgParam.width = badgePx
            imgParam.height = badgePx
            img.layoutParams = imgParam
            img.setRoundRadius(calcRoundRadius(context, badgePx))
        }

        addView(view)
    }

    private fun calcRoundRadius(context: Context?, size: Int): Int {
        // Halves size with integer division (45 gives 22) and passes that to dp2pxInt. Returns 0
        // when context is null.
        return context?.let { DensityUtils.dp2pxInt(it, (size / 2).toFloat()) } ?: 0
    }

    /**
     * Set authentication badge
     */
    fun setBadgeImage(authType: Int) {
        val badgeView = badgeImage ?: return
        // INVISIBLE rather than GONE, so the badge keeps its layout space. Any nonzero type loads
        // the resource chosen for that type and badgeSize.
        if (authType == 0) {
            badgeView.visibility = View.INVISIBLE
        } else {
            badgeView.visibility = View.VISIBLE
            ImageLoader.getInstance().loadResource(
                BadgeResolver.getBadgeRes(authType, badgeSize),
                badgeImage
            )
        }
    }

    /**
     * Load avatar from resource
     */
    fun loadAvatarRes(resId: Int, authType: Int = 0) {
        // The badge is set even when the avatar view is missing.
        setBadgeImage(authType)

        val avatarView = avatarImage
        if (avatarView == null) {
            return
        }

        ImageLoader.getInstance().loadResource(resId, avatarImage)
    }

    /**
     * Load avatar from URL
     */
    fun loadAvatarUrl(url: String, authType: Int = 0) {
        setBadgeImage(authType)

        val avatarView = avatarImage
        if (avatarView == null) {
            return
        }

        ImageLoader.getInstance().load(url, avatarImage)
    }

    /**
     * Load avatar with dress effect
     */
    fun loadDressedAvatar(dressUrl: String?, avatarUrl: String, mode: Int, authType: Int = 0) {
        // isEmpty is true for both null and "". Those cases route to the no-dress layout, which
        // hides the dress view.
        if (!TextUtils.isEmpty(dressUrl)) {
            updateDressLayout(true, mode)
            dressImage?.visibility = View.VISIBLE
            ImageLoader.getInstance().load(dressUrl, dressImage)
        } else {
            updateDressLayout(false, mode)
        }

        setBadgeImage(authType)

        val avatarView = avatarImage
        if (avatarView == null) {
            return
        }

        ImageLoader.getInstance().load(avatarUrl, avatarImage)
    }

    private fun updateDressLayout(hasDress: Boolean, mode: Int) {
        // Mode 2 shrinks the avatar inside an unscaled dress, e.g. a 60px avatar becomes 36px.
        // Other modes keep the avatar at full size and enlarge the dress instead.
        if (mode == 2) {
            if (hasDress) {
                avatarSize?.let { (width, height) ->
                    val params = avatarImage?.layoutParams as ConstraintLayout.LayoutParams
                    params.width = (width * avatarScale).toInt()
                    params.height = (height * avatarScale).toInt()
                    avatarImage?.layoutParams = params
                    dressImage?.visibility = View.VISIBLE
                    dressImage?.scaleY = 1.0f
                    dressImage?.scaleX = 1.0f
                }
            } else {
                resetAvatarLayout()
            }
        } else {
            if (hasDress) {
                if (avatarSize != null) {
                    // Must run before the visibility line below, because resetAvatarLayout sets
                    // the dress to GONE.
                    resetAvatarLayout()
                    dressImage?.visibility = View.VISIBLE
                    dressImage?.scaleY = dressScale
                    dressImage?.scaleX = dressScale
                }
            } else {
                resetAvatarLayout()
            }
        }
    }

    /**
     * Restores the base size and radius from avatarSize, hides the dress, and clears any avatar
     * scale. This makes it the common undo for both dress modes.
     */
    private fun resetAvatarLayout() {
        avatarSize?.let { (width, height) ->
            val params = avatarImage?.layoutParams as ConstraintLayout.LayoutParams
            params.width = width
            params.height = height
            avatarImage?.layoutParams = params
            avatarImage?.setRoundRadius(calcRoundRadius(context, width))
            dressImage?.visibility = View.GONE
            avatarImage?.scaleY = 1.0f
            avatarImage?.scaleX = 1.0f
        }
    }

    /**
     * Load avatar from URL with a placeholder resource
     */
    fun loadAvatarUrlWithDefault(url: String, authType: Int = 0, defaultResId: Int = R.drawable.bbq_ic_default_avatar) {
        setBadgeImage(authType)

        val avatarView = avatarImage
        if (avatarView == null) {
            return
        }

        // The placeholder resource is shown while the URL loads, or if it fails.
        ImageLoader.getInstance().loadWithPlaceholder(url, avatarImage, defaultResId)
    }

    /**
     * Load avatar with dress, placeholder resource and style
     */
    fun loadDressedAvatarStyled(
        dressUrl: String?,
        avatarUrl: String,
        authType: Int = 0,
        defaultResId: Int = R.drawable.bbq_ic_default_avatar,
        avatarStyle: Int = 2
    ) {
        // Unlike loadDressedAvatar, this does not set dress visibility itself. It relies on
        // updateDressLayout, which shows the dress only when avatarSize is set.
        if (!TextUtils.isEmpty(dressUrl)) {
            updateDressLayout(true, avatarStyle)
            ImageLoader.getInstance().load(dressUrl, dressImage)
        } else {
            updateDressLayout(false, avatarStyle)
        }

        setBadgeImage(authType)

        val avatarView = avatarImage
        if (avatarView == null) {
            return
        }

        ImageLoader.getInstance().loadWithPlaceholder(avatarUrl, avatarImage, defaultResId)
    }

    fun loadDressedAvatarSimple(dress: String?, avatar: String, mode: Int) {
        // Forwards with authType 0, so the badge is hidden.
        loadDressedAvatar(dress, avatar, mode)
    }

    fun loadDressedAvatarDefault(dress: String?, avatar: String, authType: Int, defaultImg: Int) {
        // No style is passed, so avatarStyle defaults to 2, the shrink-avatar layout.
        loadDressedAvatarStyled(dress, avatar, authType, defaultImg)
    }

    fun setAvatarImage(resId: Int) {
        // authType 0 hides the badge before the resource loads.
        loadAvatarRes(resId, 0)
    }

    fun setAvatarImage(avatar: String) {
        loadAvatarUrl(avatar, 0)
    }

    fun setAvatarImageWithAnimations(avatar: String) {
        // Loads with the default placeholder resource and authType 0; no animation call appears
        // here.
        loadAvatarUrlWithDefault(avatar)
    }
}
