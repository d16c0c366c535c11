package com.drarevik.luckyday.util;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapUtils {
	/**
	 * Resize;without lose;
	 * 
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float p;
		boolean transformed = false;
		// Only shrinks. If the width needs the smaller ratio, it is scaled to width w.
		// Otherwise it is scaled to height h. For example, 800x600 in 400x400 gives p=0.5, so the
		// result is 400x300.
		if (width > w || height > h) {
			if ((float) w / width < (float) h / height) {
				p = (float) w / width;
				h = (int) (height * p);
				transformed = true;
			} else {
				p = (float) h / height;
				w = (int) (width * p);
				transformed = true;
			}
		} else {
			w = width;
			h = height;
		}
		Bitmap resizedBitmap;
		if (transformed) {
			// The new bitmap is separate from the input. Otherwise the input itself is returned,
			// so the caller must not treat the result as a copy.
			resizedBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		} else {
			resizedBitmap = bitmap;
		}
		return resizedBitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float p;
		boolean transformed = false;
		// Uses the smaller ratio so both bounds hold. For example, 800x600 in 400x400 gives
		// min(0.5, 0.667)=0.5, so the result is 400x300.
		if (width > w || height > h) {
			transformed = true;
			p = Math.min((float) w / width, (float) h / height);
			width = (int) (width * p);
			height = (int) (height * p);
		}
		Bitmap resizedBitmap;
		if (transformed) {
			resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height,
					true);

		} else {
			// Already within bounds, so the same instance is returned, not a copy.
			resizedBitmap = bitmap;
		}
		return resizedBitmap;
	}

	public static void recycleAllBitMap(
			HashMap<String, WeakReference<Bitmap>> imgesCache) {
		try {
			if (imgesCache != null) {
				int len = imgesCache.size();
				for (int i = len - 1; i >= 0; i--) {
					WeakReference<Bitmap> bitmap = imgesCache.remove(imgesCache.keySet().iterator().next());
					if (bitmap != null) {
						Bitmap bit = bitmap.get();
						if (bit != null && !bit.isRecycled()) {
							bit.recycle();
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
