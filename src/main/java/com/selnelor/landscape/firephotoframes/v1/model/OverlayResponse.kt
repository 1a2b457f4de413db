/*
 * Gson target for overlays grouped by category. The "Overlay" array yields OverlayCategory
 * entries, each with a name, an icon and an "Images" list of OverlayImage items.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class OverlayResponse {
    @SerializedName("Overlay")
    var overlays: ArrayList<OverlayCategory>? = null

    class OverlayCategory {
        @SerializedName("Images")
        var images: ArrayList<OverlayImage>? = null

        @SerializedName("Overlay_Category")
        var category = ""

        @SerializedName("Icon")
        var icon = ""

        class OverlayImage {
            /**
             * Unannotated, so it is read only from a "position" key and otherwise stays 0.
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
}
