package com.selnelor.landscape.firephotoframes.v1.listener

interface FrameService {
    fun onPhotoBorderSelected(path: String)
}
