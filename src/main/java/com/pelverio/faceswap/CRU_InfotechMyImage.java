/*
 * Full-screen viewer for one saved image, whose path arrives as the "imageID" intent extra. The
 * file is decoded, scaled by CRU_InfotechUtils.ResizeBitmap to the display size and shown. The
 * user can delete it after confirming or share it through a chooser. Both a successful delete and
 * back relaunch the creation list as the root of a fresh task.
 */
package com.pelverio.faceswap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class CRU_InfotechMyImage extends Activity {

	Typeface ftp;
	ProgressDialog pd;
	Bitmap bitmap, icon;
	File[] listFile1;
	String path;
	boolean isPhotosave = false;
	ImageView save, share, myimage;
	ImageView back, delete_gallery;
	TextView title;
	/**
	 * Public static and mutable, not final.
	 */
	public static int RESULT_FROM_WALL = 1;
	DisplayMetrics Dm;
	int h, w;

	InterstitialAd entryInterstitialAd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infotech_activity_my_image);

		entryInterstitialAd = new InterstitialAd(this);

		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));

		AdRequest adRequest = new AdRequest.Builder().build();

		entryInterstitialAd.loadAd(adRequest);

		AdView banAdView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest1 = new AdRequest.Builder().build();

		banAdView.loadAd(adRequest1);

		Dm = new DisplayMetrics();
		// Uses the window's default display metrics, so w and h are that display's pixel size.
		getWindowManager().getDefaultDisplay().getMetrics(Dm);
		h = Dm.heightPixels;
		w = Dm.widthPixels;
		back = (ImageView) findViewById(R.id.back);
		share = (ImageView) findViewById(R.id.share_icon);
		myimage = (ImageView) findViewById(R.id.displayimage);
		delete_gallery = (ImageView) findViewById(R.id.delete);
		title = (TextView) findViewById(R.id.tilte);
		Intent i = getIntent();
		// The launching intent must carry extras with "imageID"; the same key is read again in the
		// delete and share handlers.
		path = i.getExtras().getString("imageID");
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Decodes at full resolution with default options. decodeFile returns null when the file
		// cannot be decoded.
		bitmap = BitmapFactory.decodeFile(path, bmOptions);
		// The size is passed width first, then height.
		bitmap = CRU_InfotechUtils.ResizeBitmap(bitmap, w, h);
		myimage.setImageBitmap(bitmap);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				onBackPressed();
			}
		});

		delete_gallery.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
						CRU_InfotechMyImage.this);
				// Setting Dialog Title
				alertDialog2.setTitle("Confirm Delete...");
				alertDialog2.setMessage("Are you sure you want delete this file?");

				alertDialog2.setPositiveButton("YES",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								// Reads the path again from the intent instead of the path field;
								// both hold the same extra.
								Intent i = getIntent();
								String path = i.getExtras().getString("imageID");
								File fdelete = new File(path);
								// If the file is already gone nothing happens. If delete() fails,
								// it is only logged and the user stays on this screen.
								if (fdelete.exists()) {
									if (fdelete.delete()) {
										Log.e("-->", "file Deleted :" + path);
										Toast.makeText(
												getApplicationContext(),
												"Photo Deleted succesfully",
												Toast.LENGTH_SHORT).show();
										Intent in = new Intent(
												getApplicationContext(),
												CRU_InfotechMyCreationActivity.class);
										// The task is cleared back to the creation list so the
										// deleted image cannot be revisited.
										in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(in);
										finish();
									} else {
										Log.e("-->", "file not Deleted :" + path);
									}
								}
							}
						});

				alertDialog2.setNegativeButton("NO",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});

				alertDialog2.show();
				// Runs right after the dialog opens, before the user answers YES or NO.
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}

			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = getIntent();
				String path = i.getExtras().getString("imageID");
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// An empty address array, so the receiving app gets no preset recipients.
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

				final File file = new File(path);

				// The image is shared as a file Uri, and the read-grant flag is added to the send
				// intent.
				final Uri fileUri = Uri.fromFile(file);
				sendIntent
						.putExtra(Intent.EXTRA_TEXT, "Get "+getString(R.string.app_name)+" aplication from here http://play.google.com/store/apps/details?id="
								+ getPackageName());
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
				startActivity(Intent.createChooser(sendIntent, "Share image"));
				if (entryInterstitialAd.isLoaded()) {
					entryInterstitialAd.show();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		Intent b1 = new Intent(getApplicationContext(),
				CRU_InfotechMyCreationActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity in the task, so the creation list
		// becomes the new root and this viewer cannot be returned to.
		b1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(b1);
		finish();

		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}
}
