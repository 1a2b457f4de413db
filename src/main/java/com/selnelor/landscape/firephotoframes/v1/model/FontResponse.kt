/*
 * Gson target holding the "Font" array as a nullable list of strings.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class FontResponse {
    @SerializedName("Font")
    var fonts: ArrayList<String>? = null
}
