/*
 * Mutable holder for one bill record: balances before and after, amount, type, note and source. It
 * has no parser.
 */
package com.vallerix.proj.bean

class BillRecordBean {
    var id: Int = 0
    var readId: Int = 0
    var member_id: Int = 0
    var createTime: Long = 0
    var preBalance  : Double = 0.0
    var afterBalance: Double = 0.0
    var amount:Int =0
    var type:Int = 0
    var note:String? = null //备注
    var srcDes:String? = null         //来源描述
    var accountId: Int = 0
    var titleStr: String? = ""
}
