/*
 * Order screen for a single goods item: it takes a BasePayItem from the launching Intent, fetches
 * the goods details with Volley, and only after that response fills and wires up the views while
 * the loading bar is swapped for the content. The buyer picks a quantity through AddAndSubView,
 * and a delivery option and a site through two child activities started for result.
 * onActivityResult and the quantity listener both recompute mTotalPrice from mNum, mCurrentPrice
 * and mSendPrice. The pay button checks login and that both choices are filled, then packs
 * everything into an OrderItem for PersonalOrderPayActivity.
 */
package com.alipay.sdk.pay;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.personalorder.OrderItem;
import com.norsavan.yami.personalorder.PersonalOrderPayActivity;
import com.norsavan.yami.personalorder.RepastAdressActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.AddAndSubView;

import java.util.HashMap;
import java.util.Map;

public class GoodsOrderActivity extends Activity {
	private Intent mIntent;
	/**
	 * Request codes that let onActivityResult tell a delivery-option result from a site result.
	 */
	static final int REQUEST_SEND = 103;
	static final int REQUEST_SITE = 104;
	private AddAndSubView mPeopleCountView;
	private TextView mToalTextView;
	private View mPersonalorder_site_layout;
	private View mPersonalorder_send_layout;
	private TextView mpersonalorder_site_name;
	private TextView mpersonalorder_send_name;
	/**
	 * -2 means nothing chosen yet; each position is sent to its child activity and replaced by the
	 * position that activity returns, falling back to -2 if the result carries none.
	 */
	private int mSitePosition = -2;
	private int mSendPosition = -2;
	private Button mPersonalorder_payButton;
	private int mNum = 1;
	private ImageView mAvatarImg;
	private Drawable mDefaultDrawable2;
	/**
	 * Unit price; this default is overwritten by the parsed server price in initView before any
	 * total is shown.
	 */
	private long mCurrentPrice = 5;
	/**
	 * Amount to pay: quantity times unit price, plus mSendPrice only when that is positive.
	 */
	private long mTotalPrice;
	private BasePayItem mBasePayItem;
	private TextView mGoodsPriceTextView;
	private TextView mGoodsTitleTextView;
	private TextView mTotalPriceTextView;
	/**
	 * Delivery choice from GoodsSendActivity: 0 shows a free label and -1 a different label, and
	 * neither adds to the total; any positive value is a freight amount added to the total.
	 */
	private int mSendPrice;
	private View mLoadingView;

	private View mDataView;

	/**
	 * View states for switchView; NO_DATA has no case there, so passing it leaves visibility
	 * unchanged.
	 */
	private final int LOADING = 0;

	private final int NO_DATA = 1;

