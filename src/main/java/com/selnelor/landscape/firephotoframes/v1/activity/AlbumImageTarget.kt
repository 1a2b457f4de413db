package com.selnelor.landscape.firephotoframes.v1.activity

import android.widget.ImageView
import com.a.a.g.a.b_2

class AlbumImageTarget internal constructor(private val holder: ViewAlbumActivity.AlbumAdapter.AlbumViewHolder?, view: ImageView?) :
    b_2(view)
