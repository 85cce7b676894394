package com.norsavan.yami.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.norsavan.yami.R;

/**
 * 开关按钮：打开时绿色底、圆钮在右，关闭时白色底、圆钮在左，点击切换
 */
public class UISwitchButton extends CheckBox {
	private Drawable mBgOn;
	private Drawable mBgOff;
	private Drawable mBtnNormal;
	private Drawable mBtnPressed;
	private int mWidth;
	private int mHeight;

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgOn = context.getResources().getDrawable(R.drawable.switch_btn_bg_green);
		mBgOff = context.getResources().getDrawable(R.drawable.switch_btn_bg_white);
		mBtnNormal = context.getResources().getDrawable(R.drawable.switch_btn_normal);
		mBtnPressed = context.getResources().getDrawable(R.drawable.switch_btn_pressed);
		float density = context.getResources().getDisplayMetrics().density;
		mWidth = (int) (52 * density);
		mHeight = (int) (30 * density);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	// 选中、按下状态变了就重画
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable bg = isChecked() ? mBgOn : mBgOff;
		bg.setBounds(0, 0, mWidth, mHeight);
		bg.draw(canvas);
		Drawable btn = isPressed() ? mBtnPressed : mBtnNormal;
		int left = isChecked() ? mWidth - mHeight : 0;
		btn.setBounds(left, 0, left + mHeight, mHeight);
		btn.draw(canvas);
	}
}
