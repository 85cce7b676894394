// 替身：代替侧滑菜单列表库（com.baoyz.swipemenulistview，无仓库可取）的菜单项。
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 一个菜单项：背景、宽度（像素）和图标。
 */
public class SwipeMenuItem {

	private Drawable mBackground;
	private int mWidth;
	private int mIcon;

	/**
	 * The context is dropped; the library's item keeps it for resources.
	 */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}

	public int getIcon() {
		return mIcon;
	}
}
