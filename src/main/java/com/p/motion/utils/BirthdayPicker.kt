/*
 * Date picker for birthdays whose range runs from January 1 of the year 100 years back up to
 * today, with restyled OK and cancel buttons. A default date can be set before or after initData:
 * it is kept in defaultValue and passed to setRange during init, or pushed to the wheel directly
 * once initialized.
 */
package com.p.motion.utils

import android.app.Activity
import com.github.gzuliyujiang.wheelpicker.DatePicker
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import com.github.gzuliyujiang.wheelpicker.impl.BirthdayFormatter
import com.p.motion.R
import java.util.Calendar

/**
 * Birthday picker with a UI cap on the age we surface to users.
 */
class BirthdayPicker : DatePicker {

    companion object {
        private const val MAX_AGE = 100
    }

    private var defaultValue: DateEntity? = null
    /**
     * Set by initData; before that wheelLayout is not set up, so setDefaultValue only stores the
     * date.
     */
    private var initialized = false

    constructor(activity: Activity) : super(activity)

    constructor(activity: Activity, themeResId: Int) : super(activity, themeResId)

    override fun initData() {
        super.initData()
        initialized = true
        val today = Calendar.getInstance()
        val maxYear = today.get(Calendar.YEAR)
        // Calendar months are 0-based; the + 1 makes them 1-based like the day-of-month value.
        val maxMonth = today.get(Calendar.MONTH) + 1
        val maxDay = today.get(Calendar.DAY_OF_MONTH)
        // Example: if today is March 5 of year Y, the range is Y−100/1/1 to Y/3/5.
        val start = DateEntity.target(maxYear - MAX_AGE, 1, 1)
        val end = DateEntity.target(maxYear, maxMonth, maxDay)
        okView.textSize = 16f
        cancelView.textSize = 16f
        okView.setTextColor(activity.resources.getColor(R.color.common_color_7064FF))
        cancelView.setTextColor(activity.resources.getColor(R.color.common_color_0C0C0C))
        wheelLayout.setRange(start, end, defaultValue)
        wheelLayout.setDateMode(0)
        wheelLayout.setDateFormatter(BirthdayFormatter())
    }

    fun setDefaultValue(year: Int, month: Int, day: Int) {
        defaultValue = DateEntity.target(year, month, day)
        if (initialized) {
            wheelLayout.setDefaultValue(defaultValue)
        }
    }
}
