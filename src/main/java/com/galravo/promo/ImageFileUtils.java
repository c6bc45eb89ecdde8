package com.galravo.promo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileUtils {
	/**
	 * Copy all data from one stream to another
	 */
	public static void copyStream(InputStream source, OutputStream target) {
		try {
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			for (;;) {
				int count = source.read(buffer, 0, bufferSize);
				if (count == -1)
					break;
				target.write(buffer, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Decode bitmap from file
	 */
	public static Bitmap decodeSampledBitmap(File f) {
		Bitmap result = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;

			// Find the scale value
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}

			// Decode full image
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inScaled = false;
			result = BitmapFactory.decodeStream(new FileInputStream(f), null,
					o2);
		} catch (FileNotFoundException e) {
		}
		return result;
	}

	/**
	 * Get cache directory of device
	 */
	public static File getStorageDirectory(Activity activity) {
		File cacheDir = null;
		try {
			String sdState = android.os.Environment.getExternalStorageState();
			if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
				File sdDir = android.os.Environment.getExternalStorageDirectory();
				cacheDir = new File(sdDir, PromoDialog.cacheDirName);
			} else {
				cacheDir = activity.getCacheDir();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} catch (Exception e) {
		}
		return cacheDir;
	}
}
