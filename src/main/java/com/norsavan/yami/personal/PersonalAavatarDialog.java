/*
 * Dialog offering two ways to choose a new avatar, the gallery or the camera. Both buttons start
 * an activity through the hosting Activity, so the results arrive in that Activity's
 * onActivityResult, which must check the same request codes. The camera writes its photo to
 * saveDir/saveFileName, which the host later reads back for cropping.
 */
package com.norsavan.yami.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsavan.yami.R;

import java.io.File;

public class PersonalAavatarDialog extends Dialog{
	
	/**
	 * These values must match the request codes PersonalActivity checks in onActivityResult.
	 */
	private static int IMAGE_REQUESTCOED = 1011;
	private static int CAMERA_REQUESTCOED = 1012;
	private static int CROP_REQUESTCOED = 1013;
	// 存放图片的文件目录
    public static final String saveDir = Environment.getExternalStorageDirectory() + "/";
    // 用户编辑的图片名
    public static final String saveFileName = "personalPic.jpg";
    // 截图处理之后的图片名
    public static final String PERSONALIMAGEFILE = "personalimage.jpg";
    
    /**
     * Must be an Activity; otherwise the casts in the click handlers throw, and the catch blocks
     * turn that into a failed toast.
     */
    private Context mContext;
    File dir ;
	File file ;
	
	public PersonalAavatarDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_image_dialog_layout);
		TextView buttonGalley = (TextView) findViewById(R.id.button_galley);
		//保存图片的文件路径
		dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// Set here so the camera listener, which can only run after onCreate, finds it ready.
		file = new File(saveDir, saveFileName);
		buttonGalley.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent i = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					((Activity) mContext).startActivityForResult(i, IMAGE_REQUESTCOED);
				} catch (Exception e) {
					Toast.makeText(mContext,
							"failed", 1000).show();
				}
			}
		});
		TextView buttonCamera = (TextView) findViewById(R.id.button_camera);
		buttonCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 检查文件是否存在
				if (!file.exists()) {
					try {
						// 若不存在，则创建一个新文件
						file.createNewFile();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
				try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					((Activity) mContext).startActivityForResult(intent, CAMERA_REQUESTCOED);
				} catch (Exception e) {
					Toast.makeText(mContext,
							"failed", 1000).show();
				}
			}
		});
	}
	
}
