/*
 * Collects a free-text remark and hands it back when the action bar's right title, relabelled as
 * finish, is tapped. onClick puts the trimmed text in the "text" extra and sets result code 102
 * before finishing.
 */
package com.norsavan.yami.personalorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.utils.ConstantUtils;

public class RemarkActivity extends Activity implements View.OnClickListener{

	private EditText mEditText;
	private RelativeLayout mBottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_layout);
		ConstantUtils.initActionBar(R.string.ymai_remark, this);
		TextView title=((TextView)getActionBar().getCustomView().findViewById(R.id.actionbar_right_title));
		title.setText(R.string.yami_finish);
		mEditText=(EditText)findViewById(R.id.remark_edit);
		title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right_title:
			Intent intent=new Intent();
			// Because of the trim, input made only of spaces comes back as an empty string.
			intent.putExtra("text", mEditText.getText().toString().trim());
			setResult(102, intent);
			finish();
			break;

		default:
			break;
		}
		
	}
	
}
