/*
 * Lets the user type an order contact name, filled in at first with the user name. When the finish
 * button is pressed, it returns the name to the caller as the name extra with RESULT_OK.
 */
package com.norsavan.yami.personalorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.utils.ConstantUtils;

/**
 * 订单联系人编辑：只把输入的名字带回下单页（"name"），不改用户资料
 */
public class OrderNickNameEditerActivity extends Activity {
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avatarname_edit_layout);
		View actionbarLayout = ConstantUtils.initActionBar("联系人", this);
		TextView finishTextView = (TextView) actionbarLayout
				.findViewById(R.id.actionbar_right_title);
		finishTextView.setText(R.string.yami_finish);

		mEditText = (EditText) findViewById(R.id.tel_edit);
		// 默认是用户名
		mEditText.setText(ConstantUtils.getUserName());
		finishTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The name is trimmed but not checked, so an empty name is returned too. Leaving
				// with back sets no result, which gives RESULT_CANCELED.
				intent.putExtra("name", mEditText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
