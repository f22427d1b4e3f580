/*
 * Shows the app's saved images in a grid. A background task scans a folder named after the
 * app_name string under the external storage root, keeps names ending in "jpg", reverses their
 * order and, back on the UI thread, binds a CRU_InfotechGalleryAdapter to the grid. Back, from the
 * button or the system key, restarts the main activity and finishes this one.
 */
package com.pelverio.faceswap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CRU_InfotechMyCreationActivity extends Activity {

	/**
	 * Filled on the background thread in doInBackground and read in onPostExecute. AsyncTask runs
	 * these in that order, so no locking is needed.
	 */
	ArrayList<String> imgList;

	public static ArrayList<String> imagePaths = new ArrayList<String>();

	public static CRU_InfotechGalleryAdapter adapter;

	public static Activity activity;

	GridView lvImageList;

	File[] listFile;

	ImageView back;
	TextView title;

	InterstitialAd entryInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cru_infotech_activity_my_creation);

		entryInterstitialAd = new InterstitialAd(this);

		entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));

		AdRequest adRequest = new AdRequest.Builder().build();

		entryInterstitialAd.loadAd(adRequest);

		AdView banAdView = (AdView) findViewById(R.id.adView);

		AdRequest adRequest1 = new AdRequest.Builder().build();

		banAdView.loadAd(adRequest1);

		// Static reference to the current instance. It stays set after this activity finishes,
		// until another instance replaces it.
		activity = this;
		lvImageList = (GridView) findViewById(R.id.gridView1);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.tilte);

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();

			}
		});
		// Starts the folder scan each time the activity is created.
		new loadCursordata().execute();
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent(CRU_InfotechMyCreationActivity.this,
				CRU_InfotechMainActivity.class);
		startActivity(i);
		finish();
		if (entryInterstitialAd.isLoaded()) {
			entryInterstitialAd.show();
		}
	}

	/**
	 * doInBackground returns true on every path, and onPostExecute does not look at that result.
	 */
	class loadCursordata extends AsyncTask<Void, Void, Boolean> {
		Cursor ecursor = null;
		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			// No dialog is made while the activity is finishing, so pd may stay null;
			// onPostExecute checks for that.
			if (!isFinishing()) {
				pd = new ProgressDialog(CRU_InfotechMyCreationActivity.this);
				pd.setMessage("Loading...");
				pd.setCancelable(false);
				// The back key cannot cancel the dialog, but a touch outside it still dismisses
				// it.
				pd.setCanceledOnTouchOutside(true);
				pd.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/" + getResources().getString(R.string.app_name);
			imgList = new ArrayList<String>();
			File directory = new File(path);
			if (directory.exists()) {
				String[] FileList = directory.list();
				// list() yields null when the directory cannot be read
				if (FileList != null) {
					for (String file : FileList) {
						File imageFile = new File(directory.getPath() + "/" + file);
						// A case-sensitive suffix match: "a.jpg" is kept, while "b.JPG" and
						// "c.jpeg" are skipped.
						if (imageFile.getName().endsWith("jpg")) {
							imgList.add(imageFile.getPath());
						}
					}
				}
				// Reverses whatever order list() returned. File.list guarantees no particular
				// order.
				Collections.reverse(imgList);
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			// A new adapter is built on each run and stored in the static field.
			adapter = new CRU_InfotechGalleryAdapter(
					CRU_InfotechMyCreationActivity.this, imgList);
			lvImageList.setAdapter(adapter);
		}
	}

}
