/*
 * Lets the user search by typing a keyword or tapping one of six preset tags, and keeps up to six
 * recent queries as a list under the tags. Every search path calls uploadAdress, which shows a
 * progress dialog, sends the keyword through Volley and, on a non-empty result, opens
 * SearchReSultActivity with the results. The history lives in mHistoryList, which the list adapter
 * reads directly. Each change is followed by notifyDataSetChanged and saveArray, which writes it
 * to the default SharedPreferences, and loadArray restores it on create.
 */
package com.norsavan.yami.search;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends Activity {

	private ActionBar mActionBar;

	/**
	 * String ids of the preset tags. They are added to the grid adapter in this order, so a grid
	 * position indexes this array directly.
	 */
	int[] search = { R.string.yami_lu_chai, R.string.yami_hy_chai,
			R.string.yami_ri_chai, R.string.yami_yue_chai,
			R.string.yami_chuangyi_chai, R.string.yami_xi_chai };

	private View mActionBarView;
	private EditText mEditText;
	private TextView mCancleTextView;
	private View mHeadView;
	private GridView mHeaderGridView;
	private ListView mListView;
	private CustomProgress mProgressDialog;

	/**
	 * Cap on history entries. When a new entry arrives at this size, the last (oldest) entry is
	 * dropped first.
	 */
	private int MAXHISTORYSIZE = 6;
	private ArrayList<String> mHistoryList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hides the platform action bar because the layout carries its own search field and cancel
		// button.
		initActionBar();
		setContentView(R.layout.search_layout);
		initView();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.search_header_gird_item);

		for (int key : search) {
			adapter.add(getString(key));
		}

		mHeaderGridView.setAdapter(adapter);

		// listAdapter must be assigned here, before any listener can run, because the listeners
		// call notifyDataSetChanged on it.
		listAdapter = new MyListAdapter();
		mListView.setAdapter(listAdapter);

		mHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				uploadAdress(getString(search[position]));
				Log.d("xxx5", "mHistoryList.indexOf(search[position]) = "
						+ mHistoryList.indexOf(search[position]));
				// Moves the tapped tag to the front of the history. A new tag is inserted at index
				// 0 after evicting the last entry if six are held. An existing tag is removed and
				// re-inserted at 0, so the size stays the same; for example, [a,b,c] with b tapped
				// becomes [b,a,c].
				if (mHistoryList.indexOf(getString(search[position])) == -1) {
					if (mHistoryList.size() >= MAXHISTORYSIZE) {
						mHistoryList.remove(mHistoryList.size() - 1);
					}
					mHistoryList.add(0, getString(search[position]));

				} else {
					int index = mHistoryList
							.indexOf(getString(search[position]));
					mHistoryList.remove(index);
					mHistoryList.add(0, getString(search[position]));
				}
				listAdapter.notifyDataSetChanged();

				// Saved after every change so the history survives a restart of the activity.
				saveArray(SearchActivity.this);
			}
		});

		// Restores the saved history after the adapter is attached. The adapter reads mHistoryList
		// directly, so the restored entries are what the list shows.
		loadArray(this);
	}

	private void initActionBar() {
		mActionBar = getActionBar();
		mActionBar.hide();
	}

	MyListAdapter listAdapter;

	private void initView() {
		mListView = (ListView) findViewById(R.id.search_listview);

		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.search_listview_header, null);
		// The header holds the tag grid, so it takes list position 0 and shifts every history row
		// down by one in click positions.
		mListView.addHeaderView(mHeadView);
		mHeaderGridView = (GridView) findViewById(R.id.search_listview_header_gridview);

		mEditText = (EditText) findViewById(R.id.search_actionbar_edittext);
		mCancleTextView = (TextView) findViewById(R.id.search_actionbar_cancle);

		mCancleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						// Only the keyboard's search action is handled. Returning false for other
						// actions leaves them to the default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										v.getApplicationWindowToken(), 0);
							}

							// The typed text is trimmed both for the request and for the stored
							// entry, so surrounding spaces reach neither.
							uploadAdress(mEditText.getText().toString().trim());

							// Evicts the oldest entry when the cap is reached, then puts the new
							// query at the front.
							if (mHistoryList.size() >= MAXHISTORYSIZE) {
								mHistoryList.remove(mHistoryList.size() - 1);
							}
							mHistoryList.add(0, mEditText.getText().toString()
									.trim());
							listAdapter.notifyDataSetChanged();
							saveArray(SearchActivity.this);
							handled = true;
						}
						return handled;
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position != 0) {
					// Subtracting one maps the click position to the history index, so position 1
					// gives entry 0.
					uploadAdress(mHistoryList.get(position - 1));
				}

			}
		});

	}

	/**
	 * Writes the history as Status_size plus one Status_i key per entry, counting from 0. For
	 * [x,y] it stores Status_size=2, Status_0=x and Status_1=y. Keys beyond a smaller new size
	 * stay stored but are never read, because loadArray stops at Status_size. Returns the result
	 * of the synchronous commit.
	 */
	public boolean saveArray(Context mContext) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Status_size", mHistoryList.size());

		for (int i = 0; i < mHistoryList.size(); i++) {
			editor.remove("Status_" + i);
			editor.putString("Status_" + i, mHistoryList.get(i));
		}

		return editor.commit();
	}

	/**
	 * Rebuilds the history from the keys saveArray writes. With no saved Status_size the count is
	 * 0 and the list stays empty, and a missing Status_i key gives a null entry.
	 */
	public void loadArray(Context mContext) {

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		mHistoryList.clear();
		int size = preferences.getInt("Status_size", 0);

		for (int i = 0; i < size; i++) {
			mHistoryList.add(preferences.getString("Status_" + i, null));
		}
	}

	/**
	 * Each call creates a new progress dialog and stores it in mProgressDialog. The callbacks read
	 * the field when they run, so they act on the most recent dialog. The keyword is sent in the
	 * params map under the key keyword.
	 */
	private void uploadAdress(String txt) {
		mProgressDialog = CustomProgress.getDialog(this, null, true, null);
		mProgressDialog.show();
		String requestUrl = OnlineUtils.URL_OF_ADDDRESS_SEARCH;
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", txt);

		GsonRequest<SearchRequestItem.SearchRequestItemRequest> backgroundRequest = new GsonRequest<SearchRequestItem.SearchRequestItemRequest>(
				requestUrl, SearchRequestItem.SearchRequestItemRequest.class, null,
				new Response.Listener<SearchRequestItem.SearchRequestItemRequest>() {

					@Override
					public void onResponse(SearchRequestItem.SearchRequestItemRequest response) {
						// A null response or data leaves the dialog showing.
						if (response == null || response.data == null) {
						} else {
							// An empty result keeps the dialog up with a no-result message and
							// dismisses it one second later. The delayed task checks that the
							// dialog exists and is still showing, since it may already be gone.
							if (response.data.size() == 0) {
								mProgressDialog
										.setMessage(getString(R.string.app_search_noresult_cooker));
								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mProgressDialog != null
												&& mProgressDialog.isShowing())
											mProgressDialog.dismiss();
									}
								}, 1000);

							} else {
								mProgressDialog.dismiss();
								// A non-empty list is passed as a Serializable extra under
								// ConstantUtils.SEARCH_RESULT, which SearchReSultActivity reads
								// back. This works because both ArrayList and SearchRequestItem
								// are Serializable.
								Intent intent = new Intent(SearchActivity.this,
										SearchReSultActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable(ConstantUtils.SEARCH_RESULT,
										response.data);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 搜索失败：关掉进度框并告诉用户
						mProgressDialog.dismiss();
						Toast.makeText(SearchActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
					}
				}, params);

		// Queues the request. The listeners above run when it completes.
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Keeps the row's text view in the row tag so recycled rows skip the lookup.
	 */
	class ViewHolder {
		public TextView namTextView;
	}

	class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mHistoryList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders. The click listener reads mHistoryList
			// itself instead of going through the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.search_listview_item, parent, false);
				holder = new ViewHolder();
				holder.namTextView = (TextView) convertView
						.findViewById(R.id.seach_listview_item_textView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The ListView's header wrapper removes the header before asking this adapter, so the
			// position here is the history index.
			holder.namTextView.setText(mHistoryList.get(position));
			return convertView;
		}
	}
}
