/*
 * A date and record text with an optional list of entries.
 */
package com.p.motion.ui.bean

class ExerciseRecordBean constructor(date: String, record: String,awakenList: MutableList<ExerciseRecordItemBean>?){
    val date:String
    val record:String
    /**
     * Nullable; stores the caller's list itself.
     */
    val awakenList: MutableList<ExerciseRecordItemBean>?

    init {
        this.date = date
        this.record = record
        this.awakenList = awakenList
    }
}
