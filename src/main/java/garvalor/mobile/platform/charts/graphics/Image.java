/*
 * Wraps an Android Bitmap so that chart code can create, read, write and save images; the bitmap
 * is fixed at construction and each method works on it directly.
 */
package garvalor.mobile.platform.charts.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Image extends BitmapDrawable
{
	public final Bitmap bitmap;

	public Image(int width, int height)
	{
		// ARGB_8888 stores 4 bytes per pixel and keeps an alpha channel.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Image(String filePath)
	{
		// BitmapFactory returns null when the file cannot be decoded, and bitmap is then null.
		bitmap = BitmapFactory.decodeFile(filePath);
	}

	public Image(InputStream is)
	{
		bitmap = BitmapFactory.decodeStream(is);
	}	
	
	public Image(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	/**
	 * The third argument is ignored.
	 */
	public Image(int width, int height, Object object)
	{
		this(width, height);
	}

	public int getRGB(int x, int y)
	{
		return bitmap.getPixel(x, y);
	}

	public int getWidth(Object object)
	{
		return bitmap.getWidth();
	}

	public int getHeight(Object object)
	{
		return bitmap.getHeight();
	}

	public void setRGB(int x, int y, int color)
	{
		bitmap.setPixel(x, y, color);
	}

	public void save(OutputStream stream)
	{
		// PNG is lossless, so the quality value of 100 has no effect on it.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	}

	public void save(String fileName, String format, Object options) throws IOException
	{
		// The file is created or truncated before the format is checked, so a format other than
		// "jpg" or "png" leaves an empty file.
		FileOutputStream fs = new FileOutputStream(fileName);

		try
		{
			if (format.equals("jpg"))
			{
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fs);
			}
			else
			if (format.equals("png"))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
			}
		}
		finally
		{
			// Closing in finally releases the file even when compress throws.
			fs.close();
		}
	}
}
