/*
 * One shared instance: loadNativeImage either answers from the LruCache at once or queues a decode
 * on a two-thread pool. The worker stores a successful result in the cache and posts the callback
 * to the main thread through a Handler. The cache and the pool last as long as the process.
 */
package com.garlario.teacher.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载器: decodes thumbnails of local picture files off the main thread and keeps them in
 * a memory cache sized to an eighth of the app's heap.
 */
public class NativeImageLoader {

    /**
     * Created when the class loads; the Handler binds to the main looper whichever thread loads
     * the class.
     */
    private static final NativeImageLoader mInstance = new NativeImageLoader();

    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * At most two decodes run at once; further requests wait in the pool's queue.
     */
    private final ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface NativeImageCallBack {
        /**
         * Called on the main thread; bitmap is null when the file cannot be decoded.
         */
        void onImageLoader(Bitmap bitmap, String path);
    }

    private NativeImageLoader() {
        // The units are KB: a 64 MB heap gives 65536 / 8 = 8192 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Measured in KB to match the budget. For example, a 200 x 200 ARGB_8888 bitmap
                // has 800 row bytes, and 800 * 200 / 1024 = 156 KB.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static NativeImageLoader getInstance() {
        return mInstance;
    }

    /**
     * Returns the cached thumbnail of path at once. Otherwise returns null, decodes the file at
     * about width x height in the background, and hands the result to callBack.
     */
    public Bitmap loadNativeImage(final String path, final int width, final int height,
                                  final NativeImageCallBack callBack) {
        if (path == null) {
            return null;
        }
        // LruCache is synchronized, so the pool threads and the caller can share it.
        Bitmap bitmap = mMemoryCache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        // Two calls for the same uncached path both decode; the later put replaces the earlier
        // bitmap.
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap thumbnail = decodeThumbnail(path, width, height);
                // Failures are not cached, so the next call for that path tries again.
                if (thumbnail != null) {
                    mMemoryCache.put(path, thumbnail);
                }
                // The callback always runs on the main thread, with null on failure.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onImageLoader(thumbnail, path);
                    }
                });
            }
        });
        return null;
    }

    /**
     * Samples the file down by powers of two while it stays at least width x height.
     */
    private static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // A non-positive width or height skips sampling and decodes at full size. For example,
        // 3000 x 2000 to 200 x 200 goes 2, 4, 8, then 187 < 200 stops, so the decode is at 375 x
        // 250.
        while (width > 0 && height > 0
                && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
