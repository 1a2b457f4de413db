/*
 * A callback that hands over the path of a selected frame.
 */
package com.selnelor.landscape.firephotoframes.v1.listeners

interface FrameSelectedListener {
    fun onFrameSelected(path: String)
}
