/*
 * Plain holder for a media item's date taken, size, path and title, all nullable.
 */
package com.selnelor.landscape.firephotoframes.v1.model

class ItemMeta {
    var dateTaken: Long? = null
    var size: Int? = null
    var path: String? = null
    var title: String? = null
}
