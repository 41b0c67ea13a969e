package com.p.motion.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.p.motion.R

/**
 * VIP 角标与名字颜色统一渲染工具。
 *
 * 后端 vip_type 语义：
 * - 1：vip 会员（高亮用户名 + SVIP 图标）
 * - 其他：非会员
 *
 * 使用示意：
 * ```
 * holder.tvName.text = user.nickname
 * VipBadgeUtils.render(holder.ivVip, user.vipType)
 * VipBadgeUtils.applyNameColor(holder.tvName, user.vipType, defaultColor = {brandColor})
 * ```
 */
object VipBadgeUtils {

    const val VIP_TYPE_MEMBER = 1

    /**
     * 渲染 VIP 图标角标。
     *
     * vip_type == 1 时显示 SVIP；其余情况隐藏图标。
     */
    fun render(
        vipImageView: ImageView?,
        vipType: Int?
    ) {
        if (vipImageView == null) return
        // A null vipType or any value other than 1 hides the badge.
        when (vipType) {
            VIP_TYPE_MEMBER -> {
                vipImageView.visibility = View.VISIBLE
                // The View cast picks the Glide overload that ties the load to this view.
                Glide.with(vipImageView as View)
                    .load(R.drawable.img_svip)
                    .into(vipImageView)
            }

            else -> {
                vipImageView.visibility = View.GONE
                // Clearing the drawable keeps a reused view from showing a stale icon.
                vipImageView.setImageDrawable(null)
            }
        }
    }

    /**
     * 应用名字颜色：vip 会员用 R.color.common_color_FFE400，其余用 defaultColor。
     *
     * @param nameView 昵称 TextView
     * @param vipType 后端 vip_type
     * @param defaultColor 默认颜色值（已含 alpha），由调用方传入。
     */
    fun applyNameColor(
        nameView: TextView?,
        vipType: Int?,
        defaultColor: Int
    ) {
        if (nameView == null) return
        val color = when (vipType) {
            // The color is resolved from nameView's own context on every call.
            VIP_TYPE_MEMBER -> ContextCompat.getColor(nameView.context, R.color.common_color_FFE400)
            else -> defaultColor
        }
        nameView.setTextColor(color)
    }
}
