// Stand-in for the image-picker library's ImageInternalFetcher: loads device images as thumbnails
// (decoded in the background down to about the given size, rotated by the orientation, kept in a memory cache).
package com.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageInternalFetcher {
    private final Context mContext;
    private final int mImageSize;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LruCache<String, Bitmap> mCache;

    public ImageInternalFetcher(Context context, int imageSize) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mImageSize = imageSize;
    }

    public void addImageCache(Activity activity, String cacheDirName) {
        // The activity and cache directory name go unused: only an in-memory cache, capped at an
        // eighth of the heap in kilobytes, is made, where the library's image cache also keeps a
        // disk cache in that directory.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
    }

    public void clearCache() {
        if (mCache != null) {
            mCache.evictAll();
        }
    }

    public void loadImage(final Uri uri, final ImageView imageView, final int orientation) {
        final String key = uri + "#" + orientation;
        Bitmap cached = mCache != null ? mCache.get(key) : null;
        imageView.setTag(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageDrawable(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri, orientation);
                if (bitmap == null) {
                    return;
                }
                if (mCache != null) {
                    mCache.put(key, bitmap);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri, int orientation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = open(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= mImageSize || options.outHeight / (sample * 2) >= mImageSize) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = open(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (bitmap != null && orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /** A content URI is read through the resolver, a file path (the gallery lists the DATA column's paths) from the file. */
    private InputStream open(Uri uri) throws IOException {
        return uri.getScheme() == null || "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : mContext.getContentResolver().openInputStream(uri);
    }
}
