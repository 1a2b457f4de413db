/*
 * Sets the opacity of ImageEditingActivity's static overlay view from the seek bar's position
 * whenever it moves; touch start and stop do nothing.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.widget.SeekBar

class AlphaSeekBarListener : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        var alphaProgress = seekBar!!.progress
        // Never let the overlay become fully transparent
        if (alphaProgress == 0) {
            alphaProgress = 1
        }
        // A progress of 128 becomes alpha 128/255, about 0.50.
        ImageEditingActivity.overlayView.setAlpha(alphaProgress / 255.0f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
