/*
 * A callback that reports the position of a tapped effect item.
 */
package com.selnelor.landscape.firephotoframes.v1.interfaces.listeners

interface OnEffectClickListener {
    fun onItemClick(position: Int)
}
