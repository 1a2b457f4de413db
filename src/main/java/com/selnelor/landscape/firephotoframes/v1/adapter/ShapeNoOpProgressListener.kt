package com.selnelor.landscape.firephotoframes.v1.adapter

import android.view.View
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener

object ShapeNoOpProgressListener : ImageLoadingProgressListener {
    override fun onProgressUpdate(s: String?, view: View?, current: Int, total: Int) {

    }
}
