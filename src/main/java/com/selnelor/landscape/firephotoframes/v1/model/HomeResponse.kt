/*
 * Gson target for an app-listing response. "Home", "Top" and "New" each map to a list of AppGroup,
 * and "catDetail" maps to named categories that reuse AppGroup. An AppGroup holds a name, a
 * package and a banner plus its own list of AppEntry items with name, link and icon. Every field
 * is nullable and stays null when its key is absent, so readers must check each level.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class HomeResponse {
    @SerializedName("Home")
    var home: ArrayList<AppGroup>? = null

    @SerializedName("Top")
    var top: ArrayList<AppGroup>? = null

    @SerializedName("New")
    var newApps: ArrayList<AppGroup>? = null

    @SerializedName("catDetail")
    var categoryDetails: ArrayList<CategoryDetail>? = null

    inner class AppGroup {
        @SerializedName("app_name")
        var appName: String? = null

        @SerializedName("app_package")
        var appPackage: String? = null

        @SerializedName("banner")
        var banner: String? = null

        @SerializedName("Apps")
        var apps: ArrayList<AppEntry>? = null

        inner class AppEntry {
            @SerializedName("name")
            var name: String? = null

            @SerializedName("link")
            var link: String? = null

            @SerializedName("icon")
            var icon: String? = null
        }
    }

    inner class CategoryDetail {
        @SerializedName("cat_name")
        var catName: String? = null

        @SerializedName("cat_array")
        var groups: ArrayList<AppGroup>? = null
    }
}
