/*
 * Decodes an image from a local file and shows it in the gesture image view, drawing a black
 * placeholder with centred white text until a decode has succeeded. setImagePath checks that the
 * file exists, clears mIsLoadOver and runs decodeImageFile on the calling thread. decodeImageFile
 * reads the image bounds first, picks a sample size from the default display size, decodes, and
 * hands the bitmap to setImageBitmap. onDraw and drawEmpty read the shared flags mIsLoadOver and
 * mIsLoadSuccess to choose between the superclass drawing, the tip text and the failure text.
 */
package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GestureImageByFile extends GestureImageView
{
	/**
	 * Copied into strLoadTip by both constructors, and drawn by drawEmpty unless a finished load
	 * has failed.
	 */
	static final String LOADTIP = "Loading……";
	static final String LOADFAIL = "Loading Fail!";
	/**
	 * Result of the last decodeFile call that returned; passed to setImageBitmap only when it is
	 * non-null.
	 */
	private Bitmap mBitmap;
	/**
	 * False only while setImagePath is decoding; its finally block sets it back to true. onDraw
	 * hands over to the superclass only when this and mIsLoadSuccess are both true.
	 */
	private boolean mIsLoadOver = false;
	InputStream mIs = null;

	/**
	 * Set only by decodeImageFile from whether decodeFile returned a bitmap; an exception or
	 * OutOfMemoryError keeps the previous value.
	 */
	boolean mIsLoadSuccess = false;

	public GestureImageByFile(Context context)
	{
		super(context);
		Log.d("GestureImageByFile", "1499 - GestureImageByFile()");
		strLoadTip = LOADTIP;
	}

	public GestureImageByFile(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		strLoadTip = LOADTIP;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		Log.d("GestureImageByFile", "1499 - onDraw");

		// Until a load has finished with a bitmap, the placeholder with its tip or failure text is
		// drawn.
		if (mIsLoadOver && mIsLoadSuccess)
		{
			Log.d("GestureImageByFile", "1499 - onDraw - true - width = " + getWidth() + "height = " + getHeight());

			super.onDraw(canvas);
			Log.d("GestureImageByFile", "1499 - mBitmap = " + mBitmap);
		}
		else
		{
			Log.d("GestureImageByFile", "1499 - onDraw - false");
			drawEmpty(canvas);
		}

	}

	/**
	 * Loads the image file at the given path and shows it.
	 * 
	 * @param strURLorPath
	 */
	public void setImagePath(String strURLorPath)
	{
		// A path that does not exist runs no decode, so the redraw shows whatever mIsLoadSuccess
		// already held.
		try
		{
			Log.d("GestureImageByFile", "1499 - setImagePath - filePath = " + strURLorPath);
			File file = new File(strURLorPath);
			if (file.exists())
			{
				mIsLoadOver = false;
				decodeImageFile(strURLorPath);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			Log.d("fbh", "E/decode null");
		}
		finally
		{
			// Runs on every path, so onDraw stops showing the loading tip; postInvalidate lets the
			// redraw be requested from a non-UI thread.
			mIsLoadOver = true;
			Log.d("GestureImageByFile", "1499 - mIsLoadOver");
			postInvalidate();
		}
	}

	private void decodeImageFile(String filePath)
	{
		try
		{
			FileInputStream fis = new FileInputStream(filePath);
			mIs = new BufferedInputStream(fis, 32768);
			mIs.mark(32768);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}

		try
		{
			final BitmapFactory.Options opt = new BitmapFactory.Options();
			// This first pass fills only outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			opt.inJustDecodeBounds = true;
			opt.inPurgeable = true;
			opt.inInputShareable = true;

			BitmapFactory.decodeFile(filePath, opt);

			WindowManager wm = (WindowManager) this.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);

			opt.inSampleSize = computeSampleSize(opt, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
			Log.d("fbh", "opt W:" + opt.outWidth + "opt H:" + opt.outHeight + "size" + opt.inSampleSize);
			// At a sample size of 3 or more, pixels are decoded as RGB_565, which uses two bytes
			// each instead of the default four.
			if (opt.inSampleSize >= 3)
			{
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			// Must be reset here, or the second decodeFile would again return no bitmap and only
			// fill in the bounds.
			opt.inJustDecodeBounds = false;
			mBitmap = BitmapFactory.decodeFile(filePath, opt);

			if (null == mBitmap)
			{
				mIsLoadSuccess = false;
			}
			else
			{
				mIsLoadSuccess = true;
				setImageBitmap(mBitmap);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (OutOfMemoryError oom)
		{
			Log.d("fbh", "E/ decodeImageFile outmemrory");
		}
		finally
		{
			if (null != mIs)
			{
				try
				{
					mIs.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Log.d("fbh", "E/ decodeImageFile IOException");
				}
			}
		}
	}

	/**
	 * Returns 1 when the image fits in both dimensions, otherwise the smaller of the rounded
	 * ratios. Example: 4000x3000 against 1080x1920 gives round(3.70)=4 and round(1.56)=2, so the
	 * result is 2. A side under half its requested size rounds to 0: 3000x500 against 1080x1920
	 * gives min(3, 0) = 0, which BitmapFactory treats like 1.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int h = options.outHeight;
		int w = options.outWidth;

		int sampleSize;
		if (h <= reqHeight && w <= reqWidth) {
			sampleSize = 1;
		} else {
			// use the smaller of the rounded height and width ratios
			int heightRatio = Math.round((float) h / reqHeight);
			sampleSize = Math.round((float) w / reqWidth);
			if (heightRatio < sampleSize) {
				sampleSize = heightRatio;
			}
		}

		return sampleSize;
	}

	/**
	 * Paints the whole view black, then draws the failure text only once a load has finished
	 * without success, and strLoadTip otherwise.
	 */
	private void drawEmpty(Canvas canvas)
	{
		// draw black background
		Paint mPaintBackground = new Paint();
		mPaintBackground.setColor(Color.BLACK);
		canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), mPaintBackground);

		if (!mIsLoadSuccess && mIsLoadOver)
		{
			drawText(canvas, LOADFAIL);
		}
		else
		{
			drawText(canvas, strLoadTip);
		}

	}

	String strLoadTip;

	/**
	 * Centres one line vertically: baseline = top + (height - (fm.bottom - fm.top)) / 2 - fm.top.
	 * Example: height 100, fm.top -40, fm.bottom 10 gives (100-50)/2 + 40 = 65. CENTER alignment
	 * makes the x coordinate the horizontal middle.
	 */
	private void drawText(Canvas canvas, String aTip)
	{
		Rect bounds = new Rect(0, 0, this.getWidth(), this.getHeight());
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(35);
		mPaint.setColor(Color.WHITE);

		Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
		int baseline = bounds.top + (bounds.bottom - bounds.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
		mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(aTip, bounds.centerX(), baseline, mPaint);
	}
}
