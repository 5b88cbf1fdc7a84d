/*
 * Plain holder for an area's code, name and pcode, shown by toString.
 */
package com.vallerix.proj.bean

class Area {
    var code: String? = null
    var name: String? = null
    var pcode: String? = null
    override fun toString(): String {
        return "Area [code=$code, name=$name, pcode=$pcode]"
    }
}
