package com.norsavan.yami.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加减数量控件：[-] 数量 [+]，数量最少为1，点击加减时通知监听者
 */
public class AddAndSubView extends LinearLayout implements View.OnClickListener {
	private int mNum = 1;
	private Button mSubButton;
	private Button mAddButton;
	private TextView mNumTextView;
	private OnNumChangeListener mOnNumChangeListener;

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		mSubButton = new Button(context);
		mSubButton.setText("-");
		mNumTextView = new TextView(context);
		mNumTextView.setGravity(Gravity.CENTER);
		mAddButton = new Button(context);
		mAddButton.setText("+");
		addView(mSubButton, new LayoutParams(size, size));
		addView(mNumTextView, new LayoutParams(size, size));
		addView(mAddButton, new LayoutParams(size, size));
		mSubButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		setNum(mNum);
	}

	public void setNum(int num) {
		mNum = num;
		mNumTextView.setText(String.valueOf(num));
	}

	public int getNum() {
		return mNum;
	}

	public void setOnNumChangeListener(OnNumChangeListener listener) {
		mOnNumChangeListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mAddButton) {
			setNum(mNum + 1);
		} else if (mNum > 1) {
			setNum(mNum - 1);
		} else {
			return;
		}
		if (mOnNumChangeListener != null) {
			mOnNumChangeListener.onNumChange(this, mNum);
		}
	}
}
