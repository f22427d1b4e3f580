package com.pelverio.faceswap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the camera's picture scaled down to about the screen size and turns it upright.
 */
public class CRU_InfotechBitmapCompression {

	/**
	 * Decodes at the largest power of two sample size that keeps both sides at least the requested
	 * size.
	 */
	public static Bitmap decodeFile(File f, int height, int width) {
		// The height comes before the width here, unlike the usual order.
		BitmapFactory.Options o = new BitmapFactory.Options();
		// This pass only reads the size into outWidth and outHeight, with no pixels allocated.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), o);

		int scale = 1;
		// For example, 400x200 asked at width 100 and height 50 gives scale 4 and a 100x50 result.
		// An unreadable file leaves outWidth at -1, so scale stays 1 and the decode below gives
		// null.
		while (o.outWidth / (scale * 2) >= width && o.outHeight / (scale * 2) >= height) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), o2);
	}

	/**
	 * Turns the bitmap by the file's EXIF orientation; any other value leaves it as it is.
	 */
	public static Bitmap adjustImageOrientation(File f, Bitmap bmp) {
		int rotate = 0;
		try {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable EXIF leaves rotate at 0, so the bitmap comes back unchanged.
			e.printStackTrace();
		}
		if (rotate == 0) {
			return bmp;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		// A turn of 90 or 270 swaps the width and height of the result.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
}
