/*
 * Shows a text field and a button. Each click trims the typed text and opens BaseWebViewActivity
 * with it as the "webview_url" extra. The text is passed on without any checking, so an empty
 * field sends an empty string, and every click starts a new activity.
 */
package com.norsavan.yami.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norsavan.yami.R;
import com.norsavan.yami.utils.BaseWebViewActivity;

public class GiveForQinHuiActivity extends Activity{

	private EditText editText;
	private Button mButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giveforqinhui_layout);
		editText = (EditText) findViewById(R.id.EditText1);
		mButton = (Button) findViewById(R.id.button1);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = editText.getText().toString().trim();
				Intent intent = new Intent(GiveForQinHuiActivity.this,BaseWebViewActivity.class);
				intent.putExtra("webview_url", url);
				startActivity(intent);
				
			}
		});
	}
}
