package com.p.motion.ui.bean

/**
 * Alipay's payV2 answer: resultStatus "9000" means paid; result and memo as the cashier gave them.
 */
class PayResult(rawResult: Map<String?, String?>) {
    val resultStatus: String? = rawResult["resultStatus"]
    val result: String? = rawResult["result"]
    val memo: String? = rawResult["memo"]

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
