// Stand-in for the phone's MediaStore.Images.Media.getBitmap: Robolectric's own answers a blank bitmap
// for any uri, so this Robolectric shadow decodes what the content resolver opens, as the platform does.
package com.pelverio.faceswap.shadows;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowMedia {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		InputStream input = cr.openInputStream(url);
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		input.close();
		return bitmap;
	}
}
