/*
 * Gson target for the "NormalSticker" array. Each StickerCategory holds a name, an icon and an
 * "Images" list of StickerImage items, each with an id and an original string. A missing "Images"
 * key leaves the list null.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class StickerResponse {
    @SerializedName("NormalSticker")
    var normalStickers: ArrayList<StickerCategory>? = null

    class StickerCategory {
        @SerializedName("Images")
        var images: ArrayList<StickerImage>? = null

        @SerializedName("Category_Name")
        var categoryName = ""

        @SerializedName("Icon")
        var icon = ""

        class StickerImage {
            @SerializedName("id")
            var id = 0

            @SerializedName("original")
            var original = ""
        }
    }
}
