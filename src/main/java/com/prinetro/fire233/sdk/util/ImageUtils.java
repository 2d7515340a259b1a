package com.prinetro.fire233.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * First pass reads only the bounds; the second decodes at the reduced scale. The retry after
     * OutOfMemoryError uses identical options.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int width, int height){
        Bitmap newBmp = null;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, width, height);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        try {
            newBmp = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            try {
                newBmp = BitmapFactory.decodeFile(path, options);
            } catch (OutOfMemoryError out) {
                out.printStackTrace();
            }

        }
        return newBmp;
    }

	/**
	 * Example: a 4000x3000 image with a requested 1000x1000 gives ratios 3 and 4; the smaller, 3,
	 * is chosen. 12e6/9 is above the 2e6 cap, so the size rises to 3, which is still kept, ending
	 * at 3. A non-positive request dimension disables that axis, and the pixel cap too.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if ((height > reqHeight && reqHeight > 0) || (width > reqWidth && reqWidth > 0)) {

            if (reqHeight > 0 && reqWidth > 0) {
                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            } else if (reqHeight > 0) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else if (reqWidth > 0) {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

	        // This offers some additional logic in case the image has a strange
	        // aspect ratio. For example, a panorama may have a much larger
	        // width than height. In these cases the total pixels might still
	        // end up being too large to fit into memory, so we should be more aggressive
	        // with sample down the image (=larger inSampleSize).
	        final float totalPixels = width * height;

	        // Anything more than 2x the requested pixels we'll sample down further
	        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

	        // The cap is 0 when either request dimension is 0, and then this loop is skipped.
	        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap && totalReqPixelsCap > 0) {
	            inSampleSize++;
	        }
	    }
	    return inSampleSize;
	}
	
	/**
	 * A null bitmap yields an empty array. When needRecycle is set, the bitmap must not be used
	 * after this call.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		if (bitmap != null) {
			//将Bitmap压缩成PNG编码，质量设为100%存储  
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
			// Recycle only after compress has already written the data.
			if (needRecycle) {
			    bitmap.recycle();
            }
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
    }
}
