// 替身：代替侧滑菜单列表库（com.baoyz.swipemenulistview，无仓库可取）的列表。
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 每一行向左滑动时露出 SwipeMenuCreator 生成的菜单，向右滑或点别处收起；点菜单项回调
 * OnMenuItemClickListener，点行本身回调 LWItemClick（位置不含列表头）。
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		/** 返回 false 时菜单随即收起 */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface LWItemClick {
		void onItemClick(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private LWItemClick mItemClick;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mDownPosition;
	private boolean mSwiping;
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mMenuCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnItemClick(LWItemClick itemClick) {
		mItemClick = itemClick;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& rowAt(mDownPosition) != null) {
				// 横向滑动由列表自己处理，已交出的触摸取消掉
				mSwiping = true;
				cancelTouch(ev);
			}
			if (mSwiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			MenuRow row = rowAt(mDownPosition);
			if (mSwiping) {
				if (ev.getX() < mDownX) {
					closeOpenRow();
					// The row opens at once through scrollTo, whereas the library scrolls its row
					// open with an animation.
					row.scrollTo(row.getMenuWidth(), 0);
					mOpenRow = row;
				} else if (row == mOpenRow) {
					closeOpenRow();
				}
				return true;
			}
			if (mOpenRow != null) {
				// 菜单开着：点在菜单上交给菜单项，点别处只收起菜单
				if (row == mOpenRow && ev.getX() >= getWidth() - row.getMenuWidth()) {
					break;
				}
				closeOpenRow();
				cancelTouch(ev);
				return true;
			}
			if (row != null && mItemClick != null
					&& pointToPosition((int) ev.getX(), (int) ev.getY()) == mDownPosition) {
				mItemClick.onItemClick(row.mPosition);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void cancelTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/** 列表位置上的数据行，列表头、列表尾和空处返回 null */
	private MenuRow rowAt(int listPosition) {
		View child = getChildAt(listPosition - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	private void closeOpenRow() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	/** 一行：内容占满宽度，菜单排在内容右侧屏幕外，左滑（scrollX）后露出 */
	private class MenuRow extends ViewGroup {
		private final SwipeMenu mMenu = new SwipeMenu();
		private final LinearLayout mMenuView;
		private View mContent;
		private int mPosition;

		MenuRow() {
			super(SwipeMenuListView.this.getContext());
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The menu is built once for each new row and carries no view type, whereas the
			// library sets the row's view type on the menu before it calls the creator.
			if (mMenuCreator != null) {
				mMenuCreator.create(mMenu);
			}
			mMenuView = new LinearLayout(getContext());
			for (int i = 0; i < mMenu.getMenuItems().size(); i++) {
				SwipeMenuItem item = mMenu.getMenuItems().get(i);
				ImageView itemView = new ImageView(getContext());
				itemView.setScaleType(ImageView.ScaleType.CENTER);
				itemView.setBackground(item.getBackground());
				if (item.getIcon() != 0) {
					itemView.setImageResource(item.getIcon());
				}
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (mOnMenuItemClickListener == null
								|| !mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index)) {
							closeOpenRow();
						}
					}
				});
				mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
						LayoutParams.MATCH_PARENT));
			}
			addView(mMenuView);
		}

		void setContent(View content) {
			if (content != mContent) {
				if (mContent != null) {
					removeView(mContent);
				}
				if (content.getParent() != null) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				mContent = content;
				addView(content, 0);
			}
		}

		int getMenuWidth() {
			int width = 0;
			for (SwipeMenuItem item : mMenu.getMenuItems()) {
				width += item.getWidth();
			}
			return width;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			mContent.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int width = mContent.getMeasuredWidth();
			int height = mContent.getMeasuredHeight();
			mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			mContent.layout(0, 0, width, b - t);
			mMenuView.layout(width, 0, width + getMenuWidth(), b - t);
		}
	}

	/** 把使用方的每一行包进 MenuRow */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				if (row == mOpenRow) {
					closeOpenRow();
				}
				row.setContent(mAdapter.getView(position, row.mContent, row));
			} else {
				row = new MenuRow();
				row.setContent(mAdapter.getView(position, null, row));
			}
			row.mPosition = position;
			return row;
		}

		public int getCount() {
			return mAdapter.getCount();
		}

		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		/**
		 * Every row is type 0, and getViewTypeCount gives one type, whereas the library's adapter
		 * passes the wrapped adapter's view types and type count through.
		 */
		public int getItemViewType(int position) {
			return 0;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}

		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
