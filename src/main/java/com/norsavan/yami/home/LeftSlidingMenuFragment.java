/*
 * Builds the left sliding menu: a header with avatar, nickname, focus and comment counts and a
 * city button, above a five-row list whose red dots are driven by the mPoint array. onCreateView
 * inflates the layout and then wires views, list data and click listeners, in that order. Each
 * onResume resets mPoint; when logged out it shows default header values and initializes the SMS
 * SDK, and when logged in it requests personal info and the red-point list from the server.
 * Red-point responses set mPoint flags and header dot views and send message 8 to mPointHandler.
 * Most taps check login first and show a login dialog otherwise; row taps clear their dot before
 * starting an activity.
 */
package com.norsavan.yami.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.comment.MyCommentActivity;
import com.norsavan.yami.order.OrderListActivity;
import com.norsavan.yami.personal.LoginRequest;
import com.norsavan.yami.personal.PersonalActivity;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.personalorder.PersonalOrderActivity;
import com.norsavan.yami.setting.SettingActivity;
import com.norsavan.yami.smss.CommonDialog;
import com.norsavan.yami.treasury.TreasuryActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.HandlerUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.RoundedImageView;
import com.norsavan.yami.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener, Handler.Callback {
	private RoundedImageView mHeadImageView;
	private Drawable mDefaultDrawable;
	private TextView mCareCountTextView;
	private TextView mCommentCountTextView;
	private ImageView mBgImageView;
	private TextView mNcikNameTextView;
	private Button mCityButton;
	private ListView mListView;
	private MyAdapter mAdapter;
	private int[] mResId;
	private int[] mTextId;
	private String mUserId;
	private PersonalInfoItem personalInfoItem;
	private String userIdString = "userId";
	private boolean ready;
	private Dialog pd;
	Dialog dialog;

	/**
	 * One flag per list row, indexed like mResId and mTextId; getView shows a row's red dot when
	 * its flag is true.
	 */
	private boolean[] mPoint; // 制作订单、我的订单、美味宝库
	/**
	 * getPointStatus sends to this without a null check, so the host must call setmPointHandler
	 * before a logged-in onResume's red-point request returns.
	 */
	private Handler mPointHandler; // 用来通知Home
	/**
	 * Type codes matched against RedPointItem.getType() in getPointStatus; they are final fields
	 * with literal values, which is what lets them serve as string switch labels.
	 */
	private final String POINT_FOUCUS = "1";
	private final String POINT_COMMENT = "2";
	private final String POINT_ORDER = "3";
	private final String POINT_ACCOUNT = "4";
	private final String POINT_WINE = "5";
	private final String POINT_GIFT = "6";
	private final String POINT_MEMBER = "7";

	public void setmPointHandler(Handler mPointHandler) {
		this.mPointHandler = mPointHandler;
	}

	/**
	 * Registered as the notification handler in onCreate; it only logs when it receives what 2000.
	 */
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2000:
				Log.d("xxx5", "success");
				break;

			default:
				break;
			}
		}

	};

	private final String ORDERLIST = "3";
	private final String COMMENT = "2";

	private final String WINE = "5";

	private ArrayList<RedPointItem> mRedPointItems = new ArrayList<RedPointItem>();

	/**
	 * Tab index sent to TreasuryActivity as "point_position": 0 for type "4", 1 for type "5", 2
	 * for type "7"; when several of these arrive, the last one in the list wins.
	 */
	private int mTreasuryPointPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HandlerUtils.setNotificationHandler(mHandler2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView must be assigned before the three calls below, because each of them looks up child
		// views through it.
		mView = inflater.inflate(R.layout.main_left_fragment, container, false);
		initView();
		initData();
		setonclik();
		return mView;
	}

	View mView;

	private void initView() {
		mNcikNameTextView = (TextView) mView.findViewById(R.id.slide_nickNameTextView);
		mCareCountTextView = (TextView) mView.findViewById(R.id.slidemenu_care_textview);
		mCommentCountTextView = (TextView) mView.findViewById(R.id.slidemenu_comment_textview);
		mCityButton = (Button) mView.findViewById(R.id.slide_grade_button);
		mHeadImageView = (RoundedImageView) mView.findViewById(R.id.headImageView);
		mBgImageView = (ImageView) mView.findViewById(R.id.slidemenu_bg_imageview);
	}

	private void setonclik() {
		mCareCountTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(getActivity());
				} else {
					// Hides the focus dot that getPointStatus shows for type "1" before opening
					// the list.
					mView.findViewById(R.id.left_foucus_point).setVisibility(View.INVISIBLE);
					getActivity().startActivity(new Intent(getActivity(), MyFocusActivity.class));
				}

			}
		});
		mCommentCountTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(getActivity());
				} else {
					mView.findViewById(R.id.left_comment_point).setVisibility(View.INVISIBLE);
					getActivity().startActivity(new Intent(getActivity(), MyCommentActivity.class));
				}
			}
		});
		mCityButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(getActivity());
				} else {
					getActivity().startActivity(new Intent(getActivity(), CityListActivity.class));
				}
			}
		});
	}

	private void initData() {
		// Shown in the header while logged out, and used as both placeholder and error image when
		// the avatar loads.
		mDefaultDrawable = getActivity().getResources().getDrawable(R.drawable.head_default_yixin);
		ImageView personalImageView = (ImageView) mView.findViewById(R.id.headImageView);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.head_default_yixin);

		personalImageView.setImageBitmap(bm);
		personalImageView.setOnClickListener(this);

		// The two arrays run in parallel and hold five entries each, matching the length of mPoint
		// set in onResume; adding a row means extending all three, since getCount reads
		// mResId.length.
		mResId = new int[] { R.drawable.lefemenu_personal_order, R.drawable.lefemenu_order, R.drawable.lefemenu_baoku,
				R.drawable.leftmenu_location, R.drawable.lefemenu_setting };
		mTextId = new int[] { R.string.slidingmenu_make, R.string.slidingmenu_order, R.string.slidingmenu_factory,
				R.string.yami_select_city, R.string.slidingmenu_settings};
		mListView = (ListView) mView.findViewById(R.id.slidememu_listview);
		mAdapter = new MyAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		setitemonclik();
	}

	class MyAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mResId.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored; with five rows this
			// cost is small.
			View view = mInflater.inflate(R.layout.slidemenu_listview_item, parent, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.slidemenu_listview_item_ima);
			TextView textView = (TextView) view.findViewById(R.id.slidemenu_listview_item_txt);
			imageView.setImageResource(mResId[position]);
			textView.setText(mContext.getResources().getString(mTextId[position]));
			ImageView redImg = (ImageView) view.findViewById(R.id.left_red_point);
			// The null check covers a layout pass that runs before onResume has allocated mPoint.
			if (null != mPoint && mPoint[position]) {
				redImg.setVisibility(View.VISIBLE);
			} else {
				redImg.setVisibility(View.GONE);
			}
			return view;
		}

	}

	private void setitemonclik() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(getActivity());
				} else {
					// Positions follow the order of mResId: 0 make order, 1 my orders, 2 treasury,
					// 3 city, 4 settings.
					switch (position) {
					case 0:
						getActivity().startActivity(new Intent(getActivity(), PersonalOrderActivity.class));
						break;
					case 1:
						// The dot is cleared only on this device; nothing here reports the read
						// state to the server.
						mPoint[1] = false;
						mAdapter.notifyDataSetChanged();
						getActivity().startActivity(new Intent(getActivity(), OrderListActivity.class));
						break;
					case 2:
						Intent intent = new Intent(new Intent(getActivity(), TreasuryActivity.class));
						// The tab extra is added only while the dot is lit, so without a pending
						// point TreasuryActivity gets no "point_position".
						if (mPoint[2]) {
							intent.putExtra("point_position", mTreasuryPointPosition);
							mPoint[2] = false;
							mAdapter.notifyDataSetChanged();
						}
						getActivity().startActivity(intent);
						break;
					case 3:
						getActivity().startActivity(new Intent(getActivity(), CityListActivity.class));
						break;
					case 4:
						// Case 4 has no break and falls into default, which only breaks.
						getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
					default:
						break;
					}
				}
			}
		});
	}

	private String mTyepe = "type";
	private String mContent = "content";
	private String TYPE_PHONE = "1";
	private String TYPE_OTHER = "2";

	/**
	 * Writes APPKEY and APPSECRET from OnlineUtils into the "SMSSDK_SAMPLE" preferences; commit
	 * writes synchronously.
	 */
	private void setSharePrefrence() {
		SharedPreferences msp = getActivity().getSharedPreferences("SMSSDK_SAMPLE", getActivity().MODE_PRIVATE);// 获取sharepreferences对象
		SharedPreferences.Editor mEditor = msp.edit(); // 获取编辑器
		mEditor.putString("APPKEY", OnlineUtils.APPKEY);
		mEditor.putString("APPSECRET", OnlineUtils.APPSECRET);
		mEditor.commit();
	}

	private void loadSharePrefrence() {
		// Missing keys fall back to the OnlineUtils constants.
		SharedPreferences preferences = getActivity().getSharedPreferences("SMSSDK_SAMPLE", getActivity().MODE_PRIVATE);
		String appkey = preferences.getString("APPKEY", OnlineUtils.APPKEY);
		String appSecret = preferences.getString("APPSECRET", OnlineUtils.APPSECRET);
	}

	private void initSDK() {
		SMSSDK.initSDK(getActivity(), OnlineUtils.APPKEY, OnlineUtils.APPSECRET);
		// Handler(this) sends SDK callbacks to handleMessage on the thread that created it; the
		// event goes in arg1, the result in arg2 and the payload in obj.
		final Handler handler = new Handler(this);
		EventHandler eventHandler = new EventHandler() {
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
		// Records that a handler was registered, so onDestroy knows to unregister it.
		ready = true;
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves each SDK event message unconsumed by this callback.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh all-false array clears every row dot on each resume; dots come back only after
		// loadPointList's response sets flags again.
		mPoint = new boolean[5];
		if (!ConstantUtils.isLogined()) {
			// This runs on every resume while logged out, so the SMS SDK is initialized and a new
			// event handler registered each time.
			loadSharePrefrence();
			setSharePrefrence();
			initSDK();
			mCareCountTextView.setText(getString(R.string.concern));
			mCommentCountTextView.setText(getString(R.string.comment));
			mHeadImageView.setImageDrawable(mDefaultDrawable);
			mNcikNameTextView.setText(R.string.ymai_nologin);
		} else {
			loadPersonalInfo(ConstantUtils.getUserId());
			loadPointList();
		}
		mCityButton.setText(ConstantUtils.getCityName());

	}

	private void loadPointList() {
		String url = OnlineUtils.URL_OF_PLACE_RED_POINT;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		GsonRequest<RedPointItem.RedPointRequest> pointRequest = new GsonRequest<RedPointItem.RedPointRequest>(url, RedPointItem.RedPointRequest.class, null, new Response.Listener<RedPointItem.RedPointRequest>() {

			@Override
			public void onResponse(RedPointItem.RedPointRequest response) {
				// A null or empty response leaves every mPoint flag false from onResume.
				if (null != response && null != response.data && response.data.size() > 0) {
					mRedPointItems = response.data;
					// getPointStatus runs synchronously right after this on the main thread,
					// before the list's next layout pass, so the redrawn rows already see the new
					// flags.
					mAdapter.notifyDataSetChanged();
					getPointStatus();

				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, params);
		RequestManager.addRequest(pointRequest, AppData.getInstance());
	}

	private void getPointStatus() {
		for (int i = 0; i < mRedPointItems.size(); i++) {
			RedPointItem item = mRedPointItems.get(i);
			// Counts are compared as strings, so only the exact text "0" suppresses a dot.
			if (!item.getMsgCount().equals("0")) {
				// For example, items of type "4" with count "2" and type "7" with count "1" set
				// mPoint[2] to true, leave mTreasuryPointPosition at 2, and send message 8 twice.
				switch (item.getType()) {
				case POINT_COMMENT:
					mView.findViewById(R.id.left_comment_point).setVisibility(View.VISIBLE);
					mPointHandler.sendEmptyMessage(8);
					break;
				case POINT_ORDER:
					mPoint[1] = true;
					mPointHandler.sendEmptyMessage(8);
					break;
				case POINT_ACCOUNT:
					mPoint[2] = true;
					mTreasuryPointPosition = 0;
					mPointHandler.sendEmptyMessage(8);
					break;
				case POINT_WINE:
					mPoint[2] = true;
					mTreasuryPointPosition = 1;
					mPointHandler.sendEmptyMessage(8);
					break;
				case POINT_FOUCUS:
					mView.findViewById(R.id.left_foucus_point).setVisibility(View.VISIBLE);
					mPointHandler.sendEmptyMessage(8);
					break;
				// Gift points set no flag and send no message.
				case POINT_GIFT:

					break;
				case POINT_MEMBER:
					mPoint[2] = true;
					mTreasuryPointPosition = 2;
					mPointHandler.sendEmptyMessage(8);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters only if initSDK ran during a logged-out resume.
		if (ready) {
			SMSSDK.unregisterAllEventHandler();
		}
		super.onDestroy();
	}

	private void showDialog() {
		// Dismisses any dialog that is still showing before pd is replaced, so the old one is not
		// left on screen.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		pd = CommonDialog.ProgressDialog(getActivity());
		pd.show();
	}

	private void loadPersonalInfo(String userId) {
		String url = OnlineUtils.URL_OF_PERSONAL_INFO;
		Map<String, String> params = new HashMap<String, String>();
		params.put(userIdString, userId);
		GsonRequest<PersonalInfoItem.PersonalInfoItemRequest> request = new GsonRequest<PersonalInfoItem.PersonalInfoItemRequest>(url, PersonalInfoItem.PersonalInfoItemRequest.class, null, new Response.Listener<PersonalInfoItem.PersonalInfoItemRequest>() {
			@Override
			public void onResponse(PersonalInfoItem.PersonalInfoItemRequest response) {
				// The response can arrive after the fragment is detached; the code below uses
				// getActivity() for strings.
				if (null == response || null == LeftSlidingMenuFragment.this.getActivity()) {
					return;
				}

				personalInfoItem = response.data;
				if (null == personalInfoItem) {
					return;
				}
				// The saved copy is what the error listener falls back on when a later request
				// fails.
				ConstantUtils.savePersonalInfo(personalInfoItem);
				mNcikNameTextView.setText(personalInfoItem.getUserName());
				mCareCountTextView.setText(personalInfoItem.getFocusCount() + getActivity().getString(R.string.concern));
				mCommentCountTextView.setText(personalInfoItem.getCommentCount() + getString(R.string.comment));
				String url = personalInfoItem.getAvatarImage();
				if (null != url) {
					// Passing the default drawable twice uses it both while loading and when
					// loading fails.
					RequestManager.loadImage(url, RequestManager.getImageListenerWithoutTransition(mHeadImageView, mDefaultDrawable, mDefaultDrawable));
				}

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the header shows the info cached by ConstantUtils.savePersonalInfo
				// from an earlier success.
				PersonalInfoItem personalInfoItem = ConstantUtils.getPersonalInfoItem();
				if (null != mCareCountTextView && null != mCareCountTextView && null != mCommentCountTextView && LeftSlidingMenuFragment.this.isAdded()) {
					mNcikNameTextView.setText(personalInfoItem.getUserName());
					mCareCountTextView.setText(personalInfoItem.getFocusCount() + getString(R.string.concern));
					mCommentCountTextView.setText(personalInfoItem.getCommentCount() + getString(R.string.comment));
				}
				String url = personalInfoItem.getAvatarImage();
				RequestManager.loadImage(url, RequestManager.getImageListenerWithoutTransition(mHeadImageView, mDefaultDrawable, mDefaultDrawable));
			}
		}, params);
		RequestManager.addRequest(request, AppData.getInstance());
	}

	@Override
	public void onClick(View v) {
		// Only the head image, registered in initData, is wired to this listener.
		switch (v.getId()) {
		case R.id.headImageView:
			if (!ConstantUtils.isLogined()) {
				// A logged-out tap on the avatar opens WXEntryActivity instead of showing the
				// login dialog.
				startActivity(new Intent(getActivity(), WXEntryActivity.class));
			} else {
				startActivity(new Intent(getActivity(), PersonalActivity.class));
			}

			break;

		default:
			break;
		}

	}

	private String CLIENTCHANNEL = "clientChannel";
	private String CLIENTANDROID = "Android";

	/**
	 * @param type
	 *            (1.手机号 2，其他)
	 * @param content
	 */
	private void login(String type, String content) {
		// Posts type, content and the Android client channel; on success response.data is taken as
		// the user id and passed on to loadPersonalInfo, which fills the header.
		String url = OnlineUtils.URL_OF_PERSONAL_LOGIN;
		Log.d("xxx5", "url = " + url);
		Map<String, String> params = new HashMap<String, String>();// 添加参数
		params.put(mTyepe, type);
		params.put(mContent, content);
		params.put(CLIENTCHANNEL, CLIENTANDROID);
		GsonRequest<LoginRequest> loginRequest = new GsonRequest<LoginRequest>(url, LoginRequest.class, null, new Response.Listener<LoginRequest>() {

			@Override
			public void onResponse(LoginRequest response) {
				if (null != response) {
					mUserId = response.data;
					loadPersonalInfo(mUserId);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, params);
		RequestManager.addRequest(loginRequest, AppData.getInstance());
	}
}
