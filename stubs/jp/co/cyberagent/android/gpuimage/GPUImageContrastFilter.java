// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android.gpuimage:gpuimage-library:1.4.1, cats-oss/android-gpuimage): contrast 0..4 (1 = unchanged) around mid-grey.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageContrastFilter extends GPUImageFilter {
    /**
     * Defaults to 1 here, unlike GPUImage, whose no-argument constructor uses 1.2.
     */
    private float contrast = 1f;

    public GPUImageContrastFilter() {
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float c = contrast, o = 127.5f * (1f - c);
        return new ColorMatrix(new float[]{
                c, 0, 0, 0, o,
                0, c, 0, 0, o,
                0, 0, c, 0, o,
                0, 0, 0, 1, 0});
    }
}
