/*
 * Form screen that either creates a new address or edits an existing one, depending on whether an
 * AddressInfoItem extra arrived in the starting intent. onCreate fills the fields from that item
 * and switches mType to edit mode. The save click checks the phone number, shows a progress dialog
 * and calls saveAddress, which picks the URL and parameters from mType and queues a GsonRequest.
 * The reply callbacks post UPLOADSUCCESS or UPLOADFAILED to mHandler, which dismisses the dialog
 * and closes the screen only on success.
 */
package com.norsavan.yami.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseRequest;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;

import java.util.HashMap;
import java.util.Map;

public class AddAdressActivity extends Activity {
    private EditText nameEditText;
    private EditText telEditText;
    private EditText hostEditText;
    private EditText siteEditText;
    private CheckBox checkBox;
    private Intent mIntent;
    /**
     * Non-null only when the intent carried the extra; its id identifies the record when editing.
     */
    AddressInfoItem mAdressInfoItem;
    private String CREATETYPE = "createtype";
    private String EDITETYPE = "editetype";
    /**
     * Starts in create mode and is switched to edit only in onCreate, when an item was passed in;
     * saveAddress compares it with equals.
     */
    private String mType = CREATETYPE;
    private CustomProgress mDialog;
    /**
     * Message codes that carry the outcome from the Volley callbacks to mHandler.
     */
    public static final int UPLOADSUCCESS = 2011;
    public static final int UPLOADFAILED = 2012;
    
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOADSUCCESS:
                    // mDialog is assigned in the save click before the request is queued, so it is
                    // set by the time a reply arrives.
                    if(mDialog != null) {
                        mDialog.dismiss();
                        finish();
                    }
                    break;
                case UPLOADFAILED:
                    if(mDialog != null) {
                        // On failure the dialog closes right away and the screen stays open with
                        // its fields intact, so the user can retry.
                        mDialog.setMessage(getString(R.string.personal_upload_failed));
                        mDialog.dismiss();
                        
                    }
                    break;

                default:
                    break;
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addadress_layout);
        
        View actionBarView = ConstantUtils.initActionBar(R.string.personal_adress_addadress_myadress, this);
        TextView saveTextView = (TextView) actionBarView.findViewById(R.id.actionbar_right_title);
        saveTextView.setText(R.string.personal_save);
        
        initView();
        
        mIntent = getIntent();
        if(mIntent != null) {
            // AddressManagerActivity passes this extra on a row tap but not from its footer
            // button, which is what separates edit from create.
            mAdressInfoItem = (AddressInfoItem)mIntent.getSerializableExtra("AdressInfoItem");
            if(mAdressInfoItem != null) {
                mType = EDITETYPE;
                nameEditText.setText(mAdressInfoItem.getName());
                telEditText.setText(mAdressInfoItem.getPhoneNo());
                hostEditText.setText(mAdressInfoItem.getZipCode());
                siteEditText.setText(mAdressInfoItem.getAddress());
                // A flag of "1" checks the default box; any other value leaves it unchecked.
                if(mAdressInfoItem.getDefaultFlag().equals("1")) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }
        }
        
        saveTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // An invalid phone number only shows a toast; no dialog is shown and no request is
                // sent.
                if(!ConstantUtils.isPhoneNumberValid(telEditText.getText().toString().trim())) {
                    Toast.makeText(AddAdressActivity.this, R.string.personal_adress_tel_incorrect, Toast.LENGTH_SHORT).show();
                }else {
                    // The checkbox is sent as the string "1" or "0", e.g. checked gives
                    // defaultFlag "1".
                    int defaultF = 0;
                    if(checkBox.isChecked()) {
                        defaultF = 1;
                    }
                    // A new dialog is built on every valid click and stored so mHandler can
                    // dismiss it later.
                    mDialog = CustomProgress.getDialog(AddAdressActivity.this, null, true, null);
                    mDialog.show();
                    saveAddress(ConstantUtils.getUserId(), telEditText.getText().toString().trim(), nameEditText.getText().toString().trim(), 
                            hostEditText.getText().toString().trim(), siteEditText.getText().toString().trim(), String.valueOf(defaultF));
                }
                
            }
        });
        
    }
    
    /**
     * Parameter names sent with the save request.
     */
    private String IdString = "id";
    private String userIdString = "userId";
    private String phoneNoString = "phoneNo";
    private String nameString = "name";
    private String zipCodeString = "zipCode";
    private String addressString = "address";
    private String defaultFlagString = "defaultFlag";
    
    /**
     * In edit mode the record id is sent to the edit URL and userId is left out; in create mode
     * userId is sent to the add URL and no id. The phone, name, zip code, address and default flag
     * are sent in both cases. For example, editing an item with id "7" sends id=7 plus those five
     * fields.
     */
    private void saveAddress(String userId, String tel, String name, String hostString, String site, String defalut) {
        String url;
        if(mType.equals(EDITETYPE)) {
            url = OnlineUtils.URL_OF_ADDDRESS_EDIT;
        }else {
            url = OnlineUtils.URL_OF_ADDDRESS;
        }
        
        
        Map<String, String> params = new HashMap<String, String>();
        if(mType.equals(EDITETYPE)) {
            // mType becomes edit only when mAdressInfoItem was non-null, so this check always
            // passes here.
            if(mAdressInfoItem != null) {
                String id = mAdressInfoItem.getId();
                params.put(IdString, id);
            }
        }else {
            params.put(userIdString, userId);
        }
        params.put(phoneNoString, tel);
        params.put(nameString, name);
        params.put(zipCodeString, hostString);
        params.put(addressString, site);
        params.put(defaultFlagString, defalut);
        // The reply is parsed into BaseRequest and the request is queued through RequestManager
        // with the AppData instance.
        GsonRequest<BaseRequest> myReq = new GsonRequest<BaseRequest>(url,
                BaseRequest.class, null,
                new Response.Listener<BaseRequest>() {
                    @Override
                    public void onResponse(BaseRequest baseRequest) {
                        // Only success "0" counts as saved; a failure body or a null body keeps
                        // the screen open.
                        if(baseRequest != null && "0".equals(baseRequest.success)) {
                            mHandler.sendEmptyMessage(UPLOADSUCCESS);
                        } else {
                            mHandler.sendEmptyMessage(UPLOADFAILED);
                        }
                    }
                }, new Response.ErrorListener() {

                    // A network or parse error reports the same failure code as a rejected reply.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.sendEmptyMessage(UPLOADFAILED);
                    }

                }, params);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }


    private void initView() {
        nameEditText = (EditText) findViewById(R.id.adress_name_edit);
        telEditText = (EditText) findViewById(R.id.adress_tel_edit);
        hostEditText = (EditText) findViewById(R.id.adress_host_edit);
        siteEditText = (EditText) findViewById(R.id.adress_site_edit);
        checkBox = (CheckBox) findViewById(R.id.adress_default_checkbox);
    }
}
