/*
 * Gson target for a border listing. The "PhotoBorder" and "BGBorder" arrays map to nullable lists,
 * which stay null when their key is missing.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class BorderResponse {
    @SerializedName("PhotoBorder")
    var photoBorders: ArrayList<BorderItem>? = null

    @SerializedName("BGBorder")
    var bgBorders: ArrayList<BorderItem>? = null

    class BorderItem {
        /**
         * Has no annotation, so it is filled only from a "position" key and otherwise stays 0.
         */
        var position = 0

        @SerializedName("id")
        var id = 0

        @SerializedName("original")
        var original = ""

        @SerializedName("thumb")
        var thumb = ""
    }
}
