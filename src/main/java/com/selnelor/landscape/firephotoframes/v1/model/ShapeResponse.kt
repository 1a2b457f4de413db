/*
 * Gson target for three shape lists, "PhotoShape", "BWShape" and "BlurShape". Each item carries an
 * id plus icon, frames and mask strings that stay empty when their keys are absent.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class ShapeResponse {
    @SerializedName("PhotoShape")
    var photoShapes: ArrayList<ShapeItem>? = null

    @SerializedName("BWShape")
    var bwShapes: ArrayList<ShapeItem>? = null

    @SerializedName("BlurShape")
    var blurShapes: ArrayList<ShapeItem>? = null

    class ShapeItem {
        /**
         * Filled only from a "position" key, otherwise 0.
         */
        var position = 0

        @SerializedName("id")
        var id = 0

        @SerializedName("icon")
        var icon = ""

        @SerializedName("frames")
        var frames = ""

        @SerializedName("mask")
        var mask = ""
    }
}
