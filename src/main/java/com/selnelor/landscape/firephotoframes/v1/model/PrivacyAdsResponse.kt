/*
 * Gson target for a combined response: privacy policy entries plus three ad lists under
 * "advDetail", "advBackDetails" and "FullScreenBanner", which all share the AdItem shape.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class PrivacyAdsResponse {
    @SerializedName("PrivacyPolicy")
    var privacyPolicies: ArrayList<PrivacyPolicyItem>? = null

    @SerializedName("advDetail")
    var advDetails: ArrayList<AdItem>? = null

    @SerializedName("advBackDetails")
    var advBackDetails: ArrayList<AdItem>? = null

    @SerializedName("FullScreenBanner")
    var fullScreenBanners: ArrayList<AdItem>? = null

    class AdItem {
        @SerializedName("name")
        var name = ""

        @SerializedName("link")
        var link = ""

        @SerializedName("banner")
        var banner = ""

        @SerializedName("icon")
        var icon = ""

        /**
         * Unannotated and starting at 1, so it stays 1 unless the JSON carries a "state" key.
         */
        var state = 1
    }

    inner class PrivacyPolicyItem {
        @SerializedName("policy")
        var policy: String? = null

        @SerializedName("gdcName")
        var gdcName: String? = null
    }
}
