/*
 * Loads a picture by URL into this view. A cache hit shows at once; otherwise the placeholder
 * shows while an executor task downloads and decodes the bytes. The decoded bitmap is cached from
 * the main-thread handler. It is displayed only if mUrl still matches the URL that started the
 * load, so a reused view ends up showing its latest request. An optional ImageProcessor reshapes
 * the bitmap every time one is shown.
 */
package com.drarevik.luckyday.util.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.net.HttpUrlHelper;
import com.drarevik.luckyday.net.JsonGetRequest;
import com.drarevik.luckyday.util.Trace;
import com.drarevik.luckyday.util.image.ImageProcessor;

/**
 * ImageView that shows the picture at a URL. The download and decode run on the application's
 * executor; the decoded bitmap goes into the image cache and is shown on the UI thread, unless
 * setUrl has been called with another URL meanwhile (recycled list rows).
 */
public class AsyncImageView extends ImageView {

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private String mUrl;
	private ImageProcessor mImageProcessor;
	/** The image from the layout (android:src), shown while a URL loads. */
	private Drawable mDefaultDrawable;

	public AsyncImageView(Context context) {
		// Built from code, mDefaultDrawable stays null, so a loading view is cleared rather than
		// given a placeholder.
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultDrawable = getDrawable();
	}

	public void setImageProcessor(ImageProcessor imageProcessor) {
		mImageProcessor = imageProcessor;
	}

	public void setUrl(final String url) {
		// Recorded before any load starts; the completion check compares against the latest value.
		mUrl = url;
		final MyApplication app = MyApplication.gAppContext;
		Bitmap bitmap = app.getImageCache().get(url);
		if (bitmap != null) {
			showBitmap(bitmap);
			return;
		}
		setImageDrawable(mDefaultDrawable);
		app.getExecutor().execute(new Runnable() {
			public void run() {
				byte[] data = HttpUrlHelper.get(new JsonGetRequest(url));
				// A failed download is logged and the placeholder stays. A bitmap that does not
				// decode is dropped without a log.
				if (data == null) {
					Trace.e("image load failed: " + url);
					return;
				}
				final Bitmap loaded = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (loaded == null) {
					return;
				}
				mHandler.post(new Runnable() {
					public void run() {
						// The cache gets the unprocessed bitmap even when the view has moved on,
						// so another view asking for this URL finds it.
						app.getImageCache().put(url, loaded);
						if (url.equals(mUrl)) {
							showBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private void showBitmap(Bitmap bitmap) {
		// Processing runs on each show, cache hits included, since the cache holds the raw bitmap.
		setImageBitmap(mImageProcessor == null ? bitmap : mImageProcessor.processImage(bitmap));
	}
}
