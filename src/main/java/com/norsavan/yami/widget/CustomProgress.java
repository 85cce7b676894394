package com.norsavan.yami.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavan.yami.R;

/**
 * 居中的小进度框：转圈加一行提示；setSuccess 把转圈换成成功图标。
 */
public class CustomProgress extends Dialog {

	private CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 设置提示文字，有文字时才显示
	 */
	public void setMessage(CharSequence message) {
		if (message != null && message.length() > 0) {
			TextView txt = (TextView) findViewById(R.id.message);
			txt.setText(message);
			txt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 操作完成：隐藏转圈，显示图标和文字
	 */
	public void setSuccess(int iconId, int messageId) {
		findViewById(R.id.progressBar).setVisibility(View.GONE);
		ImageView okImageView = (ImageView) findViewById(R.id.okImageView);
		okImageView.setImageResource(iconId);
		okImageView.setVisibility(View.VISIBLE);
		setMessage(getContext().getString(messageId));
	}

	/**
	 * 创建进度框（未显示）
	 * @param message 提示文字，可为空
	 * @param cancelable 能否按返回键取消
	 * @param cancelListener 取消时的回调，可为空
	 */
	public static CustomProgress getDialog(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
		dialog.setContentView(R.layout.progress_custom);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
