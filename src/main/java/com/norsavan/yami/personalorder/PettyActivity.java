/*
 * Shows a single text box and returns what was typed when the action bar's right-hand title,
 * relabelled as finish, is tapped. onClick puts the trimmed text in the "text" extra, sets result
 * code 102 and closes, so the caller must start this screen for a result to receive it.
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

public class PettyActivity extends Activity implements View.OnClickListener{

	private EditText mEditText;
	private RelativeLayout mBottomLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_layout);
		ConstantUtils.initActionBar(R.string.advice, this);
		TextView title=((TextView)getActionBar().getCustomView().findViewById(R.id.actionbar_right_title));
		title.setText(R.string.yami_finish);
		mBottomLayout=(RelativeLayout)findViewById(R.id.comment_upload_layout);
		// The bottom layout shares this listener, but its id matches no case in onClick, so
		// tapping it does nothing.
		mBottomLayout.setOnClickListener(this);
		mEditText=(EditText)findViewById(R.id.comment_upload_edit);
		title.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_right_title:
			Intent intent=new Intent();
			intent.putExtra("text", mEditText.getText().toString().trim());
			setResult(102, intent);
			finish();
			break;

		default:
			break;
		}
		
	}
	
}
