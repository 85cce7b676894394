/*
 * Shows the payment page for one order and starts the payment the user picks. onCreate reads the
 * order type and number from the launching intent, runs one of four loaders that post them to the
 * order-info endpoint, and registers a receiver for payment-result broadcasts. A successful
 * response is stored in mBaseOrderRequestItem and builds a header for that order type.
 * initCommonData then fills the three-option list and wires the pay button, and PayUtils is
 * created after that. The pay button hands the stored order to PayUtils or opens a web view, and
 * the receiver later reads the same stored order to show a failure dialog or open the success
 * page.
 */
package com.norsavan.yami.personalorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.BaseOrderRequestItem;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.order.GoodsOrderNumItem;
import com.norsavan.yami.order.PersonalOrderNumItem;
import com.norsavan.yami.order.V1421OrderNumItem;
import com.norsavan.yami.order.WkOrderNumItem;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class H5PayActivity extends Activity {
    /**
     * Order type codes read from the ConstantUtils.PAY_TYPE extra. onCreate maps 1 to
     * loadPersonalData, 2 and 3 to loadWKData, 4 to load1421Data and 5 to loadGoodsData, and the
     * same number is sent to the server as orderType.
     */
    public static final int PAYTYPE_PERSONALORDER = 1;
    public static final int PAYTYPE_GOODS = 2;
    public static final int PAYTYPE_WK = 3;
    public static final int PAYTYPE_1421 = 4;
    public static final int PAYTYPE_BASE = 5;

    private ListView mListView;
    private View mHeadView;
    private MyListAdapter mAdapter;
    PayUtils payUtils;
    /**
     * Index into mPayList of the selected option. It starts at 0 to match the first item, which is
     * created checked, and becomes -1 when the header row is tapped; the pay button's switch
     * ignores -1.
     */
    private int mCurrentPosition;
    private Button mPayButton;

    private TextView mPeopleCountTextView;   //预定人数
    private TextView mTimeTextView;          //预定时间
    private TextView mSiteTextView;          //预定地点
    private TextView mBudgetTextView;        //预算费用
    private TextView mTotalTextView;         //订单总价
    private CustomProgress mProgressDialog;

    /**
     * Order returned by whichever loader ran. It is null until a response with data arrives, and
     * it is read by the pay button, by the adapter when it draws the second row, and by the
     * payment receiver.
     */
    private BaseOrderRequestItem mBaseOrderRequestItem;
    private Intent mIntent;


    /**
     * Backing list for MyListAdapter. initCommonData appends three items in a fixed order, and the
     * pay button's cases 0, 1 and 2 refer to that order.
     */
    private ArrayList<PayItem> mPayList = new ArrayList<PayItem>();
    /**
     * Stays 0 when the intent is null or lacks the extra; 0 falls to the default case, so no
     * loader runs and no option list is built.
     */
    private int mPay_type = 0;
    private String mPay_OrderNum;
    private final int WXPAY = 0x65;
    private final int ZFBAOPAY = 0x66;
    private final int SELFPAY = 0x67;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantUtils.initActionBar(R.string.yami_order_pay, this);// 设置头部
        this.setContentView(R.layout.base_listview_layout);
        //获取要查询的订单信息
        Intent intent = getIntent();
        mIntent = intent;
        if (intent != null) {
            mPay_type = intent.getIntExtra(ConstantUtils.PAY_TYPE, 0);
            mPay_OrderNum = intent.getStringExtra(ConstantUtils.PAY_ORDERNUMBER);
        }
        // Created before the switch because every loader shows it at once and their callbacks
        // dismiss it.
        mProgressDialog = CustomProgress.getDialog(this, null, true, null);

        //根据不同的订单类型取对应的请求接口

        switch (mPay_type) {
            case PAYTYPE_PERSONALORDER:
                //个人服务
                loadPersonalData();
                break;

            case PAYTYPE_GOODS:
                loadWKData();
                break;

            case PAYTYPE_WK:
                loadWKData();
                break;

            case PAYTYPE_1421:
                //跟进方式初始化view
                load1421Data();
                break;

            case PAYTYPE_BASE:
                loadGoodsData();
                break;

            default:
                break;
        }

        //注册广播
        registerMessageReceiver();
    }

    /**
     * Loader for type 5. It posts userId, orderNum and orderType to URL_OF_API_ORDER_INFO, parses
     * the reply as GoodsOrderNumItemRequest, and when data is present builds the goods header; the
     * other three loaders follow the same steps with their own reply type and header.
     */
    private void loadGoodsData() {
        String url = OnlineUtils.URL_OF_API_ORDER_INFO;
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("orderNum", String.valueOf(mPay_OrderNum));
        params.put("orderType", String.valueOf(mPay_type));
        GsonRequest<GoodsOrderNumItem.GoodsOrderNumItemRequest> backgroundRequest = new GsonRequest<GoodsOrderNumItem.GoodsOrderNumItemRequest>(url, GoodsOrderNumItem.GoodsOrderNumItemRequest.class, null,
                new Response.Listener<GoodsOrderNumItem.GoodsOrderNumItemRequest>() {
                    @Override
                    public void onResponse(GoodsOrderNumItem.GoodsOrderNumItemRequest response) {
                        // A null response or null data skips all setup and leaves the progress
                        // dialog showing, because the dismiss call is inside this branch.
                        if (response != null && response.data != null) {
                            GoodsOrderNumItem goodsOrderNumItem = response.data;
                            // Both mBaseOrderRequestItem and mHeadView must be set before
                            // initCommonData. initCommonData adds mHeadView as the list header,
                            // and the adapter reads the order's total price when it draws the
                            // second row.
                            mBaseOrderRequestItem = goodsOrderNumItem;
                            //初始化view
                            initGoodsView(goodsOrderNumItem);
                            //初始化数据
                            initCommonData();
                            // PayUtils is created after the pay button listener is set, but in the
                            // same main-thread callback, so it exists before any click can be
                            // handled.
                            payUtils = new PayUtils(H5PayActivity.this);
                            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismisses the spinner and shows a network-error toast; initCommonData never runs
                // on this path, so no option list or pay button listener is set up.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(H5PayActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
            }
        }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Loader for type 1. It sends the same request as loadGoodsData, but parses the reply as
     * PersonalOrderNumItemRequest and renders it with initPersonalView.
     */
    private void loadPersonalData() {
        //跟进方式加载不同的数据
        String url = OnlineUtils.URL_OF_API_ORDER_INFO;
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("orderNum", String.valueOf(mPay_OrderNum));
        params.put("orderType", String.valueOf(mPay_type));
        GsonRequest<PersonalOrderNumItem.PersonalOrderNumItemRequest> backgroundRequest = new GsonRequest<PersonalOrderNumItem.PersonalOrderNumItemRequest>(url, PersonalOrderNumItem.PersonalOrderNumItemRequest.class, null,
                new Response.Listener<PersonalOrderNumItem.PersonalOrderNumItemRequest>() {
                    @Override
                    public void onResponse(PersonalOrderNumItem.PersonalOrderNumItemRequest response) {
                        Log.d("xxx5", "response = " + response);
                        if (response != null && response.data != null) {
                            PersonalOrderNumItem personalOrderNumItem = response.data;
                            mBaseOrderRequestItem = personalOrderNumItem;
                            //初始化view
                            initPersonalView(personalOrderNumItem);
                            //初始化数据
                            initCommonData();
                            payUtils = new PayUtils(H5PayActivity.this);
                            Log.d("xxx5", "mProgressDialog = " + mProgressDialog);
                            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                Log.d("xxx5", "mProgressDialog.dismiss ");
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("xxx5", "loadFirstData .error = " + error.toString());
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(H5PayActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
            }
        }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Serves both type 2 and type 3. The orderType sent is still the actual mPay_type, so the
     * server receives 2 or 3 while the reply is always parsed as WkOrderNumItemRequest.
     */
    private void loadWKData() {
        String url = OnlineUtils.URL_OF_API_ORDER_INFO;
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("orderNum", String.valueOf(mPay_OrderNum));
        params.put("orderType", String.valueOf(mPay_type));
        GsonRequest<WkOrderNumItem.WkOrderNumItemRequest> backgroundRequest = new GsonRequest<WkOrderNumItem.WkOrderNumItemRequest>(url, WkOrderNumItem.WkOrderNumItemRequest.class, null,
                new Response.Listener<WkOrderNumItem.WkOrderNumItemRequest>() {
                    @Override
                    public void onResponse(WkOrderNumItem.WkOrderNumItemRequest response) {
                        Log.d("xxx5", "response = " + response);
                        if (response != null && response.data != null) {
                            WkOrderNumItem wkOrderNumItem = response.data;
                            mBaseOrderRequestItem = wkOrderNumItem;
                            //初始化view
                            initWKView(wkOrderNumItem);
                            //初始化数据
                            initCommonData();
                            payUtils = new PayUtils(H5PayActivity.this);
                            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                Log.d("xxx5", "mProgressDialog.dismiss ");
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("xxx5", "loadFirstData .error = " + error.toString());
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(H5PayActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
            }
        }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Loader for type 4. It parses the reply as V1421OrderNumItemRequest and renders it with
     * init1421View.
     */
    private void load1421Data() {
        String url = OnlineUtils.URL_OF_API_ORDER_INFO;
        mProgressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("orderNum", String.valueOf(mPay_OrderNum));
        params.put("orderType", String.valueOf(mPay_type));
        GsonRequest<V1421OrderNumItem.V1421OrderNumItemRequest> backgroundRequest = new GsonRequest<V1421OrderNumItem.V1421OrderNumItemRequest>(url, V1421OrderNumItem.V1421OrderNumItemRequest.class, null,
                new Response.Listener<V1421OrderNumItem.V1421OrderNumItemRequest>() {
                    @Override
                    public void onResponse(V1421OrderNumItem.V1421OrderNumItemRequest response) {
                        Log.d("xxx5", "response = " + response);
                        if (response != null && response.data != null) {
                            V1421OrderNumItem v1421OrderNumItem = response.data;
                            mBaseOrderRequestItem = v1421OrderNumItem;
                            //初始化view
                            init1421View(v1421OrderNumItem);
                            //初始化数据
                            initCommonData();
                            payUtils = new PayUtils(H5PayActivity.this);
                            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                                Log.d("xxx5", "mProgressDialog.dismiss ");
                                mProgressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("xxx5", "loadFirstData .error = " + error.toString());
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(H5PayActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
            }
        }, params);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * 注册广播接收者，只收持有本应用签名权限的发送方（本应用）发来的支付结果
     */
    public void registerMessageReceiver() {
        // Runs from onCreate after the loader has queued its request, so the receiver can be live
        // before the order loads; onReceive checks for that case.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Maximum filter priority lets this receiver run ahead of lower-priority receivers when
        // the action is sent as an ordered broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ConstantUtils.WX_PAY_BRO_ACTION);
        // The null scheduler argument makes onReceive run on the main thread, which it needs
        // because it touches the activity's views and starts activities.
        registerReceiver(mMessageReceiver, filter, ConstantUtils.WX_PAY_BRO_PERMISSION, null);
    }

    /**
     * 注销广播接收者
     */
    public void unRegisterMessageReceiver() {
        // mMessageReceiver is assigned only in registerMessageReceiver, so this check covers an
        // onDestroy that runs before registration.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    /**
     * 初始化UI
     */
    private void initCommonData() {
        // The first option is created checked so the screen agrees with mCurrentPosition's initial
        // 0; the other two start unchecked.
        PayItem zfb = new PayItem(R.drawable.pay_ali, getString(R.string.yami_order_zfb_title), getString(R.string.yami_order_zfb_subtitle), true);
        PayItem wx = new PayItem(R.drawable.pay_wx, getString(R.string.yami_order_wx_title), getString(R.string.yami_order_wx_subtitle), false);
        PayItem ddzf = new PayItem(R.drawable.pay_underline, getString(R.string.yami_order_underline_title), getString(R.string.yami_order_underline_subtitle), false);
        // Each call appends three items, and the list is cleared only in onDestroy.
        mPayList.add(zfb);
        mPayList.add(wx);
        mPayList.add(ddzf);
        mAdapter = new MyListAdapter(H5PayActivity.this);
        mListView = (ListView) findViewById(R.id.base_listview);
        mListView.setAdapter(mAdapter);
        // The header is added as the first row and sits at list position 0, so every option's
        // position is one higher than its index in mPayList.
        mListView.addHeaderView(mHeadView);

        //获取支付按钮
        mPayButton = (Button) findViewById(R.id.pay_layout_payButton);

        //列表item的点击响应
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //在header后所以position要减1
                int curPosition = position - 1;
                // For example, tapping the third option gives position 3 and curPosition 2, while
                // tapping the header gives -1.
                mCurrentPosition = curPosition;
                // Every item is unchecked first, so at most one item is checked after a tap.
                for (PayItem payItem : mPayList) {
                    payItem.isChecked = false;
                }
                // Only a tap on a real option marks an item and redraws; a header tap leaves
                // curPosition at -1 and marks nothing.
                if (curPosition >= 0) {
                    mPayList.get(curPosition).isChecked = true;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置参数
                payUtils.setmBaseOrderRequestItem(mBaseOrderRequestItem);

                //做不同的支付操作
                switch (mCurrentPosition) {
                    case 0: //支付宝
                        payUtils.check();
                        break;

                    case 1: //微信
                        payUtils.wxPay();
                        break;

                    case 2:
                        //跳转到webview
                        Intent intent2 = new Intent(H5PayActivity.this, BaseWebViewActivity.class);
                        // Appends the order number as a query parameter; for example, order number
                        // 123 gives URL_OF_ORDER_UNDERLINE_PAY?orderNum=123, which the web view
                        // activity receives in the webview_url extra.
                        String urlViaIntent = OnlineUtils.URL_OF_ORDER_UNDERLINE_PAY + "?orderNum=" + mBaseOrderRequestItem.getOrderNum();
                        intent2.putExtra("webview_url", urlViaIntent);
                        H5PayActivity.this.startActivity(intent2);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Clears the option list and removes the receiver. It then calls RequestManager.cancelAll with
     * the same AppData instance that each loader passed to addRequest, and calls super last.
     */
    @Override
    protected void onDestroy() {
        if (null != mPayList) {
            mPayList.clear();
        }
        unRegisterMessageReceiver();
        RequestManager.cancelAll(AppData.getInstance());
        super.onDestroy();
    }

    /**
     * Header for type 4: inflates the vip_1421 header layout, then fills in the contact name,
     * phone, address and amount from the order.
     */
    private void init1421View(V1421OrderNumItem v1421OrderNumItem) {
        //数据初始化
        mHeadView = LayoutInflater.from(this).inflate(R.layout.vip_1421_pay_listview_header, null);
        //联系人名称，联系方式， 服务地址， 费用总计
        TextView mNameTextView;
        TextView mTelTextView;
        TextView mSiteTextView;
        TextView mTotalTextView;

        mNameTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_name_txt);
        mTelTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_tel_txt);
        mSiteTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_site_txt);
        mTotalTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_totalPrice);

        //写入数据
        if (null != v1421OrderNumItem) {
            mNameTextView.setText(v1421OrderNumItem.contactName);
            mTelTextView.setText(v1421OrderNumItem.contactTel);
            mSiteTextView.setText(v1421OrderNumItem.contactAddress);

            // Amount priority is getToPayAmount, then getPayableAmount, then getUnpayAmount, then
            // getTotalPrice. For example, with to-pay and payable both null and unpaid "80", the
            // view shows 80 followed by the yuan suffix string.
            if (null != v1421OrderNumItem.getToPayAmount()) {
                mTotalTextView.setText(v1421OrderNumItem.getToPayAmount() + getString(R.string.yami_order_yuan));
            } else {
                String totalAmount = v1421OrderNumItem.getPayableAmount() != null ? v1421OrderNumItem.getPayableAmount() : v1421OrderNumItem.getUnpayAmount() != null ? v1421OrderNumItem.getUnpayAmount() : v1421OrderNumItem.getTotalPrice();
                mTotalTextView.setText(totalAmount + getString(R.string.yami_order_yuan));
            }
        }
    }

    /**
     * Header for types 2 and 3. It shows the contact name, phone and amount, and has no address
     * field.
     */
    private void initWKView(WkOrderNumItem wkOrderNumItem) {
        //数据初始化
        mHeadView = LayoutInflater.from(this).inflate(R.layout.wk_pay_listview_header, null);
        //联系人名称，联系方式， 费用总计
        TextView mNameTextView;
        TextView mTelTextView;
        TextView mTotalTextView;

        mNameTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_name_txt);
        mTelTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_tel_txt);
        mTotalTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_totalPrice);

        Button payButton;
        payButton = (Button) findViewById(R.id.pay_layout_payButton);

        //写入数据
        if (null != wkOrderNumItem) {
            mNameTextView.setText(wkOrderNumItem.contactName);
            mTelTextView.setText(wkOrderNumItem.contactTel);

            if (null != wkOrderNumItem.toPayAmount) {
                mTotalTextView.setText(wkOrderNumItem.toPayAmount + getString(R.string.yami_order_yuan));
            } else {
                // Uses the same fallback chain as the type 4 header, but reads toPayAmount and
                // payableAmount as fields instead of through getters.
                String totalAmount = wkOrderNumItem.payableAmount != null ? wkOrderNumItem.payableAmount : wkOrderNumItem.getUnpayAmount() != null ? wkOrderNumItem.getUnpayAmount() : wkOrderNumItem.getTotalPrice();
                mTotalTextView.setText(totalAmount + getString(R.string.yami_order_yuan));
            }
        }
    }

    /**
     * 商品
     *
     * @param goodsOrderNumItem
     */
    private void initGoodsView(GoodsOrderNumItem goodsOrderNumItem) {
        //数据初始化
        mHeadView = LayoutInflater.from(this).inflate(R.layout.goods_pay_listview_header, null);
        //联系人名称，联系方式， 服务地址， 费用总计
        TextView mNameTextView;
        // Goods header for type 5. Unlike the other headers, it shows the item count with its unit
        // and uses only totalPrice for the amount, with no fallback to other amounts.
        TextView mTelTextView;
        TextView mSiteTextView;
        TextView mTotalTextView;
        TextView mTypeCountTextView;

        mNameTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_name_txt);
        mTelTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_tel_txt);
        mSiteTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_site_txt);
        mTotalTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_totalPrice);
        mTypeCountTextView = (TextView) mHeadView.findViewById(R.id.base_pay_listview_header_count_txt);

        //写入数据
        if (null != goodsOrderNumItem) {
            // For example, subjectNum 3 and unit "box" display as 3box, because the two values are
            // joined with no space.
            mTypeCountTextView.setText(String.valueOf(goodsOrderNumItem.subjectNum) + goodsOrderNumItem.unit);
            mNameTextView.setText(goodsOrderNumItem.contactName);
            mTelTextView.setText(goodsOrderNumItem.contactTel);
            mSiteTextView.setText(goodsOrderNumItem.serviceAddress);
            // When totalPrice is null, the total view keeps whatever text the layout gives it.
            if (null != goodsOrderNumItem.totalPrice) {
                mTotalTextView.setText(goodsOrderNumItem.totalPrice + getString(R.string.yami_order_yuan));
            }
        }
    }

    /**
     * 初始化个人头部
     */
    private void initPersonalView(PersonalOrderNumItem personalOrderNumItem) {
        //数据初始化
        mHeadView = LayoutInflater.from(this).inflate(R.layout.pay_listview_header, null);
        // Personal header for type 1. It assigns the activity's view fields rather than locals, so
        // these views stay referenced after the method returns.
        mPeopleCountTextView = (TextView) mHeadView.findViewById(R.id.pay_list_header_peoplecount);
        mTimeTextView = (TextView) mHeadView.findViewById(R.id.pay_list_header_time);
        mSiteTextView = (TextView) mHeadView.findViewById(R.id.pay_list_header_site);
        mBudgetTextView = (TextView) mHeadView.findViewById(R.id.pay_list_header_budget);
        // When a non-empty to-pay amount equals the total as a string, for example both "200", the
        // budget line and the personal_order_leave_price label are hidden. The comparison is
        // textual, so "200" and "200.00" do not match.
        if (personalOrderNumItem.toPayAmount != null && !personalOrderNumItem.toPayAmount.equals("")) {
            if (personalOrderNumItem.toPayAmount.equals(personalOrderNumItem.totalPrice)) {
                mBudgetTextView.setVisibility(View.GONE);
                TextView tv = (TextView) mHeadView.findViewById(R.id.personal_order_leave_price);
                tv.setVisibility(View.GONE);
            }
        }
        mTotalTextView = (TextView) mHeadView.findViewById(R.id.pay_listview_header_totalPrice);
        // A to-pay amount that parses to a non-zero float, for example "50", sets the leave-price
        // label's text to yami_leave_price.
        if (personalOrderNumItem.toPayAmount != null) {
            if (Float.valueOf(personalOrderNumItem.toPayAmount) != 0) {
                TextView tv = (TextView) mHeadView.findViewById(R.id.personal_order_leave_price);
                tv.setText(R.string.yami_leave_price);
            }
        }
        //写入数据
        if (null != personalOrderNumItem) {
            mPeopleCountTextView.setText(personalOrderNumItem.personCount + getString(R.string.yami_order_people));
            mTimeTextView.setText(personalOrderNumItem.serviceTime);
            mSiteTextView.setText(personalOrderNumItem
                    .serviceAddress);

            // The budget line shows the to-pay amount when present; otherwise it shows the first
            // non-null of payableAmount, unpayAmount and totalPrice, followed by the yuan suffix.
            if (null != personalOrderNumItem.toPayAmount) {
                mBudgetTextView
                        .setText(personalOrderNumItem.toPayAmount
                                + getString(R.string.yami_order_yuan));
            } else {
                String totalAmount = personalOrderNumItem.payableAmount != null ? personalOrderNumItem.payableAmount : personalOrderNumItem.unpayAmount != null ? personalOrderNumItem.unpayAmount : personalOrderNumItem.totalPrice;
                mBudgetTextView.setText(totalAmount + getString(R.string.yami_order_yuan));
            }
            // The total is wrapped in parentheses after the yami_order_total label. For example,
            // total "200" gives an opening parenthesis, the label, 200, the yuan suffix and a
            // closing parenthesis.
            mTotalTextView.setText("(" + getString(R.string.yami_order_total)
                    + personalOrderNumItem.totalPrice
                    + getString(R.string.yami_order_yuan) + ")");
        }
    }

    /**
     * Draws the rows of mPayList with pay_layout_listview_item and reuses row views through
     * ViewHolder tags. It reads the activity's list and loaded order directly.
     */
    class MyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mPayList.size();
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
            ViewHolder holder;
            // A row view is inflated only when none is available to recycle; its child views are
            // looked up once and cached in the tag.
            if (null == convertView) {
                convertView = inflater.inflate(
                        R.layout.pay_layout_listview_item, parent, false);
                holder = new ViewHolder();
                holder.checkImageView = (ImageView) convertView
                        .findViewById(R.id.pay_listitem_check);
                holder.typeImageView = (ImageView) convertView
                        .findViewById(R.id.pay_listitem_type);
                holder.titleTextView = (TextView) convertView
                        .findViewById(R.id.pay_listitem_title);
                holder.subtitleTextView = (TextView) convertView
                        .findViewById(R.id.pay_listitem_subtitle);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Check image, icon, title and subtitle are all set again from the item on each call,
            // so a recycled view does not keep another item's state.
            PayItem payItem = mPayList.get(position);
            if (payItem.isChecked) {
                holder.checkImageView
                        .setBackgroundResource(R.drawable.yami_checkbox_press);
            } else {
                holder.checkImageView
                        .setBackgroundResource(R.drawable.yami_checkbox_nomal);
            }
            holder.typeImageView.setBackgroundResource(payItem.payTypeImaId);
            holder.titleTextView.setText(payItem.title);
            holder.subtitleTextView.setText(payItem.subTitle);

            // Position 1 is the second option. When the order's total price parses to more than
            // 10000, for example "12000", its subtitle is replaced by a fixed notice about a
            // single-day limit; "9000" or a null total keeps the normal subtitle.
            if (position == 1) {
                if (mBaseOrderRequestItem.getTotalPrice() != null && Float.valueOf(mBaseOrderRequestItem.getTotalPrice()) > 10000) {
                    holder.subtitleTextView.setText("微信官方限定单日支付限额10000元");
                } else {
                    holder.subtitleTextView.setText(payItem.subTitle);
                }
            }

            return convertView;
        }
    }

    class ViewHolder {
        public ImageView checkImageView;
        public ImageView typeImageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
    }

    /**
     * One payment option row: the icon resource, the title, the subtitle and whether its check
     * image is drawn as pressed.
     */
    class PayItem {
        int payTypeImaId;
        String title;
        String subTitle;
        /**
         * Changed in place by the item click listener and read by getView to choose the check
         * image.
         */
        boolean isChecked;

        public PayItem(int payTypeImaId, String title, String subTitle,
                       boolean isChecked) {
            super();
            this.payTypeImaId = payTypeImaId;
            this.title = title;
            this.subTitle = subTitle;
            this.isChecked = isChecked;
        }
    }

    //微信回调广播
    private MessageReceiver mMessageReceiver;
    /**
     * Handles payment-result broadcasts for the order currently loaded on this screen.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(ConstantUtils.WX_PAY_BRO_ACTION.equals(intent.getAction())){
                // Results that arrive before an order has loaded are dropped, because both the
                // failure dialog and the success page need the order's data.
                if (null != mBaseOrderRequestItem) {
                    // Code 202 shows the failure dialog with the order's number, type and menu id,
                    // and 201 opens the success page. Any other value, including the default 0
                    // when the extra is missing, is ignored.
                    int broadType = intent.getIntExtra("wx_brocast_type", 0); //201成功 202失败
                    switch (broadType) {
                        case 202:
                            //pay failed dialog show
                            ConstantUtils.payFailedDialogShow(H5PayActivity.this, null, mBaseOrderRequestItem.getOrderNum(), mBaseOrderRequestItem.getOrderType(), mBaseOrderRequestItem.getMenuId());
                            break;

                        case 201:
                            //pay success jump to pay success url
                            Intent intent2 = new Intent(H5PayActivity.this, BaseWebViewActivity.class);

                            // The success page opens only when the success URL is non-empty, but
                            // the activity finishes after a 201 either way.
                            if (null != mBaseOrderRequestItem.getSuccessUrl() && !mBaseOrderRequestItem.getSuccessUrl().equals("")) {
                                //设置跳转地址
                                intent2.putExtra("webview_url", mBaseOrderRequestItem.getSuccessUrl());
                                startActivity(intent2);
                            }
                            //关闭页面
                            H5PayActivity.this.finish();
                            break;
                    }
                }
            }
        }
    }
}
