/*
 * Supplies a static factory for the styled dialog that wraps the SMS progress layout.
 */
package com.norsavan.yami.smss;

import android.app.Dialog;
import android.content.Context;

import com.norsavan.yami.R;

/**
 * 短信验证码流程里用的对话框。
 */
public class CommonDialog {

	/**
	 * 等待短信服务回应时显示的进度框（未显示，调用方 show）
	 */
	public static Dialog ProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.CommonDialog);
		dialog.setContentView(R.layout.smssdk_progress_dialog);
		return dialog;
	}
}
