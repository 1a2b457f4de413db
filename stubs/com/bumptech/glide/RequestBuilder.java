// Stand-in for Glide 4 (com.github.bumptech.glide:glide:4.8.0): decodes a file off the main thread and hands the bitmap to its target on the main thread.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestBuilder<TranscodeType> {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "glide-stand-in");
            t.setDaemon(true);
            return t;
        }
    });
    // the latest request per view, so a recycled view only shows its newest image (as Glide clears old requests)
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<ImageView, Object>();

    private String model;
    private RequestOptions options = new RequestOptions();

    public RequestBuilder<TranscodeType> load(String string) {
        this.model = string;
        return this;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        if (requestOptions != null) options = requestOptions;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <Y extends Target<TranscodeType>> Y into(final Y target) {
        final String source = model;
        final boolean centerCrop = options.isCenterCrop();
        final Object token = new Object();
        ImageView view = null;
        int w = 0, h = 0;
        if (target instanceof ImageViewTarget) {
            view = ((ImageViewTarget<?>) target).getView();
            if (view != null) {
                // The size is read once at the call, so an ImageView not yet laid out gives 0 and
                // skips the crop; Glide instead waits for the view's size before loading.
                w = view.getWidth();
                h = view.getHeight();
                synchronized (LATEST) {
                    LATEST.put(view, token);
                }
            }
        }
        final ImageView targetView = view;
        final int width = w, height = h;
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    // The file is decoded at full size on every call, with no memory or disk
                    // cache, whereas Glide downsamples to the target size and caches results.
                    decoded = source == null ? null : BitmapFactory.decodeFile(source);
                    if (decoded != null && centerCrop && width > 0 && height > 0) {
                        decoded = centerCrop(decoded, width, height);
                    }
                } catch (Exception e) {
                    decoded = null;
                }
                final Bitmap result = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (targetView != null) {
                            synchronized (LATEST) {
                                if (LATEST.get(targetView) != token) return;
                            }
                        }
                        if (result == null) {
                            target.onLoadFailed(null);
                        } else {
                            target.onResourceReady((TranscodeType) result, null);
                        }
                    }
                });
            }
        });
        return target;
    }

    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
        int cropW = Math.max(1, Math.min(src.getWidth(), Math.round(width / scale)));
        int cropH = Math.max(1, Math.min(src.getHeight(), Math.round(height / scale)));
        int x = (src.getWidth() - cropW) / 2;
        int y = (src.getHeight() - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cropW, cropH);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}
