/*
 * A callback that hands over the path of a chosen border.
 */
package com.selnelor.landscape.firephotoframes.v1.listeners

interface BorderSelectedListener {
    fun onBorderSelected(path: String)
}
