/*
 * Loads a local image scaled down by a power-of-two sample size and, when asked, turns it upright
 * from its EXIF orientation. A bounds-only decode first reads the size, the real decode then
 * applies the sample size, and any rotation is done last on the decoded bitmap.
 */
package com.MIRIVO.sphhd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * 图片压缩
 */
public class CompressImgUtils {

	/**
	 * 按比例缩小读取本地图片
	 * @param path 图片路径
	 * @param size 缩小后较长一边的最大像素
	 * @param isRotate 是否按照片的拍摄方向旋转
	 * @return 缩小后的图片，读取失败时为null
	 */
	public static Bitmap getCompressBitmap(String path, int size, boolean isRotate) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This decode allocates no pixels and only fills outWidth and outHeight; a file that can't
		// be decoded also makes the second decode return null.
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Doubles the sample size while half the long side is still at least size. E.g. long side
		// 4000, size 1000: 4000/2 and 4000/4 pass, 4000/8=500 stops, so sampleSize is 4 and the
		// long side is about 1000 px.
		while (longSide / (sampleSize * 2) >= size) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		// Without rotation the sampled bitmap, or null, is returned as is.
		if (bmp == null || !isRotate) {
			return bmp;
		}
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations are handled; other orientation values, or a failed
			// EXIF read, leave degree at 0 and the bitmap unrotated.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Makes a filtered, rotated copy and then recycles the source, so callers get only the new
		// bitmap.
		Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		bmp.recycle();
		return rotated;
	}
}
