/*
 * Profile screen that shows the user's avatar, nickname, phone and address and lets each one be
 * changed. Text rows open editor activities with request codes 2013 to 2015 and copy their
 * returned extras into the matching TextView. The avatar row opens PersonalAavatarDialog, whose
 * gallery or camera result comes back here and goes through a crop step that writes
 * saveDir/PERSONALIMAGEFILE. The cropped file is shown and passed to OnlineUtils.uploadImage with
 * mHandler, and mHandler closes the progress dialog when an UPLOADSUCCESS or UPLOADFAILED message
 * arrives.
 */
package com.norsavan.yami.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.widget.RoundedImageView;
import com.norsavan.yami.wxapi.WXEntryActivityUpdateTel;

import java.io.File;

public class PersonalActivity extends Activity  implements View.OnClickListener{
	private Button mLoginoutButton;
	private RoundedImageView mPersonalImageView;
	private TextView mNickNameTextView;
	private TextView mTelTextView;
	private TextView mSiteTextView;
	private PersonalAavatarDialog mPersonalImageviewDIalog = null;
	private CustomProgress mDialog;
	public static final int UPLOADSUCCESS = 2011;
	public static final int UPLOADFAILED = 2012;
	/**
	 * Same values as in PersonalAavatarDialog, which starts the gallery and camera requests whose
	 * results land here.
	 */
	private static int IMAGE_REQUESTCOED = 1011;
	private static int CAMERA_REQUESTCOED = 1012;
	private static int CROP_REQUESTCOED = 1013;
	
	private RelativeLayout mNickNameLayout;
	private RelativeLayout mSiteLayout;
	private RelativeLayout mTelLayout;
	private RelativeLayout mAvatarImageLayout;
	
