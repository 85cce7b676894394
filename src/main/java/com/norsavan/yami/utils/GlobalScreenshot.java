/*
 * Captures a view by drawing it into an ARGB_8888 bitmap of the view's current size. The bitmap is
 * written as a PNG into a Screenshots folder under the public Pictures directory, named by the
 * current second. takeScreenshot hands the bitmap to saveScreenshot and recycles it right after,
 * so saving must finish before that call returns.
 */
package com.norsavan.yami.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截屏：把窗口的根视图画进位图，存成 Pictures/Screenshots 下的 PNG 文件
 */
public class GlobalScreenshot {

	private static final String TAG = "GlobalScreenshot";
	private static final String SCREENSHOTS_DIR_NAME = "Screenshots";
	private static final String SCREENSHOT_FILE_NAME_TEMPLATE = "Screenshot_%s.png";

	public GlobalScreenshot(Activity activity) {
	}

	/**
	 * 截取 view 的当前画面并保存，完成后（成功或失败）执行 finisher。
	 * statusBarVisible、navBarVisible 表示截屏时状态栏和导航栏是否可见；根视图本身已含这两块区域，
	 * 所以不影响截取内容。
	 */
	public void takeScreenshot(View view, Runnable finisher, boolean statusBarVisible, boolean navBarVisible) {
		int width = view.getWidth();
		int height = view.getHeight();
		// A view not yet laid out has zero size and createBitmap rejects that. In that case
		// nothing is saved, but the finisher still runs.
		if (width > 0 && height > 0) {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			saveScreenshot(bitmap);
			bitmap.recycle();
		}
		finisher.run();
	}

	private void saveScreenshot(Bitmap bitmap) {
		// The name has one-second resolution, so two captures in the same second share a name and
		// the later file replaces the earlier.
		String imageDate = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				SCREENSHOTS_DIR_NAME);
		// The mkdirs result is not checked. If the folder is missing, opening the stream throws,
		// and the error is logged below.
		dir.mkdirs();
		File file = new File(dir, String.format(SCREENSHOT_FILE_NAME_TEMPLATE, imageDate));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "截屏保存失败: " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
