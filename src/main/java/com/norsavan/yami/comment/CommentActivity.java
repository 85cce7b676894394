/*
 * Shows one cooker's profile header above a pull-to-refresh list of comments about that cooker,
 * with follow and unfollow actions and an entry to write a new comment. onCreate builds the views
 * and the image loader, adds the header and reads the cooker id from the intent, then
 * loadCookerInfo fetches the profile, fills the header, builds the adapter and chains into
 * loadCommentListFirst. Pull-down reruns that whole chain, pull-up calls loadMore, and mBIsLoading
 * keeps either from starting while a comment request is pending. The network callbacks and the
 * click and scroll handlers share comments, currentPage, cookerInfoItem and mIsFocused.
 */
package com.norsavan.yami.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norsavan.yami.R;
import com.norsavan.yami.cooker.CookerInfoItem;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshBase;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The attacher's OnRefreshListener is implemented with an empty body; pulls are handled by the
 * listener that initView sets on mListView.
 */
@SuppressLint("NewApi")
public class CommentActivity extends Activity implements PullToRefreshAttacher.OnRefreshListener,
		View.OnClickListener {
	/**
	 * Root of external storage, read once when the class loads.
	 */
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory().toString();
	/**
	 * Disc cache folder for the image loader set up in initCache; onDestroy empties it.
	 */
	public static final String IMAGES_FOLDER = SDCARD_PATH + File.separator
			+ "demo" + File.separator + "images" + File.separator;

	/**
	 * Request code passed to startActivityForResult when opening the comment upload screen.
	 */
	public static final int COMMENTUPLOAD = 103;
	private PullToRefreshListView mListView;
	/**
	 * Given to the adapter; the first page replaces this reference and loadMore appends to it.
	 */
	private ArrayList<Comment> comments = new ArrayList<Comment>();
	private TextView mBottomTextView;
	private CommentAdapter mAdapter;
	int page = 1;

	private String mCookerId;
	private ImageButton mActionBarButton;
	private View mActionBarLayout;
	private ProgressBar mLoadingDialog;
	private CustomProgress mProgressDialog;
	private Bundle mBundle;
	private TextView mActionBarTextView;
	private TextView mHeadNameTextView;
	private View mNoDataView;

	/**
	 * True while a comment list request is pending; both pull handlers skip loading while it is
	 * set.
	 */
	private boolean mBIsLoading;
	/**
	 * Set from each profile response and null until then; the header and both follow actions read
	 * it.
	 */
	private CookerInfoItem cookerInfoItem;

	private View mActionBarLine;

	private Drawable mDefaultDrawable;

	/**
	 * Static and rebuilt by every initCache call, so the newest activity's options are the ones
	 * kept.
	 */
	public static DisplayImageOptions mNormalImageOptions;

	private ImageButton mActionBarRightButton;
	private Drawable mDefaultDrawable2;

	private RelativeLayout mCommentLayout;

	/**
	 * Result code checked by onActivityResult; a child returning it makes the profile and list
	 * reload.
	 */
	public static final int COMMENTUPLOADRESULT = 104;

	private View mHeadView;

	/**
	 * Chooses the branch in foucusAciton: true asks before unfollowing, false follows at once.
	 */
	private boolean mIsFocused;
	/**
	 * Guard checked by focusCooker; the error callback sets it back to false.
	 */
	private boolean mIsfocusIng;
	private ProgressBar mProgressBar;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_comment);
		mDefaultDrawable = getResources().getDrawable(
				R.drawable.comment_default_avatar);
		mDefaultDrawable2 = getResources().getDrawable(
				R.drawable.view_rectangle_bg);
		// initView must run first, since initActionBar and switchContent use the views it looks
		// up.
		initView();

		initActionBar();
		switchContent(1);
		initCache();
		Intent intent = getIntent();
		// The header is added before any adapter exists; the adapter is only set later, in the
		// profile response.
		mListView.getRefreshableView().addHeaderView(mHeadView);
		if (intent != null) {
			// A missing extra leaves mCookerId null, and that null is what the requests send.
			mCookerId = intent.getStringExtra(cookIdString);
			loadCookerInfo(mCookerId);
		}
	}

	@Override
	protected void onDestroy() {
		// Both caches of the shared ImageLoader are emptied, including the files under
		// IMAGES_FOLDER.
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiscCache();
		super.onDestroy();
	}

	private void initActionBar() {
		// The system action bar is hidden and mActionBarLayout acts as one, starting transparent
		// with its title, line and right button hidden until scrolling reveals them.
		getActionBar().hide();
		mActionBarTextView = (TextView) mActionBarLayout
				.findViewById(R.id.actionbar_title);
		mActionBarLine = mActionBarLayout
				.findViewById(R.id.actionbar_bottom_line);
		mActionBarLayout.findViewById(R.id.actionbar_back)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CommentActivity.this.finish();
					}
				});
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.argb(0, 255, 255, 255));

		mActionBarLayout.setBackgroundDrawable(colorDrawable);

		mActionBarRightButton = (ImageButton) mActionBarLayout
				.findViewById(R.id.actionbar_right_button);
		mActionBarRightButton.setVisibility(View.GONE);
		mActionBarLine.setVisibility(View.GONE);
		mActionBarTextView.setVisibility(View.GONE);
		// Starts fully transparent; onScroll raises this alpha as the header scrolls away.
		mActionBarRightButton.setAlpha(0);
		mActionBarRightButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Following needs a signed-in user; otherwise the login dialog appears
						// instead.
						if (!ConstantUtils.isLogined()) {
							ConstantUtils.showLoginDialog(CommentActivity.this);
						} else {
							foucusAciton();
						}
					}
				});
	}

	/**
	 * Unfollowing goes through a confirm dialog, while following is sent straight away, and only
	 * once the profile has loaded.
	 */
	private void foucusAciton() {
		if (mIsFocused == true) {
			final Dialog dialog = ConstantUtils
					.showBaseDialog(CommentActivity.this);
			TextView leftTextView = (TextView) dialog
					.findViewById(R.id.basedialog_leftTextView);
			TextView rightTextView = (TextView) dialog
					.findViewById(R.id.basedialog_rightTextView);
			TextView title = (TextView) dialog
					.findViewById(R.id.basedialog_title);
			TextView msgTextView = (TextView) dialog
					.findViewById(R.id.basedialog_msg);
			title.setVisibility(View.GONE);
			msgTextView.setText(R.string.yami_cancle_concern_msg);
			leftTextView.setText(R.string.delete_OK);
			rightTextView.setText(R.string.delete_cancel);
			leftTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					// The id sent comes from the loaded profile, not from mCookerId.
					cancleFocusCooker(cookerInfoItem.getCookId());
				}
			});

			rightTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			if (this.cookerInfoItem != null) {
				focusCooker(this.cookerInfoItem.getCookId());
			}
		}
	}

	private void initListener() {
		// Attached one second after each profile load, once loadTopView has set mHeadNameTextView,
		// which both callbacks read.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Once the header is no longer shown its positions cannot drive the fade,
						// so the bar is made opaque with its title and line visible.
						if (mHeadView.isShown() == false) {
							ColorDrawable colorDrawable = new ColorDrawable(
									Color.argb(255, 255, 255, 255));
							mActionBarRightButton.setAlpha(225);
							mActionBarLayout.setBackgroundDrawable(colorDrawable);
							mActionBarTextView.setVisibility(View.VISIBLE);
							mHeadNameTextView.setVisibility(View.INVISIBLE);
							mActionBarLine.setVisibility(View.VISIBLE);
						}
					}

					// Fades the action bar in as the header name scrolls under it.
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Default fade span of 56 dp in pixels; it is recalculated below when the
						// two names line up.
						int mActionaBarHeight = ConstantUtils.dip2px(
								CommentActivity.this, 56);

						int[] location = new int[2];
						mActionBarTextView.getLocationInWindow(location);
						// i is the bar title's window y, j the header name's, k the header's own,
						// logged only.
						int i = location[1];
						int j = 0;
						int[] location3 = new int[2];
						mHeadNameTextView.getLocationInWindow(location3);
						j = location3[1];

						int[] location5 = new int[2];
						mHeadView.getLocationInWindow(location5);
						int k = location5[1];
						if (mHeadView.isShown() == false) {
							ColorDrawable colorDrawable = new ColorDrawable(
									Color.argb(255, 255, 255, 255));
							mActionBarRightButton.setAlpha(225);
							mActionBarLayout.setBackgroundDrawable(colorDrawable);
							mActionBarTextView.setVisibility(View.VISIBLE);
							mHeadNameTextView.setVisibility(View.INVISIBLE);
							mActionBarLine.setVisibility(View.VISIBLE);
						}
						// When the header name sits exactly level with the bar title, the span
						// becomes the gap between the header line and the bar's bottom line at
						// that moment.
						if (j == i) {
							View line = mHeadView.findViewById(R.id.head_line);
							int[] location2 = new int[2];
							line.getLocationInWindow(location2);

							int[] location4 = new int[2];
							mActionBarLine.getLocationInWindow(location4);

							mActionaBarHeight = location2[1] - location4[1];

						}
						Log.d("xxx5", "headPosition[1] = " + j);
						Log.d("xxx5", "headPosition3[1] = " + k);
						Log.d("xxx5", "position[1] = " + i);
						// The header name has scrolled above the bar title, so the bar takes over
						// the name and starts fading in.
						if (j < i) {
							mActionBarRightButton.setVisibility(View.VISIBLE);
							mActionBarTextView.setVisibility(View.VISIBLE);
							mHeadNameTextView.setVisibility(View.INVISIBLE);
							mActionBarLine.setVisibility(View.VISIBLE);
							View line = mHeadView.findViewById(R.id.head_line);
							int[] location2 = new int[2];
							line.getLocationInWindow(location2);

							int[] location4 = new int[2];
							mActionBarLine.getLocationInWindow(location4);

							// Alpha is (span - gap) / span * 255. With a span of 168 px and a gap
							// of 42 px, 126 / 168 * 255 = 191.25, cast to 191. A gap at or below 0
							// leaves the last alpha in place, and a gap larger than the span gives
							// a negative value that Math.max raises to 0.
							int height = location2[1]- location4[1];
							if (height > 0) {
								height = mActionaBarHeight - height;
								ColorDrawable colorDrawable = new ColorDrawable(
										Color.argb(
												(int) Math.max(0, (float) height
														/ (float) mActionaBarHeight
														* 255), 255, 255, 255));

								mActionBarLayout
										.setBackgroundDrawable(colorDrawable);
								mActionBarRightButton.setAlpha((int) Math.max(0, (float) height
										/ (float) mActionaBarHeight
										* 255));
							}

						} else {
							// The header name is at or below the title's level, so the bar returns
							// to fully transparent and the right button is removed.
							mActionBarTextView.setVisibility(View.INVISIBLE);
							mHeadNameTextView.setVisibility(View.VISIBLE);
							mActionBarLine.setVisibility(View.INVISIBLE);
							ColorDrawable colorDrawable = new ColorDrawable(
									Color.argb(0, 255, 255, 255));
							mActionBarLayout.setBackgroundDrawable(colorDrawable);

							mActionBarRightButton.setAlpha(0);
							mActionBarRightButton.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Reads the status bar height through reflection on the internal dimension class; any
	 * exception falls back to the app's own state_bar_height dimension.
	 */
	public int getStateBarHeight(Context context) {
		int sbar = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = context.getResources().getDimensionPixelSize(x);
			Log.d("xxx5", "sbar = " + sbar);
		} catch (Exception e2) {
			Log.e("xxx5", "get status bar height fail");
			sbar = context.getResources().getDimensionPixelSize(
					R.dimen.state_bar_height);

			e2.printStackTrace();
		}
		return sbar;
	}

	@Override
	protected void onResume() {
		Log.d("xxx5", "onResume");
		super.onResume();
	}

	private void initCache() {
		// A fifth of the maximum heap; with a 64 MB heap that is about 12.8 MB of bitmaps.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 5);

		MemoryCacheAware<String, Bitmap> memoryCache;
		// LruMemoryCache is used from Gingerbread on and LRULimitedMemoryCache below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			memoryCache = new LruMemoryCache(maxMemory);
		} else {
			memoryCache = new LRULimitedMemoryCache(maxMemory);
		}

		mNormalImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();

		// LIFO loads the most recently requested images first on three threads, and each image URI
		// is kept at one size in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(mNormalImageOptions)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(new File(IMAGES_FOLDER)))
				.memoryCache(memoryCache)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPriority(3).threadPoolSize(3).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Sends userId and cookId and parses the reply into CookerInfoItemRequest. Each success fills
	 * the header, builds a new adapter over the current comments, loads page 1 and schedules the
	 * scroll listener, so a pull-down refreshes everything.
	 */
	private void loadCookerInfo(String cookerId) {
		String url = OnlineUtils.URL_OF_COOKER_INFO;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", ConstantUtils.getUserId());
		params.put("cookId", cookerId);

		GsonRequest<CookerInfoItem.CookerInfoItemRequest> backgroundRequest = new GsonRequest<CookerInfoItem.CookerInfoItemRequest>(
				url, CookerInfoItem.CookerInfoItemRequest.class, null,
				new Response.Listener<CookerInfoItem.CookerInfoItemRequest>() {
					@Override
					public void onResponse(CookerInfoItem.CookerInfoItemRequest response) {
						if (response != null) {
							cookerInfoItem = response.data;
							loadTopView(mHeadView);
							mAdapter = new CommentAdapter(CommentActivity.this);
							mAdapter.setDataList(comments);
							mListView.setAdapter(mAdapter);
							// The field is passed, not the parameter; every shown caller passes
							// mCookerId, so the two match.
							loadCommentListFirst(mCookerId);

							// The header name starts visible and the bar title hidden, which
							// matches the top of the list before any scroll.
							mActionBarTextView.setVisibility(View.INVISIBLE);
							mHeadNameTextView.setVisibility(View.VISIBLE);
							mActionBarLine.setVisibility(View.INVISIBLE);
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									initListener();
								}
							}, 1000);

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the spinner and the pull indicator stop, so a pull-down can retry.
						mLoadingDialog.setVisibility(View.GONE);
						mListView.onRefreshComplete();
					}
				}, params);
		// The request goes on the shared queue with the application context.
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Used only for postDelayed; it handles no messages.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Largest width and height, in pixels, requested for the avatar and cover images.
	 */
	private int MAXSIZE = 320;

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.wallpapershare_listview);

		mHeadView = LayoutInflater.from(this).inflate(
				R.layout.comment_listview_header, null);
		mBottomTextView = (TextView) findViewById(R.id.new_home_bottom_text);
		mCommentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		mCommentLayout.setOnClickListener(this);

		mListView.onRefreshComplete();
		mLoadingDialog = (ProgressBar) findViewById(R.id.comment_loading_progress);
		mNoDataView = findViewById(R.id.comment_nodata_layout);
		mActionBarLayout = findViewById(R.id.actionbar_layout);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d("xxx5", "mListView.isRefreshing() = "
						+ mListView.isRefreshing());
				if (!mBIsLoading) {
					loadCookerInfo(mCookerId);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d("xxx5", "mListView.isRefreshing() = "
						+ mListView.isRefreshing());
				if (!mBIsLoading) {
					loadMore(mCookerId);
				}
			}

		});
	}

	@SuppressLint("NewApi")
	private void loadTopView(View headView) {
		// Fills the header from cookerInfoItem and sets mHeadNameTextView, which the scroll
		// listener and refreshTopView's caller paths read, so it must run before initListener.
		TextView fansCount = (TextView) headView
				.findViewById(R.id.comment_haeder_fanscount);
		TextView fansCountTitle = (TextView) headView
				.findViewById(R.id.comment_haeder_fans);
		mHeadNameTextView = (TextView) headView
				.findViewById(R.id.comment_haeder_name);

		TextView orderCount = (TextView) headView
				.findViewById(R.id.comment_haeder_ordercount);
		TextView orderCountTitle = (TextView) headView
				.findViewById(R.id.comment_haeder_order);
		Button concernButton = (Button) headView
				.findViewById(R.id.comment_header_attention);
		ImageView avatarImageView = (ImageView) headView
				.findViewById(R.id.comment_header_imageview);
		ImageView imageViewbg = (ImageView) headView
				.findViewById(R.id.comment_list_head_imageview);

		// A focus flag of 0 means not followed. Any other value counts as followed, and both the
		// header button and the action bar button reflect it. A response without data counts as
		// not followed.
		if (cookerInfoItem == null || cookerInfoItem.getFocusFlag() == 0) {
			concernButton.setText(R.string.concern);
			// The bar's right button shows the same follow state as the header button.
			mActionBarRightButton.setImageResource(R.drawable.focus);
			mIsFocused = false;
		} else {
			concernButton.setText(R.string.concerned);
			mActionBarRightButton.setImageResource(R.drawable.focused);
			mIsFocused = true;
		}

		concernButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!ConstantUtils.isLogined()) {
					ConstantUtils.showLoginDialog(CommentActivity.this);
				} else {
					foucusAciton();
				}
			}
		});

		// The header texts and images are filled in only when the response carried the cooker.
		if (cookerInfoItem != null) {
			String avatarImage = cookerInfoItem.getAvatarImage();
			RequestManager.loadImage(
					avatarImage,
					RequestManager.getImageListenerWithoutTransition(
							avatarImageView, mDefaultDrawable, mDefaultDrawable),
					MAXSIZE, MAXSIZE);
			RequestManager
					.loadImage(cookerInfoItem.getCoverImage(),
							RequestManager.getImageListenerWithoutTransition(
									imageViewbg, mDefaultDrawable2,
									mDefaultDrawable2), MAXSIZE, MAXSIZE);

			// The counts arrive as strings and are shown as they are.
			fansCount.setText(cookerInfoItem.getFansCount());
			mHeadNameTextView.setText(cookerInfoItem.getName());
			mActionBarTextView.setText(cookerInfoItem.getName());
			orderCount.setText(cookerInfoItem.getOrderCount());

			headView.findViewById(R.id.comment_list_head_backimaview)
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							CommentActivity.this.finish();
						}
					});
		}
	}

	/**
	 * Finds the header views through the activity, which works because the header is inside the
	 * list. Only the button text, mIsFocused and the fan count are updated, from a cookerInfoItem
	 * the follow callbacks just changed.
	 */
	private void refreshTopView() {
		Button concernButton = (Button) findViewById(R.id.comment_header_attention);
		if (cookerInfoItem.getFocusFlag() == 0) {
			concernButton.setText(R.string.concern);
			mIsFocused = false;
		} else {
			concernButton.setText(R.string.concerned);
			mIsFocused = true;
		}

		TextView fansCountTextView = (TextView) findViewById(R.id.comment_haeder_fanscount);
		fansCountTextView.setText(cookerInfoItem.getFansCount());

	}

	/**
	 * Shows a progress dialog and posts the follow request; the reply is parsed with the comment
	 * request type, and only a non-null reply counts as success.
	 */
	private void focusCooker(String cookId) {
		if (!mIsfocusIng) {
			String url = OnlineUtils.URL_OF_ADD_FOCUS_COOK;
			Log.d("xxx5", "loadCommentListFirst.url = " + url);
			Map<String, String> params = new HashMap<String, String>();
			params.put("cookId", cookId);
			params.put("userId", ConstantUtils.getUserId());
			mProgressDialog = CustomProgress.getDialog(this, null, true, null);
			mProgressDialog.show();
			GsonRequest<Comment.GetCommentsRequest> backgroundRequest = new GsonRequest<Comment.GetCommentsRequest>(
					url, Comment.GetCommentsRequest.class, null,
					new Response.Listener<Comment.GetCommentsRequest>() {
						@Override
						public void onResponse(Comment.GetCommentsRequest response) {
							if (response != null) {
								mIsFocused = true;
								if (mProgressDialog != null) {
									mProgressDialog.setSuccess(
											R.drawable.yami_ok_icon,
											R.string.yami_concern_success);
								}

								// The fan count is kept as a string, so it is parsed, raised and
								// written back, e.g. "41" becomes "42".
								int count = Integer.valueOf(cookerInfoItem
										.getFansCount());
								count++;
								cookerInfoItem.setFansCount(String
										.valueOf(count));
								cookerInfoItem.setFocusFlag(1);
								mActionBarRightButton
										.setImageResource(R.drawable.focused);
								refreshTopView();
								// The success icon stays on screen for one second before the
								// dialog closes.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mProgressDialog != null) {
											mProgressDialog.dismiss();
										}
									}
								}, 1000);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

							// On failure the follow state is left as it was and the dialog closes.
							mIsfocusIng = false;
							mProgressDialog.dismiss();
						}
					}, params);
			RequestManager.addRequest(backgroundRequest, AppData.getInstance());
		}

	}

	/**
	 * Unlike focusCooker there is no in-progress guard, and on success the dialog closes at once.
	 */
	private void cancleFocusCooker(String cookId) {
		mProgressDialog = CustomProgress.getDialog(this, null, true, null);
		mProgressDialog.show();
		String url = OnlineUtils.URL_OF_CANCLEFOCUS_COOK;
		Log.d("xxx5", "loadCommentListFirst.url = " + url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cookId", cookId);
		params.put("userId", ConstantUtils.getUserId());
		GsonRequest<Comment.GetCommentsRequest> backgroundRequest = new GsonRequest<Comment.GetCommentsRequest>(
				url, Comment.GetCommentsRequest.class, null,
				new Response.Listener<Comment.GetCommentsRequest>() {
					@Override
					public void onResponse(Comment.GetCommentsRequest response) {
						if (response != null) {

							mProgressDialog.dismiss();
							int count = Integer.valueOf(cookerInfoItem
									.getFansCount());
							// Same string round-trip as on follow, e.g. "42" becomes "41".
							count--;
							cookerInfoItem.setFansCount(String.valueOf(count));
							cookerInfoItem.setFocusFlag(0);
							mIsFocused = false;

							refreshTopView();
							mActionBarRightButton
									.setImageResource(R.drawable.focus);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The server still has the cooker followed.
						mIsFocused = true;
						mProgressDialog.dismiss();
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Parameter keys for the comment list requests.
	 */
	final private String cookIdString = "cookId";
	final private String SIZE = "size";
	final private String PAGE = "page";
	/**
	 * Page size, sent as text and also parsed to compare with how many comments came back.
	 */
	private final String QUESETSIZE = "10";

	/**
	 * Asks for the next page and appends it. mBIsLoading is set before sending and cleared in
	 * either callback.
	 */
	private void loadMore(String cookId) {

		String url = OnlineUtils.URL_OF_COMMNET_LIST;
		Log.d("xxx5", "loadCommentListFirst.url = " + url);
		Map<String, String> params = new HashMap<String, String>();
		params.put(cookIdString, cookId);
		params.put(SIZE, QUESETSIZE);
		// The page sent is currentPage, which is then advanced. After the first load sends page 1,
		// later pull-ups request 2, 3 and so on; a failed page is asked for again.
		params.put(PAGE, String.valueOf(currentPage));
		currentPage++;
		mBIsLoading = true;
		GsonRequest<Comment.GetCommentsRequest> backgroundRequest = new GsonRequest<Comment.GetCommentsRequest>(
				url, Comment.GetCommentsRequest.class, null,
				new Response.Listener<Comment.GetCommentsRequest>() {
					@Override
					public void onResponse(Comment.GetCommentsRequest response) {
						if (response != null) {
							mListView.onRefreshComplete();
							if (comments != null) {
								comments.addAll(response.data);
							}
							// Fewer than 10 comments means the last page, so only pull-down stays
							// on: 7 items gives PULL_FROM_START, while exactly 10 keeps BOTH.
							if (response.data != null && response.data.size() > 0) {
								if (Integer.valueOf(QUESETSIZE) > response.data
										.size()) {
									mListView
											.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									mListView
											.setMode(PullToRefreshBase.Mode.BOTH);
								}

								if (mAdapter != null) {
									mAdapter.setDataList(comments);
									mAdapter.notifyDataSetChanged();
								}
							} else if (response.data != null
									&& response.data.size() == 0) {
								Toast.makeText(CommentActivity.this,
										R.string.title_nomorecontent,
										Toast.LENGTH_LONG).show();
							}

							mBIsLoading = false;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.onRefreshComplete();
						mBIsLoading = false;
						// The page advanced before sending is rolled back, so the next pull-up
						// asks for it again.
						currentPage--;
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Next page number loadMore sends; each first load resets it to 2.
	 */
	private int currentPage = 2;

	/**
	 * Loads page 1 and replaces the list, and picks between the list and the no-data view.
	 */
	private void loadCommentListFirst(String cookId) {

		String url = OnlineUtils.URL_OF_COMMNET_LIST;
		Log.d("xxx5", "loadCommentListFirst.url = " + url);
		currentPage = 2;
		Map<String, String> params = new HashMap<String, String>();
		params.put(cookIdString, cookId);
		params.put(SIZE, QUESETSIZE);
		params.put(PAGE, "1");
		mBIsLoading = true;
		GsonRequest<Comment.GetCommentsRequest> backgroundRequest = new GsonRequest<Comment.GetCommentsRequest>(
				url, Comment.GetCommentsRequest.class, null,
				new Response.Listener<Comment.GetCommentsRequest>() {
					@Override
					public void onResponse(Comment.GetCommentsRequest response) {
						if (response != null) {
							// The list is replaced by the response's list, and the adapter is
							// handed the new reference below.
							comments = response.data;
							if (Integer.valueOf(QUESETSIZE) > response.data
									.size()) {
								mListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								mListView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							// With no comments the no-data view is shown over the list and both
							// pull gestures are turned off, overriding the mode set just above.
							if (response.data.size() == 0) {
								switchContent(4);
								mListView
										.setMode(PullToRefreshBase.Mode.DISABLED);
							} else {
								switchContent(2);
							}

							mAdapter.setDataList(comments);
							mAdapter.notifyDataSetChanged();
							mListView.onRefreshComplete();

							mBIsLoading = false;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mListView.onRefreshComplete();
						mBIsLoading = false;
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * 1 shows the list with the loading spinner, 2 the list alone, 3 the no-data view alone, and 4
	 * the list with the no-data view; any other value changes nothing.
	 */
	private void switchContent(int choice) {
		switch (choice) {
		case 1:
			mListView.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
			mLoadingDialog.setVisibility(View.VISIBLE);
			break;
		case 2:
			mListView.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.GONE);
			mLoadingDialog.setVisibility(View.GONE);
			break;
		case 3:
			mListView.setVisibility(View.GONE);
			mNoDataView.setVisibility(View.VISIBLE);
			mLoadingDialog.setVisibility(View.GONE);
			break;
		case 4:
			mListView.setVisibility(View.VISIBLE);
			mNoDataView.setVisibility(View.VISIBLE);
			mLoadingDialog.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshStarted(View view) {
	}

	@Override
	public void onClick(View v) {
		// Only the comment entry area is handled; it asks for login first, then opens the upload
		// screen for this cooker.
		switch (v.getId()) {
		case R.id.comment_layout:
			if (!ConstantUtils.isLogined()) {
				ConstantUtils.showLoginDialog(this);
			} else {
				Intent intent = new Intent(this, CommentUploadActivity.class);
				intent.putExtra(cookIdString, mCookerId);
				this.startActivityForResult(intent, COMMENTUPLOAD);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code, so any child finishing with
		// COMMENTUPLOADRESULT reloads the profile and list.
		switch (resultCode) {
		case COMMENTUPLOADRESULT:
			loadCookerInfo(mCookerId);
			break;
		default:
			break;
		}
	}
}
