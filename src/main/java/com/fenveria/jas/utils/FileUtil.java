package com.fenveria.jas.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Host avatars are kept as JPEG files in the app's own files folder.
 */
public class FileUtil {

	/**
	 * 加载本地图片; null when the path is empty or the file is missing or not an image.
	 */
	public static Bitmap getLoacalBitmap(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Writes the bitmap as a JPEG named fileName and returns its full path, or "" when it could
	 * not be written.
	 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), fileName);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return file.getAbsolutePath();
	}
}
