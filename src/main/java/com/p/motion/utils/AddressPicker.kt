package com.p.motion.utils

import android.app.Activity
import com.p.motion.R

/**
 * Region picker over the provinces, cities and counties in res/raw/province.json.
 */
class AddressPicker(activity: Activity) : com.github.gzuliyujiang.wheelpicker.AddressPicker(activity) {

    override fun initData() {
        super.initData()
        setAddressRaw(R.raw.province)
    }
}
