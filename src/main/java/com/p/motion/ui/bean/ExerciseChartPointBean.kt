/*
 * One chart point: a date string and an integer record, both fixed.
 */
package com.p.motion.ui.bean

class ExerciseChartPointBean constructor(date: String,record: Int){
    val date:String
    val record:Int

    init {
        this.date = date
        this.record = record
    }
}
