package com.vallerix.proj.bean

/**充值请求的bean*/
class ChargeBean {
    /**
     * Both values are whole-number Ints, so no fractional amounts.
     */
    var mount: Int = 0//: 充值的总金额
    var selectCount: Int = 0//: 选择的固定金额
}
