/*
 * Gson target for the "Frames" array. Each FrameItem holds an id plus original and thumb strings,
 * which stay empty when their keys are absent.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class FramesResponse {
    @SerializedName("Frames")
    var frames: ArrayList<FrameItem>? = null

    class FrameItem {
        var position = 0

        @SerializedName("id")
        var id = 0

        @SerializedName("original")
        var original = ""

        @SerializedName("thumb")
        var thumb = ""
    }
}
