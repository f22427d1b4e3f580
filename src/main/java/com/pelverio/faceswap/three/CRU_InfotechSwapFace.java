/*
 * A custom View that shows an image with oval face markers, lets the user adjust them by touch,
 * then cuts the marked regions into face-shaped bitmaps stored in CRU_InfotechUtils.
 * originalImage, the handle bitmaps and the view size are static so CRU_InfotechPointer can read
 * them. The constructor loads a default image, setImage swaps in the real image and adds markers
 * from detected face rectangles, and touch events drive the markers. swapFace crops the faces and
 * sets swapped, after which touches no longer edit markers.
 */
package com.pelverio.faceswap.three;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pelverio.faceswap.CRU_InfotechFaceDetaction;
import com.pelverio.faceswap.CRU_InfotechFaceImageView;
import com.pelverio.faceswap.CRU_InfotechUtils;
import com.pelverio.faceswap.R;

import java.util.ArrayList;

public class CRU_InfotechSwapFace  extends View{

	
	/**
	 * image is the drawable resource decoded as the initial background.
	 */
	int cropMarkerIndex = -1, image = R.drawable.bg;
	float prevAngle;
	public static float viewWidth, viewHeight;
	float prevX, prevY;
	/**
	 * Marker 0 comes from rects[0] and marker 1 from rects[1]; swapFace relies on this order.
	 */
	ArrayList<CRU_InfotechPointer> cRU_InfotechPointers = new ArrayList<CRU_InfotechPointer>();
	public static Bitmap originalImage;
	public static Bitmap vPointer, hPointer;
	float scaleValue = 1;
	Context context;
	int selectedFace = -1;
	/**
	 * Becomes true only in swapFace and is not reset in the code here.
	 */
	boolean swapped;
	
	public CRU_InfotechSwapFace(Context context) {
		super(context);
		
		
		initialisation(context);
	}

	void initialisation(Context context){
		this.context = context;
		// These statics are overwritten each time a view is constructed, so all views share the
		// latest values.
		originalImage = BitmapFactory.decodeResource(context.getResources(), image );
		vPointer = BitmapFactory.decodeResource(context.getResources(), R.drawable.wheel );
		hPointer = BitmapFactory.decodeResource(context.getResources(), R.drawable.wheel );
		
	}
	
	@SuppressLint("WrongCall")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (originalImage != null) {
			// Drawn unscaled at the origin, so marker coordinates are image pixel coordinates.
			canvas.drawBitmap(originalImage, 0,  0 ,null);
		}
		for (int i = 0; i < cRU_InfotechPointers.size(); i++) {
			cRU_InfotechPointers.get(i).drawOnCanvas(canvas);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.d("check", "InstaView onMeasure() " + widthMeasureSpec + "," + heightMeasureSpec);
		// Ignores the measure specs; the size always comes from CRU_InfotechFaceDetaction, with
		// the height at 80%, for example h=1920 gives 1536.
		setMeasuredDimension(CRU_InfotechFaceDetaction.w, (int) (CRU_InfotechFaceDetaction.h*0.8));
		viewWidth = CRU_InfotechFaceDetaction.w;
		viewHeight = (float) (CRU_InfotechFaceDetaction.h*0.8);
		
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		CRU_InfotechFaceDetaction.hideView();
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
			Log.e("case ", "3");
			break;
		case MotionEvent.ACTION_UP:
			if (!swapped) {
				for (int i = 0; i < cRU_InfotechPointers.size(); i++) {
					cRU_InfotechPointers.get(i).onTouchUp();
				}
			}
			
			prevX = event.getX();
			prevY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			prevX = event.getX();
			prevY = event.getY();
			if (swapped) {
				selectedFace = -1;
				Log.d("faceswap", "selected face " + selectedFace);
			}else {
				for (int i = 0; i < cRU_InfotechPointers.size(); i++) {
					// Every marker gets the press, so two overlapping markers can both be grabbed
					// and then move together.
					cRU_InfotechPointers.get(i).onTouchDown(prevX, prevY);
				}
			}
			// Returning true on down keeps the MOVE and UP events of this gesture coming to this
			// view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!swapped) {
				for (int i = 0; i < cRU_InfotechPointers.size(); i++) {
					// Deltas are taken from the previous event, which is why prevX and prevY are
					// updated after each move.
					cRU_InfotechPointers.get(i).onTouchMove(event.getX() - prevX, event.getY() - prevY);
				}
				if (cropMarkerIndex != -1) {
					cRU_InfotechPointers.get(cropMarkerIndex).onTouchMove(event.getX() - prevX, event.getY() - prevY);
				}
			}
			
			prevX = event.getX();
			prevY = event.getY();
			invalidate();
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public void setImage(Bitmap bitmap){	    
	    originalImage=bitmap;
	  	  // faceList must be non-null. Markers are added only when at least two faces were found,
	  	  // and they are appended without clearing, so a second call adds more.
	  	  int no_of_face_detected=(CRU_InfotechFaceImageView.faceList.length);
	  	  Log.d("FaceSwap", "No. of facedetected "+no_of_face_detected);
	  	  if(no_of_face_detected>=2)
	  	  {
	  		RectF r=CRU_InfotechFaceImageView.rects[0];
	  		if(r!=null){
	  			cRU_InfotechPointers.add(new CRU_InfotechPointer(r.left, r.top, r.right, r.bottom));
	  		}
	  		
	  		r=CRU_InfotechFaceImageView.rects[1];
	  		if(r!=null){
	  			cRU_InfotechPointers.add(new CRU_InfotechPointer(r.left, r.top, r.right, r.bottom));
	  		}
	  		invalidate();
	   }	  
	}
	
