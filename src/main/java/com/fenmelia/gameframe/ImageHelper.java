/*
 * Resolves an image name to a stream, trying a file under PathHelper.GetAssetsPath() first and the
 * APK assets second, then decodes it into a Bitmap. Each step returns null instead of throwing, so
 * getImage yields null when neither source opens or decoding fails.
 */
package com.fenmelia.gameframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
	
	public static InputStream getLocalImageStream(String imgFile)
	{
		InputStream fis = null;
		try
		{
			// The name is appended to the assets path as is, with no separator added between them.
			fis = new FileInputStream(PathHelper.GetAssetsPath()+imgFile);
		}
		catch (FileNotFoundException e)
		{
		}
		return fis;
	}
	
	public static InputStream getAssetImageStream(Context aContext,String imgFile) {
		InputStream is = null;
		try {
			is = aContext.getAssets().open(imgFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	public static InputStream getImageStream(Context aContext, String imgFile) {
		InputStream fis = getLocalImageStream(imgFile);
		if(fis == null)
			fis = getAssetImageStream(aContext, imgFile);
		return fis;
	}
	
	public static Bitmap getImage(Context aContext,String imgFile)
	{
		// try-with-resources closes whichever stream was opened once decoding ends.
		try (InputStream fis = getImageStream(aContext, imgFile))
		{
			if(fis!=null)
			{
				return BitmapFactory.decodeStream(fis);
			}
			else
			{
				  return null;
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}

}
