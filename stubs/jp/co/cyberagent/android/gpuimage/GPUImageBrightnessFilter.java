// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android.gpuimage:gpuimage-library:1.4.1, cats-oss/android-gpuimage): brightness -1..1 (0 = unchanged) added to each channel.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness = 0f;

    public GPUImageBrightnessFilter() {
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    ColorMatrix getColorMatrix() {
        float o = brightness * 255f;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, o,
                0, 1, 0, 0, o,
                0, 0, 1, 0, o,
                0, 0, 0, 1, 0});
    }
}
