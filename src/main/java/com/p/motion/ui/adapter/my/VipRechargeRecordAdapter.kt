/*
 * Lists VIP purchase history, binding one VipRechargeLogRe per row into the
 * vip_recharge_record_item layout. Each bind fills in the name, price, duration, payment method,
 * order number and time. An empty name and a time that can't be formatted get fallback text. One
 * date formatter is created per adapter and shared by all its holders.
 */
package com.p.motion.ui.adapter.my

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.p.motion.R
import com.p.motion.app.AppAdapter
import com.p.motion.http.model.VipRechargeLogRe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VipRechargeRecordAdapter(context: Context) : AppAdapter<VipRechargeLogRe>(context) {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder = ViewHolder()

    inner class ViewHolder : AppViewHolder(R.layout.vip_recharge_record_item) {

        private val vipNameView by lazy { findViewById<TextView>(R.id.tv_vip_name) }
        private val priceView by lazy { findViewById<TextView>(R.id.tv_price) }
        private val durationView by lazy { findViewById<TextView>(R.id.tv_duration) }
        private val payTypeView by lazy { findViewById<TextView>(R.id.tv_pay_type) }
        private val orderNumView by lazy { findViewById<TextView>(R.id.tv_order_num) }
        private val timeView by lazy { findViewById<TextView>(R.id.tv_time) }

        override fun onBindView(position: Int) {
            // For a null item the method returns early, so the holder keeps whatever text it
            // showed before.
            val data = getItem(position) ?: return
            vipNameView?.text = data.vip_name.ifEmpty { "会员充值" }
            priceView?.text = "¥${data.vip_price}"
            durationView?.text = "时长：${data.vip_time} 天"
            // A type of 2 takes precedence over the order-number prefix. Otherwise the order_sn
            // prefix picks the payment label, and an unmatched prefix reads as generic online
            // payment.
            payTypeView?.text = if (data.type == 2) {
                "卡密兑换"
            } else if (data.order_sn.startsWith("PDWXVIP")) {
                "微信支付"
            } else if (data.order_sn.startsWith("PDVIP")) {
                "支付宝支付"
            } else {
                "在线支付"
            }
            orderNumView?.text = "订单号：${data.order_sn}"
            timeView?.text = try {
                // add_time is in seconds and is scaled to milliseconds for Date, so 1,700,000,000
                // becomes 1,700,000,000,000 ms.
                dateFormat.format(Date(data.add_time * 1000L))
            } catch (_: Exception) {
                "--"
            }
        }
    }
}
