package com.selnelor.landscape.firephotoframes.v1.model

class ItemMeta {
    var key: Long? = null
    var rank: Int? = null
    var label: String? = null
    var hint: String? = null
}
