/*
 * Helpers for bitmaps. compress scales a bitmap so that one side becomes
 * PictureAcquire.COMPRESSED_SIZE and keeps the aspect ratio. Other helpers turn a bitmap into JPEG
 * bytes or into a string passed through Utils, take a file name from a URL, and detach an
 * ImageView's bitmap before handing it to BitmapFactoryHelper for recycling.
 */
package com.telvovex.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static Bitmap compress(Bitmap data) {

		// The options object only holds the source width and height here; nothing is decoded
		// through it.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 以偏离 640 较大的一边为基准，按原始宽高比计算目标尺寸
		opts.inJustDecodeBounds = true;
		opts.outWidth = data.getWidth();
		opts.outHeight = data.getHeight();
		boolean scaleByHeight = false;
		// With >=, a tie goes to the height. Example with a target of 640 and a 1000x500 source:
		// the height is 140 away and the width 360 away, so the width is used, giving 640x320.
		if (Math.abs(opts.outHeight - PictureAcquire.COMPRESSED_SIZE) >= Math.abs(opts.outWidth - PictureAcquire.COMPRESSED_SIZE)) {
			scaleByHeight = true;
		}
		int nWidth;
		int nHeight;
		double scale;
		if (scaleByHeight) {
			scale = (double) opts.outWidth / opts.outHeight;
			nWidth = (int) (PictureAcquire.COMPRESSED_SIZE * scale);
			nHeight = PictureAcquire.COMPRESSED_SIZE;
		} else {
			scale = (double) opts.outHeight / opts.outWidth;
			nHeight = (int) (PictureAcquire.COMPRESSED_SIZE * scale);
			nWidth = PictureAcquire.COMPRESSED_SIZE;
		}
		opts.inJustDecodeBounds = false;
		double inSampleSize = 0;
		while (true) {
			try {
				opts.inSampleSize = 2;

				// The factors are target over source, 640/1000 = 0.64 and 320/500 = 0.64 in the
				// example, so both axes shrink alike.
				float scaleWidth = ((float) nWidth / opts.outWidth);
				float scaleHeight = ((float) nHeight / opts.outHeight);
				// 取得想要缩放的matrix参数
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				// The matrix is applied to the whole source area; false turns off filtering while
				// scaling.
				return Bitmap.createBitmap(data, 0, 0, opts.outWidth,
						opts.outHeight, matrix, false);
			} catch (Exception e) {
				inSampleSize *= 2;
			}
		}
	}

	/**
	 * If the bitmap is null or encoding fails, Utils.wrapBitmap receives null.
	 */
	public static String wrapAfterImage(Bitmap resultBitmap) {
		return Utils.wrapBitmap(resultBitmapToString(resultBitmap));
	}

	/**
	 * Returns null for a null bitmap or when Utils.bitmapToStr64 throws IOException.
	 */
	public static String resultBitmapToString(Bitmap resultBitmap) {
		String result = null;
		if (resultBitmap != null) {
			try {
				result = Utils.bitmapToStr64(resultBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * quality is passed straight to Bitmap.compress as JPEG quality; a null bitmap yields null.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap, int quality) {
		byte[] result = null;
		if (bitmap == null) {

		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			result = out.toByteArray();
		}
		return result;
	}

	/**
	 * url must not be null. The part after the last slash replaces the URL only if it holds both
	 * "_" and ",", so "a/b_c,d.jpg" gives "b_c,d.jpg". A slash at index 0 or at the end keeps the
	 * whole URL.
	 */
	public static String getImageNameFromUrl(String url) {
		int i = url.lastIndexOf("/");
		if (i > 0 && i < url.length() - 1) {
			String serverFileName = url.substring(i + 1);
			Log.d("Test", serverFileName);
			if (serverFileName != null && serverFileName.contains("_")
					&& serverFileName.contains(",")) {
				url = serverFileName;
			}
		}
		return url;
	}

	public static void recycleImageViewBitmap(ImageView imageView) {
		if (imageView != null) {

			Drawable drawable = imageView.getDrawable();
			// Only BitmapDrawable is handled; other drawables stay on the view.
			if (drawable != null && drawable instanceof BitmapDrawable) {
				// The callback and the image are cleared first, so the view no longer draws the
				// bitmap when it is handed on for recycling.
				drawable.setCallback(null);
				Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
				imageView.setImageBitmap(null);
				imageView.setImageDrawable(null);

				if (bmp != null && !bmp.isRecycled()) {
					BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(
							bmp);
				}
			}
		}
	}
}
