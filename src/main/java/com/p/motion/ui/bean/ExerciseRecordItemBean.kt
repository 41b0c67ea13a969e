/*
 * One exercise entry with minutes, start time and name, all kept as strings.
 */
package com.p.motion.ui.bean

class ExerciseRecordItemBean constructor(minutes: String,startTime: String,name: String){
    val minutes: String
    val startTime: String
    val name: String

    init {
        this.minutes = minutes
        this.startTime = startTime
        this.name = name
    }
}