	/**
	 * Needs marker 0, and marker 1 when total_face is not 1; otherwise get throws. With one face,
	 * the crop goes to CRU_InfotechUtils.b. Otherwise marker 1 becomes face1 and marker 0 becomes
	 * face2, each with its rectangle.
	 */
	public void swapFace(){
		int x, y, w, h;
		if(CRU_InfotechUtils.total_face==1){
			if (!swapped) {
				// Origin is clamped to at least 0, and the size is cut so the crop stays inside
				// the image: left=900, width=200 on a 1000-wide image gives w=100.
				x = (int) cRU_InfotechPointers.get(0).getLeft() > 0 ? (int) cRU_InfotechPointers.get(0).getLeft() : 0;
				y = (int) cRU_InfotechPointers.get(0).getTop() > 0 ? (int) cRU_InfotechPointers.get(0).getTop() : 0;
				w = cRU_InfotechPointers.get(0).getWidth() + (int) cRU_InfotechPointers.get(0).getLeft() <= originalImage.getWidth()? cRU_InfotechPointers.get(0).getWidth() : originalImage.getWidth() - (int) cRU_InfotechPointers.get(0).getLeft();
				h = cRU_InfotechPointers.get(0).getHeight() + (int) cRU_InfotechPointers.get(0).getTop() <= originalImage.getHeight() ? cRU_InfotechPointers.get(0).getHeight() : originalImage.getHeight() - (int) cRU_InfotechPointers.get(0).getTop();
			    
				CRU_InfotechUtils.b=getFace(Bitmap.createBitmap(originalImage, x, y, w, h));
				// Clearing the markers leaves onDraw showing only the image.
				cRU_InfotechPointers.clear();
			}
		}else if (!swapped) {
			x = (int) cRU_InfotechPointers.get(1).getLeft() > 0 ? (int) cRU_InfotechPointers.get(1).getLeft() : 0;
			y = (int) cRU_InfotechPointers.get(1).getTop() > 0 ? (int) cRU_InfotechPointers.get(1).getTop() : 0;
			w = cRU_InfotechPointers.get(1).getWidth() + (int) cRU_InfotechPointers.get(1).getLeft() <= originalImage.getWidth()? cRU_InfotechPointers.get(1).getWidth() : originalImage.getWidth() - (int) cRU_InfotechPointers.get(1).getLeft();
			h = cRU_InfotechPointers.get(1).getHeight() + (int) cRU_InfotechPointers.get(1).getTop() <= originalImage.getHeight() ? cRU_InfotechPointers.get(1).getHeight() : originalImage.getHeight() - (int) cRU_InfotechPointers.get(1).getTop();

			int x2 = (int) cRU_InfotechPointers.get(0).getLeft() > 0 ? (int) cRU_InfotechPointers.get(0).getLeft() : 0;
			int y2 = (int) cRU_InfotechPointers.get(0).getTop() > 0 ? (int) cRU_InfotechPointers.get(0).getTop() : 0;
			int w2 = cRU_InfotechPointers.get(0).getWidth() + (int) cRU_InfotechPointers.get(0).getLeft() <= originalImage.getWidth()? cRU_InfotechPointers.get(0).getWidth() : originalImage.getWidth() - (int) cRU_InfotechPointers.get(0).getLeft();
			int h2 = cRU_InfotechPointers.get(0).getHeight() + (int) cRU_InfotechPointers.get(0).getTop() <= originalImage.getHeight() ? cRU_InfotechPointers.get(0).getHeight() : originalImage.getHeight() - (int) cRU_InfotechPointers.get(0).getTop();
			
			CRU_InfotechUtils.w1=w;
			CRU_InfotechUtils.h1=h;
			CRU_InfotechUtils.x1=x;
			CRU_InfotechUtils.y1=y;
			CRU_InfotechUtils.face1=getFace(Bitmap.createBitmap(originalImage, x, y, w, h));
			
			CRU_InfotechUtils.w2=w2;
			CRU_InfotechUtils.h2=h2;
			CRU_InfotechUtils.x2=x2;
			CRU_InfotechUtils.y2=y2;
			CRU_InfotechUtils.face2=getFace(Bitmap.createBitmap(originalImage, x2, y2, w2, h2));
			
			cRU_InfotechPointers.clear();
			
		}
		// Set even when the crop was skipped, so later calls only redraw.
		swapped = true;
		invalidate();
	}
	
	// Cuts the bitmap to the shape of the face mask
	Bitmap getFace(Bitmap bitmap){
		// The mask is scaled to the crop size and drawn first. SRC_IN then keeps the crop's pixels
		// only where the mask is opaque, using the mask's alpha, in an ARGB_8888 bitmap of the
		// same size.
		Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.facemask);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(Bitmap.createScaledBitmap(mask, bitmap.getWidth(), bitmap.getHeight(), true), 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
	
	/**
	 * Starts at -1, and the touch handler only ever sets it back to -1.
	 */
	int getSelectedFace(){
		return selectedFace;
	}
	
	boolean isSwapped(){
		return swapped;
	}
	
}
