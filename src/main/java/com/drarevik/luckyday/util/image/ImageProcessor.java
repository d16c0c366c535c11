/*
 * A single-method contract that maps an input bitmap to a processed bitmap.
 */
package com.drarevik.luckyday.util.image;

import android.graphics.Bitmap;

public interface ImageProcessor {
    Bitmap processImage(Bitmap bitmap);
}
