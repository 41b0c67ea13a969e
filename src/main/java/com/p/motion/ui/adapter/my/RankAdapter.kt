/*
 * Binds leaderboard rows from RankItemBean into the rank_item layout through AppAdapter. The
 * rankMode given at construction picks the display for every row. Mode 0 shows points (integral)
 * with a VIP or experience caption. Any other value shows total training minutes and session
 * count. Each holder looks up its views lazily and colors the rank text by placement.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.glide.GlideApp
import com.p.motion.ui.bean.RankItemBean
import com.p.motion.utils.VipBadgeUtils

class RankAdapter(context: Context, private val rankMode: Int) : AppAdapter<RankItemBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(R.layout.rank_item) {

        // Each lazy lookup runs findViewById once per holder, so rebinding a recycled holder skips
        // the view search.
        private val tvRank by lazy { findViewById<TextView>(R.id.tv_rank) }
        private val ivAvatar by lazy { findViewById<ImageView>(R.id.iv_avatar) }
        private val tvNick by lazy { findViewById<TextView>(R.id.tv_nick) }
        private val tvSub by lazy { findViewById<TextView>(R.id.tv_sub) }
        private val tvValue by lazy { findViewById<TextView>(R.id.tv_value) }
        private val ivVip by lazy { findViewById<ImageView>(R.id.iv_vip) }

        override fun onBindView(position: Int) {
            val item = getItem(position)
            tvRank?.text = item.rank.toString()
            tvNick?.text = item.nickName
            VipBadgeUtils.render(ivVip, item.vipType)

            val avatarUrl = item.avatar
            // A null or empty avatar URL shows the bundled default head image instead of starting
            // a Glide load.
            if (avatarUrl.isNullOrEmpty()) {
                ivAvatar?.setImageResource(R.mipmap.head_default)
            } else {
                GlideApp.with(context)
                    .load(item.avatar)
                    .into(ivAvatar!!)
            }

            if (rankMode == 0) {
                tvValue?.text = item.integral.toString()
                tvSub?.text = if (item.vipType == 1) "VIP 会员" else context.getString(R.string.rank_exp)
            } else {
                tvValue?.text = "${item.totalMinute} ${context.getString(R.string.rank_minute)}"
                tvSub?.text = "共训练 ${item.totalCount} 次"
            }

            // Ranks 1 to 3 get their own colors, and every other rank shares one. OR-ing 0xFF shl
            // 24 sets the alpha byte, so a 24-bit RGB value becomes fully opaque: 0x9E9E9E becomes
            // 0xFF9E9E9E.
            val color = when (item.rank) {
                1 -> 0xFFFF9800.toInt()
                2 -> 0x9E9E9E.toInt().or(0xFF shl 24)
                3 -> 0xBF8970.toInt().or(0xFF shl 24)
                else -> 0x6866F7.toInt().or(0xFF shl 24)
            }
            tvRank?.setTextColor(color)
        }
    }
}
