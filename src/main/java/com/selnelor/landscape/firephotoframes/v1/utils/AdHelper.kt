package com.selnelor.landscape.firephotoframes.v1.utils

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.selnelor.landscape.firephotoframes.v1.model.FontResponse
import com.selnelor.landscape.firephotoframes.v1.model.PrivacyAdsResponse
import com.selnelor.landscape.firephotoframes.v1.model.ShapeResponse

// What the servers sent, kept for the app's screens
object AdHelper {
    private var adData: PrivacyAdsResponse? = null
    private var fontData: FontResponse? = null

    // the house ad shown full screen (the first FullScreenBanner)
    var fullScreenAd: PrivacyAdsResponse.AdItem? = null

    var shapeResponse: ShapeResponse? = null

    fun getAdData(): PrivacyAdsResponse? {
        return adData
    }

    fun setAdData(data: PrivacyAdsResponse?) {
        adData = data
    }

    fun getFontData(): FontResponse? {
        return fontData
    }

    fun setFontData(data: FontResponse?) {
        fontData = data
    }

    // {key: [ids]}: the ids already stored, which the server leaves out of its answer
    fun buildPayload(key: String, ids: ArrayList<Int>): JsonObject {
        val array = JsonArray()
        for (id in ids) {
            array.add(id)
        }
        val payload = JsonObject()
        payload.add(key, array)
        return payload
    }
}
