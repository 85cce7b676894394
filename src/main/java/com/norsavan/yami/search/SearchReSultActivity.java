/*
 * Shows the search results handed over by SearchActivity as a list, one row per result with an
 * avatar, the name and title1. Rows are recycled through a ViewHolder that also holds the avatar
 * load in progress, so a reused row cancels the previous load before it starts its own. Tapping a
 * row opens CookerStoreWebViewActivity with that result's cookId.
 */
package com.norsavan.yami.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.norsavan.yami.R;
import com.norsavan.yami.home.CookerStoreWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.volley.RequestManager;

import java.util.ArrayList;

public class SearchReSultActivity extends Activity {

	public static final int SEARCH_COOK = 0;
	public static final int SEARCH_WK = 2;
	public static final int SEARCH_1421 = 3;

	private ListView mListView;
	private ArrayList<SearchRequestItem> mData;
	private Myadapter mAdapter;
	/**
	 * Passed as both size arguments to RequestManager.loadImage for each avatar.
	 */
	private int MAXSIZE = 320;

	private Drawable mDefaultDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConstantUtils.initActionBar(R.string.app_search_result, this);
		setContentView(R.layout.base_listview_layout);
		mListView = (ListView) findViewById(R.id.base_listview);
		mListView.setDivider(null);
		// The shared list layout also holds a divider line and a pay button, and this screen hides
		// both.
		findViewById(R.id.base_listview_line).setVisibility(View.GONE);
		findViewById(R.id.pay_layout_payButton).setVisibility(View.GONE);
		mDefaultDrawable = getResources().getDrawable(
				R.drawable.comment_default_avatar);
		Bundle bundle = getIntent().getExtras();
		// The intent extras must carry the list under ConstantUtils.SEARCH_RESULT, as
		// SearchActivity supplies it. The adapter's getCount relies on mData being non-null.
		mData = (ArrayList<SearchRequestItem>) bundle
				.getSerializable(ConstantUtils.SEARCH_RESULT);
		mAdapter = new Myadapter();
		mListView.setAdapter(mAdapter);

	}

	class ViewHolder {
		/**
		 * The image load bound to this row, kept so it can be cancelled when the row is reused.
		 */
		public ImageLoader.ImageContainer avartarRequest;
		public ImageView imageView;
		public TextView desTextView;
		public TextView nameTextView;
	}

	/**
	 * Runs on every getView, so a recycled row's listener is replaced and always opens the cookId
	 * of the result the row now shows. The title extra is sent as an empty string.
	 */
	private void setonclik(View view, final String cookId, String type) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchReSultActivity.this,
						CookerStoreWebViewActivity.class);
				intent.putExtra("title", "");
				intent.putExtra("cookId", cookId);
				startActivity(intent);

			}
		});
	}

	class Myadapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater
				.from(SearchReSultActivity.this);

		public Myadapter() {

		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.search_result_listview_item, parent, false);

				holder = new ViewHolder();
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.search_result_listview_item_name);
				holder.desTextView = (TextView) convertView
						.findViewById(R.id.search_result_listview_item_des);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.search_result_listview_item_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// cancel any image load still pending for a recycled row
			if (holder.avartarRequest != null) {
				holder.avartarRequest.cancelRequest();
			}
			final SearchRequestItem searchRequestItem = mData.get(position);
			String url = searchRequestItem.avatarImage;
			// With no avatar URL the view shows the default avatar, not the one a recycled row
			// showed for another chef.
			if (url == null) {
				holder.imageView.setImageDrawable(mDefaultDrawable);
			} else {
				Log.d("xxx5", "url = " + url + ", holder.imageView = "
						+ holder.imageView + " ,mDefaultDrawable ="
						+ String.valueOf(mDefaultDrawable));
				// The returned container is stored in the holder so the next reuse of this row can
				// cancel the load.
				holder.avartarRequest = RequestManager
						.loadImage(
								url,
								RequestManager
										.getImageListenerWithoutTransition(
												holder.imageView,
												mDefaultDrawable,
												mDefaultDrawable), MAXSIZE,
								MAXSIZE);
			}

			holder.nameTextView.setText(searchRequestItem.name);
			holder.desTextView.setText(searchRequestItem.title1);
			String infoUrl = searchRequestItem.infoUrl;
			setonclik(convertView, searchRequestItem.cookId, searchRequestItem.type);
			return convertView;
		}
	}

}
