/*
 * Shows a payment screen for one order passed in the launching Intent, lets the user pick one of
 * three payment rows, places the order on the server and then starts payment. onCreate reads the
 * serialized OrderItem and an integer pay type, builds a header view for that type, then fills the
 * list and wires the row and button listeners. The pay button goes through zfBaoPAY, wxPAY or
 * selfPAY, and each picks a request method by mPay_type. A successful response is stored in
 * mBaseOrderRequestItem and passed to goToPay, and a registered receiver later reacts to result
 * broadcasts using that same stored order.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.BaseOrderRequestItem;
import com.alipay.sdk.pay.BaseOrderRequestItem.BaseOrderRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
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

public class PersonalOrderPayActivity extends Activity {
    /**
     * Inflated by whichever init view method matches mPay_type, then attached by initCommonData as
     * the ListView header, which shifts every row position in click callbacks by one.
     */
    private View mHeadView;
    /**
     * These five header fields are assigned only by initPersonalView; the other init view methods
     * declare locals with the same names, so for pay types 2 to 4 these fields stay null.
     */
    private TextView mPeopleCountTextView;
    private TextView mTimeTextView;
    private TextView mSiteTextView;
    private TextView mBudgetTextView;
    private TextView mTotalTextView;
    private Button mPayButton;
    private ListView mListView;
    private MyListAdapter mAdapter;
    /**
     * Backing data for MyListAdapter. initCommonData adds three rows in a fixed order (index 0, 1,
     * 2), and the pay button's switch and the subtitle rule in getView both depend on that order.
     */
    private ArrayList<PayItem> mPayList = new ArrayList<PayItem>();
    private Intent mIntent;
    private OrderItem mOrderItem;
    /**
     * Index into mPayList of the selected row. It starts at 0, which matches the first row being
     * created already checked, so pressing pay without tapping a row uses the first option.
     */
    private int mCurrentPosition;
    /**
     * Order returned by the server for the current submission. The broadcast receiver ignores
     * results until it is set, and goToPay hands it to PayUtils.
     */
    private BaseOrderRequestItem mBaseOrderRequestItem;
    /**
     * Chooses the header layout, the request method and the orderType sent. It keeps its default
     * of 0 when the Intent lacks the extra, and 0 matches no case in any of the switches.
     */
    private int mPay_type = 0;// 1：便利厨；2：吾当优品；3：外卖；4：1421；5：VIP
    private MessageReceiver mMessageReceiver;
    /**
     * Created at the end of onCreate and shown by each order request method before it sends. Any
     * of the response callbacks may dismiss it, and goToPay dismisses it again.
     */
    private CustomProgress mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar and content view are set before any findViewById call, because
        // initCommonData looks up the list and the pay button in this layout.
        super.onCreate(savedInstanceState);
        ConstantUtils.initActionBar(R.string.yami_order_pay, this);
        setContentView(R.layout.base_listview_layout);
        mIntent = getIntent();
        if (mIntent != null) {
            // getIntent on a running Activity normally returns the launching Intent. The cast
            // trusts the sender to have put an OrderItem under this key.
            mOrderItem = (OrderItem) mIntent
                    .getSerializableExtra(ConstantUtils.ORDERITEM);
            mPay_type = mIntent.getIntExtra(ConstantUtils.PAY_TYPE, 0);
        }
        // The header has to exist before initCommonData runs, since that method adds mHeadView to
        // the list. Types 1 and 5 share the same header layout.
        switch (mPay_type) {
            case 1:
                initPersonalView();
                break;
            case 2:
                initGoodsView();
                break;
            case 3:
                initWKView();
                break;
            case 4:
                init1421View();
                break;
            case 5:
                initPersonalView();
                break;
        }
        initCommonData();
        // PayUtils gets this Activity as its context. It must exist before the pay button can be
        // pressed, because goToPay calls into it.
        payUtils = new PayUtils(PersonalOrderPayActivity.this);
        // The receiver is registered for the whole life of the Activity and unregistered in
        // onDestroy, so a result broadcast that arrives while another screen is in front still
        // reaches it.
        registerMessageReceiver();
        mProgressDialog = CustomProgress.getDialog(PersonalOrderPayActivity.this, null, true, null);
    }

    /**
     * 注册 MessageReceiver 方法，只收本应用（持有签名权限）发来的支付结果
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only orders delivery among receivers of an ordered broadcast; it has no effect
        // on a normal sendBroadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ConstantUtils.WX_PAY_BRO_ACTION);
        // Passing the permission string means the system only delivers broadcasts from senders
        // that hold that permission. The null handler runs onReceive on the main thread, so
        // touching views and starting Activities there is allowed.
        registerReceiver(mMessageReceiver, filter, ConstantUtils.WX_PAY_BRO_PERMISSION, null);
    }

    /**
     * 解注册 MessageReceiver 方法
     */
    public void unRegisterMessageReceiver() {
        // The check covers the case where onCreate stopped before registration. Calling
        // unregisterReceiver for a receiver that was never registered would throw
        // IllegalArgumentException.
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
    }

    /**
     * Handles the payment result broadcast. Code 202 shows the shared failure dialog for the
     * stored order; 201 opens the order's success page when it has one and then closes this
     * screen. Any other code, or any broadcast that arrives before an order exists, is ignored.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConstantUtils.WX_PAY_BRO_ACTION.equals(intent.getAction())) {
                if (mBaseOrderRequestItem != null) {
                    // A missing extra reads as 0, which matches neither branch, so nothing
                    // happens.
                    int type = intent.getIntExtra("wx_brocast_type", 0);
                    if (type == 202) {
                        Log.d("xxx5", "mBaseOrderRequestItem.getOrderType()22 ="
                                +mBaseOrderRequestItem.getOrderType());
                        // The dialog receives the server order number and the orderType set in the
                        // response handler, for example "4" for pay type 4, together with the
                        // member id from the OrderItem that came in the Intent.
                        ConstantUtils.payFailedDialogShow(PersonalOrderPayActivity.this, null, mBaseOrderRequestItem.getOrderNum(),
                                mBaseOrderRequestItem.getOrderType(),mOrderItem.getMemberId());
                    } else if (type == 201) {
                        Intent successIntent = new Intent(PersonalOrderPayActivity.this,
                                BaseWebViewActivity.class);
                        // The page opens only when the success URL is non-null and non-empty.
                        // finish runs either way, so a successful payment always leaves this
                        // screen.
                        if (mBaseOrderRequestItem.getSuccessUrl() != null
                                && !mBaseOrderRequestItem.getSuccessUrl().equals("")) {
                            successIntent.putExtra("webview_url",
                                    mBaseOrderRequestItem.getSuccessUrl());
                            startActivity(successIntent);
                        }
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate and reused for every payment attempt. goToPay refreshes its order before
     * each use.
     */
    PayUtils payUtils;

    // 跳转到支付
    private void goToPay(int type) {
        // The order is handed to payUtils before check or wxPay runs, so those calls see the order
        // from the latest server response, not an earlier one.
        payUtils.setmBaseOrderRequestItem(mBaseOrderRequestItem);
        mProgressDialog.dismiss();
        // type is one of WXPAY, ZFBAOPAY or SELFPAY, passed through unchanged from the button
        // handler by way of the order request method.
        switch (type) {
            case ZFBAOPAY:
                payUtils.check();
                break;
            case WXPAY:
                payUtils.wxPay();
                break;
            case SELFPAY:
                // The offline option does not finish this screen, so pressing back from the web
                // page returns here.
                Intent intent = new Intent(PersonalOrderPayActivity.this,
                        BaseWebViewActivity.class);
                // Example: order number 2017 gives URL_OF_ORDER_UNDERLINE_PAY + "?orderNum=2017".
                String url = OnlineUtils.URL_OF_ORDER_UNDERLINE_PAY + "?orderNum="
                        + mBaseOrderRequestItem.getOrderNum();
                intent.putExtra("webview_url", url);
                startActivity(intent);
                break;
        }
    }

    // VIP订单提交
    private void getBaseNum(final int type) {
        // Used for mPay_type 5. The fields sent match getOrderNumBer except that expectAvgPrice is
        // left out and a different URL is used. Both send orderType 1.
        String requestUrl = OnlineUtils.URL_OF_PLACE_MENU_ORIDER;
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("userId", ConstantUtils.getUserId());
        mapParams.put("contactName", mOrderItem.getNickname());
        mapParams.put("contactTel", mOrderItem.getTel());
        mapParams.put("cookId", mOrderItem.getCookerId());
        mapParams.put("menuId", mOrderItem.getMenuId());
        mapParams.put("orderType", String.valueOf(1));
        mapParams.put("personCount", mOrderItem.getPeopleCount());
        mapParams.put("serviceAddress", mOrderItem.getSite());
        mapParams.put("serviceTime", mOrderItem.getTime());
        mapParams.put("totalPrice", mOrderItem.getTotal());
        mapParams.put("toPayAmount", mOrderItem.getToPayAmount()); // 需要支付的金额
        mapParams.put("userAccountBalance", mOrderItem.getUserAccountBalance()); //用户余额
        // The dialog stays on screen until one of the callbacks below dismisses it, or until
        // goToPay does.
        mProgressDialog.show();
        GsonRequest<BaseOrderRequest> myReq = new GsonRequest<BaseOrderRequest>(
                requestUrl,
                BaseOrderRequest.class, null,
                new Response.Listener<BaseOrderRequest>() {

                    @Override
                    public void onResponse(BaseOrderRequest response) {
                        if (response != null) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // The server flag is accepted as success when it is 0 or 1. Any other
                            // value shows the server's errorMessage, and no order is stored or
                            // paid.
                            if (response.success == 0 || response.success == 1) {
                                mBaseOrderRequestItem = response.data;
                                mBaseOrderRequestItem
                                        .setOrderType(String.valueOf(1));
                                // Only this path copies the member id into the order object. The
                                // other types send memberId as a request parameter instead, or not
                                // at all.
                                mBaseOrderRequestItem.setMember(mOrderItem.getMemberId());
                                goToPay(type);
                            } else {
                                Toast.makeText(PersonalOrderPayActivity.this,
                                        response.errorMessage, 1000).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(PersonalOrderPayActivity.this,
                                "获取订单失败，请检查网络", 500).show();

                    }
                }, mapParams);
        // The request is queued on the shared Volley queue. Its callbacks are delivered on the
        // main thread, which lets them touch views and call goToPay.
        RequestManager.addRequest(myReq, AppData.getInstance());
    }

    // 1421订单提交
    private void get1421Num(final int type) {
        // Used for mPay_type 4. It sends orderType 4 and the site as contactAddress, and the
        // response handler sets the same order type on the returned order.
        String requestUrl = OnlineUtils.URL_OF_PLACE_1421_ORIDER;
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("userId", ConstantUtils.getUserId());
        mapParams.put("contactName", mOrderItem.getNickname());
        mapParams.put("contactTel", mOrderItem.getTel());
        mapParams.put("orderType", String.valueOf(4));
        mapParams.put("contactAddress", mOrderItem.getSite());
        mapParams.put("totalPrice", mOrderItem.getTotal());
        mapParams.put("memberId", mOrderItem.getMemberId());
        mProgressDialog.show();
        GsonRequest<BaseOrderRequest> myReq = new GsonRequest<BaseOrderRequest>(
                requestUrl,
                BaseOrderRequest.class, null,
                new Response.Listener<BaseOrderRequest>() {

                    @Override
                    public void onResponse(BaseOrderRequest response) {
                        if (response != null) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (response.success == 0 || response.success == 1) {
                                mBaseOrderRequestItem = response.data;
                                mBaseOrderRequestItem
                                        .setOrderType(String
                                                .valueOf(4));
                                goToPay(type);
                            } else {
                                Toast.makeText(PersonalOrderPayActivity.this,
                                        response.errorMessage, 1000).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(PersonalOrderPayActivity.this,
                                "获取订单失败，请检查网络", 500).show();

                    }
                }, mapParams);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }

    // 外卖订单提交
    private void getWkOrderNum(final int type) {
        // Used for mPay_type 3. It sends orderType 2 and no address or time, since this header
        // shows only name, telephone and amount.
        String requestUrl = OnlineUtils.URL_OF_PLACE_WK_ORIDER;
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("userId", ConstantUtils.getUserId());
        mapParams.put("contactName", mOrderItem.getNickname());
        mapParams.put("contactTel", mOrderItem.getTel());
        mapParams.put("orderType", String.valueOf(2));
        mapParams.put("totalPrice", mOrderItem.getTotal());
        mapParams.put("memberId", mOrderItem.getMemberId());
        mProgressDialog.show();
        GsonRequest<BaseOrderRequest> myReq = new GsonRequest<BaseOrderRequest>(
                requestUrl,
                BaseOrderRequest.class, null,
                new Response.Listener<BaseOrderRequest>() {

                    @Override
                    public void onResponse(BaseOrderRequest response) {
                        if (response != null) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (response.success == 0 || response.success == 1) {
                                mBaseOrderRequestItem = response.data;
                                mBaseOrderRequestItem
                                        .setOrderType(String
                                                .valueOf(2));
                                goToPay(type);
                            } else {
                                Toast.makeText(PersonalOrderPayActivity.this,
                                        response.errorMessage, 1000).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(PersonalOrderPayActivity.this,
                                "获取订单失败，请检查网络", 500).show();

                    }
                }, mapParams);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }

    // 吾当优品订单提交
    private void getGoodsOrderNum(final int type) {
        // Used for mPay_type 2. Unlike the others, the contact name and telephone come from
        // ConstantUtils' stored user data and not from the OrderItem. No orderType is sent, and
        // the returned order is tagged with type 5.
        String requestUrl = OnlineUtils.URL_OF_PLACE_GOODS_ORIDER;
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("userId", ConstantUtils.getUserId());
        // The menu id field of OrderItem carries the goods id for this order type.
        mapParams.put("goodsId", mOrderItem.getMenuId());
        mapParams.put("goodsNum", mOrderItem.getGoodsNum());
        mapParams.put("contactName", ConstantUtils.getUserName());
        mapParams.put("contactAddress", mOrderItem.getSite());
        mapParams.put("contactTel", ConstantUtils.getPersonalInfoItem().getUserTel());
        mapParams.put("freightAmount", mOrderItem.getFreightAmount()); //总运费
        mProgressDialog.show();
        GsonRequest<BaseOrderRequest> myReq = new GsonRequest<BaseOrderRequest>(
                requestUrl,
                BaseOrderRequest.class, null,
                new Response.Listener<BaseOrderRequest>() {

                    @Override
                    public void onResponse(BaseOrderRequest response) {
                        if (response != null) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (response.success == 0 || response.success == 1) {
                                mBaseOrderRequestItem = response.data;
                                mBaseOrderRequestItem
                                        .setOrderType(String
                                                .valueOf(5));
                                goToPay(type);
                            } else {
                                Toast.makeText(PersonalOrderPayActivity.this,
                                        response.errorMessage, 1000).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(PersonalOrderPayActivity.this,
                                "获取订单失败，请检查网络", 500).show();

                    }
                }, mapParams);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }
    
    // 便利厨订单提交
    private void getOrderNumBer(final int type) {
        // Used for mPay_type 1. It sends orderType 1 and is the only request that includes
        // expectAvgPrice.
        String requestUrl = OnlineUtils.URL_OF_PLACE_QUICK_ORIDER;
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("userId", ConstantUtils.getUserId());
        mapParams.put("contactName", mOrderItem.getNickname());
        mapParams.put("contactTel", mOrderItem.getTel());
        mapParams.put("orderType", String.valueOf(1));
        mapParams.put("personCount", mOrderItem.getPeopleCount());
        mapParams.put("serviceAddress", mOrderItem.getSite());
        mapParams.put("serviceTime", mOrderItem.getTime());
        mapParams.put("totalPrice", mOrderItem.getTotal());
        mapParams.put("expectAvgPrice", mOrderItem.getExpectAvgPrice());
        mapParams.put("toPayAmount", mOrderItem.getToPayAmount()); // 需要支付的金额
        mapParams.put("userAccountBalance", mOrderItem.getUserAccountBalance()); //用户余额
        mProgressDialog.show();
        GsonRequest<BaseOrderRequest> myReq = new GsonRequest<BaseOrderRequest>(
                requestUrl,
                BaseOrderRequest.class, null,
                new Response.Listener<BaseOrderRequest>() {

                    @Override
                    public void onResponse(BaseOrderRequest response) {
                        // Unlike the other four request methods, this one dismisses the dialog
                        // before checking the response for null.
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (response != null) {
                            if (response.success == 0 || response.success == 1) {
                                mBaseOrderRequestItem = response.data;
                                mBaseOrderRequestItem
                                        .setOrderType(String.valueOf(1));
                                goToPay(type);
                            } else {
                                Toast.makeText(PersonalOrderPayActivity.this,
                                        response.errorMessage, 1000).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(PersonalOrderPayActivity.this,
                                "获取订单失败，请检查网络", 500).show();

                    }
                }, mapParams);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }

    /**
     * Codes for the chosen payment method, passed from the button handlers through the order
     * request methods into goToPay. Their values only need to be distinct.
     */
    private final int WXPAY = 101, ZFBAOPAY = 102, SELFPAY = 103;

    /**
     * Builds the three payment rows and installs the list and button listeners. It depends on
     * mHeadView already being inflated by onCreate's switch.
     */
    private void initCommonData() {
        PayItem item1 = new PayItem(R.drawable.pay_ali,
                getString(R.string.yami_order_zfb_title),
                getString(R.string.yami_order_zfb_subtitle), true);
        PayItem item2 = new PayItem(R.drawable.pay_wx,
                getString(R.string.yami_order_wx_title),
                getString(R.string.yami_order_wx_subtitle), false);
        PayItem item3 = new PayItem(R.drawable.pay_underline,
                getString(R.string.yami_order_underline_title),
                getString(R.string.yami_order_underline_subtitle), false);
        // The insertion order fixes indexes 0, 1 and 2, which the pay button maps to zfBaoPAY,
        // wxPAY and selfPAY, and which getView uses for its special case on index 1.
        mPayList.add(item1);
        mPayList.add(item2);
        mPayList.add(item3);
        mAdapter = new MyListAdapter(this);
        mListView = (ListView) findViewById(R.id.base_listview);
        mListView.setAdapter(mAdapter);
        // Because of the header, tapping list position 1 selects mPayList index 0.
        mListView.addHeaderView(mHeadView);
        mPayButton = (Button) findViewById(R.id.pay_layout_payButton);
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // head_view
                position = position - 1;
                // Tapping the header gives -1. That value clears every row's flag and matches no
                // case in the pay button switch, so pay does nothing until a real row is picked.
                mCurrentPosition = position;
                // All flags are cleared first so that exactly one row shows as checked after a
                // valid tap.
                for (PayItem item : mPayList) {
                    item.isChecked = false;
                }
                if (position >= 0) {
                    mPayList.get(position).isChecked = true;
                    // 改变状态
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mPayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: mPay_type 3 with row 1 selected calls wxPAY, then getWkOrderNum(WXPAY).
                // On a success response the order gets type "2", and goToPay calls payUtils.wxPay.
                switch (mCurrentPosition) {
                    case 0:
                        zfBaoPAY();
                        break;
                    case 1:
                        wxPAY();
                        break;
                    case 2:
                        selfPAY();
                        break;
                }

            }
        });
    }

    /**
     * This and the next two dispatchers share the same mPay_type mapping (1 quick, 2 goods, 3
     * delivery, 4 1421, 5 VIP order methods); they differ only in the payment code they forward.
     */
    private void zfBaoPAY() {
        switch (mPay_type) {
            case 1:
                getOrderNumBer(ZFBAOPAY);
                break;
            case 2:
                getGoodsOrderNum(ZFBAOPAY);
                break;
            case 3:
                getWkOrderNum(ZFBAOPAY);
                break;
            case 4:
                get1421Num(ZFBAOPAY);
                break;
            case 5:
                getBaseNum(ZFBAOPAY);
                break;
        }
    }

    private void wxPAY() {
        switch (mPay_type) {
            case 1:
                getOrderNumBer(WXPAY);
                break;
            case 2:
                getGoodsOrderNum(WXPAY);
                break;
            case 3:
                getWkOrderNum(WXPAY);
                break;
            case 4:
                get1421Num(WXPAY);
                break;
            case 5:
                getBaseNum(WXPAY);
                break;
        }
    }

    private void selfPAY() {
        switch (mPay_type) {
            case 1:
                getOrderNumBer(SELFPAY);
                break;
            case 2:
                getGoodsOrderNum(SELFPAY);
                break;
            case 3:
                getWkOrderNum(SELFPAY);
                break;
            case 4:
                get1421Num(SELFPAY);
                break;
            case 5:
                getBaseNum(SELFPAY);
                break;
        }
    }

    /**
     * Adapter over mPayList that draws each payment row's checkbox, icon, title and subtitle.
     * Clicks read mPayList directly, so getItem and getItemId are not relied on.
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
            // Standard view recycling: a new row view is inflated only when none is offered for
            // reuse, and its child views are cached in a ViewHolder stored as the tag.
            ViewHolder holder = null;
            if (convertView == null) {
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
            PayItem item = mPayList.get(position);
            // A recycled view may come from a checked row, so both states are set explicitly every
            // time.
            if (item.isChecked) {
                holder.checkImageView
                        .setBackgroundResource(R.drawable.yami_checkbox_press);
            } else {
                holder.checkImageView
                        .setBackgroundResource(R.drawable.yami_checkbox_nomal);
            }
            holder.typeImageView.setBackgroundResource(item.payTypeImaId);
            holder.titleTextView.setText(item.title);
            // Index 1 is the second payment row. The total is parsed as a float, so "12000" gives
            // 12000 > 10000 and shows the limit text in place of that row's subtitle, while
            // "9999.5" keeps the normal subtitle.
            if (position == 1
                    && Float.valueOf(mOrderItem.getTotal()) > 10000) {
                holder.subtitleTextView.setText("微信官方限定单日支付限额10000元");
            } else {
                holder.subtitleTextView.setText(item.subTitle);
            }

            return convertView;
        }

    }

    /**
     * One payment option row. isChecked is changed in place by the list click listener and read
     * back in getView.
     */
    class PayItem {
        String title;
        String subTitle;
        int payTypeImaId;
        boolean isChecked;

        public PayItem(int payTypeImaId, String title, String subTitle,
                       boolean isChecked) {
            this.payTypeImaId = payTypeImaId;
            this.title = title;
            this.subTitle = subTitle;
            this.isChecked = isChecked;
        }
    }

    /**
     * Caches a row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        public ImageView checkImageView;
        public ImageView typeImageView;
        public TextView titleTextView;
        public TextView subtitleTextView;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy so no result broadcast reaches a
        // destroyed Activity.
        if (mPayList != null) {
            mPayList.clear();
        }
        unRegisterMessageReceiver();
        super.onDestroy();
    }

    /**
     * Header for mPay_type 4: name, telephone, site and an amount. The amount is taken in order
     * from toPayAmount, payableAmount, unpayAmount and total, using the first one that is not
     * null.
     */
    private void init1421View() {
        mHeadView = LayoutInflater.from(this).inflate(
                R.layout.vip_1421_pay_listview_header, null);
        TextView mNameTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_name_txt);
        TextView mTelTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_tel_txt);
        TextView mSiteTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_site_txt);
        TextView mTotalTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_totalPrice);
        if (mOrderItem != null) {
            mNameTextView.setText(mOrderItem.getNickname());
            mTelTextView.setText(mOrderItem.getTel());
            mSiteTextView.setText(mOrderItem.getSite());
            // Example: toPayAmount null and payableAmount "88" show "88" followed by the currency
            // string. If all of the first three are null, the total is shown instead.
            if (mOrderItem.getToPayAmount() != null) {
                mTotalTextView.setText(mOrderItem.getToPayAmount() +
                        getString(R.string.yami_order_yuan));
            } else {
                String totalStr;
                if (mOrderItem.getPayableAmount() != null) {
                    totalStr = mOrderItem.getPayableAmount();
                } else if (mOrderItem.getUnpayAmount() != null) {
                    totalStr = mOrderItem.getUnpayAmount();
                } else {
                    totalStr = mOrderItem.getTotal();
                }
                mTotalTextView.setText(totalStr
                        + getString(R.string.yami_order_yuan));
            }
        }
    }

    /**
     * Header for mPay_type 3. It fills the same amount chain as the other headers but has no site
     * field.
     */
    private void initWKView() {
        mHeadView = LayoutInflater.from(this).inflate(
                R.layout.wk_pay_listview_header, null);
        TextView mNameTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_name_txt);
        TextView mTelTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_tel_txt);
        TextView mTotalTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_totalPrice);
        Button mOKButton = (Button) findViewById(R.id.pay_layout_payButton);
        if (mOrderItem != null) {
            mNameTextView.setText(mOrderItem.getNickname());
            mTelTextView.setText(mOrderItem.getTel());
            if (mOrderItem.getToPayAmount() != null) {
                mTotalTextView.setText(mOrderItem.getToPayAmount() +
                        getString(R.string.yami_order_yuan));
            } else {
                String totalStr;
                if (mOrderItem.getPayableAmount() != null) {
                    totalStr = mOrderItem.getPayableAmount();
                } else if (mOrderItem.getUnpayAmount() != null) {
                    totalStr = mOrderItem.getUnpayAmount();
                } else {
                    totalStr = mOrderItem.getTotal();
                }
                mTotalTextView.setText(totalStr
                        + getString(R.string.yami_order_yuan));
            }

        }
    }

    /**
     * Header for mPay_type 2. Besides the shared fields it shows the item type count followed by a
     * count unit string.
     */
    private void initGoodsView() {
        mHeadView = LayoutInflater.from(this).inflate(
                R.layout.goods_pay_listview_header, null);
        TextView mNameTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_name_txt);
        TextView mTelTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_tel_txt);
        TextView mSiteTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_site_txt);
        TextView mTotalTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_totalPrice);
        TextView mTypeCountTextView = (TextView) mHeadView
                .findViewById(R.id.base_pay_listview_header_count_txt);

        mTypeCountTextView.setText(mOrderItem.getTypeCount()
                + getString(R.string.order_fen));
        if (mOrderItem != null) {
            mNameTextView.setText(mOrderItem.getNickname());
            mTelTextView.setText(mOrderItem.getTel());
            mSiteTextView.setText(mOrderItem.getSite());
            if (mOrderItem.getToPayAmount() != null) {
                mTotalTextView.setText(mOrderItem.getToPayAmount() +
                        getString(R.string.yami_order_yuan));
            } else {
                String totalStr;
                if (mOrderItem.getPayableAmount() != null) {
                    totalStr = mOrderItem.getPayableAmount();
                } else if (mOrderItem.getUnpayAmount() != null) {
                    totalStr = mOrderItem.getUnpayAmount();
                } else {
                    totalStr = mOrderItem.getTotal();
                }
                mTotalTextView.setText(totalStr
                        + getString(R.string.yami_order_yuan));
            }

        }
    }

    /**
     * Header for mPay_type 1 and 5. It sets the person count, time, site and budget fields, plus a
     * total in parentheses taken straight from getTotal.
     */
    private void initPersonalView() {
        mHeadView = LayoutInflater.from(this).inflate(
                R.layout.pay_listview_header, null);
        mPeopleCountTextView = (TextView) mHeadView
                .findViewById(R.id.pay_list_header_peoplecount);
        mTimeTextView = (TextView) mHeadView
                .findViewById(R.id.pay_list_header_time);
        mSiteTextView = (TextView) mHeadView
                .findViewById(R.id.pay_list_header_site);
        mBudgetTextView = (TextView) mHeadView
                .findViewById(R.id.pay_list_header_budget);
        // This is a string comparison. When toPayAmount is non-empty and exactly equals total, for
        // example "300" and "300", the budget line and leave-price label are hidden. "300" against
        // "300.0" does not match, so both stay visible.
        if (mOrderItem.getToPayAmount() != null
                && !mOrderItem.getToPayAmount().equals("")
                && mOrderItem.getToPayAmount().equals(mOrderItem.getTotal())) { //toPayAmount 支付金额
            mBudgetTextView.setVisibility(View.GONE);
            TextView leaveTipPriceTxt = (TextView) mHeadView.findViewById(R.id.personal_order_leave_price);
            leaveTipPriceTxt.setVisibility(View.GONE);
        }
        mTotalTextView = (TextView) mHeadView
                .findViewById(R.id.pay_listview_header_totalPrice);
        // A paid amount that parses to a nonzero float switches the leave-price label to its
        // alternate text. Null or "0" leaves the layout's default text.
        if (mOrderItem.getPayedAmount() != null) {
            if (Float.valueOf(mOrderItem.getPayedAmount()) != 0) {
                TextView leaveTipPriceTxt = (TextView) mHeadView.findViewById(
                        R.id.personal_order_leave_price);
                leaveTipPriceTxt.setText(R.string.yami_leave_price);
            }
        }

        if (mOrderItem != null) {
            mPeopleCountTextView.setText(mOrderItem.getPeopleCount()
                    + getString(R.string.yami_order_people));
            mTimeTextView.setText(mOrderItem.getTime());
            mSiteTextView.setText(mOrderItem.getSite());

            // The budget uses the same fallback chain as the other headers, so it can differ from
            // the bracketed total below, which always comes from getTotal.
            if (mOrderItem.getToPayAmount() != null) {
                mBudgetTextView.setText(mOrderItem.getToPayAmount() +
                        getString(R.string.yami_order_yuan));
            } else {
                String totalStr;
                if (mOrderItem.getPayableAmount() != null) {
                    totalStr = mOrderItem.getPayableAmount();
                } else if (mOrderItem.getUnpayAmount() != null) {
                    totalStr = mOrderItem.getUnpayAmount();
                } else {
                    totalStr = mOrderItem.getTotal();
                }
                mBudgetTextView.setText(totalStr
                        + getString(R.string.yami_order_yuan));
            }
            mTotalTextView.setText("(" + getString(R.string.yami_order_total)
                    + mOrderItem.getTotal()
                    + getString(R.string.yami_order_yuan) + ")");
        }
    }
}
