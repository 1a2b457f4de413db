// Stand-in for android-gpuimage-plus (org.wysaid:gpuimage-plus, wysaid/android-gpuimage-plus): no OpenGL or CGE here; a plain View that keeps the image, applies the "@adjust" brightness/contrast/saturation/hue/exposure/whitebalance parts of a CGE filter config with a ColorMatrix (other effects pass the image through), blends by the filter intensity and calls its callbacks.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class ImageGLSurfaceView extends View {
    public enum DisplayMode { DISPLAY_ASPECT_FIT }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    private Bitmap image;
    private Bitmap shown;
    private ColorMatrix filter;
    private float intensity = 1f;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
        if (callback != null && isAttachedToWindow()) postSurfaceCreated();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceCreatedCallback != null) postSurfaceCreated();
    }

    /**
     * The callback runs on the UI thread after the view is attached, whereas the library calls it
     * from its GL thread once the surface exists.
     */
    private void postSurfaceCreated() {
        final OnSurfaceCreatedCallback callback = surfaceCreatedCallback;
        post(new Runnable() {
            @Override
            public void run() {
                callback.surfaceCreated();
            }
        });
    }

    /**
     * The mode is ignored and the image is always drawn aspect-fit; DISPLAY_ASPECT_FIT is the only
     * mode defined here, while the library also offers scale-to-fill and aspect-fill.
     */
    public void setDisplayMode(DisplayMode mode) {
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        changed();
    }

    public void setFilterWithConfig(String config) {
        filter = parse(config);
        intensity = 1f;
        changed();
    }

    public void setFilterIntensity(float intensity) {
        this.intensity = intensity;
        changed();
    }

    /**
     * The callback runs at once on the calling thread; the library queues the read-back on its GL
     * thread, so its callback comes later and off the UI thread.
     */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        callback.get(image == null ? null : render());
    }

    private void changed() {
        shown = null;
        invalidate();
    }

    private Bitmap render() {
        ColorMatrix m = null;
        if (filter != null) {
            // blending original and filtered pixels is the same as blending the two (linear) matrices
            float[] a = new ColorMatrix().getArray(), f = filter.getArray(), out = new float[20];
            for (int i = 0; i < 20; i++) out[i] = a[i] + (f[i] - a[i]) * intensity;
            m = new ColorMatrix(out);
        }
        return GPUImage.applyColorMatrix(image, m);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || getHeight() == 0) return;
        if (shown == null) shown = render();
        float w = getWidth(), h = getHeight(), bw = shown.getWidth(), bh = shown.getHeight();
        float s = Math.min(w / bw, h / bh);
        RectF dst = new RectF((w - bw * s) / 2f, (h - bh * s) / 2f, (w + bw * s) / 2f, (h + bh * s) / 2f);
        canvas.drawBitmap(shown, null, dst, paint);
    }

    // "@adjust <name> <args>" parts compose in order; every other CGE effect is left out (passes through)
    private static ColorMatrix parse(String config) {
        if (config == null) return null;
        ColorMatrix result = null;
        for (String part : config.split("[@#]")) {
            String[] t = part.trim().split("\\s+");
            if (t.length < 3 || !t[0].equalsIgnoreCase("adjust")) continue;
            ColorMatrix m;
            try {
                m = adjust(t[1].toLowerCase(), Float.parseFloat(t[2]), t.length > 3 ? Float.parseFloat(t[3]) : 1f);
            } catch (NumberFormatException e) {
                continue;
            }
            if (m == null) continue;
            if (result == null) result = m;
            else result.postConcat(m);
        }
        return result;
    }

    private static ColorMatrix adjust(String name, float v, float v2) {
        if (name.equals("brightness")) {
            // CGE's curve keeps black and white and moves mid-grey by about 0.4 * v
            float o = 0.4f * v * 255f;
            return scaleOffset(1f, 1f, 1f, o);
        }
        if (name.equals("contrast")) return scaleOffset(v, v, v, 127.5f * (1f - v));
        if (name.equals("saturation")) {
            ColorMatrix m = new ColorMatrix();
            m.setSaturation(v);
            return m;
        }
        if (name.equals("exposure")) {
            float s = (float) Math.pow(2, v);
            return scaleOffset(s, s, s, 0f);
        }
        if (name.equals("hue")) return hue(v);
        if (name.equals("whitebalance")) return whiteBalance(v, v2);
        return null;
    }

    private static ColorMatrix scaleOffset(float r, float g, float b, float offset) {
        return new ColorMatrix(new float[]{
                r, 0, 0, 0, offset,
                0, g, 0, 0, offset,
                0, 0, b, 0, offset,
                0, 0, 0, 1, 0});
    }

    // rotation of the hue by the given angle in radians (CGE's range is 0..2*PI), around the luminance axis
    private static ColorMatrix hue(float radians) {
        float c = (float) Math.cos(radians), s = (float) Math.sin(radians);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return new ColorMatrix(new float[]{
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f), 0, 0,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0});
    }

    // CGE's white balance: temperature -1..1 (0 = 6500 K, unchanged), tint 0.02..5 (1 = unchanged);
    // the colour of that illuminant, inverted and normalised to keep the luminance, scales the channels
    private static ColorMatrix whiteBalance(float temperature, float tint) {
        float temp = Math.max(1200f, Math.min(12000f, temperature * 5400f + 6500f)) / 1000f;
        tint = Math.max(0.02f, Math.min(5f, tint));
        float t2 = temp * temp, t3 = t2 * temp;
        float xD;
        if (temp < 4f) xD = 0.27475f / t3 - 0.98598f / t2 + 1.17444f / temp + 0.145986f;
        else if (temp < 7f) xD = -4.6070f / t3 + 2.9678f / t2 + 0.09911f / temp + 0.244063f;
        else xD = -2.0064f / t3 + 1.9018f / t2 + 0.24748f / temp + 0.237040f;
        float yD = -3f * xD * xD + 2.87f * xD - 0.275f;
        float x = xD / yD, z = (1f - xD - yD) / yD;
        float r = x * 3.24074f - 1.53726f - z * 0.498571f;
        float g = (-x * 0.969258f + 1.87599f + z * 0.0415557f) / tint;
        float b = x * 0.0556352f - 0.203996f + z * 1.05707f;
        float max = Math.max(r, Math.max(g, b));
        r = max / r;
        g = max / g;
        b = max / b;
        float lum = r * 0.299f + g * 0.587f + b * 0.114f;
        return scaleOffset(r / lum, g / lum, b / lum, 0f);
    }
}
