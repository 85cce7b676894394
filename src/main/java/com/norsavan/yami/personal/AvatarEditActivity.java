/*
 * Screen for changing the user's nickname. onCreate fills the field with the stored name, and the
 * save click shows a dialog and calls uploadName. uploadName posts userId and nickName; a success
 * reply of "0" stores the new name locally and sends 2011, while any other reply or an error sends
 * 2012. mHandler then either returns the name to the caller and closes, or shows a failure message
 * and keeps the screen open.
 */
package com.norsavan.yami.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

public class AvatarEditActivity extends Activity {
    private EditText mEditText;
    private CustomProgress mProgressDialog;
    
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2011:
                    // The result reads the field at handling time, not the string that was sent;
                    // they differ only if the text was edited while the request was pending.
                    Intent intent = new Intent();
                    intent.putExtra("name", mEditText.getText().toString());
                    // Result code 2014 with the "name" extra lets the calling screen show the new
                    // name.
                    setResult(2014, intent);
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    finish();
                    break;
                case 2012:
                    // The failure text is shown only if the dialog is still up, and the dialog
                    // closes 1000 ms later; the screen stays open so the user can retry.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setMessage(getString(R.string.personal_upload_failed));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatarname_edit_layout);
        View actionbarLayout = ConstantUtils.initActionBar(R.string.personal_message, this);
        TextView savetextView = (TextView) actionbarLayout.findViewById(R.id.actionbar_right_title);
        savetextView.setText(R.string.personal_save);

        mEditText = (EditText) findViewById(R.id.tel_edit);
        mEditText.setText(ConstantUtils.getUserName());
        // Built once and reused for every save click.
        mProgressDialog = CustomProgress.getDialog(AvatarEditActivity.this, null, true, null);
        savetextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                // The text is sent as typed, with no trimming or empty check.
                uploadName(mEditText.getText().toString());
            }
        });
    }
    
    private String userIdString = "userId";
    private String nickName = "nickName";
    /**
     * txt is final so the reply listener can store it locally after a successful reply.
     */
    private void uploadName(final String txt){
        String url = OnlineUtils.URL_OF_PERSONANAME_CHANGE;
        Map<String, String> params = new HashMap<String, String>();
        params.put(userIdString,ConstantUtils.getUserId());
        params.put(nickName, txt);
        GsonRequest<BaseRequest> myReq = new GsonRequest<BaseRequest>(url,
                BaseRequest.class, null,
                new Response.Listener<BaseRequest>() {
                    @Override
                    public void onResponse(BaseRequest ret) {
                        // The stored name is updated only when the reply reports success "0"; any
                        // other reply is shown as a failure.
                        if (ret != null && "0".equals(ret.success)) {
                            mHandler.sendEmptyMessage(2011);
                            ConstantUtils.setUserName(txt);
                        } else {
                            mHandler.sendEmptyMessage(2012);
                        }
                    }
                }, new Response.ErrorListener() {
                    // A network or parse error is handled the same as a rejected reply.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.sendEmptyMessage(2012);
                    }
                }, params);
        RequestManager.addRequest(myReq, AppData.getInstance());
    }
    
}
