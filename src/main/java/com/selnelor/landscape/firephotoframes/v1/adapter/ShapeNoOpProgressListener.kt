package com.selnelor.landscape.firephotoframes.v1.adapter

import android.view.View
import com.d.a.b.f.b_2

object ShapeNoOpProgressListener : b_2 {
    override fun a(s: String?, view: View?, current: Int, total: Int) {

    }
}
