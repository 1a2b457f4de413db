package com.selnelor.landscape.firephotoframes.v1.adapter

import android.graphics.Bitmap
import android.view.View
import com.d.a.b.f.c_2

class FrameThumbLoadListener : c_2() {
    override fun a(s: String?, view: View?, bitmap: Bitmap?) {

    }

}
