package com.pelverio.faceswap.multitouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.pelverio.faceswap.R;

/**
 * One face as a sticker: its bitmap is drawn through a matrix, dragged with one finger and scaled
 * and turned about its centre with two. In edit mode it shows a frame and a delete handle at its
 * top-left corner.
 */
public class CRU_InfotechFaceSticker extends View {

	public interface OperationListener {
		void onDeleteClick();

		void onEdit(CRU_InfotechFaceSticker stickerView);

		void onTop(CRU_InfotechFaceSticker stickerView);
	}

	Bitmap mBitmap, deleteBitmap;
	Matrix matrix = new Matrix();
	boolean isInEdit;
	OperationListener operationListener;
	float lastX, lastY, lastDistance, lastAngle;
	Paint framePaint = new Paint();

	public CRU_InfotechFaceSticker(Context context) {
		super(context);
		deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2);
	}

	public void SetImageBitmap(Bitmap b, int x, int y) {
		mBitmap = b;
		matrix.setTranslate(x, y);
		invalidate();
	}

	public Bitmap getImage() {
		return mBitmap;
	}

	// The new bitmap is fitted to the old one's place, size and turn
	public void setImage(Bitmap b) {
		// Scaling in the old bitmap's space keeps the drawn area. An old width of 100 and a new
		// one of 200 give a factor of 0.5. SetImageBitmap must have run first.
		matrix.preScale(mBitmap.getWidth() / (float) b.getWidth(), mBitmap.getHeight() / (float) b.getHeight());
		mBitmap = b;
		invalidate();
	}

	public void setInEdit(boolean isInEdit) {
		this.isInEdit = isInEdit;
		invalidate();
	}

	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}

	// The bitmap's corners on the view, clockwise from the top-left
	float[] corners() {
		float[] p = { 0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight() };
		matrix.mapPoints(p);
		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, matrix, null);
		if (isInEdit) {
			float[] p = corners();
			for (int i = 0; i < 8; i += 2) {
				// (i + 2) % 8 joins the last corner back to the first, which closes the frame.
				canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], framePaint);
			}
			// The handle is centred on the top-left corner, and onDelete tests the same square.
			canvas.drawBitmap(deleteBitmap, p[0] - deleteBitmap.getWidth() / 2f, p[1] - deleteBitmap.getHeight() / 2f, null);
		}
	}

	boolean onDelete(float x, float y) {
		float[] p = corners();
		return Math.abs(x - p[0]) <= deleteBitmap.getWidth() / 2f && Math.abs(y - p[1]) <= deleteBitmap.getHeight() / 2f;
	}

	boolean onBitmap(float x, float y) {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		float[] p = { x, y };
		// Touches are mapped into bitmap pixels, so a turned sticker is tested by its true shape,
		// not its bounding box.
		inverse.mapPoints(p);
		return p[0] >= 0 && p[0] <= mBitmap.getWidth() && p[1] >= 0 && p[1] <= mBitmap.getHeight();
	}

	float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	float angle(MotionEvent event) {
		// This is the angle of the line from pointer 0 to pointer 1.
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}

	/**
	 * A press that hits neither the delete handle nor the bitmap is not taken, so it reaches the
	 * views below.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The delete check runs before onBitmap because half the handle lies outside the
			// bitmap.
			if (isInEdit && onDelete(event.getX(), event.getY())) {
				operationListener.onDeleteClick();
				return true;
			}
			if (!onBitmap(event.getX(), event.getY())) {
				return false;
			}
			if (!isInEdit) {
				operationListener.onEdit(this);
			}
			operationListener.onTop(this);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// These set the baseline for the pinch. Without it, lastDistance stays 0 and the first
			// scale would divide by zero.
			lastDistance = distance(event);
			lastAngle = angle(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				// The centre comes from the current matrix, so scaling and turning pivot on the
				// sticker even after a drag.
				float[] c = { mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f };
				matrix.mapPoints(c);
				float distance = distance(event), angle = angle(event);
				// For example, fingers going from 10 to 20 apart scale by 2.
				matrix.postScale(distance / lastDistance, distance / lastDistance, c[0], c[1]);
				matrix.postRotate(angle - lastAngle, c[0], c[1]);
				lastDistance = distance;
				lastAngle = angle;
			} else {
				// This drags by the step since the last event. lastX and lastY are kept at the end
				// of the method.
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left down goes on dragging from where it is
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			// Returning here skips the update below, which would take pointer 0 even when that is
			// the finger that lifted.
			return true;
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
