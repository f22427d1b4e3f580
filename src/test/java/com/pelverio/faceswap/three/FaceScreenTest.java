/*
 * Robolectric tests of the face screen, which takes its picture from the start screen's static
 * bmp, marks each found face and swaps the faces as stickers. open builds the screen and advances
 * the main looper; swapView and stickers reach the views in the facelay group; touch dispatches
 * synthetic multi-pointer events. On-screen positions are picture positions times FIT, so a face
 * at picture height 100 is aimed at on screen at 80. The last test drives markers directly, with
 * the swap view's statics set by hand.
 */
package com.pelverio.faceswap.three;

import static com.pelverio.faceswap.Pictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelverio.faceswap.CRU_InfotechFaceDetaction;
import com.pelverio.faceswap.CRU_InfotechMainActivity;
import com.pelverio.faceswap.CRU_InfotechPreview;
import com.pelverio.faceswap.CRU_InfotechUtils;
import com.pelverio.faceswap.R;
import com.pelverio.faceswap.multitouch.CRU_InfotechFaceSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaceScreenTest {

	CRU_InfotechFaceDetaction screen;
	ViewGroup facelay;

	// The picture is fitted to the 320 wide screen: 0.8 of its 400 pixels
	static final float FIT = 0.8f;

	void open(Bitmap picture) {
		// The screen reads its picture from this static, so it has to be set before the activity
		// is built.
		CRU_InfotechMainActivity.bmp = picture;
		screen = Robolectric.buildActivity(CRU_InfotechFaceDetaction.class).setup().get();
		facelay = screen.findViewById(R.id.facelay);
		// Moves the paused main looper 100 ms ahead, so work the screen posted, even with a short
		// delay, has run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	CRU_InfotechSwapFace swapView() {
		// The swap view is expected to be the group's second child.
		return (CRU_InfotechSwapFace) facelay.getChildAt(1);
	}

	List<CRU_InfotechFaceSticker> stickers() {
		List<CRU_InfotechFaceSticker> list = new ArrayList<CRU_InfotechFaceSticker>();
		for (int i = 0; i < facelay.getChildCount(); i++) {
			// Stickers are collected in child order, the order in which they were added.
			if (facelay.getChildAt(i) instanceof CRU_InfotechFaceSticker) {
				list.add((CRU_InfotechFaceSticker) facelay.getChildAt(i));
			}
		}
		return list;
	}

	void crop() {
		screen.findViewById(R.id.crop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean touch(View v, int action, float... xy) {
		long t = SystemClock.uptimeMillis();
		// Coordinates come as x, y pairs, one pair per pointer, and pointer ids are 0, 1 and so on
		// by pair.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Returns whether the view took the event; down time equals event time, so each event
		// stands alone.
		return v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static int opaque(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++) {
			for (int x = 0; x < b.getWidth(); x++) {
				// Counts pixels whose alpha byte is 255, which measures how much area the drawn
				// view covers.
				n += b.getPixel(x, y) >>> 24 == 255 ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void noFaceAsksForAnotherPicture() {
		open(faces());
		// A picture with no ovals holds no face.
		assertEquals("Please choose another image", ShadowToast.getTextOfLatestToast());
		assertEquals(CRU_InfotechMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void foundFacesGetOneMarkerEach() {
		open(faces(SKIN_A, SKIN_B));
		List<CRU_InfotechPointer> markers = swapView().cRU_InfotechPointers;
		assertEquals(2, markers.size());
		for (int i = 0; i < 2; i++) {
			CRU_InfotechPointer m = markers.get(i);
			// Marker centres must match the face centres on screen, about 106.7 and 213.3, within
			// 2 px.
			assertEquals(faceX(i, 2) * FIT, (m.getLeft() + m.getRight()) / 2, 2);
			// The ovals run from 60 to 140 in the picture, 48 to 112 on screen, so the markers
			// must lie between 40 and 120.
			assertTrue(m.getTop() > 40 && m.getBottom() < 120);
		}
		// A drag inside a marker moves it
		float left = markers.get(0).getLeft();
		// The press lands on the first face's centre, inside its marker.
		touch(swapView(), MotionEvent.ACTION_DOWN, faceX(0, 2) * FIT, 80);
		touch(swapView(), MotionEvent.ACTION_MOVE, faceX(0, 2) * FIT + 10, 80);
		touch(swapView(), MotionEvent.ACTION_UP, faceX(0, 2) * FIT + 10, 80);
		assertEquals(left + 10, markers.get(0).getLeft(), 0.01);

		// A new screen with one face must show one marker.
		open(faces(SKIN_A));
		assertEquals(1, swapView().cRU_InfotechPointers.size());
	}

	@Test
	public void cropSwapsTwoFacesAndLaterTapsExchangeThem() {
		open(faces(SKIN_A, SKIN_B));
		crop();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.save).getVisibility());
		List<CRU_InfotechFaceSticker> stickers = stickers();
		assertEquals(2, stickers.size());
		// The right face is drawn on the left face's spot, and the left face on the right one's
		assertColour(SKIN_B, drawn(stickers.get(0)).getPixel((int) (faceX(0, 2) * FIT), 80));
		assertColour(SKIN_A, drawn(stickers.get(1)).getPixel((int) (faceX(1, 2) * FIT), 80));

		// Identity checks: a second crop must exchange these two bitmap objects between the
		// stickers.
		Bitmap first = stickers.get(0).getImage(), second = stickers.get(1).getImage();
		crop();
		assertSame(second, stickers.get(0).getImage());
		assertSame(first, stickers.get(1).getImage());
	}

	@Test
	public void oneFaceGoesOnAPickedPicture() {
		open(faces(SKIN_A));
		crop();
		// With one face, crop asks for a picture to place behind the face and keeps one sticker.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(1, stickers().size());
		Bitmap face = stickers().get(0).getImage();
		assertColour(SKIN_A, drawn(stickers().get(0)).getPixel(face.getWidth() / 2, face.getHeight() / 2));

		Uri uri = Uri.parse("content://media/external/images/media/3");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(uri, new ByteArrayInputStream(png(faces(SKIN_B))));
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		ImageView img = screen.findViewById(R.id.single_img);
		assertEquals(View.VISIBLE, img.getVisibility());
		Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// The picked picture's one oval sits at its centre, so the centre pixel is skin at any
		// scale.
		assertColour(SKIN_B, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	@Config(shadows = OutOfMemory.class)
	public void pictureTooLargeForMemoryStillGoesBehindTheFace() throws Exception {
		open(faces(SKIN_A));
		crop();
		File f = write(faces(SKIN_B), new File(RuntimeEnvironment.getApplication().getFilesDir(), "p.png"), Bitmap.CompressFormat.PNG);
		// getBitmap throws OutOfMemoryError here, yet the picked file must still be shown.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.single_img)).getDrawable()).getBitmap();
		// The 400 wide picture is fitted to the 320 wide screen.
		assertEquals(320, shown.getWidth());
		assertColour(SKIN_B, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void stickersMoveScaleAndGetDeleted() {
		open(faces(SKIN_A, SKIN_B));
		crop();
		CRU_InfotechFaceSticker left = stickers().get(0), right = stickers().get(1);
		float x = faceX(0, 2) * FIT, y = 80;

		// The right sticker, added last, is in edit mode: its delete handle sits at its top-left corner
		assertTrue(touch(right, MotionEvent.ACTION_DOWN, CRU_InfotechUtils.x1, CRU_InfotechUtils.y1));
		assertFalse(stickers().contains(right));
		assertTrue(stickers().contains(left));

		// A press off its bitmap falls through
		assertFalse(touch(left, MotionEvent.ACTION_DOWN, 5, 150));

		assertTrue(touch(left, MotionEvent.ACTION_DOWN, x, y));
		touch(left, MotionEvent.ACTION_MOVE, x + 30, y);
		touch(left, MotionEvent.ACTION_UP, x + 30, y);
		// The drag moved the sticker 30 px right. The oval is 24 px half-wide on screen (30 times
		// 0.8), so x + 50 still lies inside the moved face.
		assertColour(SKIN_B, drawn(left).getPixel((int) x + 30 + 20, (int) y));

		int before = opaque(drawn(left));
		touch(left, MotionEvent.ACTION_DOWN, x + 30, y);
		// The second pointer comes down at index 1, 10 px from the first, which sets the starting
		// distance.
		touch(left, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 30, y, x + 40, y);
		// The second pointer is now 20 px away, so the distance doubles and the sticker scales by
		// 2 about its centre; both pointers stay on one row, so the angle stays 0 and nothing
		// turns.
		touch(left, MotionEvent.ACTION_MOVE, x + 30, y, x + 50, y);
		touch(left, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x + 30, y, x + 50, y);
		touch(left, MotionEvent.ACTION_UP, x + 30, y);
		// Twice the size covers four times the area; the check asks for more than three times.
		assertTrue(opaque(drawn(left)) > 3 * before);

	}

	@Test
	public void saveWritesTheSwappedFrameAndOpensThePreview() {
		open(faces(SKIN_A, SKIN_B));
		crop();
		screen.findViewById(R.id.save).performClick();
		assertEquals("Image Saved in Face Swap", ShadowToast.getTextOfLatestToast());
		Intent preview = shadowOf(screen).getNextStartedActivity();
		assertEquals(CRU_InfotechPreview.class.getName(), preview.getComponent().getClassName());
		File saved = new File(preview.getStringExtra("imageID"));
		// The file goes into the same "Face Swap" folder that the creations screen lists.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Face Swap"), saved.getParentFile());
		assertTrue(saved.getName().matches("img_\\d+\\.jpg"));
		Bitmap frame = BitmapFactory.decodeFile(saved.getPath());
		// The saved frame is in screen pixels, with the faces swapped at their on-screen spots.
		assertColour(SKIN_B, frame.getPixel((int) (faceX(0, 2) * FIT), 80));
		assertColour(SKIN_A, frame.getPixel((int) (faceX(1, 2) * FIT), 80));
	}

	@Test
	public void backOpensTheMainScreen() {
		open(faces(SKIN_A, SKIN_B));
		screen.findViewById(R.id.back).performClick();
		assertEquals(CRU_InfotechMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void markerHandlesResizeAboutTheCentreAndMovesStopAtTheEdges() {
		// A swap view is built and dropped first; then the statics are set to a 200x200 picture
		// and view.
		new CRU_InfotechSwapFace(RuntimeEnvironment.getApplication());
		CRU_InfotechSwapFace.originalImage = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		CRU_InfotechSwapFace.viewWidth = CRU_InfotechSwapFace.viewHeight = 200;
		int handle = CRU_InfotechSwapFace.hPointer.getWidth();

		CRU_InfotechPointer m = new CRU_InfotechPointer(50, 50, 150, 150);
		// (50, 100) is the middle of the left edge of the 50 to 150 marker, and a press there
		// returns true.
		assertTrue(m.onTouchDown(50, 100));
		// Moving the left edge 10 right also moves the right edge 10 in, so the resize is about
		// the centre and the width goes from 100 to 80.
		m.onTouchMove(10, 0);
		assertEquals(60, m.getLeft(), 0);
		assertEquals(140, m.getRight(), 0);
		// It stays wider than one handle
		m.onTouchMove(40 - handle / 2, 0);
		// From a width of 80, that move would cut twice its size and leave exactly the handle
		// width, so it is refused and the width stays 80.
		assertEquals(80, m.getRight() - m.getLeft(), 0);
		// One pixel less leaves the handle width plus 2, and that move is taken.
		m.onTouchMove(40 - handle / 2 - 1, 0);
		assertEquals(handle + 2, m.getRight() - m.getLeft(), 0);
		m.onTouchUp();

		m = new CRU_InfotechPointer(50, 50, 150, 150);
		// A press inside the marker but away from its edges returns false and moves the whole
		// marker.
		assertFalse(m.onTouchDown(100, 110));
		// Going 60 left would put the left edge at -10, outside the picture, so the x part is
		// dropped while the 20 down is applied: left 50, top 70.
		m.onTouchMove(-60, 20);
		assertEquals(50, m.getLeft(), 0);
		assertEquals(70, m.getTop(), 0);
		// A move that stays inside the picture is taken in full.
		m.onTouchMove(30, 0);
		assertEquals(80, m.getLeft(), 0);
	}
}
