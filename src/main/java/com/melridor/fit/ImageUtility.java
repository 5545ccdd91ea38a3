/*
 * Decodes a raw resource into a Bitmap using the given pixel config and sample size. If opening or
 * decoding fails, it logs the error and returns null.
 */
package com.melridor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import tw.com.velrenia.util.HelperUtil;

public class ImageUtility
{
	public static Bitmap loadBitmap(Context context, int resId, Bitmap.Config preferredConfig, int sampleSize)
	{
		Bitmap bmp = null;
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = preferredConfig;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// For example, 2 decodes at half width and half height; BitmapFactory treats values of
			// 1 or less as 1.
			opt.inSampleSize = sampleSize;
			InputStream inputStream = context.getResources().openRawResource(resId);
			try
			{
				bmp = BitmapFactory.decodeStream(inputStream, null, opt);
			}
			finally
			{
				// Closed in finally, so the stream is released even when decoding throws.
				inputStream.close();
			}
		}
		catch (Exception e)
		{
			HelperUtil.LogE("ImageUtility", "ImageUtility Load bmp error " + e.toString());
		}
		return bmp;
	}

}
