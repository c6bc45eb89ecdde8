package com.galravo.promo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageFileUtils {
	/**
	 * Copy all data from one stream to another; a read or write error is thrown to the caller
	 */
	public static void copyStream(InputStream source, OutputStream target) throws IOException {
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		for (;;) {
			// A read may return fewer bytes than the buffer holds, so only count bytes are
			// written. A return of -1 marks the end. Neither stream is closed here; the caller
			// owns both.
			int count = source.read(buffer, 0, bufferSize);
			if (count == -1)
				break;
			target.write(buffer, 0, count);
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
			// This bounds-only pass fills outWidth and outHeight without allocating any pixels.
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			FileInputStream boundsStream = new FileInputStream(f);
			BitmapFactory.decodeStream(boundsStream, null, o);
			boundsStream.close();

			// The new size we want to scale to
			final int REQUIRED_SIZE = 70;

			// Find the scale value
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halve while both halves stay at least 70. Example: 1000x600 goes to 500x300, then
			// 250x150, then 125x75, giving scale 8. A side under 140 keeps scale 1.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode full image
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inScaled = false;
			o2.inSampleSize = scale;
			FileInputStream imageStream = new FileInputStream(f);
			result = BitmapFactory.decodeStream(imageStream, null,
					o2);
			imageStream.close();
		} catch (IOException e) {
		}
		// Returns null when the file can't be opened or decoded.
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
			// The result of mkdirs is not checked. Any exception is swallowed, so the return may
			// be null or a directory that does not exist.
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} catch (Exception e) {
		}
		return cacheDir;
	}
}
