/*
 * Rotates a bitmap and shows the rotated copy in an ImageView.
 */
package com.zenvaro.submithomeworkstudent.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * 图片处理
 */
public class BitmapIncise {

	/** 把图片顺时针旋转 degree 度后显示到 view 上 */
	public static void rotaingImageView(ImageView view, int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Builds a new bitmap; a 90 degree turn of a 400x300 image yields 300x400.
		view.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}
}
