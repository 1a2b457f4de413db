// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android.gpuimage:gpuimage-library:1.4.1, cats-oss/android-gpuimage): the identity filter; subclasses give the ColorMatrix GPUImage applies.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    public GPUImageFilter() {
    }

    ColorMatrix getColorMatrix() {
        return null;
    }
}
