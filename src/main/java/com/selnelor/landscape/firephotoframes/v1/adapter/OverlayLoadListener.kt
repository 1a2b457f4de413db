package com.selnelor.landscape.firephotoframes.v1.adapter

import android.graphics.Bitmap
import android.view.View
import com.d.a.b.a.b_2
import com.d.a.b.f.c_2

class OverlayLoadListener(val holder: OverlayAdapter.OverlayViewHolder) : c_2() {

    override fun a(imageUri: String, view: View) {
        holder.progressBar.setVisibility(View.VISIBLE)
    }

    override fun a(imageUri: String, view: View, failReason: b_2) {
        holder.progressBar.setVisibility(View.GONE)
    }

    override fun a(imageUri: String, view: View, loadedImage: Bitmap) {
        holder.progressBar.setVisibility(View.GONE)
    }
}
