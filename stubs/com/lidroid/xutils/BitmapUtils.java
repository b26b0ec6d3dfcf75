// Small working replacement for xUtils 2's BitmapUtils: downloads images into a disk cache off the main thread,
// decodes them within a size limit (memory-cached) and shows them on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    // the uri each view should show last; a reused list row gets only its newest image
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final File cacheDir;
    private int defaultLoadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.cacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultLoadFailedImage = resId;
        return this;
    }

    public File getBitmapFileFromDiskCache(String uri) {
        File file = cacheFile(uri);
        return file.exists() ? file : null;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * A container that is not an ImageView throws ClassCastException in this stub, unlike xUtils
     * 2, which puts the image on such a view as its background.
     */
    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config) {
        final ImageView view = (ImageView) container;
        // Only the config's max size and load-failed drawable are used here, and nothing is shown
        // while the image loads, whereas xUtils 2 also shows the config's loading image and plays
        // its animation.
        final BitmapSize max = config != null && config.bitmapMaxSize != null ? config.bitmapMaxSize : screenSize();
        final String key = uri + "#" + max.width + "x" + max.height;
        final Drawable failed = config != null && config.loadFailedDrawable != null ? config.loadFailedDrawable
                : defaultLoadFailedImage != 0 ? context.getResources().getDrawable(defaultLoadFailedImage) : null;
        synchronized (PENDING) {
            PENDING.put(view, key);
        }
        Bitmap cached = uri == null ? null : MEMORY.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, max);
                if (bitmap != null) {
                    MEMORY.put(key, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PENDING) {
                            if (!key.equals(PENDING.get(view))) {
                                return;
                            }
                            PENDING.remove(view);
                        }
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (failed != null) {
                            view.setImageDrawable(failed);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String uri, BitmapSize max) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        try {
            File file = cacheFile(uri);
            if (!file.exists()) {
                cacheDir.mkdirs();
                File tmp = new File(cacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try {
                    if (conn.getResponseCode() / 100 != 2) {
                        return null;
                    }
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        out.write(b, 0, n);
                    }
                    out.close();
                    in.close();
                } finally {
                    conn.disconnect();
                }
                if (!tmp.renameTo(file)) {
                    tmp.delete();
                    return null;
                }
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opts);
            opts.inSampleSize = 1;
            while (opts.outWidth / (opts.inSampleSize * 2) >= max.width
                    && opts.outHeight / (opts.inSampleSize * 2) >= max.height) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), opts);
            if (bitmap == null) {
                file.delete();
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File cacheFile(String uri) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
            return new File(cacheDir, new BigInteger(1, md5).toString(16));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private BitmapSize screenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new BitmapSize(dm.widthPixels, dm.heightPixels);
    }
}
