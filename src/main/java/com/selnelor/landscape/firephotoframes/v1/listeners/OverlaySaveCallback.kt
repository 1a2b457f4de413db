/*
 * A callback that hands over the path of a selected overlay.
 */
package com.selnelor.landscape.firephotoframes.v1.listeners

interface OverlaySaveCallback {
    fun onOverlaySelected(path: String)
}
