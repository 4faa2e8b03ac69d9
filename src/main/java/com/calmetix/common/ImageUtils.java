package com.calmetix.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.calmetix.R;
import com.calmetix.entity.ImageItem;
import com.calmetix.utils.DirManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image helpers: preparing a picked or taken photo for sending, and sizing chat image bubbles.
 */
public class ImageUtils {

	/** Longest side, in pixels, of an image prepared for sending. */
	private static final int MAX_SIDE = 1280;
	/**
	 * JPEG quality for Bitmap.compress, on its 0..100 scale.
	 */
	private static final int JPEG_QUALITY = 80;

	/**
	 * Only read and changed inside the synchronized newTmpPath. It keeps two names made in the
	 * same millisecond apart.
	 */
	private static int sFileCount = 0;

	/**
	 * Makes a copy of the image at path that is fit for sending: upright (the camera's EXIF
	 * orientation applied), at most MAX_SIDE pixels on its longest side, JPEG, in the app's temp
	 * image folder under a new name (callers reuse their source path for the next photo). Returns
	 * the copy's path and size; an image that cannot be read comes back as the given path with
	 * size 0x0.
	 */
	/**
	 * Decodes the image at path reduced by the largest power of two that keeps its longest side at
	 * least maxSide pixels (whole when it is smaller); null when it cannot be read.
	 */
	public static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// If the bounds cannot be read, both sides are negative, the loop never runs and the
		// sample size stays 1. Example: 4000x3000 with maxSide 1280 stops at 2, since 4000 / 4 =
		// 1000 < 1280, and decodes 2000x1500.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static ImageItem imageHanlder(String path) {
		ImageItem item = new ImageItem();

		Bitmap bitmap = decodeFile(path, MAX_SIDE);
		if (bitmap == null) {
			item.setPhotoPath(path);
			return item;
		}

		Matrix matrix = new Matrix();
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		// The power-of-two decode can still be up to twice maxSide. Example: 2000x1500 scales by
		// 1280 / 2000 = 0.64 to 1280x960.
		if (longest > MAX_SIDE) {
			float scale = (float) MAX_SIDE / longest;
			matrix.postScale(scale, scale);
		}
		// The orientation is read from the file on disk, because the decoded bitmap carries no
		// EXIF. It is applied after the scale, so the scale is measured on the unrotated sides.
		int degrees = readRotation(path);
		if (degrees != 0) {
			matrix.postRotate(degrees);
		}
		// An identity matrix (small image, no rotation) skips making a second bitmap.
		if (!matrix.isIdentity()) {
			Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap may return the same instance. Recycling it then would destroy the
			// bitmap about to be written.
			if (transformed != bitmap) {
				bitmap.recycle();
				bitmap = transformed;
			}
		}

		String outPath = newTmpPath();
		try {
			FileOutputStream fos = new FileOutputStream(outPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
			fos.close();
			item.setPhotoPath(outPath);
		} catch (IOException e) {
			e.printStackTrace();
			item.setPhotoPath(path);
		}
		// The size is read after rotating, so a 90° or 270° photo reports its sides swapped. It
		// must be read before the recycle below.
		item.setWidth(bitmap.getWidth());
		item.setHeight(bitmap.getHeight());
		bitmap.recycle();
		return item;
	}

	/**
	 * On-screen size, in pixels, of a chat image whose size in dp is given: the image's own size,
	 * scaled down to fit the R.dimen.chat_img_size square when it is larger, keeping its shape.
	 */
	public static float[] showImgSize(Context context, float width, float height) {
		// getDimension already returns pixels, while width and height come in dp and are
		// multiplied by the density. Example: max 300 px, density 2, 200x100 dp gives 400x200,
		// scaled by min(0.75, 1.5) to 300x150.
		float max = context.getResources().getDimension(R.dimen.chat_img_size);
		float density = context.getResources().getDisplayMetrics().density;
		float w = width * density;
		float h = height * density;
		// Smaller images are only converted to pixels, never enlarged.
		if (w > max || h > max) {
			float scale = Math.min(max / w, max / h);
			w *= scale;
			h *= scale;
		}
		return new float[] { w, h };
	}

	/**
	 * Only the three plain rotations are turned into degrees. Mirrored orientations, a missing tag
	 * or an unreadable file all give 0.
	 */
	private static int readRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	private static synchronized String newTmpPath() {
		sFileCount++;
		// Time plus counter: two calls in the same millisecond still get different names.
		return DirManager.getTmpImgDir() + System.currentTimeMillis() + "_" + sFileCount + ".jpg";
	}
}
