/*
 * Builds the settings screen from two short lists and a logout button. Each list is a
 * SettingAdapter over two parallel arrays: title string resources and subtitle strings. Each click
 * listener dispatches on position alone, with 0 for the first row and anything else for the
 * second. Row taps call ConstantUtils helpers, open WelcomeActivity, clear the image caches or
 * show a version dialog.
 */
package com.norsavan.yami.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.DiskBasedCache;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.welcome.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 设置：联系客服、欢迎页、清除缓存、关于，以及退出登录
 */
public class SettingActivity extends Activity {

	/**
	 * Row titles for the first list. Their order must match the position checks in its click
	 * listener and the subtitle array passed with it.
	 */
	private int[] mTitles1 = { R.string.setting_contact, R.string.setting_welcomepager };
	private int[] mTitles2 = { R.string.setting_clearcache, R.string.setting_about };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		ConstantUtils.initActionBar(R.string.slidingmenu_settings, this);

		ListView listView1 = (ListView) findViewById(R.id.setting_listview1);
		// The first row shows the service telephone number as its subtitle. The second row gets an
		// empty subtitle, so only its title has text.
		listView1.setAdapter(new SettingAdapter(this, mTitles1, new String[] { getString(R.string.Service_tel), "" }));
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					ConstantUtils.ContactKF(SettingActivity.this);
				} else {
					// WelcomeActivity.leave starts the home screen only when
					// ConstantUtils.isSecondLoad() is false. Otherwise it just finishes, which
					// brings the user back here.
					startActivity(new Intent(SettingActivity.this, WelcomeActivity.class));
				}
			}
		});

		ListView listView2 = (ListView) findViewById(R.id.setting_listview2);
		listView2.setAdapter(new SettingAdapter(this, mTitles2, new String[] { "", "" }));
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					clearCache();
				} else {
					showAbout();
				}
			}
		});

		findViewById(R.id.setting_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConstantUtils.showExitLoginDialog(SettingActivity.this);
			}
		});
	}

	/** 清除网络图片的缓存：Volley 的磁盘缓存（Volley 默认放在 cache/volley）和 ImageLoader 的缓存 */
	private void clearCache() {
		// A new DiskBasedCache is built on the cache/volley directory only to clear it. Its
		// clear() deletes the files in that directory, whichever instance wrote them.
		new DiskBasedCache(new File(getCacheDir(), "volley")).clear();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Universal Image Loader's clear calls need a configured loader, so the memory and disc
		// caches are cleared only after isInited().
		if (imageLoader.isInited()) {
			imageLoader.clearMemoryCache();
			imageLoader.clearDiscCache();
		}
		// The toast text is the two strings joined with no separator.
		Toast.makeText(this, getString(R.string.setting_clearcache) + getString(R.string.yami_success),
				Toast.LENGTH_SHORT).show();
	}

	private void showAbout() {
		Dialog dialog = new Dialog(this, R.style.iphone_progress_dialog);
		dialog.setContentView(R.layout.about);
		// If the package lookup below fails, version stays empty and the message is formatted with
		// an empty version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) dialog.findViewById(R.id.about_version)).setText(getString(R.string.version_msg, version));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Holds no state beyond its arrays, and getItem returns null. The click listeners therefore
	 * work from the position only.
	 */
	class SettingAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private int[] mTitles;
		private String[] mSubtitles;

		public SettingAdapter(Context context, int[] titles, String[] subtitles) {
			mInflater = LayoutInflater.from(context);
			mTitles = titles;
			mSubtitles = subtitles;
		}

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when the list passes one and inflates only for new
			// rows. The subtitle is read at the same index as the title, so mSubtitles must be at
			// least as long as mTitles.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.setting_item_layout, parent, false);
			}
			((TextView) convertView.findViewById(R.id.setting_item_title)).setText(mTitles[position]);
			((TextView) convertView.findViewById(R.id.setting_item_subtitle)).setText(mSubtitles[position]);
			return convertView;
		}
	}
}