	private final int SHOW_CONTENT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_activity_layout);
		ConstantUtils.initActionBar(R.string.yami_order, this);
		initActionBar();
		mIntent = getIntent();
		mLoadingView = findViewById(R.id.base_loading_bar);
		mDataView = findViewById(R.id.goods_order_content);
		// Must be read before loadData, which sends this item's menu id as the goodsId parameter;
		// the launching Intent has to carry this extra.
		mBasePayItem = (BasePayItem) mIntent.getExtras().getSerializable(
				"pay_json_string");
		switchView(LOADING);
		loadData();
	}
	
	private void switchView(int status) {
		switch (status) {
		case LOADING:
			mLoadingView.setVisibility(View.VISIBLE);
			mDataView.setVisibility(View.GONE);
			break;
		case SHOW_CONTENT:
			mLoadingView.setVisibility(View.GONE);
			mDataView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	private void initActionBar() {
		ActionBar mActionBar = getActionBar();
		ImageButton telButton = (ImageButton) mActionBar.getCustomView()
				.findViewById(R.id.actionbar_right_button);
		telButton.setVisibility(View.VISIBLE);
		telButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConstantUtils.ContactKF(GoodsOrderActivity.this);
			}

		});
	}

	@Override
	protected void onDestroy() {
		// Cancels requests registered under the AppData tag, the same tag loadData uses, so a
		// pending goods request is dropped when the activity is destroyed.
		RequestManager.cancelAll(AppData.getInstance());
		super.onDestroy();
	}

	// 利用volley进行网络访问加载第一次数据
	private void loadData() {
		String requestUrl = OnlineUtils.URL_OF_GOODS_INFO;
		Log.d("xxx5", "loadCommentListFirst.url = " + requestUrl);
		Map<String, String> params = new HashMap<String, String>();
		params.put("goodsId", mBasePayItem.getMenuId());
		GsonRequest<GoodsInfoRequestItem.GoodsInfoRequest> backgroundRequest = new GsonRequest<GoodsInfoRequestItem.GoodsInfoRequest>(
				requestUrl, GoodsInfoRequestItem.GoodsInfoRequest.class, null,
				new Response.Listener<GoodsInfoRequestItem.GoodsInfoRequest>() {

					@Override
					public void onResponse(GoodsInfoRequestItem.GoodsInfoRequest response) {
						// Views are looked up and listeners attached only here, so the view fields
						// stay null until the first successful response with data.
						if (null != response && null != response.data) {
							initView(response.data);
							initClik();
							Log.d("xxx5", "loadFirstData .onResponse  ");
							switchView(SHOW_CONTENT);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only logged; the loading view stays on screen and nothing
						// retries.
						Log.d("xxx5", "loadFirstData .error = " + error.toString());
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	private void initView(GoodsInfoRequestItem goodsInfoRequestItem) {
		mToalTextView = (TextView) findViewById(R.id.personalorder_pay_price);
		mPersonalorder_site_layout = findViewById(R.id.personalorder_site_layout);
		mPersonalorder_send_layout = findViewById(R.id.personalorder_send_layout);
		mpersonalorder_site_name = (TextView)findViewById(R.id.personalorder_site_name);
		mpersonalorder_send_name = (TextView)findViewById(R.id.personalorder_send_name);
		mGoodsTitleTextView = (TextView)findViewById(R.id.goods_name);
		mGoodsPriceTextView = (TextView)findViewById(R.id.goods_price);
		// Price and unit are joined with a slash, e.g. price 30 and unit kg shows ￥30/kg.
		mGoodsPriceTextView.setText("￥" + goodsInfoRequestItem.getPrice() + "/" + goodsInfoRequestItem.getUnit());
		mGoodsTitleTextView.setText(goodsInfoRequestItem.getName());
		mPeopleCountView = (AddAndSubView)findViewById(R.id.personalorder_people_count);
		mPeopleCountView.setNum(mNum);
		mTotalPriceTextView = (TextView)findViewById(R.id.goods_total);
		mPersonalorder_payButton = (Button)findViewById(R.id.personalorder_payButton);
		mpersonalorder_site_name.setText(ConstantUtils.getAdress());
		// The first total is mNum (1) times the parsed price, e.g. 1 × 30 = 30, since no freight
		// is chosen yet.
		mCurrentPrice = Integer.valueOf(goodsInfoRequestItem.getPrice());
		mTotalPrice = mNum*mCurrentPrice;
		mTotalPriceTextView.setText(getString(R.string.yami_order_total) + mTotalPrice);
		mAvatarImg = (ImageView)findViewById(R.id.goods_order_img);
		// The listener shows the goods-only total, then the payable figure with positive freight;
		// with price 30, quantity 3 and freight 8 the labels read 90 and 98.
		mPeopleCountView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
			
			@Override
			public void onNumChange(View view, int num) {
				Log.d("xxx5", "num = " + num);
				mNum = num;
				mTotalPrice = mNum*mCurrentPrice;
				mTotalPriceTextView.setText(getString(R.string.yami_order_total) + mTotalPrice);
				// 已选的运费（大于0时）仍要算进应付金额
				mTotalPrice += Math.max(mSendPrice, 0);
				mToalTextView.setText(getString(R.string.yami_money) + " " + mTotalPrice);
			}
		});
		mToalTextView.setText(getString(R.string.yami_money) + " " + mTotalPrice);
		mDefaultDrawable2 = getResources().getDrawable(R.drawable.view_rectangle_bg);
		// The image is requested only when the response names one; the rectangle drawable is
		// passed for both of the listener's drawable arguments.
		if (goodsInfoRequestItem.getImage() != null) {
			RequestManager.loadImage(
					goodsInfoRequestItem.getImage(),
					RequestManager.getImageListenerWithoutTransition(
							mAvatarImg, mDefaultDrawable2, mDefaultDrawable2),
					320,320);
		}
	}

	/**
	 * Must run after initView, which assigns the three views that get listeners here.
	 */
	private void initClik() {
		mPersonalorder_send_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsOrderActivity.this, GoodsSendActivity.class);
				// Passes the last returned position so the child activity receives the current
				// choice.
				intent.putExtra("position", mSendPosition);
				Log.d("xxx5", "mSitePosition.personal = " + mSendPosition);
				startActivityForResult(intent, REQUEST_SEND);
			}
		});
		mPersonalorder_site_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsOrderActivity.this, RepastAdressActivity.class);
				intent.putExtra("position", mSitePosition);
				Log.d("xxx5", "mSitePosition.personal = " + mSitePosition);
				startActivityForResult(intent, REQUEST_SITE);
			}
		});
		mPersonalorder_payButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order: login first, then both labels; this class fills the
				// delivery label only in onActivityResult, so paying needs a delivery option to
				// have been returned.
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(GoodsOrderActivity.this);
				} else {
					if (mpersonalorder_site_name.getText().toString().trim().equals("")
							|| mpersonalorder_send_name.getText().toString().trim().equals("")) {
						Toast.makeText(GoodsOrderActivity.this, R.string.yami_please_chose_send_style, 1000).show();
					} else {
						goToPay();
					}
				}
			}
		});
	}
	
	/**
	 * Goods count and type count both take the AddAndSubView number, budget is the fixed string
	 * 2000, and total is mTotalPrice, which already includes positive freight.
	 */
	private void goToPay() {
		OrderItem mOrderItem = new OrderItem();
		mOrderItem.setMenuId(mBasePayItem.getMenuId());
		mOrderItem.setGoodsNum(String.valueOf(mPeopleCountView.getNum()));
		mOrderItem.setFreightAmount(String.valueOf(mSendPrice));
		mOrderItem.setBudget("2000");
		mOrderItem.setTypeCount(String.valueOf(mPeopleCountView.getNum()));
		mOrderItem.setNickname(ConstantUtils.getUserName());
		mOrderItem.setSite(mpersonalorder_site_name.getText().toString().trim());
		mOrderItem.setTel(ConstantUtils.getPersonalInfoItem().getUserTel());
		mOrderItem.setMenuId(mBasePayItem.getMenuId());
		mOrderItem.setCookerId(mBasePayItem.getCookerId());
		mOrderItem.setTitle(mBasePayItem.getTitle());
		mOrderItem.setTotal(String.valueOf(mTotalPrice));
		Intent intent = new Intent(GoodsOrderActivity.this,
				PersonalOrderPayActivity.class);
		intent.putExtra(ConstantUtils.ORDERITEM, mOrderItem);
		intent.putExtra(ConstantUtils.PAY_TYPE, 2);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are applied whenever data is non-null, whatever the result code.
		switch (requestCode) {
		case REQUEST_SEND:
			// The view check covers a result arriving before the goods response has run initView,
			// while these fields are still null.
			if (mpersonalorder_send_name != null && data != null){
				mSendPosition = data.getIntExtra("position", -2);
				Log.d("xxx5", "mSitePosition.onactivity = " + mSendPosition + " , price = " + data.getStringExtra("price"));
				// The price extra is read as an int with default 0, so a result with no price is
				// handled like the free case.
				mSendPrice = data.getIntExtra("price", 0);
				String priceString;
				if (mSendPrice == 0) {
					priceString = getString(R.string.yami_goods_send_free);
					mTotalPrice = mNum*mCurrentPrice;
					mToalTextView.setText(getString(R.string.yami_money) + " " + mTotalPrice);
				} else if (mSendPrice == -1) {
					priceString = getString(R.string.yami_goods_pay_arrvied);
					mTotalPrice = mNum*mCurrentPrice;
					mToalTextView.setText(getString(R.string.yami_money) + " " + mTotalPrice);
				} else {
					priceString = String.valueOf(mSendPrice);
					// goods total plus the chosen freight, recomputed so freight is not added twice
					mTotalPrice = mNum*mCurrentPrice + mSendPrice;
					mToalTextView.setText(getString(R.string.yami_money) + " " + mTotalPrice);
				}
				mpersonalorder_send_name.setText(priceString);
			}
			break;
		case REQUEST_SITE:
			if (mpersonalorder_site_name != null && data != null){
				mSitePosition = data.getIntExtra("position", -2);
				Log.d("xxx5", "mSitePosition.onactivity = " + mSitePosition);
				mpersonalorder_site_name.setText(data.getStringExtra("site"));
			}
			break;
		}
	}
	
}
