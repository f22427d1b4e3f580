package com.pelverio.faceswap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.view.View;

/**
 * Holds the picture and finds the faces in it. The boxes of the found faces are kept in the
 * static rects, in the picture's pixels.
 */
public class CRU_InfotechFaceImageView extends View {

	static final int MAX_FACES = 2;

	public static FaceDetector.Face[] faceList = new FaceDetector.Face[MAX_FACES];
	public static RectF[] rects = new RectF[MAX_FACES];

	Bitmap image;

	public CRU_InfotechFaceImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	/**
	 * The detector takes only RGB_565 with an even width, so it runs over such a copy. Sets
	 * CRU_InfotechUtils.total_face to the number of faces found.
	 */
	public void detectFaces() {
		// Clearing the lowest bit drops an odd last column, so 401 becomes 400.
		int width = image.getWidth() & ~1;
		Bitmap copy = Bitmap.createBitmap(image, 0, 0, width, image.getHeight()).copy(Bitmap.Config.RGB_565, false);
		// New arrays keep the faces of an earlier picture from staying behind.
		faceList = new FaceDetector.Face[MAX_FACES];
		rects = new RectF[MAX_FACES];
		// Entries past the returned count stay null.
		CRU_InfotechUtils.total_face = new FaceDetector(width, copy.getHeight(), MAX_FACES).findFaces(copy, faceList);

		for (int i = 0; i < CRU_InfotechUtils.total_face; i++) {
			PointF mid = new PointF();
			faceList[i].getMidPoint(mid);
			float eyes = faceList[i].eyesDistance();
			// For example, eyes 20 apart at (100, 100) give the box 75..125 by 80..130, clipped to
			// the picture.
			rects[i] = new RectF(Math.max(0, mid.x - 1.25f * eyes), Math.max(0, mid.y - eyes),
					Math.min(image.getWidth(), mid.x + 1.25f * eyes), Math.min(image.getHeight(), mid.y + 1.5f * eyes));
		}
	}
}
