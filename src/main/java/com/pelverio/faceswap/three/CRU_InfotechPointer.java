/*
 * An editable oval over the image. It keeps a rectangle and draws it with handle bitmaps at the
 * midpoints of its four edges. It also turns touches into a resize or a drag. A gesture runs
 * onTouchDown to choose a handle or move mode, then onTouchMove to apply pixel deltas, then
 * onTouchUp to clear the choice. The handle bitmaps, the view size and the image size are read
 * from static fields of CRU_InfotechSwapFace, so those must be loaded before the oval is drawn or
 * touched.
 */
package com.pelverio.faceswap.three;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class CRU_InfotechPointer {
	
	/**
	 * Edges are in view pixels, and the image is drawn at the origin; width and height are right
	 * minus left and bottom minus top, truncated to int.
	 */
	float left, top, right, bottom;
    /**
     * Mode flags are set by onTouchDown, read by onTouchMove and cleared together by onTouchUp.
     */
    boolean leftTouch, rightTouch, topTouch, bottomTouch, touch, moveAll;

    public CRU_InfotechPointer(float x, float y, float x2, float y2) {
    	left = x;
    	top = y;
    	right = x2;
    	bottom = y2;
    }
    public int getWidth(){
    	return (int)(right - left);
    }
    public int getHeight(){
    	return (int)(bottom - top);
    }
	
	public void drawOnCanvas(Canvas canvas){
    	Paint paint = new Paint(); 
    	paint.setColor(Color.WHITE); 
    	paint.setStyle(Paint.Style.STROKE); 
    	paint.setStrokeWidth(3);
    	RectF rect = new RectF(left, top, right ,bottom); 
    	canvas.drawOval(rect, paint);
    	canvas.drawBitmap(CRU_InfotechSwapFace.hPointer, left - CRU_InfotechSwapFace.hPointer.getWidth()/2, (top + bottom)/2 - CRU_InfotechSwapFace.hPointer.getHeight()/2, null);
    	canvas.drawBitmap(CRU_InfotechSwapFace.hPointer, right - CRU_InfotechSwapFace.hPointer.getWidth()/2, (top + bottom)/2 - CRU_InfotechSwapFace.hPointer.getHeight()/2, null);
    	canvas.drawBitmap(CRU_InfotechSwapFace.vPointer, (right+ left)/2 - CRU_InfotechSwapFace.vPointer.getWidth()/2, top - CRU_InfotechSwapFace.vPointer.getHeight()/2, null);
    	canvas.drawBitmap(CRU_InfotechSwapFace.vPointer, (right+ left)/2 - CRU_InfotechSwapFace.vPointer.getWidth()/2, bottom - CRU_InfotechSwapFace.vPointer.getHeight()/2, null);
    }
    // Returns true only when one of the four edge handles was hit
    public boolean onTouchDown(float x, float y) {
    	// Each handle is hit within a radius equal to the hPointer height, checked in the order
    	// left, top, right, bottom. When handles overlap, the first match wins. The top and bottom
    	// checks also use hPointer.
    	if (Math.sqrt(Math.pow(left - x, 2) + Math.pow(((top + bottom)/2 - y), 2)) <= CRU_InfotechSwapFace.hPointer.getHeight()) {
    		leftTouch = true;
    		touch = true;
    	}else if (Math.sqrt(Math.pow((left + right)/2 - x, 2) + Math.pow((top - y), 2)) <= CRU_InfotechSwapFace.hPointer.getHeight()) {
    		topTouch = true;
    		touch = true;
    	}else if (Math.sqrt(Math.pow((right  - x), 2) + Math.pow(((top + bottom)/2 - y), 2)) <= CRU_InfotechSwapFace.hPointer.getHeight()) {
    		rightTouch = true;
    		touch = true;
    	}else if (Math.sqrt(Math.pow(((left + right)/2 - x), 2) + Math.pow((bottom - y), 2)) <= CRU_InfotechSwapFace.hPointer.getHeight()) {
    		bottomTouch = true;
    		touch = true;
    	}else{
    		// A press strictly inside the rectangle but off every handle starts a drag (moveAll),
    		// yet the method still returns false.
    		if (x > left && x < right && y < bottom && y > top) {
    			moveAll = true;
    		}
    		return false;
    	}
    	return true;
    }
    /**
     * A strict interior test: a point on an edge counts as outside.
     */
    boolean touch(float x, float y){
    	if (x <= left || x >= right  || y <= top || y >= bottom) {
    		return false;
    	}
    	return true;
    }
    public void onTouchMove(float x, float y) {
    	// Resizing is symmetric. The dragged edge moves by the delta and the opposite edge by its
    	// negative, so the centre stays put and the width changes by twice the delta. The guard
    	// keeps the new width above the handle width: with left=100, right=300, handle 40, x=70
    	// gives width 60, but x=90 is rejected.
    	if (leftTouch && left + 2*x < right - CRU_InfotechSwapFace.hPointer.getWidth()) {
			left += x;
			right -= x;
		}else if (rightTouch && right + 2*x > left + CRU_InfotechSwapFace.hPointer.getWidth()){
			right += x;
			left -= x;
		}else if (bottomTouch && bottom + 2*y > top + CRU_InfotechSwapFace.hPointer.getHeight()) {
			top -= y;
			bottom += y;
		}else if (topTouch && top + CRU_InfotechSwapFace.hPointer.getHeight() < bottom - 2*y) {
			top += y;
			bottom -= y;
		}
    	// A drag checks each axis against the view size on its own. If only one axis would leave
    	// the view, only the other axis moves; if both would, nothing moves.
    	if (moveAll) {
    		boolean wrongX = false, wrongY = false;
    		if (left + x < 0 || right + x >= CRU_InfotechSwapFace.viewWidth) {
				wrongX = true;
			}if (top + y <= 0 || bottom + y >= CRU_InfotechSwapFace.viewHeight) {
				wrongY = true;
			}
    		
    		if(wrongX == false && wrongY == false){
    			left += x;
    			right += x;
    			top += y;
    			bottom += y;
    		}else if(wrongX == false || wrongY == false){
    			if(wrongX == true){
    				top += y;
        			bottom += y;
    			}else {
    				left += x;
        			right += x;
    			}
    		}
		}
    	// This final clamp to the image bounds runs after every move, whatever mode is set.
    	if (left < 0) {
			left = 0;
		}if (right > CRU_InfotechSwapFace.originalImage.getWidth()) {
			right = CRU_InfotechSwapFace.originalImage.getWidth();
		}if (top <= 0) {
			top = 0;
		}if (bottom > CRU_InfotechSwapFace.originalImage.getHeight()) {
			bottom = CRU_InfotechSwapFace.originalImage.getHeight();
		}
    	
    }
    
    
    public boolean isLeftTouch() {
		return leftTouch;
	}
	public void setLeftTouch(boolean leftTouch) {
		this.leftTouch = leftTouch;
	}
	public boolean isRightTouch() {
		return rightTouch;
	}
	public void setRightTouch(boolean rightTouch) {
		this.rightTouch = rightTouch;
	}
	public boolean isTopTouch() {
		return topTouch;
	}
	public void setTopTouch(boolean topTouch) {
		this.topTouch = topTouch;
	}
	public boolean isBottomTouch() {
		return bottomTouch;
	}
	public void setBottomTouch(boolean bottomTouch) {
		this.bottomTouch = bottomTouch;
	}
	public boolean isTouch() {
		return touch;
	}
	public void setTouch(boolean touch) {
		this.touch = touch;
	}
	public boolean isMoveAll() {
		return moveAll;
	}
	public void setMoveAll(boolean moveAll) {
		this.moveAll = moveAll;
	}
	
	/**
	 * Must be called when a gesture ends; otherwise the next gesture's moves keep resizing or
	 * dragging.
	 */
	public void onTouchUp() {
		leftTouch = false;
    	topTouch = false;
    	rightTouch = false;
    	bottomTouch = false;
    	moveAll = false;
    	touch = false;
		
	}
	public float getLeft() {
		return left;
	}
	public void setLeft(float left) {
		this.left = left;
	}
	public float getTop() {
		return top;
	}
	public void setTop(float top) {
		this.top = top;
	}
	public float getRight() {
		return right;
	}
	public void setRight(float right) {
		this.right = right;
	}
	public float getBottom() {
		return bottom;
	}
	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
}
