package com.selnelor.landscape.firephotoframes.v1.adapter

import android.view.View
import com.d.a.b.f.b_2

class PaintNoOpProgressListener : b_2 {
    override fun a(imageUri: String?, view: View?, current: Int, total: Int) {
        /*
            Empty method, do nothing
         */
    }

    companion object {
        val NO_OP = PaintNoOpProgressListener()
    }
}
