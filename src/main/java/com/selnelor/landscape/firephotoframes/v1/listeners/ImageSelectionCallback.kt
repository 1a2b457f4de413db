/*
 * A callback that passes a frame path together with its mask path.
 */
package com.selnelor.landscape.firephotoframes.v1.listeners

interface ImageSelectionCallback {
    fun onShapeSelected(framePath: String, maskPath: String)
}
