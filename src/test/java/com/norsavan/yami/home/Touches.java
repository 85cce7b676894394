/*
 * Builds finger gestures from MotionEvents and feeds them to any consumer, such as a view's
 * dispatchTouchEvent or a dialog's onTouchEvent; tap and swipeLeft are drags with fixed end
 * points.
 */
package com.norsavan.yami.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.Consumer;

/** 测试里模拟手指：按下、分十步移动、抬起 */
public final class Touches {

	private Touches() {
	}

	public static void drag(Consumer<MotionEvent> target, float fromX, float fromY, float toX, float toY) {
		// Every event shares down time t, moves are 10 ms apart and the up comes at t+110; for
		// example, a drag from x 0 to x 100 passes x 10, 20 and so on up to 100.
		long t = SystemClock.uptimeMillis();
		target.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			target.accept(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10,
					fromY + (toY - fromY) * i / 10, 0));
		}
		target.accept(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** 在视图中央轻点 */
	public static void tap(View view) {
		// A tap is a drag of zero length: a down, ten moves on the same point and an up.
		drag(view::dispatchTouchEvent, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** 从右向左滑过视图宽度的七成 */
	public static void swipeLeft(View view) {
		drag(view::dispatchTouchEvent, view.getWidth() * 0.85f, view.getHeight() / 2f, view.getWidth() * 0.15f, view.getHeight() / 2f);
	}
}
