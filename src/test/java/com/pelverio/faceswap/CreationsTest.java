/*
 * Robolectric tests of the saved-pictures screens: the creations grid over the "Face Swap" folder
 * in external storage, and the two single-image screens with their share, delete and back buttons.
 * Pictures are written into that folder as JPEGs before a screen is built, and each check reads
 * what the screen started through its shadow. Async loading runs inline, so once the paused main
 * looper is idled the grid holds its final contents.
 */
package com.pelverio.faceswap;

import static com.pelverio.faceswap.Pictures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

	File folder;

	@Before
	public void setUp() {
		// AsyncTask background work runs on the calling thread instead of a pool; results posted
		// to the main looper still wait until that looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		folder = new File(Environment.getExternalStorageDirectory(), "Face Swap");
	}

	/**
	 * Every saved file holds the same one-face picture, so only the file name decides whether the
	 * grid lists it.
	 */
	File saved(String name) throws Exception {
		return write(faces(SKIN_A), new File(folder, name), Bitmap.CompressFormat.JPEG);
	}

	Activity creations() {
		Activity screen = Robolectric.buildActivity(CRU_InfotechMyCreationActivity.class).setup().get();
		// Runs what the screen's loading posted to the main looper, so the adapter is filled
		// before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	static ListAdapter grid(Activity creations) {
		return ((GridView) creations.findViewById(R.id.gridView1)).getAdapter();
	}

	static void answer(int button) {
		// Idling after the click lets anything it posted run before the caller checks files or
		// started screens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myCreationsListsTheSavedJpegsInReversedOrder() throws Exception {
		// The folder may not exist yet at this point, and the grid must then be empty.
		assertEquals(0, grid(creations()).getCount());

		saved("img_1.jpg");
		saved("img_2.jpg");
		// This file holds JPEG data but is named .png, so it checks that the grid chooses by name
		// ending.
		saved("note.png");
		ArrayList<String> expected = new ArrayList<String>();
		// The expected order comes from the folder's own listing, reversed, not from the write
		// order, since the listing's order is not fixed.
		for (String name : folder.list()) {
			if (name.endsWith("jpg")) {
				expected.add(new File(folder, name).getPath());
			}
		}
		Collections.reverse(expected);
		Activity creations = creations();
		assertEquals(2, grid(creations).getCount());
		assertEquals(expected, Arrays.asList(grid(creations).getItem(0), grid(creations).getItem(1)));

		((GridView) creations.findViewById(R.id.gridView1)).getChildAt(1).findViewById(R.id.grid_item).performClick();
		// Clicking the second cell must open the image screen with the second listed path and
		// close the grid.
		Intent open = shadowOf(creations).getNextStartedActivity();
		assertEquals(CRU_InfotechMyImage.class.getName(), open.getComponent().getClassName());
		assertEquals(expected.get(1), open.getStringExtra("imageID"));
		assertTrue(creations.isFinishing());
	}

	@Test
	public void emptyFolderGivesAnEmptyGrid() {
		// Unlike the first check, the folder exists here but holds nothing.
		folder.mkdirs();
		assertEquals(0, grid(creations()).getCount());
	}

	/** Share, delete with NO and with YES, and back, on the image screen or the preview. */
	void imageScreen(Class<? extends Activity> screenClass, Class<? extends Activity> after) throws Exception {
		File file = saved("img_5.jpg");
		Intent intent = new Intent().putExtra("imageID", file.getPath());
		Activity screen = Robolectric.buildActivity(screenClass, intent).setup().get();

		screen.findViewById(R.id.share_icon).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share image", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		screen.findViewById(R.id.delete).performClick();
		// Answering NO must leave the file in place and start no screen.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(file.exists());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.delete).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(file.exists());
		assertEquals(after.getName(), started(screen));
		assertTrue(screen.isFinishing());

		// The YES answer deleted the file, so it is written again before a fresh screen is built
		// to check the back button.
		saved("img_5.jpg");
		screen = Robolectric.buildActivity(screenClass, intent).setup().get();
		screen.findViewById(R.id.back).performClick();
		assertEquals(after.getName(), started(screen));
	}

	@Test
	public void previewSharesDeletesAndGoesBackToTheMainScreen() throws Exception {
		imageScreen(CRU_InfotechPreview.class, CRU_InfotechMainActivity.class);
	}

	@Test
	public void imageScreenSharesDeletesAndGoesBackToMyCreations() throws Exception {
		imageScreen(CRU_InfotechMyImage.class, CRU_InfotechMyCreationActivity.class);
	}
}
