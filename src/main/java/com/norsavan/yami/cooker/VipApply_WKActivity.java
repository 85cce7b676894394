/*
 * Shows the application screen for the WK membership and hands a filled-in order to the payment
 * screen. It follows the same sequence as VipApply_1421Activity: views and handlers are set up,
 * then the membership's price and member id are fetched with cook id IDWK, and goToPay copies them
 * into the order. Only nickname and phone are collected, so the pay check and the order leave the
 * address out. A failed fetch tells the user nothing.
 */
package com.norsavan.yami.cooker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.personal.PersonalInfoItem;
import com.norsavan.yami.personalorder.OrderItem;
import com.norsavan.yami.personalorder.OrderNickNameEditerActivity;
import com.norsavan.yami.personalorder.PersonalOrderPayActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseWebViewActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.wxapi.WXEntryConfirmTelActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 寨主WK申请界面
 * */
public class VipApply_WKActivity extends Activity {
    private TextView mXyTextView;

    /**
     * Both stay 0 until the lookup's response arrives. goToPay sends them as strings, so a price
     * of 2000 becomes the total "2000".
     */
    private int mMemberId;
    private int mPrice;
    private Button mPayButton;
    private String mTitle="1421";
    private final String ID1421="3";
    private final String IDWK="2";
    private TextView mPriceTextView;
    private TextView mRedPriceTextView;
    private View mPersonalorder_nickname_layout;
    private TextView mPersonalorder_nickname_TextView;
    private int mSitePosition=-2;
    private View mPersonalorder_tel_layout;
    private TextView mPersonalorder_tel_name;
    private TextView mase_order_foot_tel_name;
    private TextView apply_pirce_sub;
    private TextView apply_pirce_sub2;
    private TextView apply_pirce_sub3;
    /**
     * Request codes matched in onActivityResult. Here only the name and phone screens are launched
     * with them.
     */
    final static int	REQUEST_NAME = 	101;
    final static int 	REQUEST_PETTY = 102;
    final static int 	REQUEST_TEL =  	103;
    final static int 	REQUEST_SITE =  104;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_apply_wkactivity_layout);
        // Shown on every creation of the screen, before any view is looked up.
        Toast.makeText(this, R.string.yami_wk_apply_msg, 1000).show();

        ConstantUtils.initActionBar(R.string.yami_wk, this);
        // initView must come before initClik and the fetch, because both use the views it finds.
        initView();
        initClik();
        Intent intent=getIntent();
        intent.getExtras();
        loadwkInfo();
        // Disabling after queuing the request is still in time. Volley posts the response to the
        // main thread, which stays busy in onCreate until this returns, so setEnabled(true) cannot
        // run first.
        mPayButton.setEnabled(false);
    }
    /**
     * Fetches the WK membership's details, sending the user's id and cook id IDWK as the parameter
     * map. On success the price labels are filled and the pay button enabled.
     */
    private void loadwkInfo(){
        String url = OnlineUtils.URL_OF_WK_MEMBER;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", ConstantUtils.getUserId());
        map.put("cookId", IDWK);
        GsonRequest<ViperItem.ViperItemRequest> backgroundRequest = new GsonRequest<ViperItem.ViperItemRequest>(url, ViperItem.ViperItemRequest.class, null, new Response.Listener<ViperItem.ViperItemRequest>() {
            @Override
            public void onResponse(ViperItem.ViperItemRequest response) {
                // A null response, or one without data (a failed lookup), leaves the button disabled.
                if(response!=null && response.data!=null){
                    ViperItem item=response.data;
                    mPriceTextView.setText(getString(R.string.yami_viper_price, item.getPrice()));
                    mRedPriceTextView.setText(getString(R.string.yami_viper_price3, item.getPrice()));
                    mPrice = item.getPrice();
                    mMemberId=item.getMemberId();
                    mPayButton.setEnabled(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, map);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Looks up the views and pre-fills nickname and phone from the stored profile. This layout has
     * no address row to fill.
     */
    private void initView(){
        mPersonalorder_nickname_layout=findViewById(R.id.base_order_foot_nickname_layout);
        mPersonalorder_nickname_TextView=(TextView)findViewById(R.id.base_order_foot_nickname_name);
        mPersonalorder_tel_layout=findViewById(R.id.base_order_foot_tel_layout);
        mPersonalorder_tel_name=(TextView)findViewById(R.id.base_order_foot_tel_name);
        apply_pirce_sub=(TextView)findViewById(R.id.apply_pirce_sub);
        apply_pirce_sub2=(TextView)findViewById(R.id.apply_pirce_sub2);
        apply_pirce_sub3=(TextView)findViewById(R.id.apply_pirce_sub3);
        PersonalInfoItem personalInfoItem=ConstantUtils.getPersonalInfoItem();
        mPersonalorder_nickname_TextView.setText(ConstantUtils.getUserName());
        mPersonalorder_tel_name.setText(personalInfoItem.getUserTel());
        mPayButton=(Button)findViewById(R.id.vip_apply_payButton);
        mPriceTextView=(TextView)findViewById(R.id.apply_price);
        mRedPriceTextView=(TextView)findViewById(R.id.vip_apply_pay_price);
        mXyTextView=(TextView)findViewById(R.id.base_order_foot_yami_treaty);
        mXyTextView.setText("  支付即视认为同意《嘉格纳世界厨房会员协议》");
        // Tapping the agreement line opens the WK agreement in the app's web view.
        mXyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipApply_WKActivity.this,BaseWebViewActivity.class);
                intent.putExtra("webview_url", OnlineUtils.URL_OF_PLACE_WKXY);
                startActivity(intent);
            }});
    }

    private void initClik(){
        mPersonalorder_nickname_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VipApply_WKActivity.this, OrderNickNameEditerActivity.class);
                startActivityForResult(intent, REQUEST_NAME);
            }
        });
        mPersonalorder_tel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(VipApply_WKActivity.this,WXEntryConfirmTelActivity.class);
                startActivityForResult(intent, REQUEST_TEL);
            }
        });
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ConstantUtils.isLogined()){
                    ConstantUtils.showLoginDialog(VipApply_WKActivity.this);
                }else{
                    // Only nickname and phone are required here. Both are trimmed, so a field
                    // holding only spaces blocks payment.
                    if(!mPersonalorder_nickname_TextView.getText().toString().trim().equals("") &&
                            !mPersonalorder_tel_name.getText().toString().trim().equals("")	){
                        goToPay();
                    }else{
                        Toast.makeText(VipApply_WKActivity.this,R.string.yami_please_write_all_message, 1000).show();
                    }
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return carrying an Intent updates its label, whatever the result code. The
        // REQUEST_SITE case changes nothing, as this screen has no address label.
        switch(requestCode){
            case REQUEST_NAME:
                if((mPersonalorder_nickname_TextView != null)&&(data!=null)){    mPersonalorder_nickname_TextView.setText(data.getStringExtra("name"));       }
                break;
            case REQUEST_PETTY:
                break;
            case REQUEST_TEL:
                if((mPersonalorder_tel_name != null)&&(data!=null)){
                    mPersonalorder_tel_name.setText(data.getStringExtra("tel"));
                }
                break;
            case REQUEST_SITE:

                break;
        }

    }
    /**
     * Same order as the 1421 screen minus the address. The budget stays "2000" and the title is
     * fixed, while total and member id come from the fetch.
     */
    private void goToPay(){
        OrderItem mOrderItem = new OrderItem();
        mOrderItem.setBudget("2000");
        mOrderItem.setTitle("世界厨房");
        mOrderItem.setNickname(mPersonalorder_nickname_TextView.getText().toString().trim());
        mOrderItem.setTel(mPersonalorder_tel_name.getText().toString().trim());
        mOrderItem.setTotal(String.valueOf(mPrice));
        mOrderItem.setMemberId(String.valueOf(mMemberId));
        Intent intent = new Intent(this,PersonalOrderPayActivity.class);
        intent.putExtra(ConstantUtils.PAY_TYPE, 3);//世界厨房是标记为3，不要动
        intent.putExtra(ConstantUtils.ORDERITEM, mOrderItem);
        startActivity(intent);
    }
}