	/**
	 * Created with the activity on the main thread, so messages run there and may touch views.
	 * Both cases act only once an upload has created mDialog.
	 */
	private Handler mHandler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
	    	switch(msg.what) {
	    	case UPLOADSUCCESS:
	    		if(mDialog!= null) {
	    			mDialog.setMessage(getString(R.string.personal_upload_success));
	    			mDialog.dismiss();
	    		}
	    		break;
	    	case UPLOADFAILED:
	    		if(mDialog!= null) {
	    			mDialog.setMessage(getString(R.string.personal_upload_failed));
	    			mDialog.dismiss();
	    		}
	    		break;
	    	}
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_logined);
		ConstantUtils.initActionBar(R.string.personal_message,this);
		// initView must run first, since initData writes into the views it looks up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		PersonalInfoItem personalInfoItem = ConstantUtils.getPersonalInfoItem();
		mNickNameTextView.setText(personalInfoItem.getUserName());
		mTelTextView.setText(personalInfoItem.getUserTel());
		mSiteTextView.setText(ConstantUtils.getAdress());
		Drawable b = this.getResources().getDrawable(R.drawable.head_default_yixin);
		String url = personalInfoItem.getAvatarImage();
		// Loads the avatar from its URL into the rounded view, with head_default_yixin passed for
		// both drawable arguments.
		RequestManager.loadImage(url, RequestManager.getImageListenerWithoutTransition(mPersonalImageView, b, b));
	}

	private void initView() {
		mLoginoutButton = (Button) findViewById(R.id.personal_loginout_button);
		mLoginoutButton.setOnClickListener(this);
		mPersonalImageView = (RoundedImageView) findViewById(R.id.personal_imageview);
		mNickNameTextView = (TextView)findViewById(R.id.personal_item2_right_text);
		mTelTextView = (TextView)findViewById(R.id.personal_item3_right_text);
		mSiteTextView = (TextView)findViewById(R.id.personal_item4_right_text);
		
		mAvatarImageLayout = (RelativeLayout)findViewById(R.id.personallist_avatarimage_layout);
		mNickNameLayout = (RelativeLayout)findViewById(R.id.personallist_nickname_layout);
		mTelLayout = (RelativeLayout)findViewById(R.id.personallist_telnumber_layout);
		mSiteLayout = (RelativeLayout)findViewById(R.id.personallist_site_layout);
		
		mAvatarImageLayout.setOnClickListener(this);
		mNickNameLayout.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);
		mSiteLayout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but v is a single view, so at most one branch runs.
		if (mLoginoutButton == v) {
			showDialog();
		}
		if(mAvatarImageLayout == v) {
			// Each click builds a new dialog. requestWindowFeature has to come before show,
			// because the dialog sets its content view during its first show.
			mPersonalImageviewDIalog = new PersonalAavatarDialog(this);
			mPersonalImageviewDIalog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mPersonalImageviewDIalog.show();
		}
		if(mNickNameLayout == v) {
			// Request codes 2014, 2013 and 2015 must match the onActivityResult branches that read
			// the name, tel and site extras.
			Intent intent = new Intent(this, AvatarEditActivity.class);
			startActivityForResult(intent, 2014);
		}
		if(mTelLayout == v) {
			Intent i = new Intent(this, WXEntryActivityUpdateTel.class);
			startActivityForResult(i, 2013);
		}
		if(mSiteLayout == v) {
			Intent intent = new Intent(this, AddressManagerActivity.class);
			startActivityForResult(intent, 2015);
		}
	}

	private void showDialog() {
		ConstantUtils.showExitLoginDialog(this);
	}
	@Override
	protected void onPause(){
		super.onPause();
		// Hides the avatar dialog when the gallery, the camera or another activity covers this
		// one, so it is not still open on return.
		if(mPersonalImageviewDIalog != null && mPersonalImageviewDIalog.isShowing()) {
			mPersonalImageviewDIalog.dismiss();
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Recreates the save directory if it is missing, before any of the files below are used.
    	File dir = new File(PersonalAavatarDialog.saveDir);
	    if (!dir.exists()) {
	        dir.mkdir();
	    }
	    
    	File file = new File(PersonalAavatarDialog.saveDir, PersonalAavatarDialog.saveFileName);
    	File file2 = new File(PersonalAavatarDialog.saveDir, PersonalAavatarDialog.PERSONALIMAGEFILE);
    	Log.d("xxx5","requestCode = " + requestCode);
    	// The gallery returns the chosen image as a URI in data, so a null data is skipped. The
    	// camera branch needs no data because its photo is already in file.
    	if (requestCode == IMAGE_REQUESTCOED && data != null) {
	        if (resultCode == Activity.RESULT_OK) {
	            Uri uri = data.getData();
	            // Both picker branches crop into file2 and return here as CROP_REQUESTCOED.
	            Intent intent = new Intent("com.android.camera.action.CROP");
	            intent.setDataAndType(uri, "image/*");
	            intent.putExtras(getCropExtras(this,Uri.fromFile(file2)));
	            startActivityForResult(intent, CROP_REQUESTCOED);
	        }
	    } else if (requestCode == CROP_REQUESTCOED) {
	        if (resultCode == Activity.RESULT_OK) {
	            
	            BitmapFactory.Options options = new BitmapFactory.Options();
	            // Decodes at half width and height: a 320 by 320 crop becomes a 160 by 160 bitmap,
	            // a quarter of the pixels. The upload still sends the full file.
	            options.inSampleSize = 2;
	            Bitmap photo = BitmapFactory.decodeFile(file2.getPath(), options);
	            mPersonalImageView.setImageBitmap(photo);
	            // The progress dialog is created before the upload starts, so mHandler finds a
	            // non-null mDialog when the result message comes back.
	            mDialog = CustomProgress.getDialog(this, null, true, null);
	            mDialog.setMessage(getString(R.string.personal_upload_ing));
	            mDialog.show();
	            OnlineUtils.uploadImage(this,file2.getPath(),mHandler);
	        }
	    } else if (requestCode == CAMERA_REQUESTCOED ) {
	        if (resultCode == Activity.RESULT_OK) {
	            Intent intent = new Intent("com.android.camera.action.CROP");
	            intent.setDataAndType(Uri.fromFile(file), "image/*");
	            intent.putExtras(getCropExtras(this,Uri.fromFile(file2)));
	            startActivityForResult(intent, CROP_REQUESTCOED);
	        }
	    } else if (requestCode == 2013) {// 得到新Activity 关闭后返回的数据
	    	// Results from the editor screens are applied whenever data is present, whatever the
	    	// resultCode.
	    	if (data != null) {
	    		String tel = data.getStringExtra("tel");
	    		mTelTextView.setText(tel);
	    	}
		} else if (requestCode == 2014) {
			if (data != null) {
				String name = data.getStringExtra("name");
				mNickNameTextView.setText(name);
			}
		} else if(requestCode == 2015) {
			if (data != null) {
				String site = data.getStringExtra("site");
				mSiteTextView.setText(site);
			}
		}
    }
    
    /**
     * Builds the crop extras: a 1:1 aspect ratio, a 320 by 320 JPEG output, and return-data false,
     * so the cropped image is written to uri rather than returned in the result intent.
     */
    private Bundle getCropExtras(Context context,Uri uri) {
		//缩放的尺寸盒子
	      int aspectX = 320;
	      int aspectY = 320;
	      //将截取的尺寸缩放到该尺寸大小
	      int outputX = 320;
	      int outputY = 320;
	      Bundle newExtras = new Bundle();
	      newExtras.putString("crop","true");
	      newExtras.putInt("aspectX", aspectX);
	      newExtras.putInt("aspectY", aspectY);
	      newExtras.putInt("outputX", outputX);
	      newExtras.putInt("outputY",outputY);
	      newExtras.putBoolean("scale", true);
	      newExtras.putBoolean("scaleUpIfNeeded", true);
	      newExtras.putBoolean("return-data", false);
	      newExtras.putString("circleCrop", "true");
	      newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, uri);
	      newExtras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	      newExtras.putBoolean("noFaceDetection", true);
		return newExtras;
	}
    
}
