// Stand-in for VerticalSeekBar (com.h6ah4i.android.widget.verticalseekbar:verticalseekbar:0.7.2, h6ah4i/android-verticalseekbar): a plain SeekBar (max, progress and its change listener), not rotated.
package com.h6ah4i.android.widget.verticalseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
