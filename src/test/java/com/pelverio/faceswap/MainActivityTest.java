/*
 * Robolectric tests of the start screen: its buttons and banner, the popup offering camera or
 * gallery, and how each source's picture becomes the activity's static bmp before the face screen
 * starts. The camera path writes a JPEG to the static mFileTemp and then feeds back RESULT_OK. The
 * gallery paths serve a PNG through a registered content URI, or through a file URI when getBitmap
 * runs out of memory. decodeFile's sample size rule is checked directly with worked sizes.
 */
package com.pelverio.faceswap;

import static com.pelverio.faceswap.Pictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit makes a new test object for each test, so each test gets a freshly set-up activity.
	 */
	CRU_InfotechMainActivity main = Robolectric.buildActivity(CRU_InfotechMainActivity.class).setup().get();

	@Test
	public void mainScreenShowsItsButtonsAndBanner() {
		assertEquals(View.VISIBLE, main.findViewById(R.id.camera).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_creation).getVisibility());
		assertTrue(main.findViewById(R.id.adView) instanceof AdView);
		assertTrue(main.findViewById(R.id.adView).isShown());
	}

	@Test
	public void startOpensThePopupAndItsBackgroundHidesIt() {
		View pop = main.findViewById(R.id.pop);
		// The popup starts hidden; the start button shows it with both source buttons, and a click
		// on the popup itself hides it again.
		assertEquals(View.GONE, pop.getVisibility());
		main.findViewById(R.id.camera).performClick();
		assertTrue(main.findViewById(R.id.cam).isShown());
		assertTrue(main.findViewById(R.id.gallery).isShown());
		pop.performClick();
		assertEquals(View.GONE, pop.getVisibility());
	}

	@Test
	public void cameraPictureIsTurnedUprightAndOpensTheFaceScreen() throws Exception {
		main.findViewById(R.id.camera).performClick();
		main.findViewById(R.id.cam).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent capture = shadow.getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The photo must be written where the capture intent told the camera to save it.
		assertEquals(Uri.fromFile(CRU_InfotechMainActivity.mFileTemp), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Stored sideways: red on top, to be turned 90 degrees clockwise by its EXIF orientation
		Bitmap sideways = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		sideways.eraseColor(Color.BLUE);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				sideways.setPixel(x, y, Color.RED);
			}
		}
		write(sideways, CRU_InfotechMainActivity.mFileTemp, Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(CRU_InfotechMainActivity.mFileTemp.getAbsolutePath());
		// Only the EXIF tag changes after the write, so the pixels stay sideways and the tag alone
		// says to turn them.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();

		shadow.receiveResult(capture, Activity.RESULT_OK, null);

		Bitmap bmp = CRU_InfotechMainActivity.bmp;
		// Turning 100x200 clockwise by 90 gives 200x100, and the red top half becomes the right
		// half: red at x 150, blue at x 50.
		assertEquals(200, bmp.getWidth());
		assertEquals(100, bmp.getHeight());
		assertColour(Color.RED, bmp.getPixel(150, 50));
		assertColour(Color.BLUE, bmp.getPixel(50, 50));
		assertEquals(CRU_InfotechFaceDetaction.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryPictureOpensTheFaceScreen() {
		main.findViewById(R.id.gallery).performClick();
		ShadowActivity shadow = shadowOf(main);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A cancelled pick must start nothing.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, new Intent());
		assertNull(shadow.getNextStartedActivity());

		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver serves these PNG bytes for the URI, as a gallery provider would.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(png(faces(SKIN_A))));
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		assertEquals(400, CRU_InfotechMainActivity.bmp.getWidth());
		// The one face is centred at x 200 and spans y 60 to 140, so the point (200, 100) lies on
		// it.
		assertColour(SKIN_A, CRU_InfotechMainActivity.bmp.getPixel(200, 100));
		assertEquals(CRU_InfotechFaceDetaction.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(shadows = OutOfMemory.class)
	public void galleryPictureTooLargeForMemoryIsDecodedWhole() throws Exception {
		main.findViewById(R.id.gallery).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		// With getBitmap throwing OutOfMemoryError, the picture must still arrive whole, 400 wide,
		// from this file URI.
		File f = write(faces(SKIN_A), new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png"), Bitmap.CompressFormat.PNG);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));

		assertEquals(400, CRU_InfotechMainActivity.bmp.getWidth());
		assertColour(SKIN_A, CRU_InfotechMainActivity.bmp.getPixel(200, 100));
		assertEquals(CRU_InfotechFaceDetaction.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void decodeFileTakesTheLargestSampleThatKeepsTheRequestedSize() throws Exception {
		File f = write(faces(), new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png"), Bitmap.CompressFormat.PNG);
		// Sizes are passed as height, then width. For a 400x200 file and 50 by 100, sample 2 keeps
		// 200x100 and 4 keeps 100x50, while 8 would give only 50 wide, so 4 is taken and the width
		// is 100.
		assertEquals(100, CRU_InfotechBitmapCompression.decodeFile(f, 50, 100).getWidth());
		// With a height of 51, sample 4 would leave 50 rows, below 51, so the loop stops at 2 and
		// the width is 200.
		assertEquals(200, CRU_InfotechBitmapCompression.decodeFile(f, 51, 100).getWidth());
		// Width 201 already fails at sample 2, which gives 200, so the picture is decoded at full
		// size.
		assertEquals(400, CRU_InfotechBitmapCompression.decodeFile(f, 200, 201).getWidth());
	}
}
