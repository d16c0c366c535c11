/*
 * Implements ImageProcessor by scaling to a box fixed at construction. The center-crop case is
 * computed here; every other case is handed to BitmapUtils.scaleBitmap.
 */
package com.drarevik.luckyday.util.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drarevik.luckyday.util.BitmapUtils;

/**
 * Scales a bitmap to a w x h box. CENTER_CROP fills the box and cuts the overflow evenly from both
 * sides; any other scale type fits the bitmap inside the box (only shrinking).
 */
public class ScaleImageProcessor implements ImageProcessor {

	private int mWidth;
	private int mHeight;
	private ImageView.ScaleType mScaleType;

	public ScaleImageProcessor(int w, int h, ImageView.ScaleType scaleType) {
		mWidth = w;
		mHeight = h;
		mScaleType = scaleType;
	}

	@Override
	public Bitmap processImage(Bitmap bitmap) {
		// A null bitmap also takes this branch, so its handling is left to BitmapUtils.
		if (bitmap == null || mScaleType != ImageView.ScaleType.CENTER_CROP) {
			return BitmapUtils.scaleBitmap(bitmap, mWidth, mHeight);
		}
		// The larger ratio covers the whole box, e.g. 400x400 in 480x800 gives 2.0, so 800x800
		// and then the middle 480 columns.
		float p = Math.max((float) mWidth / bitmap.getWidth(), (float) mHeight / bitmap.getHeight());
		// Math.max keeps rounding from landing a pixel short of the box, which would make the crop
		// below reach past the scaled bitmap's edge and fail.
		int width = Math.max(mWidth, Math.round(bitmap.getWidth() * p));
		int height = Math.max(mHeight, Math.round(bitmap.getHeight() * p));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// The offsets split the overflow evenly; in the 800x800 case x is (800-480)/2 = 160 and y
		// is 0.
		return Bitmap.createBitmap(scaled, (width - mWidth) / 2, (height - mHeight) / 2, mWidth, mHeight);
	}
}
