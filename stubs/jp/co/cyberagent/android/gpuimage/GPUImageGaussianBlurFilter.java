// Stand-in for GPUImage for Android 1.x (jp.co.cyberagent.android.gpuimage:gpuimage-library:1.4.1, cats-oss/android-gpuimage): the blur cannot run without OpenGL; the image passes through unchanged.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {
    private float blurSize = 1f;

    public GPUImageGaussianBlurFilter() {
    }

    public void setBlurSize(float blurSize) {
        this.blurSize = blurSize;
    }
}
