package com.selnelor.landscape.firephotoframes.v1.adapter

import android.graphics.Bitmap
import android.view.View

class StickerImageListener(private val holder: StickerAdapter.StickerViewHolder):com.d.a.b.f.c_2(){

    override fun a(imageUri: String?, view: View?) {
    }

    override fun a(imageUri: String, view: View?, loadedImage: Bitmap?) {
        holder.imageView.setImageBitmap(loadedImage)
    }

    override fun a(imageUri: String?, view: View?, failReason: com.d.a.b.a.b_2?) {

    }
}
