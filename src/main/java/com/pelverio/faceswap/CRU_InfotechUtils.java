/*
 * Holds static state that the app shares between screens: a face count, the cropped face bitmaps
 * and their source rectangles, which the swap view writes. It also has a helper that scales a
 * bitmap to fit a box.
 */
package com.pelverio.faceswap;

import android.graphics.Bitmap;

public class CRU_InfotechUtils 
{
	public static int total_face=0;
	
	public static Bitmap b=null;
	public static Bitmap face1=null,face2=null;
	/**
	 * x1, y1, w1, h1 give face1's crop rectangle in the source image, which swapFace takes from
	 * marker 1; x2, y2, w2, h2 give face2's, from marker 0.
	 */
	public static int w1=0,w2=0,h1=0,h2=0,x1=0,y1=0,x2=0,y2=0;
	/**
	 * Fits the bitmap inside the box keeping its aspect ratio; e.g. a 2000x1000 image into a
	 * 1080x1920 box gives 1080x540.
	 */
	public static Bitmap ResizeBitmap(Bitmap bit,int screen_width, int screen_height)
	{
		int layoutwidth=screen_width;
		int layoutheight=screen_height;
		int newwidth,newheight;
		int imagewidth = bit.getWidth();
	    int imageheight = bit.getHeight();
	    if (imagewidth >= imageheight) {
	        // landscape
	        newwidth = layoutwidth;
	        newheight = newwidth * imageheight / imagewidth;
	        if (newheight > layoutheight) {
	           // If the scaled height still overflows, the width shrinks by the same ratio. For
	           // example, 1000x1000 into 1080x720 first gives 1080x1080, then 720x720; integer
	           // division truncates.
	           newwidth = layoutheight * newwidth / newheight;
	           newheight = layoutheight;
	        }
	    } else {
	        // portrait
	        newheight = layoutheight;
	        newwidth = newheight * imagewidth / imageheight;
	        if(newwidth > layoutwidth) {
	        	newheight = newheight * layoutwidth / newwidth;
	        	newwidth = layoutwidth;
	        }
	    } 
		 Bitmap resized = Bitmap.createScaledBitmap(bit, newwidth, newheight, true);
		 return resized;
	}
}
