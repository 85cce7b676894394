/*
 * Shows one image full-screen, growing it out of the on-screen rectangle given in the intent
 * extras and shrinking it back before closing. onCreate passes that rectangle to the
 * SmoothImageView, starts transformIn and has ImageLoader fill the view from the url. A tap,
 * enabled after 600 ms, or the back key sets a transform listener and calls transformOut, and the
 * activity finishes only when that listener reports STATE_TRANSFORM_OUT. The save button hands the
 * shown bitmap to saveBitmapToFile, whose worker thread reports through mHandler; filePath and os
 * are fields shared by the click, the thread and the handler.
 */
package com.norsavan.yami.comment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norsavan.yami.R;
import com.norsavan.yami.comment.SmoothImageView.TransformListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 类说明：相册原图大图展示
 */
public class SpaceImageDetailActivity extends Activity {

	SmoothImageView imageView = null;
	private String url;
	private int mPosition;
	/**
	 * These and the two fields below are handed to setOriginalInfo in the order width, height, x,
	 * y; each is 0 when its extra is missing.
	 */
	private int mLocationX;
	private int mLocationY;
	private int mWidth;
	private int mHeight;

	private ImageButton mSaveButton;

	/**
	 * Opened by the save thread and kept in a field so that thread's catch block can close it.
	 */
	private FileOutputStream os;
	/**
	 * Set on the UI thread at each save click and read when message 1 is handled, so the toast
	 * shows the path of the latest click.
	 */
	private String filePath;

	/**
	 * Message 1 shows a toast with the current filePath; saveBitmapToFile sends it only after the
	 * file has been closed. Any other message tells that the save failed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 1) {
				Toast.makeText(SpaceImageDetailActivity.this, "保存失败", 500).show();
				return;
			}
			Toast.makeText(SpaceImageDetailActivity.this, "已保存至:" + filePath, 500)
					.show();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		url = getIntent().getStringExtra("images");
		mPosition = getIntent().getIntExtra("position", 0);
		mLocationX = getIntent().getIntExtra("locationX", 0);
		mLocationY = getIntent().getIntExtra("locationY", 0);
		mWidth = getIntent().getIntExtra("width", 0);
		mHeight = getIntent().getIntExtra("height", 0);

		setContentView(R.layout.comment_viewpager_item);

		mSaveButton = (ImageButton) findViewById(R.id.comment_full_save);

				imageView = (SmoothImageView) findViewById(R.id.comment_full_imageview);
				imageView.setOriginalInfo(mWidth, mHeight, mLocationX,
						mLocationY);
				imageView.transformIn();
				imageView.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Loads asynchronously; until the bitmap arrives the view's drawable is not a
				// BitmapDrawable, which the save click checks for.
				ImageLoader.getInstance().displayImage(url, imageView);

		// Enable tap-to-close only after the opening transform has had time to run
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// A listener is set on every tap just before transformOut; every
						// completion is logged, and finish runs only for STATE_TRANSFORM_OUT.
						imageView
								.setOnTransformListener(new TransformListener() {
									@Override
									public void onTransformComplete(int mode) {
										Log.d("xxx5", "mode = " + mode);
										if (mode == SmoothImageView.STATE_TRANSFORM_OUT) {
											SpaceImageDetailActivity.this
													.finish();
										}
									}
								});
						imageView.transformOut();
					}
				});
			}

		}, 600);

		mSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the image loader has set the picture there is nothing to save.
				if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
					return;
				}
				// The name is the current time in milliseconds followed by .jpg under the yami
				// folder of external storage, so it already has a dot and saveBitmapToFile keeps
				// it unchanged.
				filePath = Environment.getExternalStorageDirectory()+"/yami/" + System.currentTimeMillis()+".jpg";
                saveBitmapToFile(((BitmapDrawable)imageView.getDrawable()).getBitmap(), filePath);
			}
		});
	}

    /**
     * Writes the bitmap as JPEG at quality 100 on a new thread. A path with no dot gets ".jpg"
     * added. Missing parent folders are created. If any step throws, the stream is closed, the
     * partly written file is deleted and message 2 reports the failure.
     */
    public void saveBitmapToFile(final Bitmap bitmap, String _file) {
	    new Thread(){
	        public void run() {
	            try {
	                // Locks on the bitmap itself, so two saves of the same bitmap compress one
	                // after the other rather than at once.
	                synchronized(bitmap)  {
	                    String fileString;
	                    // The dot is searched for in the whole path, folders included: a path such
	                    // as /a.b/img gets no .jpg added.
	                    if (_file.indexOf(".") == -1) {
	                        fileString = _file + ".jpg";
	                    }else{
	                        fileString = _file;
	                    }
	                    File file = new File(fileString);
	                    // 获取路径
	                    int end = fileString.lastIndexOf(File.separator);
	                    String _filePath = fileString.substring(0, end);
	                    File filePath = new File(_filePath);
	                    if (!filePath.exists()) {
	                        filePath.mkdirs();
	                    }
	                    // Returns false without error when the file already exists; the stream
	                    // below then overwrites it.
	                    file.createNewFile();
	                    os = new FileOutputStream(file);
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
	                    if (os != null) {
	                        os.flush();
	                        os.close();
	                    }
	                    mHandler.sendEmptyMessage(1);
	                }
	            } catch (Exception e) {
	            	Log.d("xxx5", "e = " + e);
	                e.printStackTrace();
	                String fileString = null;
	                if (_file.indexOf(".") == -1) {
	                    fileString = _file + ".jpg";
	                }else{
	                    fileString = _file;
	                }
	                if (os != null) {
	                    try {
	                        os.close();
	                    } catch (Exception e2) {
	                        e2.printStackTrace();
	                    }
	                }
	                File file = new File(fileString);
	                if (file.exists()) {
	                    // Removes the partly written file so a failed save leaves nothing behind
	                    // under that name.
	                    file.delete();
	                }
	                mHandler.sendEmptyMessage(2);
	            }
	        }
	    }.start();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Does not call super, so back alone never finishes; finish waits for the out transform to
	 * complete.
	 */
	@Override
	public void onBackPressed() {
		imageView.setOnTransformListener(new TransformListener() {
			@Override
			public void onTransformComplete(int mode) {
				if (mode == SmoothImageView.STATE_TRANSFORM_OUT) {
					finish();
				}
			}
		});
		imageView.transformOut();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the window exit animation only when the activity is really finishing, not on an
		// ordinary pause.
		if (isFinishing()) {
			overridePendingTransition(0, 0);
		}
	}
}
