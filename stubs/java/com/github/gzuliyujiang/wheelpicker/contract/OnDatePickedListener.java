/* Stand-in for com.github.gzuliyujiang.wheelpicker (not served): receives the date picked by DatePicker. */
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnDatePickedListener {

    void onDatePicked(int year, int month, int day);
}
