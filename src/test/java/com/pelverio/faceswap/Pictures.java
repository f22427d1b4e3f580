/*
 * Builds pictures and files for the screen tests and compares colours. faces draws one oval per
 * given colour onto a dark blue 400x200 ground, and faceX gives each oval's centre, so tests can
 * aim at a face. write and png turn a picture into a file or into bytes for a content URI;
 * assertColour allows small channel drift.
 */
package com.pelverio.faceswap;

import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test pictures: skin-toned ovals, 60x80, on a blue 400x200 ground, spread evenly across. */
public class Pictures {
	public static final int SKIN_A = Color.rgb(230, 180, 150), SKIN_B = Color.rgb(190, 110, 80);

	public static Bitmap faces(int... colours) {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// A dark ground that the skin tones stand well apart from.
		b.eraseColor(Color.rgb(40, 60, 120));
		Canvas canvas = new Canvas(b);
		Paint paint = new Paint();
		for (int i = 0; i < colours.length; i++) {
			paint.setColor(colours[i]);
			float x = faceX(i, colours.length);
			// Each oval is 60 wide and 80 tall, centred at height 100.
			canvas.drawOval(x - 30, 60, x + 30, 140, paint);
		}
		return b;
	}

	/** The centre x of face i of n in the 400 wide picture. */
	public static float faceX(int i, int n) {
		// Spreads n centres with equal gaps, the ends included: two faces sit at about 133.3 and
		// 266.7, one face at 200.
		return 400f * (i + 1) / (n + 1);
	}

	public static byte[] png(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static File write(Bitmap b, File f, Bitmap.CompressFormat format) throws IOException {
		// Parent folders are made first, so a file in a missing folder can still be written.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(format, 100, out);
		}
		return f;
	}

	public static Bitmap drawn(View v) {
		// The view must already be laid out, since Bitmap.createBitmap rejects a zero width or
		// height.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	public static void assertColour(int expected, int actual) {
		// Each channel may differ by at most 15, which absorbs small changes such as JPEG
		// compression leaves, but alpha must be fully opaque.
		assertTrue(String.format("expected #%08x, got #%08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 16
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 16
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 16
						&& Color.alpha(actual) == 255);
	}

	/** A phone without the memory to decode a gallery picture whole. */
	@Implements(MediaStore.Images.Media.class)
	public static class OutOfMemory {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
			throw new OutOfMemoryError();
		}
	}
}
