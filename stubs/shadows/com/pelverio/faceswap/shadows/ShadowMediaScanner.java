// Stand-in for the phone's media scanner, which Robolectric lacks: the platform scans a file:// uri
// handed to the camera or to share into the media store and hands on the uri it answers, and here no
// media provider answers. This Robolectric shadow keeps no media store: the file's own uri stands for it.
package com.pelverio.faceswap.shadows;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.File;

@Implements(MediaStore.class)
public class ShadowMediaScanner extends ShadowMediaStore {

	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
