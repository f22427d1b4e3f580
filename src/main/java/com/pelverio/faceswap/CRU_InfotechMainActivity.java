/*
 * Home screen where the user gets a photo, either from the camera or from the gallery. The result
 * is decoded into the static bmp, then the activity opens CRU_InfotechFaceDetaction and finishes
 * itself. Tapping start only reveals the pop overlay. Its camera or gallery button launches an
 * external activity and hides the overlay, and onActivityResult routes the answer by request code.
 * The camera branch reads mFileTemp back, so onCreate must choose that file before the camera
 * button can fire.
 */
package com.pelverio.faceswap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CRU_InfotechMainActivity extends Activity {
	/**
	 * Shared camera output file, also read back by onActivityResult. onCreate puts it at the
	 * external storage root when that storage is mounted, otherwise in the app's private files
	 * directory.
	 */
	public static File mFileTemp;
	public String state;
	/**
	 * Request code for the camera. GALLERY_REQUEST (222) marks gallery results, so the two never
	 * collide.
	 */
	public static final int RESULT_FROM_CAMERA = 1;
	/**
	 * Loaded once in onCreate. Each tap shows it only if isLoaded() is already true, so an ad
	 * still loading is skipped without error.
	 */
	InterstitialAd entryInterstitialAd;
	/**
	 * Overlay holding the cam and galery buttons. A tap on the overlay itself hides it again.
	 */
	RelativeLayout pop;

	ImageView cam, galery;

	ImageView start, creation;

	/**
	 * Display size in pixels, used as the decode target in both the camera path and the
	 * out-of-memory fallback.
	 */
	int screenWidth, screenHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infotech_activity_main);


		entryInterstitialAd = new InterstitialAd(this);

		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));

		AdRequest adRequest = new AdRequest.Builder().build();

		entryInterstitialAd.loadAd(adRequest);

		AdView banAdView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest1 = new AdRequest.Builder().build();

		banAdView.loadAd(adRequest1);

		DisplayMetrics metrics = getApplicationContext().getResources()
				.getDisplayMetrics();

		screenWidth = metrics.widthPixels;

		screenHeight = metrics.heightPixels;

		start = (ImageView) findViewById(R.id.camera);
		creation = (ImageView) findViewById(R.id.btn_creation);
		pop = (RelativeLayout) findViewById(R.id.pop);
		cam = (ImageView) findViewById(R.id.cam);
		galery = (ImageView) findViewById(R.id.gallery);

		state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp.jpg");
		} else {
			mFileTemp = new File(getFilesDir(), "temp.jpg");
		}

		creation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CRU_InfotechMainActivity.this,
						CRU_InfotechMyCreationActivity.class);
				startActivity(intent);
				finish();
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

		pop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.setVisibility(View.GONE);
			}
		});

		// This button does not open the camera; it only shows the chooser overlay.
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pop.setVisibility(View.VISIBLE);
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}

			}
		});

		cam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera app write the full image into mFileTemp, which is
				// why the camera result branch reads that file and ignores the returned intent.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mFileTemp));
				startActivityForResult(cameraIntent, RESULT_FROM_CAMERA);

				pop.setVisibility(View.GONE);

			}
		});
		galery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it_gallary = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(it_gallary, GALLERY_REQUEST);

				pop.setVisibility(View.GONE);
			}
		});
	}

	Uri selectedImageUri;

	ImageView img;

	/**
	 * Static so the next activity can read the chosen image; no intent extra carries it.
	 */
	public static Bitmap bmp;

	private static final int GALLERY_REQUEST = 222;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks and results without a Uri fall through and the user stays on this
		// screen.
		if (requestCode == GALLERY_REQUEST && data != null
				&& resultCode == RESULT_OK) {
			if (data.getData() != null) {
				Uri selectedImageUri = data.getData();

				try {
					// Decodes at full resolution. A very large photo can throw OutOfMemoryError,
					// which the fallback below handles with subsampling.
					Bitmap selectedImage = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), selectedImageUri);
					bmp = selectedImage;
					Intent i = new Intent(CRU_InfotechMainActivity.this,
							CRU_InfotechFaceDetaction.class);
					startActivity(i);
					finish();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {

					// BitmapRegionDecoder is opened from a path string here, so a content Uri is
					// resolved through the MediaStore DATA column, while a file Uri gives its path
					// directly.
					try {
						String filePath = "";
						if (!selectedImageUri.toString().contains("file:")) {
							filePath = getRealPathFromURI_API11to18(this,
									selectedImageUri);
						} else {
							filePath = selectedImageUri.getPath();
						}
						BitmapRegionDecoder decoder = BitmapRegionDecoder
								.newInstance(filePath, false);

						// The whole image is decoded, sampled down to about the screen size.
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Integer division picks the larger shrink factor. For example, a
						// 4000x3000 photo on a 1080x1920 screen gives max(3, 1) = 3. An image
						// smaller than the screen gives 0, which BitmapFactory treats as no
						// subsampling.
						options.inSampleSize = Math.max(decoder.getWidth() / screenWidth,
								decoder.getHeight() / screenHeight);
						bmp = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(),
								decoder.getHeight()), options);
						Intent i = new Intent(CRU_InfotechMainActivity.this,
								CRU_InfotechFaceDetaction.class);
						startActivity(i);
						finish();

					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					} catch (NullPointerException e1) {
						e1.printStackTrace();
						Toast.makeText(this, e1.getMessage(),
								Toast.LENGTH_SHORT).show();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				}
			}
		} else if (requestCode == RESULT_FROM_CAMERA
				&& resultCode == RESULT_OK) {

			// The arguments are passed height first, then width.
			bmp = CRU_InfotechBitmapCompression.decodeFile(mFileTemp,
					screenHeight, screenWidth);

			bmp = CRU_InfotechBitmapCompression.adjustImageOrientation(
					mFileTemp, bmp);
			// copy(..., true) returns a mutable ARGB_8888 bitmap, whatever config and mutability
			// the earlier steps produced.
			bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			Intent i = new Intent(CRU_InfotechMainActivity.this,
					CRU_InfotechFaceDetaction.class);
			startActivity(i);
			finish();

		}
	}

	/**
	 * Looks up the DATA column for the Uri, reading only the first row. loadInBackground runs
	 * synchronously on the calling thread, here the UI thread. It returns null when the query
	 * yields no cursor.
	 */
	@SuppressLint("NewApi")
	public static String getRealPathFromURI_API11to18(Context context,
			Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String result = null;

		CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj,
				null, null, null);
		Cursor cursor = cursorLoader.loadInBackground();

		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
			cursor.close();
		}
		return result;
	}

}
