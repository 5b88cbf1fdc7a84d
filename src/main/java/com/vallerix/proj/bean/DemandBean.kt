/*
 * Plain holder for a demand entry's display fields, with no parsing.
 */
package com.vallerix.proj.bean

class DemandBean {
    var name: String? = null
    var desc: String? = null
    var starCount: Int = 0
    var companyName: String? = null
    var address: String? = null
    var distance: Int = 0
}
