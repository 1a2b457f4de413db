/*
 * Hands the file path of a picked photo border to the editor.
 */
package com.selnelor.landscape.firephotoframes.v1.listener

interface PhotoBorderSelectedListener {
    fun onPhotoBorderSelected(path: String)
}
