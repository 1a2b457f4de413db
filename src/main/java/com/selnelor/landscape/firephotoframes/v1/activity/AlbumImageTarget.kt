/*
 * A Glide bitmap target that draws loaded bitmaps into the given ImageView and also holds an album
 * view holder.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.widget.ImageView
import com.bumptech.glide.request.target.BitmapImageViewTarget

class AlbumImageTarget internal constructor(private val holder: ViewAlbumActivity.AlbumAdapter.AlbumViewHolder?, view: ImageView?) :
    BitmapImageViewTarget(view)
