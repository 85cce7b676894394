/*
 * Collects the text and the picked pictures for a new comment on one cook, then sends them. Picked
 * bitmaps live in the static Bimp.bmp list. The list is cleared on creation, grows in
 * onActivityResult, and is shown by the inner ImageAdapter with an extra add cell at the end. The
 * send button trims the text and refuses empty text; otherwise it calls upload, which shows a
 * progress dialog and queues a CommitCommentRequest. A non-null reply sets COMMENTUPLOADRESULT and
 * closes the screen, and an error shows a toast.
 */
package com.norsavan.yami.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norsavan.yami.R;
import com.norsavan.yami.gallery.Bimp;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.BaseRequest;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.widget.NoScrollGridview;

import java.io.InputStream;

/**
 * 给厨师写评论：输入文字，从相册选几张图片，一起上传。成功后返回 COMMENTUPLOADRESULT，评论墙随之刷新。
 */
public class CommentUploadActivity extends Activity {

	/** 从相册选图 */
	private static final int PICK_IMAGE = 1011;
	/** 选中的图片长边不超过这个像素数 */
	private static final int MAX_IMAGE_SIZE = 800;

	private String mCookId;
	private EditText mEditText;
	private ImageAdapter mAdapter;
	private CustomProgress mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_upload_layout);
		View actionbarLayout = ConstantUtils.initActionBar(R.string.yami_new_comment, this);
		TextView sendTextView = (TextView) actionbarLayout.findViewById(R.id.actionbar_right_title);
		sendTextView.setText(R.string.comment_upload_send);
		// getStringExtra gives null when the extra is absent, and that value is passed unchanged
		// into the request.
		mCookId = getIntent().getStringExtra("cookId");
		// 上次留下的图片不属于这条评论
		Bimp.bmp.clear();

		mEditText = (EditText) findViewById(R.id.comment_upload_editText);
		NoScrollGridview gridview = (NoScrollGridview) findViewById(R.id.noScrollgridview);
		mAdapter = new ImageAdapter();
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是“添加图片”
				if (position == Bimp.bmp.size()) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, PICK_IMAGE);
				}
			}
		});
		mProgressDialog = CustomProgress.getDialog(this, null, true, null);
		sendTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditText.getText().toString().trim();
				// Text made only of whitespace counts as empty, so pictures alone cannot be sent.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(CommentUploadActivity.this,
							R.string.yami_comment_edittext_empty, Toast.LENGTH_SHORT).show();
				} else {
					upload(content);
				}
			}
		});
	}

	private void upload(String content) {
		// The dialog is shown before the request is queued, and it is dismissed inside the
		// listeners.
		mProgressDialog.show();
		CommitCommentRequest<BaseRequest> request = new CommitCommentRequest<BaseRequest>(
				OnlineUtils.URL_OF_COMMENT_UPLOAD, null, content, mCookId, BaseRequest.class,
				new Response.Listener<BaseRequest>() {
					@Override
					public void onResponse(BaseRequest response) {
						if (response != null) {
							mProgressDialog.dismiss();
							setResult(CommentActivity.COMMENTUPLOADRESULT);
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mProgressDialog.dismiss();
						Toast.makeText(CommentUploadActivity.this, R.string.personal_upload_failed,
								Toast.LENGTH_SHORT).show();
					}
				}, ConstantUtils.getUserId());
		// The request is queued against the application object from AppData rather than against
		// this activity.
		RequestManager.addRequest(request, AppData.getInstance());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, missing data or an unreadable image leaves the list and the grid
		// unchanged.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Bitmap bitmap = decodeImage(data.getData());
			if (bitmap != null) {
				Bimp.bmp.add(bitmap);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 先量尺寸，再按 2 的倍数缩小解码，长边不超过 MAX_IMAGE_SIZE */
	private Bitmap decodeImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the width and height and allocates no pixels. The stream
			// is then opened again because the first one has been consumed.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			// Doubles the factor until the long side divided by it is 800 or less. For example,
			// 3000 by 2000 gives 3000, 1500 and then 750, so the factor is 4 and about 750 by 500
			// is decoded. Because the division is on integers, 1601 passes at factor 2 as 800.
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIZE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 已选的图片，加上最后一格“添加图片” */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One more than the number of picked pictures, for the trailing add cell.
			return Bimp.bmp.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.commeent_upload_gridview_item,
						parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.comment_upload_item_ima);
			if (position == Bimp.bmp.size()) {
				// Every recycled cell gets an image set, so the add cell never keeps an old
				// picture.
				imageView.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				imageView.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}
	}
}
