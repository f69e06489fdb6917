/*
 * Gets pictures from the camera, the gallery picker or a URL, and loads, shrinks and rotates them
 * as Bitmaps. getImageFromCamera and getImageFromLocal first delete the fixed file on external
 * storage that the matching load method reads back, then start a picker activity with request code
 * TAKE_PICTURE or SELECT_PICTURE. loadCameraFile and loadLocalBitmap read the EXIF orientation,
 * optionally rewrite a downscaled JPEG through resizeImage, decode the file, rotate it and hand
 * the unrotated bitmap to BitmapFactoryHelper for recycling. getImageFromNet decodes a URL on a
 * new thread and posts the bitmap, or null, to a Handler.
 */
package com.telvovex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.telvovex.http.QAskTrafficStatsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PictureAcquire {
	private static final String TAG = "PictureAcquire";
	
    /**
     * TAKE_PICTURE and SELECT_PICTURE are the request codes passed to startActivityForResult by
     * getImageFromCamera and getImageFromLocal, so activity results have to be matched against
     * them.
     */
    public final static int CAMERA = 1;
    public final static int GALLERY = 2;
    public final static int TAKE_PICTURE = 3;
    public final static int SELECT_PICTURE = 4;
    public final static int SHOW_PICTURE = 5;
    public final static int SAVE_PICTURE = 6;
    /**
     * File names resolved against the external storage root: the camera output, and the compressed
     * copy of a gallery pick.
     */
    public final static String PORTRAIT_IN_CAMERA = "camera.jpg";
    public final static String PORTRAIT_IN_GALLERY = "gallery.jpg";
    
    public static String IMAGE_PATH;
    
    /**
     * Decodes srcPath downsampled and rewrites it as a quality-100 JPEG at desPath. It returns
     * silently, leaving desPath untouched, if the source is missing or decoding fails. The source
     * is deleted only after a successful decode, so srcPath equal to desPath with delSource true
     * replaces the file in place.
     */
    public static void resizeImage(String srcPath, String desPath, int maxSize,
            boolean delSource) {
        Bitmap bitmapImage = null;
        File temp = new File(srcPath);
        if (!temp.exists())
            return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        String filePath = temp.getAbsolutePath();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactoryHelper.getInstance().decodeFile(filePath, options);
        // Example: a 3264x2448 photo gives 3264 / 640 + 2 = 7, which the decoder may round down to
        // a power of two, 4.
        int maxWHSize = Math.max(options.outHeight, options.outWidth);
        // sample size is derived from a fixed 640px target, not from maxSize
        int inSampleSize = maxWHSize / COMPRESSED_SIZE + 2;
        // Throwable also catches OutOfMemoryError; bitmapImage then stays null and the method
        // returns before touching any file.
        try {
            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            bitmapImage = BitmapFactoryHelper.getInstance().decodeFile(filePath, options);
        } catch (Throwable e) {
        	
        }
        if (bitmapImage == null)
            return;
        // When srcPath equals desPath, as in loadCameraFile, the stream below recreates the file
        // that is deleted here.
        if (delSource)
            temp.delete();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(desPath);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // The decoded bitmap is recycled only on the success path; it is never returned to the
            // caller.
            if (bitmapImage != null)
                bitmapImage.recycle();
        } catch (Exception e) {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            e.printStackTrace();
        }
    }
    	
    /**
     * Scales the side whose length is farther from maxSize to exactly maxSize, keeping the aspect
     * ratio. Example: 1200x800 with maxSize 640 compares 160 with 560, so width becomes 640 and
     * height 640 * 800 / 1200 = 426. The result is originalBmp itself unless both factors are
     * below 1, and null if createBitmap throws.
     */
    public static Bitmap resizeImage(Bitmap originalBmp, int maxSize) {
        Bitmap bitmapImage = null;
			boolean scaleByHeight = Math.abs(originalBmp.getHeight() - maxSize) >= Math
					.abs(originalBmp.getWidth() - maxSize);
			int newWidth, newHeight;
			if (scaleByHeight) {
				double scale = originalBmp.getWidth()
						/ (double) originalBmp.getHeight();
				newWidth = (int) (maxSize * scale);
				newHeight = maxSize;
			} else {
				double scale = originalBmp.getHeight()
						/ (double) originalBmp.getWidth();
				newHeight = (int) (maxSize * scale);
				newWidth = maxSize;
			}
			float scaleWidth = ((float) newWidth)
					/ (float) originalBmp.getWidth();
			float scaleHeight = ((float) newHeight)
					/ (float) originalBmp.getHeight();
	    try
	    {
			// Only shrinks: if either factor is 1 or more the original object is returned, so
			// callers must not recycle both.
			if (scaleWidth < 1 && scaleHeight < 1) {
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				
                    Log.d("Test", "changed image scale");
                    bitmapImage = Bitmap.createBitmap(originalBmp, 0, 0,
                            originalBmp.getWidth(), originalBmp.getHeight(),
                            matrix, false);
                } else {
                    bitmapImage = originalBmp;
                }
	    }
	    catch (Exception e)
	    {
	    	Log.d("Test", e.toString());
	    	return bitmapImage;
	    }

        return bitmapImage;
    }
	
    /**
     * Deletes any earlier gallery.jpg so a stale copy is not read later, then asks any image
     * picker for one image under SELECT_PICTURE; a toast is shown if no activity handles the
     * intent.
     */
    public static void getImageFromLocal(final Activity activity) {
			File galleryImage = new File(Environment.getExternalStorageDirectory(), PictureAcquire.PORTRAIT_IN_GALLERY);
			if (galleryImage.exists()) {
				galleryImage.delete();
			}
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PictureAcquire.PORTRAIT_IN_GALLERY)));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				activity.startActivityForResult(intent, PictureAcquire.SELECT_PICTURE);
			} catch (ActivityNotFoundException e) {
				Utils.showToastInfo(activity, "您的设备不支持相册功能");
			}
    }
    
    /**
     * Each call starts its own thread. Only message.obj is set, holding the bitmap or null after
     * any exception, so the handler can tell success from failure only by obj. handleMessage runs
     * on the Handler's looper, not on the download thread.
     */
    public static void getImageFromNet(final String url,final Handler  handler)
    {
		Runnable readImageThread =new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
				  Bitmap  bitmap = readBitMapFromNet(url);
				  Message  message = new Message();
				  message.obj = bitmap;
				  handler.sendMessage(message);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Message  message = new Message();
					message.obj = null;
					handler.sendMessage(message);
				}				
			}         
		 };
		new Thread(readImageThread).start();
    }
    
	/**
	 * Opens the URL, adds the reported content length to the traffic statistics before reading the
	 * body, and decodes the stream. IOExceptions are rethrown wrapped in RuntimeException;
	 * getImageFromNet catches Exception, so either way its handler receives null.
	 */
	public static Bitmap readBitMapFromNet(String imageUrl) throws Exception
	{
		URL myFileUrl = null;
		try 
		{
			myFileUrl = new URL(imageUrl);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		try
		{
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			
			QAskTrafficStatsUtils.getInstance().addDownloadBytesByCurrentNetWorkType(conn.getContentLength());
			
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactoryHelper.getInstance().decodeStream(is);
			is.close();
			return bitmap;
		} 
		catch (IOException e) 
		{
			throw new RuntimeException(e);
		}

	}
    
    
    /**
     * Deletes camera.jpg first so loadCameraFile cannot pick up an older photo; EXTRA_OUTPUT asks
     * the camera app to write the full image there.
     */
    public static void getImageFromCamera(final Activity activity) {   		 
		File temp = new File(Environment.getExternalStorageDirectory(), PictureAcquire.PORTRAIT_IN_CAMERA);
				if (temp.exists()) {
					temp.delete();
				}
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PictureAcquire.PORTRAIT_IN_CAMERA)));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					activity.startActivityForResult(intent, PictureAcquire.TAKE_PICTURE);
				} 
				catch (ActivityNotFoundException e) 
				{
					Utils.showToastInfo(activity, "您的设备不支持相机功能");
				}
    }
    
    /**
     * Maps EXIF orientation to clockwise degrees 90, 180 or 270. Normal, mirrored or transposed
     * values, a missing tag and an unreadable file all give 0.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
 
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.e(TAG, "cannot read exif", ex);
        }
 
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
 
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
 
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
 
        return degree;
    }
    
    /**
     * Rotates about the centre with filtering. source comes back unchanged for 0 degrees, null
     * input or OutOfMemoryError, and is never recycled here, so callers compare the result with
     * their input to know whether a new bitmap exists.
     */
    public static Bitmap rotate(Bitmap source, int degrees) {
        if (degrees != 0 && source != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, ((float) source.getWidth()) / 2, ((float) source.getHeight()) / 2);
            try {
                Bitmap b = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                if (source != b) {
                    source = b;
                }
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Out of memory!");
            }
        }
        return source;
    }
    
    /**
     * Resolves a content URI string to a filesystem path by reading the DATA column of the first
     * row; returns null if the resolver gives no cursor.
     */
    public static String getSelectorGalleryFilePath(Activity context, String data){
        String[] proj = {MediaStore.Images.Media.DATA};
        Uri uri = Uri.parse(data);
        Cursor actualimagecursor = context.getContentResolver().query(uri, proj, null, null,  null);
        String img_path  = null;
        if (actualimagecursor != null) {
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			img_path = actualimagecursor
					.getString(actual_image_column_index);
			actualimagecursor.close();
        }
			return img_path;
   }

	/**
	 * tmpImageName starting with "file:" is used as a file path; anything else is resolved through
	 * the content resolver, which requires context to be an Activity.
	 */
	public static Bitmap loadLocalBitmap(Context context, boolean isCompress,
	    String tmpImageName) {
		String srcPath;
		if (tmpImageName.indexOf("file:") == 0) {
			Uri uri = Uri.parse(tmpImageName);
			srcPath = uri.getPath();
		} else {
			srcPath = getSelectorGalleryFilePath((Activity) context,
			    tmpImageName);
		}

		// Read from the original before compressing, because Bitmap.compress writes no EXIF data,
		// so the downscaled copy would report 0.
		int degree = getExifOrientation(srcPath);
		File galleryFile;

		// The downscaled copy goes to gallery.jpg and the original is kept. If resizing fails
		// silently, readBmpFromFile gets whatever gallery.jpg already holds.
		if (isCompress) {
			File temp = new File(Environment.getExternalStorageDirectory(),
			    PictureAcquire.PORTRAIT_IN_GALLERY);
			PictureAcquire.resizeImage(srcPath, temp.getAbsolutePath(),
			    PictureAcquire.COMPRESSED_SIZE, false);

			galleryFile = new File(Environment.getExternalStorageDirectory(),
			    PictureAcquire.PORTRAIT_IN_GALLERY);

		} else
			galleryFile = new File(srcPath);

		Bitmap bitmap = Utils.readBmpFromFile(galleryFile);
		Bitmap result = null;
		if (bitmap != null) {
			if (degree != 0) {
				result = PictureAcquire.rotate(bitmap, degree);
				// The pre-rotation bitmap is handed to the helper for recycling only when rotate
				// produced a separate bitmap.
				if (result != bitmap && !bitmap.isRecycled())
					BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(bitmap);
			} else
				result = bitmap;
		}
		return result;
	}
	
	/**
	 * Reads camera.jpg, the file getImageFromCamera asked the camera app to fill; rotation and
	 * recycling follow the same steps as loadLocalBitmap.
	 */
	public static Bitmap loadCameraFile(Context context, boolean isCompress) {
		File cameraFile = new File(Environment.getExternalStorageDirectory(),
		    PORTRAIT_IN_CAMERA);
		String cameraFilePath = cameraFile.getAbsolutePath();
		Log.d("Test", "file=" + cameraFilePath);
		// Taken before resizeImage overwrites the file in place, since the rewritten JPEG carries
		// no orientation tag.
		int degree = getExifOrientation(cameraFilePath);
		if (isCompress) {
			PictureAcquire.resizeImage(cameraFilePath, cameraFilePath,
			    PictureAcquire.COMPRESSED_SIZE, true);
		}
		
		File cameraImageFile = new File(Environment.getExternalStorageDirectory(),
			PictureAcquire.PORTRAIT_IN_CAMERA);
		
		Bitmap bitmap = Utils.readBmpFromFile(cameraImageFile, 1);
		Bitmap result = null;
		if (bitmap != null) {
			if (degree != 0) {
				result = PictureAcquire.rotate(bitmap, degree);
				if (result != bitmap && !bitmap.isRecycled())
					BitmapFactoryHelper.getInstance().recycleBitmapFromBmpMap(bitmap);
			} else
				result = bitmap;
		}
		return result;
	}

	/**
	 * Target size passed to resizeImage by both load methods, and the divisor for its sample size.
	 */
	public static final int COMPRESSED_SIZE = 640;
}
