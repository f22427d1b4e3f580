// Stand-in for the phone's face detector, which Robolectric lacks (its native fft_detect finds no face):
// a Robolectric shadow that takes each large region of skin-toned pixels for a face. The real
// FaceDetector.findFaces runs around it.
package com.pelverio.faceswap.shadows;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

	// {eye midpoint x, eye midpoint y, eyes distance} of each face, left to right
	List<float[]> faces = new ArrayList<float[]>();

	static boolean skin(int c) {
		int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
		return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
	}

	@Implementation
	protected int fft_detect(Bitmap bitmap) {
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		boolean[] seen = new boolean[w * h];
		int[] queue = new int[w * h];
		faces.clear();
		for (int start = 0; start < pixels.length; start++) {
			if (seen[start] || !skin(pixels[start])) {
				continue;
			}
			// Walks the 4-connected region of skin pixels from here
			int head = 0, tail = 0, left = w, right = 0, top = h, bottom = 0;
			seen[start] = true;
			queue[tail++] = start;
			while (head < tail) {
				int p = queue[head++], x = p % w, y = p / w;
				left = Math.min(left, x);
				right = Math.max(right, x);
				top = Math.min(top, y);
				bottom = Math.max(bottom, y);
				int[] next = { x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, p - w, p + w };
				for (int n : next) {
					if (n >= 0 && n < pixels.length && !seen[n] && skin(pixels[n])) {
						seen[n] = true;
						queue[tail++] = n;
					}
				}
			}
			int width = right - left + 1;
			if (width >= w / 10f) {
				faces.add(new float[] { left + width / 2f, top + 0.4f * (bottom - top + 1), 0.4f * width });
			}
		}
		faces.sort(Comparator.comparingDouble(f -> f[0]));
		return faces.size();
	}

	@Implementation
	protected void fft_get_face(FaceDetector.Face face, int i) {
		float[] f = faces.get(i);
		ReflectionHelpers.setField(face, "mMidPointX", f[0]);
		ReflectionHelpers.setField(face, "mMidPointY", f[1]);
		ReflectionHelpers.setField(face, "mEyesDist", f[2]);
		// Confidence is fixed at 1 here, whereas the platform detector reports its own confidence
		// for each face.
		ReflectionHelpers.setField(face, "mConfidence", 1f);
	}
}
