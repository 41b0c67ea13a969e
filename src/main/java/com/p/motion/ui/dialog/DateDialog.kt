/*
 * Builds a dialog with year, month and day NumberPickers that covers the last hundred years and
 * starts on today. The day wheel's upper bound is recomputed whenever the year or month changes.
 * Confirm or cancel dismisses the dialog and then calls OnListener with the dialog stored by
 * create.
 */
package com.p.motion.ui.dialog

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.hjq.base.BaseDialog
import com.p.motion.R
import java.util.Calendar

/**
 *    Description：日期选择对话框（近 100 年，默认今天）
 */
class DateDialog {

    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        private val titleView: TextView by lazy { findViewById(R.id.tv_ui_title) }
        private val confirmView: TextView by lazy { findViewById(R.id.tv_ui_confirm) }
        private val cancelView: TextView by lazy { findViewById(R.id.tv_ui_cancel) }
        private val yearView: NumberPicker by lazy { findViewById(R.id.rv_date_year) }
        private val monthView: NumberPicker by lazy { findViewById(R.id.rv_date_month) }
        private val dayView: NumberPicker by lazy { findViewById(R.id.rv_date_day) }
        private var listener: OnListener? = null
        private var dialog: BaseDialog? = null

        init {
            // The lazy views call findViewById, so the content view must be set before any of them
            // is touched.
            setContentView(R.layout.date_dialog)
            val today = Calendar.getInstance()
            yearView.minValue = today.get(Calendar.YEAR) - 100
            yearView.maxValue = today.get(Calendar.YEAR)
            yearView.value = today.get(Calendar.YEAR)
            monthView.minValue = 1
            monthView.maxValue = 12
            // Calendar.MONTH counts from 0, so 1 is added here and subtracted again in updateDays.
            monthView.value = today.get(Calendar.MONTH) + 1
            dayView.minValue = 1
            // This must run before the day value is set, because NumberPicker clamps a value to
            // its current range and would otherwise cut today's day down.
            updateDays()
            dayView.value = today.get(Calendar.DAY_OF_MONTH)
            // A new bound also clamps the shown day: with 31 selected, moving to a 30-day month
            // leaves 30.
            yearView.setOnValueChangedListener { _, _, _ -> updateDays() }
            monthView.setOnValueChangedListener { _, _, _ -> updateDays() }
            confirmView.setOnClickListener {
                dismiss()
                // dialog is null if this builder's create was never called.
                listener?.onSelected(dialog, yearView.value, monthView.value, dayView.value)
            }
            cancelView.setOnClickListener {
                dismiss()
                listener?.onCancel(dialog)
            }
        }

        /**
         * The day wheel ends at the last day of the selected month.
         */
        private fun updateDays() {
            val calendar = Calendar.getInstance()
            // Day 1 is valid in every month. Example: February gives 29 in a leap year and 28
            // otherwise.
            calendar.set(yearView.value, monthView.value - 1, 1)
            dayView.maxValue = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        override fun create(): BaseDialog {
            dialog = super.create()
            return dialog!!
        }

        fun setTitle(text: String): Builder {
            titleView.text = text
            return this
        }

        fun setConfirm(text: String): Builder {
            confirmView.text = text
            return this
        }

        fun setCancel(text: String): Builder {
            cancelView.text = text
            return this
        }

        fun setIgnoreDay(): Builder {
            // This only hides the wheel; onSelected still receives its day value.
            dayView.visibility = View.GONE
            return this
        }

        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }
    }

    interface OnListener {

        fun onSelected(dialog: BaseDialog?, year: Int, month: Int, day: Int)

        fun onCancel(dialog: BaseDialog?)
    }
}
