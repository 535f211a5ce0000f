/*
 * Two stateless helpers: a connectivity check and a decoder from Base64 text to an image.
 */
package net.miterix.bloodline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

public class Utility {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null; a network that is present but not connected, such as one
		// still connecting, also counts as unavailable.
		return info != null && info.isConnected();
	}

	// Base64 text to Bitmap; null when it isn't an image
	public static Bitmap StringToBitMap(String encodedString) {
		try {
			byte[] bytes = Base64.decode(encodedString, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}
}
