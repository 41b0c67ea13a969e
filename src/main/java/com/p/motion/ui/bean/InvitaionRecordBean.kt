/*
 * Groups invitation record items under one date; the list is stored without copying.
 */
package com.p.motion.ui.bean

/**
 * 邀请记录的一条数据
 */

class InvitaionRecordBean constructor(date:String,dataItemList: MutableList<InvitaionRecordItemBean>){
    val date: String
    val dataItemList:MutableList<InvitaionRecordItemBean>

    init {
        this.date = date
        this.dataItemList = dataItemList
    }
}
