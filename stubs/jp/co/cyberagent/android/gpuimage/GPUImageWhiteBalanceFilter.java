// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android.gpuimage:gpuimage-library:1.4.1, cats-oss/android-gpuimage): temperature 2000..8000 K (5000 = unchanged), as GPUImage's shader does for the darker half of the tones.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Has no tint setter, unlike GPUImage's filter, which also takes a tint.
 */
public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float temperature = 5000f;

    public GPUImageWhiteBalanceFilter() {
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    @Override
    ColorMatrix getColorMatrix() {
        // temperature: mix towards the warm filter (0.93, 0.54, 0.0) overlaid on the colour
        float t = temperature < 5000f ? 0.0004f * (temperature - 5000f) : 0.00006f * (temperature - 5000f);
        return new ColorMatrix(new float[]{
                1 + t * (2 * 0.93f - 1), 0, 0, 0, 0,
                0, 1 + t * (2 * 0.54f - 1), 0, 0, 0,
                0, 0, 1 - t, 0, 0,
                0, 0, 0, 1, 0});
    }
}
