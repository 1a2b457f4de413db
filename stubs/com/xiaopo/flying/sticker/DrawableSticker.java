// Stand-in for StickerView (com.github.wuapnjie:StickerView, wuapnjie/StickerView): a sticker that draws a Drawable at its intrinsic size.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Without an intrinsic size this stub falls back to the drawable's bounds, unlike StickerView,
     * which returns the intrinsic size unchanged.
     */
    @Override
    public int getWidth() {
        int w = drawable.getIntrinsicWidth();
        return w > 0 ? w : drawable.getBounds().width();
    }

    @Override
    public int getHeight() {
        int h = drawable.getIntrinsicHeight();
        return h > 0 ? h : drawable.getBounds().height();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public Sticker setAlpha(int alpha) {
        drawable.setAlpha(alpha);
        return this;
    }
}
