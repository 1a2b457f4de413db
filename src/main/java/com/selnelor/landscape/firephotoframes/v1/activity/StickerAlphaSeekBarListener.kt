package com.selnelor.landscape.firephotoframes.v1.activity

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

class StickerAlphaSeekBarListener : DiscreteSeekBar.d_2 {

    override fun a(seekBar: DiscreteSeekBar, i: Int, fromUser: Boolean) {
        ImageEditingActivity.stickerView.handlingSticker.drawable.setAlpha(seekBar.progress)
        ImageEditingActivity.stickerView.handlingSticker.setAlpha(seekBar.progress)
        ImageEditingActivity.stickerView.invalidate()
    }

    override fun a(seekBar: DiscreteSeekBar) {}

    override fun b(seekBar: DiscreteSeekBar) {}
}
