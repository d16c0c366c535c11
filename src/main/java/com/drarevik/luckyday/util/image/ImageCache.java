/*
 * Keeps bitmaps by URL through weak references, so the garbage collector may drop any entry's
 * bitmap at any time. get removes an entry whose bitmap is gone when that entry is looked up.
 */
package com.drarevik.luckyday.util.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.drarevik.luckyday.util.Trace;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageCache {
    private HashMap<String, WeakReference<Bitmap>> mSoftCache;

    public ImageCache(Context context) {
        mSoftCache = new HashMap<String, WeakReference<Bitmap>>();
    }

    public Bitmap get(String url) {
        WeakReference<Bitmap> ref = mSoftCache.get(url);
        Trace.e("ImageCache size is " + mSoftCache.size());
        if (ref == null) {
            return null;
        }
        Bitmap bitmap = ref.get();
        if (bitmap == null) {
            mSoftCache.remove(url);
        }
        return bitmap;
    }

    public void put(String url, Bitmap bitmap) {
        mSoftCache.put(url, new WeakReference<Bitmap>(bitmap));
    }
    public void clear() {
        if (mSoftCache != null) {
            mSoftCache.clear();
            // The map is nulled, so a later get or put would throw; clear must be the last call.
            mSoftCache = null;
        }
    }

}
