/*
 * Pairs a local File with two integer ids; carries no logic.
 */
package com.vallerix.proj.bean

import java.io.File

class FileBean {
    var file: File? = null
    var dataId: Int = 0
    var imageId: Int = 0
}
