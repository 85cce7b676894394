/*
 * Binds a list of Comment objects to the rows of the wall, and each recycled row keeps its views
 * in a Holder stored in the view tag. getView fills the text fields and starts a Volley avatar
 * load through RequestManager. It keeps that load in the holder, so a later reuse of the row can
 * cancel it. It then gives the row a new inner ImageAdapter, which loads the thumbnails through
 * Universal Image Loader with CommentActivity's shared options. Tapping a thumbnail starts
 * SpaceImageDetailActivity with that picture's address and the thumbnail's on-screen bounds.
 */
package com.norsavan.yami.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.norsavan.yami.R;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.NoScrollGridview;
import com.norsavan.yami.widget.RoundedImageView;

import java.util.ArrayList;

/**
 * 厨师评论墙的列表：每行显示评论人的头像、昵称、内容、时间和评论图片，点图片全屏查看
 */
public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty, so getCount is 0 before the first setDataList. It must stay non-null, because
	 * every method reads it without a check.
	 */
	private ArrayList<Comment> mDataList = new ArrayList<Comment>();
	private Drawable mDefaultDrawable;
	/**
	 * Passed to RequestManager.loadImage as both the maximum width and the maximum height of an
	 * avatar.
	 */
	private int MAXSIZE = 320;

	public CommentAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Used while an avatar loads and when the load fails, and set directly when a comment has
		// no avatar address.
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.comment_default_avatar);
	}

	/** 换成新的评论列表，调用方随后 notifyDataSetChanged */
	public void setDataList(ArrayList<Comment> dataList) {
		// Keeps the caller's list itself, so later changes to that list appear after the next
		// refresh. Passing null here would make getCount throw.
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listiview_item_comment_detail, parent, false);
			holder = new Holder();
			holder.avatar = (RoundedImageView) convertView.findViewById(R.id.imageView1);
			holder.name = (TextView) convertView.findViewById(R.id.textView_comment_name);
			holder.content = (TextView) convertView.findViewById(R.id.textView_comment_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.gridview = (NoScrollGridview) convertView.findViewById(R.id.comment_item_gridview);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 复用的行可能还在加载上一条评论的头像，先取消
		if (holder.avatarRequest != null) {
			holder.avatarRequest.cancelRequest();
		}
		Comment comment = mDataList.get(position);
		holder.name.setText(comment.getUserNickName());
		holder.content.setText(comment.getContent());
		holder.time.setText(comment.getCreateTime());
		if (comment.getUserHeadImage() != null) {
			holder.avatarRequest = RequestManager.loadImage(comment.getUserHeadImage(),
					RequestManager.getImageListenerWithoutTransition(holder.avatar,
							mDefaultDrawable, mDefaultDrawable), MAXSIZE, MAXSIZE);
		} else {
			// Resets a recycled avatar, so a comment without an address does not keep the previous
			// comment's picture.
			holder.avatar.setImageDrawable(mDefaultDrawable);
		}

		final ArrayList<MyCommentDetailItem.ImageListItem> imageList = comment.getImageList();
		if (imageList != null && imageList.size() > 0) {
			holder.gridview.setVisibility(View.VISIBLE);
			// Each bind makes a new inner adapter holding this comment's own list, so a recycled
			// grid never shows another comment's pictures.
			holder.gridview.setAdapter(new ImageAdapter(imageList));
			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 全屏页从缩略图所在的位置和大小放大出来
					int[] location = new int[2];
					view.getLocationOnScreen(location);
					Intent intent = new Intent(mContext, SpaceImageDetailActivity.class);
					// Only the tapped picture's address goes into images. Position is its index
					// within this comment's grid.
					intent.putExtra("images", imageList.get(position).getLocation());
					intent.putExtra("position", position);
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", view.getWidth());
					intent.putExtra("height", view.getHeight());
					mContext.startActivity(intent);
				}
			});
		} else {
			// Both branches set the visibility because rows are reused. Without GONE here, a
			// comment with no pictures would keep the previous comment's grid on screen.
			holder.gridview.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class Holder {
		private RoundedImageView avatar;
		private TextView name;
		private TextView content;
		private TextView time;
		private NoScrollGridview gridview;
		/**
		 * Volley container for the avatar load of this row, kept so the next bind of the row can
		 * cancel it.
		 */
		private ImageLoader.ImageContainer avatarRequest;
	}

	/** 一条评论的图片，用 ImageLoader（Universal）加载，全屏页可直接用它的缓存 */
	private class ImageAdapter extends BaseAdapter {
		private ArrayList<MyCommentDetailItem.ImageListItem> mImageList;

		public ImageAdapter(ArrayList<MyCommentDetailItem.ImageListItem> imageList) {
			mImageList = imageList;
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are reused through the null check only, so the image view is looked up
				// again on every call.
				convertView = mInflater.inflate(R.layout.comment_item_gridview_item, parent, false);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.comment_gridview_image);
			// Uses the options object kept static in CommentActivity, which every cell shares.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					mImageList.get(position).getLocation(), imageView,
					CommentActivity.mNormalImageOptions);
			return convertView;
		}
	}
}
