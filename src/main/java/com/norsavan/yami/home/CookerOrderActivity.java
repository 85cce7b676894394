/*
 * Builds a booking for a cook's visit. The screen keeps a people count, a per-person price, a
 * total, a deposit ratio and a payment mode, and shows the amount due now. onCreate sets up the
 * action bar. Then initView finds the views and wires the people counter and the payment popup,
 * initClik wires the rows that open child screens, and initData shows a first deposit before
 * loadRatio asks the server for the real ratio. The count listener, the popup and the ratio
 * callbacks all recompute mYuPrice from mTotalPrice, mOrderRatio and mPayAll, so those fields must
 * stay in step, and the pay button copies the displayed values into an OrderItem for
 * PersonalOrderPayActivity.
 */
package com.norsavan.yami.home;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.personalorder.OrderItem;
import com.norsavan.yami.personalorder.OrderNickNameEditerActivity;
import com.norsavan.yami.personalorder.PersonalOrderPayActivity;
import com.norsavan.yami.personalorder.RemarkActivity;
import com.norsavan.yami.personalorder.RepastAdressActivity;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.AddAndSubView;
import com.norsavan.yami.wxapi.WXEntryConfirmTelActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CookerOrderActivity extends Activity {
    // adjust
    private int mCurrentPeopleCount = 6; // 数量
    /**
     * Field initializers run in declaration order, so the starting total is the starting count of
     * 6 times 680 (the same value as mCenterPrise), giving 4080 before any listener fires.
     */
    private int mTotalPrice = mCurrentPeopleCount * 680;
    private int mLeftPrise = 480;
    private int mCenterPrise = 680;
    private int mRightPrise = 1180;
    /**
     * Per-person price that the people listener multiplies by the count; it starts at the middle
     * tier.
     */
    private int mCurrentPrise = mCenterPrise; // price per person
    /**
     * Share of the total taken as a deposit; 0.5 is used until loadRatio receives a ratio from the
     * server.
     */
    private float mOrderRatio = 0.5f;

    // nickname
    private View mPersonalorder_nickname_layout;
    private TextView mPersonalorder_nickname_TextView;

    private LayoutInflater mInflater;

    // other
    private View mPersonalorder_other_layout;
    private TextView mPersonalorder_other_name;
    /**
     * Request codes that onActivityResult switches on to tell which child screen answered, so each
     * one must stay distinct.
     */
    static final int REQUEST_NAME = 101;
    static final int REQUEST_PETTY = 102;
    static final int REQUEST_TEL = 103;
    static final int REQUEST_SITE = 104;
    /**
     * Row labels for the payment popup; only the MyAdapter constructor fills them, so the array is
     * null until the popup is first opened.
     */
    private String[] dialogData;

    // tel
    private View mPersonalorder_tel_layout;
    private TextView mPersonalorder_tel_name;

    // time
    private View mPersonalorder_time_layout;
    private TextView mpersonalorder_time_name;

    // site
    private View mPersonalorder_site_layout;
    private TextView mpersonalorder_site_name;

    // total
    private TextView mpersonalorder_Total_price;
    private AddAndSubView mPeopleCountView;

    // button
    private Button mPersonalorder_payButton;
    private OrderItem mOrderItem;

    private ImageView mPriceIcon;
    private TextView mYuPayTextView;
    /**
     * Amount due now: the whole total when mPayAll is set, otherwise the total times mOrderRatio
     * truncated to an int.
     */
    private int mYuPrice;
    /**
     * Starts false, so the screen opens in deposit mode and every recomputation uses the ratio
     * until the first popup row is picked.
     */
    private boolean mPayAll; // pay in full chosen in the popup

    // action bar
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cooker_order_layout);
        ConstantUtils.initActionBar(R.string.personal_order, CookerOrderActivity.this);
        initActionBar();
        // initView must run before initClik and initData, because both dereference the views it
        // looks up and initData writes into mYuPayTextView.
        initView();
        initClik();
        initData();
    }

    private void initData() {
        // Shows the deposit from the default ratio first (4080 * 0.5 = 2040). loadRatio later
        // replaces it if the server answers, so the field is never blank while the request is
        // pending.
        mYuPrice = (int) (mTotalPrice * mOrderRatio);
        mYuPayTextView.setText(String.valueOf(mYuPrice));
        loadRatio();
    }

    private void initView() {
        // nickname
        mPersonalorder_nickname_layout = findViewById(R.id.personalorder_nickname_layout);
        mPersonalorder_nickname_TextView = (TextView) findViewById(R.id.personalorder_nickname_name);
        // The nickname starts from ConstantUtils.getUserName(); a result from the nickname screen
        // replaces it.
        mPersonalorder_nickname_TextView.setText(ConstantUtils.getUserName());
        // other
        mPersonalorder_other_layout = findViewById(R.id.personalorder_other_layout);
        mPersonalorder_other_name = (TextView) findViewById(R.id.personalorder_other_name);
        // tel
        mPersonalorder_tel_layout = findViewById(R.id.personalorder_tel_layout);
        mPersonalorder_tel_name = (TextView) findViewById(R.id.personalorder_tel_name);
        // time
        mPersonalorder_time_layout = findViewById(R.id.personalorder_time_layout);
        // site
        mPersonalorder_site_layout = findViewById(R.id.personalorder_site_layout);

        mpersonalorder_time_name = (TextView) findViewById(R.id.personalorder_time_name);
        mpersonalorder_site_name = (TextView) findViewById(R.id.personalorder_site_name);
        // total
        mpersonalorder_Total_price = (TextView) findViewById(R.id.personalorder_total);
        // The label is the string resource followed directly by the number with no separator, e.g.
        // the label plus "4080".
        mpersonalorder_Total_price.setText(new StringBuilder(
                getString(R.string.yami_order_total)).append(mTotalPrice)
                .toString());
        mPeopleCountView = (AddAndSubView) findViewById(R.id.personalorder_people_count);
        // Seeds the counter with 6 so it agrees with the starting total.
        mPeopleCountView.setNum(mCurrentPeopleCount);
        mPeopleCountView
                .setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {

                    @Override
                    public void onNumChange(View view, int num) {
                        Log.d("xxx5", "num = " + num);
                        mCurrentPeopleCount = num;
                        // Floors the count used for pricing at 6, so a num of 4 still prices as 6
                        // * 680 = 4080.
                        if (mCurrentPeopleCount < 6) {
                            mCurrentPeopleCount = 6;
                        }

                        // The total is people times per-person price, e.g. 7 * 680 = 4760.
                        // mYuPrice follows it: the full total or the deposit, as picked.
                        mTotalPrice = mCurrentPeopleCount * mCurrentPrise;
                        mpersonalorder_Total_price
                                .setText(new StringBuilder(
                                        getString(R.string.yami_order_total))
                                        .append(mTotalPrice).toString());
                        mYuPrice = mPayAll ? mTotalPrice : (int) (mTotalPrice * mOrderRatio);
                        mYuPayTextView.setText(String.valueOf(mYuPrice));
                    }
                });

        findViewById(R.id.personalorder_yami_treaty)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        // button
        mPersonalorder_payButton = (Button) findViewById(R.id.personalorder_payButton);
        // pay
        mPriceIcon = (ImageView) findViewById(R.id.personal_price_icon);
        // The count listener above reads mYuPayTextView only when it fires, which is after this
        // assignment; setNum ran before that listener was attached.
        mYuPayTextView = (TextView) findViewById(R.id.personalorder_pay_price);
        mInflater = LayoutInflater.from(this);
        mPriceIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The payment popup is a dialog pinned to the bottom-left and stretched to the
                // display width, listing pay-in-full and deposit with their prices.
                final Dialog dialog = new Dialog(CookerOrderActivity.this,
                        R.style.wallpaper_dialog);

                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.popup);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                // Only the width is overridden; the dialog keeps the height from its layout.
                lp.width = width;
                dialogWindow.setAttributes(lp);
                ListView listView = (ListView) dialog.findViewById(R.id.listview);
                // A new adapter is made each time the popup opens, so the rows show the current
                // total and ratio, e.g. 4760 and 2380 for 7 people at 0.5.
                MyAdapter adapter = new MyAdapter();
                listView.setAdapter(adapter);
                dialog.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Row positions must match the order of dialogData in MyAdapter: 0 is pay
                        // in full, 1 is the deposit at mOrderRatio.
                        switch (position) {
                            case 0:
                                // Remembering the mode lets later count changes and the ratio
                                // reply keep charging the full total instead of falling back to
                                // the deposit.
                                mPayAll = true;
                                mYuPrice = mTotalPrice;
                                mYuPayTextView.setText(String.valueOf(mYuPrice));
                                ((TextView) findViewById(R.id.personalorder_pay_type))
                                        .setText(R.string.order_list_need_allpay);
                                mYuPayTextView.setText(String.valueOf(mYuPrice));
                                dialog.dismiss();
                                break;
                            case 1:
                                mPayAll = false;
                                mYuPrice = (int) (mTotalPrice * mOrderRatio);
                                mYuPayTextView.setText(String.valueOf(mYuPrice));
                                ((TextView) findViewById(R.id.personalorder_pay_type))
                                        .setText(R.string.order_list_need_yupay2);
                                dialog.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists the two payment options and their prices, using the current mTotalPrice and
     * mOrderRatio each time a row is drawn.
     */
    class MyAdapter extends BaseAdapter {

        public MyAdapter() {
            // The order here fixes which row is which: index 0 is the full total and index 1 the
            // deposit, matching both switch statements on position.
            dialogData = new String[]{getString(R.string.yami_order_total2),
                    getString(R.string.order_list_need_yupay2)};
        }

        @Override
        public int getCount() {
            // Always 2, since the constructor sets exactly two labels.
            return dialogData.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // With only two rows, a fresh row is inflated on each call and convertView is not
            // reused.
            view = mInflater.inflate(R.layout.popup_listview_item, parent, false);
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText(dialogData[position]);
            TextView price = (TextView) view.findViewById(R.id.price);

            switch (position) {
                case 0:
                    price.setText(String.valueOf(mTotalPrice));
                    break;
                case 1:
                    // Uses the same formula as mYuPrice in deposit mode; the int cast drops the
                    // fraction, e.g. 4760 * 0.3 = 1428.0 gives 1428.
                    price.setText(String.valueOf((int) (mTotalPrice * mOrderRatio)));
                    break;
            }
            return view;
        }
    }

    /**
     * Puts the userId in the parameter map, requests the ratio URL and parses the JSON reply into
     * OrderRatio, then queues the request on RequestManager. Volley delivers both callbacks on the
     * main thread, so they can update views directly.
     */
    private void loadRatio() {
        String url = OnlineUtils.URL_OF_ORDERRATIO;
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", ConstantUtils.getUserId());
        GsonRequest<OrderRatio> jr = new GsonRequest<OrderRatio>(url,
                OrderRatio.class, null,
                new Response.Listener<OrderRatio>() {
                    @Override
                    public void onResponse(OrderRatio resp) {
                        // Float.valueOf throws if orderRatio is not a decimal string, so the server
                        // must send a numeric string, e.g. "0.3"; a reply without it keeps the ratio.
                        if (resp != null && resp.data != null && resp.data.orderRatio != null) {
                            mOrderRatio = Float.valueOf(resp.data.orderRatio);
                            // Honors mPayAll, so a pay-in-full choice made before the reply
                            // arrived is not replaced by a deposit.
                            mYuPrice = mPayAll ? mTotalPrice : (int) (mTotalPrice * mOrderRatio);
                            mYuPayTextView.setText(String.valueOf(mYuPrice));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Recomputes with the unchanged ratio so the amount due still reflects the current
                // total after a failed request.
                mYuPrice = mPayAll ? mTotalPrice : (int) (mTotalPrice * mOrderRatio);
                mYuPayTextView.setText(String.valueOf(mYuPrice));
            }
        }, map);
        RequestManager.addRequest(jr, AppData.getInstance());
    }

    /**
     * Each row opens a child screen with its own request code and gets its value back in
     * onActivityResult; the time row instead opens pickers on this screen.
     */
    private void initClik() {
        // nickname
        mPersonalorder_nickname_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(CookerOrderActivity.this,
                                OrderNickNameEditerActivity.class);
                        startActivityForResult(intent, REQUEST_NAME);
                    }
                });

        // other
        mPersonalorder_other_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(CookerOrderActivity.this,
                                RemarkActivity.class);
                        startActivityForResult(intent, REQUEST_PETTY);
                    }
                });

        // tel
        mPersonalorder_tel_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CookerOrderActivity.this,
                                WXEntryConfirmTelActivity.class);
                        startActivityForResult(intent, REQUEST_TEL);
                    }
                });

        // site
        mPersonalorder_site_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CookerOrderActivity.this,
                                RepastAdressActivity.class);

                        // Passes the last position the site screen returned, or -2 if none has
                        // come back yet.
                        intent.putExtra("position", mSitePosition);

                        Log.d("xxx5", "mSitePosition.personal = " + mSitePosition);
                        startActivityForResult(intent, REQUEST_SITE);
                    }
                });

        // time
        mPersonalorder_time_layout
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showDatapicker();
                    }
                });

        // button
        mPersonalorder_payButton
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Builds the order from what the rows currently display, trimmed, so a row
                        // left empty gives an empty string.
                        mOrderItem = new OrderItem();
                        mOrderItem.setBudget("2000");
                        mOrderItem.setNickname(mPersonalorder_nickname_TextView
                                .getText().toString().trim());
                        mOrderItem.setTime(mpersonalorder_time_name.getText()
                                .toString().trim());
                        mOrderItem.setSite(mpersonalorder_site_name.getText()
                                .toString().trim());
                        mOrderItem.setTel(mPersonalorder_tel_name.getText()
                                .toString().trim());
                        mOrderItem.setRemark(mPersonalorder_other_name.getText()
                                .toString().trim());
                        mOrderItem.setTotal(String.valueOf(mTotalPrice));
                        mOrderItem.setPeopleCount(String
                                .valueOf(mCurrentPeopleCount));
                        Intent intent = new Intent(CookerOrderActivity.this,
                                PersonalOrderPayActivity.class);
                        // The OrderItem travels as an Intent extra under ConstantUtils.ORDERITEM,
                        // so it must be Serializable or Parcelable.
                        intent.putExtra(ConstantUtils.ORDERITEM, mOrderItem);
                        startActivity(intent);
                        // Finishing here removes the form from the back stack, so going back from
                        // the pay screen does not return to it.
                        finish();
                    }
                });
    }

    /**
     * Set after the first onDateSet of each date dialog, so a repeated callback does not open a
     * second time picker; showDatapicker resets it.
     */
    private boolean mBDataPickerShow;

    /**
     * The current hour and minute are captured when a date is set and serve only as the time
     * picker's starting position; the onTimeSet parameters shadow these fields.
     */
    private int minute;

    private int hourOfDay;

    private String mTime;

    /**
     * The date part is kept between the date and time callbacks because the time callback builds
     * the final label from it.
     */
    private String mData;

    /**
     * Opens a date picker and, once a date is set, a 24-hour time picker. The time row then shows
     * year-month-day followed by hour:minute with no zero padding, so 9:05 appears as "9:5".
     */
    private void showDatapicker() {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        // Preselects today's day of the month plus 2.
        int mDay = c.get(Calendar.DATE) + 2;
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                if (!mBDataPickerShow) {
                    mData = new StringBuilder().append(year).append("-")
                            .append(monthOfYear + 1).append("-")
                            .append(dayOfMonth).toString();
                    Log.d("xxx5", "mData = " + mData);

                    Calendar calendar = Calendar.getInstance();
                    hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            CookerOrderActivity.this,
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view,
                                                      int hourOfDay, int minute) {
                                    mTime = new StringBuilder().append(hourOfDay).append(":")
                                            .append(minute).toString();
                                    Log.d("xxx5", "mTime = " + mTime);
                                    mpersonalorder_time_name
                                            .setText(new StringBuilder(mData)
                                                    .append(" ").append(mTime)
                                                    .toString());
                                }
                            }, hourOfDay, minute, true);
                    timePickerDialog.setCanceledOnTouchOutside(false);
                    timePickerDialog.show();
                }
                // onDateSet may fire more than once per dialog; only open the time picker the first time
                mBDataPickerShow = true;
            }
        };
        // Reset before each new dialog so that every tap on the time row can reach the time picker
        // again.
        mBDataPickerShow = false;
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                mDateSetListener, mYear, mMonth, mDay);
        // Keeps a stray tap outside the dialog from dismissing the picker before a date is chosen.
        datePickerDialog.setCanceledOnTouchOutside(false);

        datePickerDialog.show();
    }

    /**
     * Last site position from the site screen; -2 means none has come back, the same value used as
     * the getIntExtra default.
     */
    private int mSitePosition = -2;

    /**
     * The extra keys read here ("name", "text", "tel", "position", "site") must match what each
     * child screen puts into its result Intent. Only a non-null Intent changes a field, so a child
     * that returns without data leaves its row as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_NAME:
                if (mPersonalorder_nickname_TextView != null && data != null) {
                    mPersonalorder_nickname_TextView.setText(data
                            .getStringExtra("name"));
                }
                break;

            case REQUEST_PETTY:
                if (mPersonalorder_other_name != null && data != null) {
                    mPersonalorder_other_name.setText(data
                            .getStringExtra("text"));
                }
                break;

            case REQUEST_TEL:
                if (mPersonalorder_tel_name != null && data != null) {
                    String tel = data.getStringExtra("tel");
                    mPersonalorder_tel_name
                            .setText(data.getStringExtra("tel"));
                }
                break;
            case REQUEST_SITE:
                if (mpersonalorder_site_name != null && data != null) {
                    mSitePosition = data.getIntExtra("position", -2);
                    Log.d("xxx5", "mSitePosition.onactivity = " + mSitePosition);
                    mpersonalorder_site_name.setText(data
                            .getStringExtra("site"));
                }
                break;
        }
    }

    /**
     * Gson model of the ratio reply; the field names must match the JSON keys, and orderRatio
     * arrives as a string that onResponse parses.
     */
    class OrderRatio {
        class RatioItem {
            public String orderRatio;
        }

        public RatioItem data;
        public String errorMessage;
        public String success;
    }

    /**
     * Runs after ConstantUtils.initActionBar in onCreate and looks up actionbar_right_button
     * inside the action bar's custom view, so a custom view containing that button must be set by
     * then.
     */
    private void initActionBar() {
        mActionBar = getActionBar();

        View view = mActionBar.getCustomView();
        ImageButton btn = (ImageButton) view.findViewById(R.id.actionbar_right_button);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button shows a contact dialog, and its positive button only closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(CookerOrderActivity.this);
                builder.setTitle(R.string.setting_contact);
                builder.setMessage(R.string.Service_about);
                builder.setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

                builder.setNegativeButton(R.string.setting_contact,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // ACTION_CALL dials the service number directly instead of opening
                                // the dialer, which on Android needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL,
                                        Uri.parse("tel:" + getString(R.string.Service_tel)));
                                startActivity(intent);
                            }
                        });
                builder.create().show();
            }
        });

    }
}
