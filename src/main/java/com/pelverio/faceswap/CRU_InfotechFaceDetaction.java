/*
 * Shows the picture held in CRU_InfotechMainActivity.bmp, lets the user swap faces in it, and
 * saves the result as a JPEG. onCreate scales the picture to fit the screen width and the screen
 * height minus 250 pixels, runs detection on a hidden CRU_InfotechFaceImageView, then reads
 * CRU_InfotechUtils.total_face: with zero faces it returns to the main activity, otherwise it
 * places a CRU_InfotechSwapFace inside facelay. The first crop press calls swapFace and adds
 * movable sticker views built from face cuts in CRU_InfotechUtils; later presses trade the two
 * stickers' images. Save captures facelay, writes it under an app-named folder, asks the media
 * scanner to index it and opens CRU_InfotechPreview. The static CurrentView and CurrentView1
 * record which sticker is in edit mode, and an interstitial ad loaded at start is shown after
 * crop, save and back when ready.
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
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelverio.faceswap.multitouch.CRU_InfotechFaceSticker;
import com.pelverio.faceswap.three.CRU_InfotechSwapFace;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CRU_InfotechFaceDetaction extends Activity {

    CRU_InfotechSwapFace cRU_InfotechSwapFace;
    ImageView crop, save;
    /**
     * Screen width and height in pixels, set in onCreate. They bound ResizeBitmap and size every
     * sticker's layout params; being static, they are shared by all instances.
     */
    public static int w;
    public static int h;
    private static final int GALLERY_REQUEST = 222;
    Bitmap bmp, bitmap;
    File file;
    ImageView back, img;
    String path;
    /**
     * Sticker of the first face that is in edit mode; static so the static hideView can reach it,
     * and it outlives the activity instance that set it.
     */
    private static CRU_InfotechFaceSticker CurrentView;
    private static CRU_InfotechFaceSticker CurrentView1;
    private ArrayList<View> mViews;
    private ArrayList<View> mViews1;
    CRU_InfotechFaceSticker stickerViewT1, stickerViewT;
    RelativeLayout facelay;
    CRU_InfotechFaceImageView fiw;
    int bw, bh;
    /**
     * False until the first crop press; after that, crop trades the sticker images instead of
     * swapping again.
     */
    boolean swapped = false;
    DisplayMetrics Dm;
    private File GalleryFolder;
    String applicationName;
    InterstitialAd entryInterstitialAd;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cru_infotech_activity_facedetect);

        // The ad is requested at start so it may be ready by the first show; every show is guarded
        // by isLoaded.
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        entryInterstitialAd.loadAd(adRequest);

        Dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Dm);
        h = Dm.heightPixels;
        w = Dm.widthPixels;

        fiw = (CRU_InfotechFaceImageView) findViewById(R.id.facedet);
        crop = (ImageView) findViewById(R.id.crop);
        save = (ImageView) findViewById(R.id.save);
        facelay = (RelativeLayout) findViewById(R.id.facelay);
        img = (ImageView) findViewById(R.id.single_img);
        back = (ImageView) findViewById(R.id.back);

        bitmap = CRU_InfotechMainActivity.bmp;
        
        // With no source bitmap the activity closes before any view is set up or any listener is
        // registered.
        if (bitmap == null){
        	finish();
        	return;
        }

        mViews = new ArrayList<View>();
        mViews1 = new ArrayList<View>();

        // Fits the picture inside w by h-250 while keeping its aspect ratio; bw and bh then hold
        // the fitted size used for every layout below.
        bitmap = ResizeBitmap(bitmap, w, h-250);
        bw = bitmap.getWidth();
        bh = bitmap.getHeight();

        RelativeLayout.LayoutParams facelayp1 = new RelativeLayout.LayoutParams(bw, bh);
        facelayp1.addRule(RelativeLayout.CENTER_IN_PARENT);
        fiw.setLayoutParams(facelayp1);
        fiw.setImage(bitmap);
        // detectFaces is called before total_face is read, and the detection view is then hidden;
        // only the swap view and stickers are shown.
        fiw.detectFaces();
        fiw.setVisibility(View.GONE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Zero detected faces sends the user back to the main activity through onBackPressed.
        if (CRU_InfotechUtils.total_face == 0) {
            Toast.makeText(this, "Please choose another image", Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
              try {
                cRU_InfotechSwapFace = new CRU_InfotechSwapFace(this);
                cRU_InfotechSwapFace.setLayoutParams(new ViewGroup.LayoutParams(bw, bh));

                Matrix m = new Matrix();
                // Scale that widens the fitted bitmap to the full screen width; the fitted width
                // is at most w, so scale is at least 1. Example: 1080 / 720 = 1.5.
                float scale = w / (bitmap.getWidth() * 1.0f);
                m.setScale(scale, scale);
                Log.d("faceswap", "mainactivity scale " + scale);
                // Final copies for the Runnable; these local h and w shadow the static screen
                // fields and hold the fitted bitmap's height and width.
                final CRU_InfotechSwapFace cRU_InfotechSwapFace = this.cRU_InfotechSwapFace;
                final int h = bitmap.getHeight();
                final int w = bitmap.getWidth();
                System.out.println("MyHandeW "+h+"*"+w);
                // Set the scaled image once the swap view has been laid out
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The matrix scales the whole bitmap, e.g. 720x960 at 1.5 becomes
                        // 1080x1440.
                        cRU_InfotechSwapFace.setImage(Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true));

                        // facelay takes the smaller of the scaled image size
                        // (CRU_InfotechSwapFace.originalImage, read after setImage) and the swap
                        // view's measured size, then is centred.
                        int width = Math.min(CRU_InfotechSwapFace.originalImage.getWidth(), cRU_InfotechSwapFace.getWidth());
                        int height = Math.min(CRU_InfotechSwapFace.originalImage.getHeight(), cRU_InfotechSwapFace.getHeight());
                        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(width, height);
                        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                        facelay.setLayoutParams(relativeParams);
                    }
                }, 100);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "press back and try with another picture...", Toast.LENGTH_SHORT).show();
            }
            // Added after the try, so the swap view joins facelay whether or not the block above
            // threw.
            facelay.addView(cRU_InfotechSwapFace);
        }

        crop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!swapped) {
                    cRU_InfotechSwapFace.swapFace();
                    save.setVisibility(View.VISIBLE);
                    crop.setVisibility(View.GONE);

                    // With a single face the user is sent to pick a second picture, handled in
                    // onActivityResult, and a sticker from CRU_InfotechUtils.b is added at 0,0
                    // straight away without waiting for that result.
                    if (CRU_InfotechUtils.total_face == 1) {
                        Toast.makeText(getApplicationContext(), "Choose Another Image", Toast.LENGTH_SHORT).show();
                        Intent it_gallary = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(it_gallary, GALLERY_REQUEST);
                        addSticker(CRU_InfotechUtils.b, 0, 0);
                    } else {
                        // Each face cut is placed at the other face's position (face1 at x2,y2,
                        // face2 at x1,y1), which crosses the two faces.
                        addSticker(CRU_InfotechUtils.face1, CRU_InfotechUtils.x2, CRU_InfotechUtils.y2);
                        addSticker1(CRU_InfotechUtils.face2, CRU_InfotechUtils.x1, CRU_InfotechUtils.y1);
                    }
                    swapped = true;
                } else {
                    // Later presses trade the two stickers' bitmaps; skipped with one face because
                    // stickerViewT1 is only created in the two-face branch.
                    if(CRU_InfotechUtils.total_face  != 1) {
                        Bitmap temp = stickerViewT.getImage();
                        stickerViewT.setImage(stickerViewT1.getImage());
                        stickerViewT1.setImage(temp);
                    }
                }
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });

        // Touching the background picture takes every sticker out of edit mode and consumes the
        // touch.
        img.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
            public boolean onTouch(final View v, final MotionEvent event) {
                hideView();
                return true;
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit mode is cleared first so the drawing cache captured below is taken with no
                // sticker in edit mode.
                hideView();

                // Order matters: the app name names the folder, createFolder must set
                // GalleryFolder before getOutPutPath reads it, and bmp must exist before saveImage
                // compresses it.
                applicationName = getResources().getString(R.string.app_name);
                GalleryFolder = createFolder();
                bmp = getFrameBitmap();
                // On success the saved path goes to the preview as "imageID" and this activity
                // finishes; on failure the user stays here.
                if (saveImage()) {
                    Toast.makeText(getApplicationContext(), "Image Saved in " + applicationName, Toast.LENGTH_SHORT).show();
                    Intent newIntent3 = new Intent(CRU_InfotechFaceDetaction.this, CRU_InfotechPreview.class);
                    newIntent3.putExtra("imageID", "" + path);
                    startActivity(newIntent3);

                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Error in Image Saved ", Toast.LENGTH_SHORT).show();
                }
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });
    }

    /**
     * Returns true unless any exception occurs while opening, writing, closing or scanning the
     * file; the image is JPEG at quality 80.
     */
    private boolean saveImage() {
        boolean isImageSaved = true;
        path = getOutPutPath();
        file = new File(path);

        // The name comes from the current milliseconds, so two saves in the same millisecond share
        // a name and the earlier file is deleted here.
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream FOS = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, FOS);
            FOS.flush();
            FOS.close();

            // Two ways of asking the system to index the new file: a MediaScannerConnection scan
            // and the scan broadcast in refreshGallery.
            MediaScannerConnection.scanFile(CRU_InfotechFaceDetaction.this, new String[] { file.getAbsolutePath() }, new String[] { "image/jpg" }, null);
            refreshGallery(file);
        } catch (Exception e) {

            e.printStackTrace();
            isImageSaved = false;
        }
        return isImageSaved;
    }

    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Builds e.g. <external storage>/<app name>/img_<millis>.jpg; GalleryFolder must already be
     * set by createFolder.
     */
    public String getOutPutPath() {

        return GalleryFolder.getAbsolutePath() + "/img_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Folder named after applicationName directly under the external storage root, created with
     * its parents when absent.
     */
    private File createFolder() {

        File baseDir = Environment.getExternalStorageDirectory();
        File aviaryFolder = new File(baseDir, applicationName);
        if (!aviaryFolder.exists())
            aviaryFolder.mkdirs();
        return aviaryFolder;
    }

    /**
     * Builds facelay's drawing cache, takes a bitmap from it with Bitmap.createBitmap, then
     * destroys the cache; the result holds the image and every sticker drawn inside facelay.
     */
    public Bitmap getFrameBitmap() {
        facelay.postInvalidate();
        facelay.setDrawingCacheEnabled(true);
        facelay.buildDrawingCache();
        Bitmap bm = Bitmap.createBitmap(facelay.getDrawingCache());
        facelay.destroyDrawingCache();
        return bm;
    }

    /**
     * Static so touch and save handlers can call it; null checks cover the time before any sticker
     * has been added.
     */
    public static void hideView() {
        if (CurrentView != null)
            CurrentView.setInEdit(false);
        if (CurrentView1 != null)
            CurrentView1.setInEdit(false);

    }

    /**
     * Creates the first-face sticker at x,y. Its listener removes it from mViews and facelay on
     * delete, moves edit mode to the tapped sticker on edit, and on top moves it to the end of
     * mViews, which reorders only the list and leaves facelay's child order unchanged.
     */
    private void addSticker(Bitmap b, int x, int y) {

        stickerViewT = new CRU_InfotechFaceSticker(this);
        stickerViewT.SetImageBitmap(b, x, y);
        stickerViewT.setOperationListener(new CRU_InfotechFaceSticker.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerViewT);
                facelay.removeView(stickerViewT);
            }

            @Override
            public void onEdit(CRU_InfotechFaceSticker stickerView) {
                CurrentView.setInEdit(false);
                CurrentView = stickerView;
                CurrentView.setInEdit(true);
                if (CurrentView1 != null)
                    CurrentView1.setInEdit(false);

            }

            @Override
            public void onTop(CRU_InfotechFaceSticker stickerView) {
                // Example: mViews [A,B,C] with A tapped gives position 0, so A is removed and
                // appended, giving [B,C,A]; a sticker already last returns early.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                CRU_InfotechFaceSticker stickerTemp = (CRU_InfotechFaceSticker) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        // Sticker layout uses the static screen size, not the size of facelay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        facelay.addView(stickerViewT, lp);
        mViews.add(stickerViewT);
        setCurrentEdit(stickerViewT);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the second-picture pick with data; the swap view is replaced by a plain
        // ImageView fitted the same way, while the stickers stay in facelay.
        if (requestCode == GALLERY_REQUEST && data != null) {
            if (resultCode == Activity.RESULT_OK) {

                if ((data != null) && (data.getData() != null)) {

                    Uri uri = data.getData();

                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        facelay.removeView(cRU_InfotechSwapFace);
                        img.setVisibility(View.VISIBLE);
                        bitmap = ResizeBitmap(bitmap, w, h - 250);
                        bw = bitmap.getWidth();
                        bh = bitmap.getHeight();
                        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(bw, bh);
                        lay.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // facelay and img both get bw x bh centred, so stickers sit over the new
                        // picture.
                        facelay.setLayoutParams(lay);

                        RelativeLayout.LayoutParams facelayp1 = new RelativeLayout.LayoutParams(bw, bh);
                        facelayp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                        img.setLayoutParams(facelayp1);

                        img.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        // Fall back to decoding the whole picture sampled down to about the screen size
                        String picturePath = "";

                        try {

                            // Content URIs are resolved to a file path through the MediaStore DATA
                            // column; file: URIs give the path directly.
                            if (!uri.toString().contains("file:")) {

                                picturePath = getRealPathFromURI_API11to18(CRU_InfotechFaceDetaction.this, uri);
                            } else {

                                picturePath = uri.getPath();
                            }

                            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(picturePath,
                                    false);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Sample factor from the larger ratio of picture to screen. Example:
                            // 4000x3000 on a 1080x1920 screen gives max(3, 1) = 3; a picture
                            // smaller than the screen gives 0, which decoding treats as no
                            // subsampling.
                            options.inSampleSize = Math.max(decoder.getWidth() / w, decoder.getHeight() / h);
                            // The region covers the whole picture, so this decodes the full image
                            // at the reduced sample size.
                            bitmap = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getHeight()), options);

                            facelay.removeView(cRU_InfotechSwapFace);
                            img.setVisibility(View.VISIBLE);
                            bitmap = ResizeBitmap(bitmap, w, h - 250);
                            bw = bitmap.getWidth();
                            bh = bitmap.getHeight();
                            RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(bw, bh);
                            lay.addRule(RelativeLayout.CENTER_IN_PARENT);
                            facelay.setLayoutParams(lay);

                            RelativeLayout.LayoutParams facelayp1 = new RelativeLayout.LayoutParams(bw, bh);
                            facelayp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                            img.setLayoutParams(facelayp1);

                            img.setImageBitmap(bitmap);

                        } catch (OutOfMemoryError e1) {
                            e1.printStackTrace();
                        } catch (NullPointerException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }

                    }

                }

            }
        }
    }

    /**
     * Queries the DATA column with CursorLoader.loadInBackground on the calling thread and reads
     * the first row; returns null when the query gives no cursor.
     */
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {

        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;
        CursorLoader cursorLoader = new CursorLoader(context, contentUri, proj, null,
                null, null);
        Cursor cursor = cursorLoader.loadInBackground();
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * The same as addSticker, but for the second face. It uses stickerViewT1, mViews1 and
     * CurrentView1.
     */
    private void addSticker1(Bitmap b, int x, int y) {

        stickerViewT1 = new CRU_InfotechFaceSticker(this);
        stickerViewT1.SetImageBitmap(b, x, y);
        stickerViewT1.setOperationListener(new CRU_InfotechFaceSticker.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews1.remove(stickerViewT1);
                facelay.removeView(stickerViewT1);
            }

            @Override
            public void onEdit(CRU_InfotechFaceSticker stickerView) {
                CurrentView1.setInEdit(false);
                CurrentView1 = stickerView;
                CurrentView1.setInEdit(true);
                if (CurrentView != null)
                    CurrentView.setInEdit(false);

            }

            @Override
            public void onTop(CRU_InfotechFaceSticker stickerView) {
                int position = mViews1.indexOf(stickerView);
                if (position == mViews1.size() - 1) {
                    return;
                }
                CRU_InfotechFaceSticker stickerTemp = (CRU_InfotechFaceSticker) mViews1.remove(position);
                mViews1.add(mViews1.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        facelay.addView(stickerViewT1, lp);

        mViews1.add(stickerViewT1);
        setCurrentEdit1(stickerViewT1);
    }

    /**
     * Both trackers are cleared before one is set, so at most one of the two tracked stickers is
     * in edit mode.
     */
    private void setCurrentEdit1(CRU_InfotechFaceSticker stickerView) {
        if (CurrentView1 != null)
            CurrentView1.setInEdit(false);
        if (CurrentView != null)
            CurrentView.setInEdit(false);

        CurrentView1 = stickerView;
        stickerView.setInEdit(true);
    }

    private void setCurrentEdit(CRU_InfotechFaceSticker stickerView) {
        if (CurrentView != null)
            CurrentView.setInEdit(false);
        if (CurrentView1 != null)
            CurrentView1.setInEdit(false);
        CurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Scales to fit inside the bounds, keeping aspect ratio with integer division; smaller images
     * are scaled up. Example: 4000x3000 into 1080x1670 gives 1080x810; 1000x900 into 1080x800
     * first gives 1080x972, then height exceeds 800, so width becomes 800*1080/972 = 888 and
     * height 800.
     */
    public static Bitmap ResizeBitmap(Bitmap bit, int screen_width, int screen_height) {

        int newwidth, newheight;
        final int layoutwidth = screen_width;
        final int layoutheight = screen_height;

        final int imagewidth = bit.getWidth();
        final int imageheight = bit.getHeight();

        if (imagewidth >= imageheight) {
            newwidth = layoutwidth;
            newheight = (newwidth * imageheight) / imagewidth;

            if (newheight > layoutheight) {
                newwidth = (layoutheight * newwidth) / newheight;
                newheight = layoutheight;
            }
        } else {
            newheight = layoutheight;
            newwidth = (newheight * imagewidth) / imageheight;

            if (newwidth > layoutwidth) {
                newheight = (newheight * layoutwidth) / newwidth;
                newwidth = layoutwidth;
            }
        }

        Bitmap resized = Bitmap.createScaledBitmap(bit, newwidth, newheight, true);

        return resized;

    }

    /**
     * Back always starts the main activity and finishes this one; onCreate also calls it when no
     * face is found.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(CRU_InfotechFaceDetaction.this, CRU_InfotechMainActivity.class);
        startActivity(i);
        finish();
        if (entryInterstitialAd.isLoaded()) {
            entryInterstitialAd.show();
        }
    }

}
