/*
 * A callback that hands over the path of a selected sticker.
 */
package com.selnelor.landscape.firephotoframes.v1.listeners

interface StickerSelectedListener {
    fun onStickerSelected(path: String)
}
