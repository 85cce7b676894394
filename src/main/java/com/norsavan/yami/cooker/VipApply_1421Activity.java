/*
 * Shows the application screen for the 1421 membership and hands a filled-in order to the payment
 * screen. onCreate builds the views and wires the click handlers, then asks the server for the
 * membership's price and member id. The response fills the price labels and stores both values in
 * fields that goToPay later reads. Nickname, phone and address start from the stored profile and
 * can be replaced through three child screens. Their results come back to onActivityResult, keyed
 * by request code. Paying needs a login and all three fields non-blank.
 */
package com.norsavan.yami.cooker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.norsavan.yami.personalorder.RepastAdressActivity;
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
 * 寨主1421申请界面
 * */
public class VipApply_1421Activity extends Activity {
    private TextView mXyTextView;
    /**
     * Both stay 0 until the lookup's response arrives. goToPay turns them into strings for the
     * order, so a price of 2000 becomes the total "2000".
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
    /**
     * -2 means no address has been picked yet. It is sent to the address screen as "position" and
     * replaced by the position that screen returns, or by -2 again if the result carries none.
     */
    private int mSitePosition=-2;
    private View mPersonalorder_tel_layout;
    private TextView mPersonalorder_tel_name;
    private View mPersonalorder_site_layout;
    private TextView mpersonalorder_site_name;
    private TextView mase_order_foot_tel_name;
    private TextView apply_pirce_sub;
    private TextView apply_pirce_sub2;
    private TextView apply_pirce_sub3;
    /**
     * Request codes for startActivityForResult. onActivityResult switches on them to decide which
     * label the returned Intent belongs to.
     */
    final static int	REQUEST_NAME = 	101;
    final static int 	REQUEST_PETTY = 102;
    final static int 	REQUEST_TEL =  	103;
    final static int 	REQUEST_SITE =  104;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_apply_1421activity_layout);
        ConstantUtils.initActionBar(R.string.yami_1421, this);
        // initView has to run before initClik and the lookup: initClik attaches listeners to the
        // views it finds, and the lookup's response handler writes into them.
        initView();
        initClik();
        Intent intent=getIntent();
        intent.getExtras();
        load1421Info();
        // If the request fails, the button stays disabled and onErrorResponse only tells the user.
        // This keeps goToPay from running with mPrice and mMemberId still at 0.
        mPayButton.setEnabled(false);
    }
    /**
     * Asks the server for the 1421 membership's details, sending the user's id and the fixed cook
     * id ID1421 as the parameter map. The reply is parsed into ViperItemRequest. Volley calls both
     * listeners on the main thread, so they may touch views directly.
     */
    private void load1421Info(){
        String url = OnlineUtils.URL_OF_1421_MEMBER;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", ConstantUtils.getUserId());
        map.put("cookId", ID1421);
        GsonRequest<ViperItem.ViperItemRequest> backgroundRequest = new GsonRequest<ViperItem.ViperItemRequest>(url, ViperItem.ViperItemRequest.class, null, new Response.Listener<ViperItem.ViperItemRequest>() {
            @Override
            public void onResponse(ViperItem.ViperItemRequest response) {
                // A null response, or one without data (a failed lookup), leaves the button disabled.
                if(response!=null && response.data!=null){
                    ViperItem item=response.data;
                    // Both labels show the same price, each through its own format string.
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
                // Network or parse errors only show a short notice. The labels, price and member
                // id keep whatever they held before.
                Toast.makeText(VipApply_1421Activity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
            }
        }, map);
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Looks up the views and pre-fills nickname, phone and address from the stored profile and
     * user data. A returning user can therefore pay without opening any edit screen.
     */
    private void initView(){
        mPersonalorder_nickname_layout=findViewById(R.id.base_order_foot_nickname_layout);
        mPersonalorder_nickname_TextView=(TextView)findViewById(R.id.base_order_foot_nickname_name);
        mPersonalorder_tel_layout=findViewById(R.id.base_order_foot_tel_layout);
        mPersonalorder_tel_name=(TextView)findViewById(R.id.base_order_foot_tel_name);
        mPersonalorder_site_layout=findViewById(R.id.base_order_foot_site_layout);
        mpersonalorder_site_name=(TextView)findViewById(R.id.base_order_foot_site_name);
        apply_pirce_sub=(TextView)findViewById(R.id.apply_pirce_sub);
        apply_pirce_sub2=(TextView)findViewById(R.id.apply_pirce_sub2);
        apply_pirce_sub3=(TextView)findViewById(R.id.apply_pirce_sub3);
        PersonalInfoItem personalInfoItem=ConstantUtils.getPersonalInfoItem();
        mPersonalorder_nickname_TextView.setText(ConstantUtils.getUserName());
        mPersonalorder_tel_name.setText(personalInfoItem.getUserTel());
        mpersonalorder_site_name.setText(ConstantUtils.getAdress());
        mPayButton=(Button)findViewById(R.id.vip_apply_payButton);
        mPriceTextView=(TextView)findViewById(R.id.apply_price);
        mRedPriceTextView=(TextView)findViewById(R.id.vip_apply_pay_price);
        mXyTextView=(TextView)findViewById(R.id.base_order_foot_yami_treaty);
        mXyTextView.setText("  支付即视认为同意《1421俱乐部会员协议》");
        // Tapping the agreement line opens the agreement in the app's web view, with its address
        // passed under the "webview_url" extra.
        mXyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VipApply_1421Activity.this,BaseWebViewActivity.class);
                intent.putExtra("webview_url", OnlineUtils.URL_OF_PLACE_1421XY);
                startActivity(intent);
            }});
    }

    /**
     * Each row opens its own edit screen for a result. The request code it passes decides which
     * label onActivityResult updates when that screen closes.
     */
    private void initClik(){
        mPersonalorder_nickname_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VipApply_1421Activity.this, OrderNickNameEditerActivity.class);
                startActivityForResult(intent, REQUEST_NAME);
            }
        });
        mPersonalorder_tel_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(VipApply_1421Activity.this,WXEntryConfirmTelActivity.class);
                startActivityForResult(intent, REQUEST_TEL);
            }
        });
        mPersonalorder_site_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(VipApply_1421Activity.this, RepastAdressActivity.class);
                // The last chosen position goes back to the address screen, so the next open
                // receives the entry picked before.
                intent.putExtra("position", mSitePosition);
                intent.putExtra("gotocookersite", false);
                Log.d("xxx5", "mSitePosition.personal = "+mSitePosition);
                startActivityForResult(intent, REQUEST_SITE);

            }
        });
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked before the fields, so a logged-out user gets the login dialog
                // even when every field is filled.
                if(!ConstantUtils.isLogined()){
                    ConstantUtils.showLoginDialog(VipApply_1421Activity.this);
                }else{
                    // Values are trimmed first, so a field holding only spaces counts as empty. A
                    // nickname of "  " therefore blocks payment and shows the fill-in notice.
                    if(!mPersonalorder_nickname_TextView.getText().toString().trim().equals("") &&
                            !mpersonalorder_site_name.getText().toString().trim().equals("") 	&&
                            !mPersonalorder_tel_name.getText().toString().trim().equals("")	){
                        goToPay();
                    }else{
                        Toast.makeText(VipApply_1421Activity.this,R.string.yami_please_write_all_message, 1000).show();
                    }
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not consulted: any return that carries an Intent updates its label. A
        // missing extra yields null, which TextView shows as empty text and which the pay check
        // then rejects.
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
                if((mpersonalorder_site_name != null)&&(data!=null)){
                    mSitePosition = data.getIntExtra("position", -2);
                    Log.d("xxx5", "mSitePosition.data.getStringExtra = "+data.getStringExtra("site"));
                    mpersonalorder_site_name.setText(data.getStringExtra("site"));
                }
                break;
        }

    }
    /**
     * Builds the order from the trimmed field values plus the loaded price and member id, then
     * opens the payment screen with it. Budget and title are fixed strings, whatever price the
     * lookup returned.
     */
    private void goToPay(){
        OrderItem mOrderItem = new OrderItem();
        mOrderItem.setBudget("2000");
        mOrderItem.setTitle("1421");
        mOrderItem.setNickname(mPersonalorder_nickname_TextView.getText().toString().trim());
        mOrderItem.setSite(mpersonalorder_site_name.getText().toString().trim());
        mOrderItem.setTel(mPersonalorder_tel_name.getText().toString().trim());
        mOrderItem.setTotal(String.valueOf(mPrice));
        mOrderItem.setMemberId(String.valueOf(mMemberId));
        Intent intent = new Intent(this,PersonalOrderPayActivity.class);
        intent.putExtra(ConstantUtils.PAY_TYPE, 4);//1421是标记为4，不要动
        intent.putExtra(ConstantUtils.ORDERITEM, mOrderItem);
        startActivity(intent);
    }
}
