/*
 * loadVideoThumbnail checks the pending map and the memory cache on the UI thread, then queues a
 * decode on a single worker thread, which posts the bitmap back through a main-looper Handler. A
 * Request object ties each view to its current load: cancel marks it and removes it from mPending,
 * the worker skips marked requests before decoding, and a posted result is applied only if the
 * view still maps to that same Request. Results are cached even when their view has moved on, so a
 * later bind of that path finds them.
 */
package co.quadetor.app.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of local video files into ImageViews. Decoding a frame is slow, so it runs on a
 * background thread while the view shows the placeholder; the result is posted back to the UI
 * thread. Both load methods must be called on the UI thread.
 */
public class ImagesGetter {
    private static ImagesGetter instance;

    /**
     * Recently decoded thumbnails by file path, limited to a sixteenth of the heap so scrolling
     * back does not decode them again.
     */
    private final LruCache<String, Bitmap> mCache;
    /**
     * One thread decodes one file at a time, so a long list does not hold many frames in memory
     * at once.
     */
    private final ExecutorService mExecutor;
    private final Handler mMainHandler;
    /**
     * The load each view is waiting for. List rows are recycled, so a result is applied only if
     * its view still waits for that same load. Weak keys let views of closed screens go. Touched
     * only on the UI thread. Kept here rather than in the view's tag, which adapters may use.
     */
    private final Map<ImageView, Request> mPending = new WeakHashMap<>();

    public static ImagesGetter getInstance() {
        if (instance == null) {
            instance = new ImagesGetter();
        }
        return instance;
    }

    private ImagesGetter() {
        // maxMemory is the heap limit in bytes and sizeOf counts bytes, so both use one unit: with
        // a 256 MB limit the cache holds 16 MB of bitmaps.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 16);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Without this override each entry would count as 1, and the byte limit would
                // become an entry count.
                return value.getByteCount();
            }
        };
        mExecutor = Executors.newSingleThreadExecutor();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows a frame of the video at videoPath in target. Until it is decoded, and if it cannot be
     * (missing or unreadable file, null path), target shows placeholderResId.
     */
    public void loadVideoThumbnail(final String videoPath, final ImageView target, int placeholderResId) {
        Request pending = mPending.get(target);
        // A rebind of the same row to the same video keeps the load already under way.
        if (pending != null && pending.mPath.equals(videoPath)) {
            return;
        }
        // Cancels first so a different video still in flight for this view can no longer overwrite
        // what is set next.
        cancel(target);
        Bitmap cached = videoPath != null ? mCache.get(videoPath) : null;
        if (cached != null) {
            target.setImageBitmap(cached);
            return;
        }
        target.setImageResource(placeholderResId);
        if (videoPath == null) {
            return;
        }
        final Request request = new Request(videoPath);
        mPending.put(target, request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Views rebound while this waited in the queue need no decoding.
                if (request.isCancelled) {
                    return;
                }
                final Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mCache.put(videoPath, bitmap);
                        }
                        // Compares identity rather than path: a view rebound to the same path
                        // after a cancel holds a new Request, so this stale one is ignored.
                        if (mPending.get(target) == request) {
                            mPending.remove(target);
                            // On failure the placeholder set above stays.
                            if (bitmap != null) {
                                target.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the placeholder and drops any load still pending for target, so a late result cannot
     * replace it. Used while a list flings.
     */
    public void loadBlankVideoThumbnail(ImageView target, int placeholderResId) {
        cancel(target);
        target.setImageResource(placeholderResId);
    }

    private void cancel(ImageView target) {
        Request pending = mPending.remove(target);
        if (pending != null) {
            pending.isCancelled = true;
        }
    }

    /**
     * One requested thumbnail. The flag is set on the UI thread and read by the decoding thread.
     */
    private static class Request {
        private final String mPath;
        private volatile boolean isCancelled;

        Request(String path) {
            mPath = path;
        }
    }
}
