/*
 * Hook that takes a bitmap and returns a processed bitmap.
 */
package com.dorneza.app.view.asyncimageview;

import android.graphics.Bitmap;

public interface ImageProcessor {
	public Bitmap processImage(Bitmap bitmap);
}
