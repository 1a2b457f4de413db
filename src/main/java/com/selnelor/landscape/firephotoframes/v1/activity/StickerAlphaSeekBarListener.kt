/*
 * Applies the discrete seek bar's progress as the alpha of the sticker being handled in
 * ImageEditingActivity's static sticker view, then redraws it.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class StickerAlphaSeekBarListener : DiscreteSeekBar.OnProgressChangeListener {

    override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
        // Alpha goes on both the drawable and the sticker object, and invalidate then redraws the
        // view with the new value.
        ImageEditingActivity.stickerView.handlingSticker.drawable.setAlpha(seekBar.progress)
        ImageEditingActivity.stickerView.handlingSticker.setAlpha(seekBar.progress)
        ImageEditingActivity.stickerView.invalidate()
    }

    override fun onStartTrackingTouch(seekBar: DiscreteSeekBar) {}

    override fun onStopTrackingTouch(seekBar: DiscreteSeekBar) {}
}
