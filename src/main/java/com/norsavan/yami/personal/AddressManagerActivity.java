/*
 * Lists the user's saved addresses in a swipe list whose footer button opens AddAdressActivity in
 * create mode. Tapping a row opens the same screen in edit mode with that item. onResume reloads
 * the list from the server each time, so changes made on that screen show on return. Swiping a row
 * reveals a delete button; delAdressById sends the request, and mHandler reloads the list when the
 * reply arrives or shows a failure message if the request fails. mList is shared by the load
 * callback, the adapter and both listeners, and it is replaced on every load.
 */
package com.norsavan.yami.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseRequest;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AddressManagerActivity extends Activity {
    private SwipeMenuListView mListView;
    private LayoutInflater mInflater;
    private View footView;
    private AdressAdapter mAdapter;
    /**
     * Null until the first load reply arrives; the adapter's getCount and getView read this field,
     * not the list they were built with.
     */
    private ArrayList<AddressInfoItem> mList;
    private CustomProgress mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adress_manager_layout);
        ConstantUtils.initActionBar(R.string.personal_adress_addadress_manager, this);

        mListView = (SwipeMenuListView) findViewById(R.id.adress_listview);
        mInflater = LayoutInflater.from(this);
        footView = mInflater.inflate(R.layout.adress_list_footer, null);
        mListView.addFooterView(footView);
        
        // One dialog is reused for every delete; back can cancel it, but a touch outside cannot.
        mProgressDialog = CustomProgress.getDialog(this, null, true, null); 
        mProgressDialog.setMessage(getString(R.string.adress_deleting));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem
                        .setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                                0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);
        // The creator adds a single menu item, so index 0 is the delete button.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                case 0:
                    mProgressDialog.show();
                    // position indexes mList directly; it is also forwarded to the handler as
                    // arg1.
                    AddressInfoItem item = mList.get(position);
                    String id = item.getId();
                    delAdressById(ConstantUtils.getUserId(), id, position);
                    // delete
                    break;
                case 1:
                    Log.d("xxx5", "case 1");

                    break;
                }
                return false;
            }
        });
        
        // Passing the tapped item as the AdressInfoItem extra is what puts AddAdressActivity into
        // edit mode.
        mListView.setOnItemClick(new SwipeMenuListView.LWItemClick() {
            
            @Override
            public void onItemClick(int position) {
                Log.d("xxx5", "position = " + position);
                Intent intent = new Intent(AddressManagerActivity.this, AddAdressActivity.class);
                AddressInfoItem adressInfoItem = mList.get(position);
                intent.putExtra("AdressInfoItem", adressInfoItem);
                startActivity(intent);
            }
        });

        Button button = (Button) footView
                .findViewById(R.id.adress_list_footer_button);
        // No extra is attached, so AddAdressActivity opens in create mode.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddressManagerActivity.this,
                        AddAdressActivity.class));
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again on return from the add or edit screen, so the
        // list is fetched in both cases.
        loadAdressList(ConstantUtils.getUserId());
    }

    /**
     * Converts dp to pixels for the screen density and truncates, e.g. 90 dp at density 2.0 gives
     * 180 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Posts userId and, on a non-null reply, replaces mList and sets a fresh adapter. A reply with
     * no data produces an empty list, leaving only the footer. A null reply leaves the current
     * list on screen, and an error shows a toast and keeps the current list.
     */
    private void loadAdressList(String userId) {
        String url = OnlineUtils.URL_OF_ADRESS_LIST;
        Log.d("xxx5", "url = " + url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        GsonRequest<AddressInfoItem.AdressInfoItemRequest> myReq = new GsonRequest<AddressInfoItem.AdressInfoItemRequest>(url,
                AddressInfoItem.AdressInfoItemRequest.class, null,
                new Response.Listener<AddressInfoItem.AdressInfoItemRequest>() {
                    @Override
                    public void onResponse(AddressInfoItem.AdressInfoItemRequest adressInfoItemRequest) {
                        if(adressInfoItemRequest != null) {
                            mList = new ArrayList<AddressInfoItem>();
                            // 没有 data 时按没有地址显示
                            if (adressInfoItemRequest.data != null) {
                                mList = adressInfoItemRequest.data;
                            }
                            mAdapter = new AdressAdapter(AddressManagerActivity.this, mList);
                            mListView.setAdapter(mAdapter);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(AddressManagerActivity.this, R.string.smssdk_network_error, Toast.LENGTH_SHORT).show();
                    }

                }, params);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }
    
    /**
     * Runs the delete outcomes on the thread that created the activity.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2011:
                    // The reload happens only while the dialog is still showing, so if the user
                    // cancelled it with back, no reload follows that reply.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        int index = msg.arg1;
                        loadAdressList(ConstantUtils.getUserId());
                        mProgressDialog.dismiss();
                    }
                    break;
                case 2012:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setMessage(getString(R.string.personal_upload_failed));
                        // The failure text stays visible for 1000 ms before the dialog closes; the
                        // dialog is checked again because the user may have closed it in the
                        // meantime.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                            }
                        }, 1000);
                    }
                    break;
            }
        };
    };
    
    /**
     * The reply body is only logged; every parsed reply, whether or not the server reports
     * success, sends 2011. The reload that follows is what shows whether the row is gone.
     */
    private void delAdressById(String userId, String id, final int index) {
        String url = OnlineUtils.URL_OF_ADRESS_DEL;
        Log.d("xxx5", "url = " + url);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("id", id);
        GsonRequest<BaseRequest> myReq = new GsonRequest<BaseRequest>(url,
                BaseRequest.class, null,
                new Response.Listener<BaseRequest>() {
                    @Override
                    public void onResponse(BaseRequest baseRequest) {
                        if(baseRequest != null) {
                            Log.d("xxx5", "response.errorMessage = " + baseRequest.errorMessage);
                        }
                        // obtainMessage takes a pooled Message; arg1 carries the deleted row's
                        // position.
                        final Message msg = mHandler.obtainMessage();
                        msg.what = 2011;
                        msg.arg1 = index;
                        if (mHandler != null) {
                            mHandler.sendMessage(msg);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mHandler != null) {
                            mHandler.sendEmptyMessage(2012);
                        }
                    }

                }, params);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }

    /**
     * Builds rows from the outer mList; a new adapter is created on every load rather than updated
     * in place.
     */
    class AdressAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<AddressInfoItem> list;

        public AdressAdapter(Context context, ArrayList<AddressInfoItem> list) {
            this.context = context;
            this.list = list;
        }

        private void setList(ArrayList<AddressInfoItem> list) {
            if (list != null) {
                list.clear();
                list.addAll(list);
            }
        }

        @Override
        public int getCount() {
            
            return mList.size();
        }

        /**
         * Returns no item and id 0, so callers read mList directly by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * With every row reported as disabled, ListView's own selection and item-click handling
         * skip the rows.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Recycles row views, with the holder cached in the view's tag so the four lookups happen
         * once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adress_list_item, null);
                holder = new ViewHolder();
                initView(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            
            
            AddressInfoItem addressInfoItem = mList.get(position);
            holder.nameTextView.setText(addressInfoItem.getName());
            holder.telTextView.setText(addressInfoItem.getPhoneNo());
            holder.adressTextView.setText(addressInfoItem.getAddress());
            
            // Besides the label, the default row saves its address through ConstantUtils and sets
            // result code 1 with a "site" extra for a caller that started this screen for a
            // result. This repeats each time that row is bound, for example while scrolling.
            if(addressInfoItem.getDefaultFlag().equals("1")) {
                // 调用默认地址
                holder.defaultTextView.setText(R.string.personal_adress_default);
                ConstantUtils.saveAdress(addressInfoItem.getAddress());
                Intent intent = new Intent();
                intent.putExtra("site", addressInfoItem.getAddress());
                setResult(1, intent);
                
            } else {
                holder.defaultTextView.setText("");
            }
            
            // Overwrites the address text set above with the zip code appended, e.g. address "X"
            // and zip "100" give "X, " followed by the label text and "100".
            holder.adressTextView.setText(addressInfoItem.getAddress() + ", " + getString(R.string.personal_adress_host) + addressInfoItem.getZipCode());
            
            return convertView;
        }

        private void initView(ViewHolder holder, View view) {
            holder.nameTextView = (TextView) view.findViewById(R.id.adress_username);
            holder.telTextView = (TextView) view.findViewById(R.id.adress_usertele);
            holder.defaultTextView = (TextView) view.findViewById(R.id.adress_userdefault);
            holder.adressTextView = (TextView) view.findViewById(R.id.adress_user_adress);
        }

    }

    /**
     * Caches the four TextViews of one row view.
     */
    class ViewHolder {
        public TextView nameTextView;
        public TextView telTextView;
        public TextView defaultTextView;
        public TextView adressTextView;
    }

}
