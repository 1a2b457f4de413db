/*
 * Gson target for the "Paint" array. AssetLoader also builds PaintCategory objects by hand from
 * bundled folders and sets only icon and images.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class PaintResponse {
    @SerializedName("Paint")
    var paints: ArrayList<PaintCategory>? = null

    class PaintCategory {
        var position = 0

        @SerializedName("Id")
        var id = 0

        @SerializedName("Images")
        var images: ArrayList<String>? = null

        @SerializedName("Category_icon")
        var icon = ""
    }
}
