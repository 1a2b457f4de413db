/*
 * Gson target for version data: "version" maps to versions and "version_code" maps to versionCode,
 * which stays 0 if the key is missing.
 */
package com.selnelor.landscape.firephotoframes.v1.model

import com.google.gson.annotations.SerializedName

class VersionInfo {
    @SerializedName("version")
    var versions: ArrayList<Version>? = null
        private set

    class Version {
        @SerializedName("version_code")
        var versionCode: Int = 0
            private set
    }
}
