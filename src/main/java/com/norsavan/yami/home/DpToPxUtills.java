/*
 * Converts between dp and pixels using the display density, draws an icon centred on a background
 * scaled to a given size, and reports the screen size in dp. mergeBitmap and mergeBitmapPx differ
 * only in how the target size is given: mergeBitmap takes dp and converts them with the
 * application context, while mergeBitmapPx takes pixels. The screen width and height are measured
 * together on the first call to either getter and then served from static fields.
 */
package com.norsavan.yami.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.norsavan.yami.utils.AppData;

public class DpToPxUtills {
	
	/**
	 * -1 means not yet measured; px2dip of a non-negative pixel count is never negative, so the
	 * sentinel stays distinct.
	 */
	private static int mDisplayWidth = -1;
	private static int mDisplayHeight = -1;
	

	/**
	 * For example, 1080 px at density 3 gives 360 + 0.5, which truncates to 360.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static Bitmap mergeBitmap(Bitmap bg, Bitmap icon, int dpWidth, int dpHeight) {
		if (bg == null || icon == null) {
			return null;
		}
		try {
			
			int iconWidth = icon.getWidth();
			int iconHeight = icon.getHeight();
			int bgWidth = dip2px(AppData.getInstance(), dpWidth);
			int bgHeight = dip2px(AppData.getInstance(), dpHeight);
			// Only the background is scaled; the icon is drawn at its own size.
			Bitmap realbgBitmap = Bitmap.createScaledBitmap(bg, bgWidth, bgHeight, true);
			

			// RGB_565 has no alpha channel, so the result is opaque.
			Bitmap bitmap = Bitmap.createBitmap(dip2px(AppData.getInstance(), dpWidth), dip2px(AppData.getInstance(), dpHeight), Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(bitmap);
			cv.drawBitmap(realbgBitmap, 0, 0, null);
			// 在 0，0坐标开始画入src
			int acturalX = bgWidth / 2 - iconWidth / 2;
			int acturalY = bgHeight / 2 - iconHeight / 2;
			cv.drawBitmap(icon, acturalX, acturalY, null);
			// 保存
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			return bitmap;
		} catch (Exception e) {
			return null;
		}

	}

	public static Bitmap mergeBitmapPx(Bitmap bg, Bitmap icon, int pxWidth, int pxHeight) {
		if (bg == null || icon == null) {
			return null;
		}
		try {
			int iconWidth = icon.getWidth();
			int iconHeight = icon.getHeight();
			int bgWidth = pxWidth;
			int bgHeight = pxHeight;
			
			Bitmap realbgBitmap = Bitmap.createScaledBitmap(bg, bgWidth, bgHeight, true);

			Bitmap bitmap = Bitmap.createBitmap(pxWidth, pxHeight, Bitmap.Config.RGB_565);
			Canvas cv = new Canvas(bitmap);
			cv.drawBitmap(realbgBitmap, 0, 0, null);
			// 在 0，0坐标开始画入src
			int acturalX = bgWidth / 2 - iconWidth / 2;
			int acturalY = bgHeight / 2 - iconHeight / 2;
			cv.drawBitmap(icon, acturalX, acturalY, null);
			// 保存
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
	
	public static int getDisplayWidth(Context context) {
		//单位为dp
		if(mDisplayWidth == -1){
			// Both fields are filled here, so calling either getter also caches the other value.
			DisplayMetrics dm = new DisplayMetrics();  
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm); 
            mDisplayWidth = px2dip(context, dm.widthPixels);
            mDisplayHeight = px2dip(context, dm.heightPixels);
		}
	    return mDisplayWidth; 
	}
	
	public static int getDisplayHeight(Context context) {
		//单位为dp
		if(mDisplayHeight == -1){
			DisplayMetrics dm = new DisplayMetrics();  
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm); 
            mDisplayWidth = px2dip(context, dm.widthPixels);
            mDisplayHeight = px2dip(context, dm.heightPixels);
		}
	    return mDisplayHeight; 
	}
	 

	/**
	 * A method to convert density independent pixels to pixels
	 * 
	 * @param res
	 *            pass in the Resources object provided by Android system
	 * @param dp
	 *            the number of density dependent pixels to use in the
	 *            conversion.
	 * @return the converted value in pixels
	 */
	public static int dpToPx(Resources res, int dp) {
		// The cast truncates, unlike dip2px, which rounds: 3 dp at density 1.5 gives 4 here but 5
		// from dip2px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				res.getDisplayMetrics());
	}
}
