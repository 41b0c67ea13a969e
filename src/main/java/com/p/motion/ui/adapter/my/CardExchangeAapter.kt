/*
 * Binds each CardExchangeItemBean to a card_exchange_item row, one ViewHolder per row, with views
 * found lazily on first use.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.ui.bean.CardExchangeItemBean

class CardExchangeAapter(context: Context) :
    AppAdapter<CardExchangeItemBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return ViewHolder()
    }

    inner class ViewHolder : AppViewHolder(R.layout.card_exchange_item) {
        private val imageView: ImageView? by lazy {
            findViewById(R.id.iv_avatar)
        }
        private val nameView: TextView? by lazy {
            findViewById(R.id.tv_name)
        }
        private val autographView: TextView? by lazy {
            findViewById(R.id.tv_autograph)
        }

        /**
         * Only the two text views are filled: num goes to tv_name and useTime goes to
         * tv_autograph. Both views must exist in the layout, because the non-null assertions throw
         * if either lookup returns null.
         */
        override fun onBindView(position: Int) {
            val item = getItem(position)
            nameView!!.setText(item.num)
            autographView!!.setText(item.useTime)
        }
    }
}
