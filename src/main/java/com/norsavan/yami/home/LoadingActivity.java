/*
 * Shows a loading layout for 600 ms and then routes by ConstantUtils.isSecondLoad(): true opens
 * HomeAcitivity, false opens WelcomeActivity. Both paths use the same fade-in and scale-out
 * transition and finish this activity, so Back does not return to it.
 */
package com.norsavan.yami.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.norsavan.yami.R;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.welcome.WelcomeActivity;

public class LoadingActivity extends Activity {

	// 设置延迟时间(毫秒)
	private final int SPLASH_DISPLAY_LENGHT = 600;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_activity_layout);

		// 延迟后执行run
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (ConstantUtils.isSecondLoad()) {
					Intent intent = new Intent(LoadingActivity.this, HomeAcitivity.class);
					startActivity(intent);
					// overridePendingTransition has to come right after startActivity for this
					// transition to apply.
					LoadingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.activity_exit_to_larger_scale);
					LoadingActivity.this.finish();
				} else {
					Intent mainIntent = new Intent(LoadingActivity.this, WelcomeActivity.class);
					startActivity(mainIntent);
					LoadingActivity.this.overridePendingTransition(android.R.anim.fade_in, R.anim.activity_exit_to_larger_scale);
					LoadingActivity.this.finish();
				}
			}

		}, SPLASH_DISPLAY_LENGHT);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
