package com.selnelor.landscape.firephotoframes.v1.activity

import android.view.View
import com.d.a.b.f.b_2

internal object NoOpImageLoadingListener : b_2 {
    override fun a(imageUri: String?, view: View?, loadedImage: Int, totalImageCount: Int) {

    }
}
