/*
 * Drives a grow-and-shrink effect on the icons of a panel of buttons, using the raw touch events
 * that the owning screen passes in. Each button stores its current state, normal or big, in its
 * view tag. onTouchAnimationStart hit-tests each event against every button's screen position plus
 * a fixed icon size. It plays the big animation when a finger presses or slides onto a button, and
 * the small one when the finger slides off or the gesture is cancelled. On finger up, a button
 * that is still big shrinks, and when that shrink ends its MSG_ code goes to the supplied Handler.
 * The constructor must run first, because it tags the buttons and loads the animations that later
 * touches rely on.
 */
package com.norsavan.yami.comment;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.norsavan.yami.R;

public class AnimationTouchBoard {
	// 常量
	/* 控件为大比例的炫状态 */
	private static final int STATE_BIG = 0;
	/* 非焦点状态 */
	private static final int STATE_NORMAL = 1;
	/* 动画延迟处理 标签 */
	public static final int MSG_THEME = 0;
	/**
	 * These are the message codes (Message.what) sent to the Handler once a released button's
	 * shrink animation ends, one per button.
	 */
	public static final int MSG_WALLPAPER = 1;
	public static final int MSG_RING = 2;
	public static final int MSG_FONT = 3;
	public static final int MSG_LOCKSCREEN = 4;

	// 逻辑控制
	/* 字体功能开关 */
	private boolean isFontEnable = false;
	/* 锁屏功能开关 */
	private boolean isLockScreenEnable = false;

	// 上级传入
	private Context mContext;
	/* 炫动画面板 */
	private ScrollView mTouchBoard;
	/**
	 * Containers used for hit-testing; each one's tag holds its STATE_ value, read and written
	 * through getViewState and setViewState.
	 */
	private RelativeLayout mThemeBtn;
	private RelativeLayout mWallpaperBtn;
	private RelativeLayout mRingBtn;
	private RelativeLayout mFontBtn;
	private RelativeLayout mLockScreenBtn;
	/* icon imgview 本体 */
	private ImageView mThemeImg;
	/**
	 * The icons that actually play the grow and shrink animations, paired one-to-one with the
	 * containers above.
	 */
	private ImageView mWallpaperImg;
	private ImageView mRingImg;
	private ImageView mFontImg;
	private ImageView mLockScreenImg;
	private Handler mAnimationHandler; // 上级Activity的延迟消息接受处理器

	// 资源文件
	// 动画定义
	private Animation mBigAnimation;
	private Animation mSmallAnimation;
	// icon 区域宽高(px)
	private int width, height;

	// constructor
	public AnimationTouchBoard(ScrollView touchBoard,
			RelativeLayout themeBtn, RelativeLayout wallpaperBtn,
			RelativeLayout ringBtn, RelativeLayout fontBtn,
			RelativeLayout lockScreenBtn, ImageView themeImg,
			ImageView wallpaperImg, ImageView ringImg, ImageView fontImg,
			ImageView lockScreenImg, int imgWidth, int inmHeight,
			Handler animationHandler, Context context) {
		// 初始化控制位
		mContext=context;
		// Both switches are false after construction. As a result the font and lock-screen buttons
		// are never tagged, and the DOWN, MOVE and UP branches skip them.
		isFontEnable = false;
		isLockScreenEnable = false;
		// 保存参数
		mTouchBoard = touchBoard;
		mThemeBtn = themeBtn;
		mWallpaperBtn = wallpaperBtn;
		mRingBtn = ringBtn;
		mFontBtn = fontBtn;
		mLockScreenBtn = lockScreenBtn;
		mThemeImg = themeImg;
		mAnimationHandler = animationHandler;
		mWallpaperImg = wallpaperImg;
		mRingImg = ringImg;
		mFontImg = fontImg;
		mLockScreenImg = lockScreenImg;
		// The icon size arrives in dp and is stored in px, so that isInArea can compare it with
		// raw screen coordinates. For example, 60 dp at density 1.5 becomes 90 px.
		this.width = dip2px(mContext, imgWidth);
		this.height = dip2px(mContext, inmHeight);
		
		// 初始化icon imgView位置
		// 各个imgView放入控件tag中保存其位置并初始化
		// thmene
		setViewState(themeBtn, STATE_NORMAL);
		// wallpaper
		setViewState(wallpaperBtn, STATE_NORMAL);
		// ring
		setViewState(ringBtn, STATE_NORMAL);
		// font
		if (isFontEnable) {
			// The three always-on buttons are tagged STATE_NORMAL just above. Font and lock screen
			// are tagged only when their switch is on, since getViewState on an untagged view
			// would throw.
			setViewState(fontBtn,STATE_NORMAL);
		}
		// lockscreen
		if (isLockScreenEnable) {
			setViewState(lockScreenBtn,STATE_NORMAL);
		}
		// 获取动画
		mBigAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.new_home_four_icn_big);
		// These two animations are reused for every grow and shrink during DOWN, MOVE and CANCEL.
		// ACTION_UP loads its own shrink animation instead.
		mSmallAnimation = AnimationUtils.loadAnimation(mContext,
				R.anim.new_home_four_icn_small);
	}

	// 主interface
	/* 触摸事件相应方法入口 */
	// 控制动画
	public void onTouchAnimationStart(MotionEvent mMotionEvent) {
		// Only these three references are checked here. The other buttons and images are assumed
		// to be non-null when their branch runs.
		if (mTouchBoard == null || mThemeBtn == null || mContext == null) {
			return;
		}
		// getAction() also carries a pointer index for secondary fingers, so ACTION_POINTER_DOWN
		// and ACTION_POINTER_UP fall through to default and are ignored.
		switch (mMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// theme
			int[] themeLocation = new int[2];
			// getLocationOnScreen fills in the button's top-left corner in screen pixels. isInArea
			// then extends it by the icon width and height to form the hit box.
			mThemeBtn.getLocationOnScreen(themeLocation);
			// On press, a touched button only grows. The state check stops the animation from
			// restarting on a button that is already big.
			if (isInArea(themeLocation[0], themeLocation[1], mMotionEvent)
					&& getViewState(mThemeBtn) != STATE_BIG) {
				mThemeImg.startAnimation(mBigAnimation);
				setViewState(mThemeBtn, STATE_BIG);
			}
			// Wallpaper
			int[] wallpaperLocation = new int[2];
			mWallpaperBtn.getLocationOnScreen(wallpaperLocation);
			if (isInArea(wallpaperLocation[0], wallpaperLocation[1],
					mMotionEvent)
					&& getViewState(mWallpaperBtn) != STATE_BIG) {
				mWallpaperImg.startAnimation(mBigAnimation);
				setViewState(mWallpaperBtn, STATE_BIG);
			}
			// Ring
			int[] ringLocation = new int[2];
			mRingBtn.getLocationOnScreen(ringLocation);
			if (isInArea(ringLocation[0], ringLocation[1], mMotionEvent)
					&& getViewState(mRingBtn) != STATE_BIG) {
				mRingImg.startAnimation(mBigAnimation);
				setViewState(mRingBtn, STATE_BIG);
			}

			// Font
			if (isFontEnable) {
				int[] fontLocation = new int[2];
				mFontBtn.getLocationOnScreen(fontLocation);
				if (isInArea(fontLocation[0], fontLocation[1], mMotionEvent)
						&& getViewState(mFontBtn) != STATE_BIG) {
					mFontImg.startAnimation(mBigAnimation);
					setViewState(mFontBtn, STATE_BIG);
				}
			}
			// Lock Screen
			if (isLockScreenEnable) {
				int[] lockScreenLocation = new int[2];
				mLockScreenBtn.getLocationOnScreen(lockScreenLocation);
				if (isInArea(lockScreenLocation[0], lockScreenLocation[1],
						mMotionEvent)
						&& getViewState(mLockScreenBtn) != STATE_BIG) {
					mLockScreenImg.startAnimation(mBigAnimation);
					setViewState(mLockScreenBtn, STATE_BIG);
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// Theme
			int[] themeMoveLocation = new int[2];
			mThemeBtn.getLocationOnScreen(themeMoveLocation);
			// While the finger moves, each button is grown if the finger is inside it and shrunk
			// if the finger has left it. The state tag makes sure each animation starts only once
			// per crossing rather than on every move event.
			if (isInArea(themeMoveLocation[0], themeMoveLocation[1],
					mMotionEvent)) {
				if (getViewState(mThemeBtn) != STATE_BIG) {
					mThemeImg.startAnimation(mBigAnimation);
					setViewState(mThemeBtn, STATE_BIG);
				}
			} else {
				// A button that was never big is left alone here, so moving over empty space plays
				// nothing.
				if (getViewState(mThemeBtn) == STATE_BIG) {
					mThemeImg.startAnimation(mSmallAnimation);
					setViewState(mThemeBtn, STATE_NORMAL);
				}
			}
			// Wallpaper
			int[] wallpaperMoveLocation = new int[2];
			mWallpaperBtn.getLocationOnScreen(wallpaperMoveLocation);
			if (isInArea(wallpaperMoveLocation[0], wallpaperMoveLocation[1],
					mMotionEvent)) {
				if (getViewState(mWallpaperBtn) != STATE_BIG) {
					mWallpaperImg.startAnimation(mBigAnimation);
					setViewState(mWallpaperBtn, STATE_BIG);
				}
			} else {
				if (getViewState(mWallpaperBtn) == STATE_BIG) {
					mWallpaperImg.startAnimation(mSmallAnimation);
					setViewState(mWallpaperBtn, STATE_NORMAL);
				}
			}
			// Ring
			int[] ringMoveLocation = new int[2];
			mRingBtn.getLocationOnScreen(ringMoveLocation);
			if (isInArea(ringMoveLocation[0], ringMoveLocation[1], mMotionEvent)) {
				if (getViewState(mRingBtn) != STATE_BIG) {
					mRingImg.startAnimation(mBigAnimation);
					setViewState(mRingBtn, STATE_BIG);
				}
			} else {
				if (getViewState(mRingBtn) == STATE_BIG) {
					mRingImg.startAnimation(mSmallAnimation);
					setViewState(mRingBtn, STATE_NORMAL);
				}
			}
			// Font
			if (isFontEnable) {
				int[] fontMoveLocation = new int[2];
				mFontBtn.getLocationOnScreen(fontMoveLocation);
				if (isInArea(fontMoveLocation[0], fontMoveLocation[1],
						mMotionEvent)) {
					if (getViewState(mFontBtn) != STATE_BIG) {
						mFontImg.startAnimation(mBigAnimation);
						setViewState(mFontBtn, STATE_BIG);
					}
				} else {
					if (getViewState(mFontBtn) == STATE_BIG) {
						mFontImg.startAnimation(mSmallAnimation);
						setViewState(mFontBtn, STATE_NORMAL);
					}
				}
			}
			// Lock Screen
			if (isLockScreenEnable) {
				int[] lockScreenMoveLocation = new int[2];
				mLockScreenBtn.getLocationOnScreen(lockScreenMoveLocation);
				if (isInArea(lockScreenMoveLocation[0],
						lockScreenMoveLocation[1], mMotionEvent)) {
					if (getViewState(mLockScreenBtn) != STATE_BIG) {
						mLockScreenImg.startAnimation(mBigAnimation);
						setViewState(mLockScreenBtn, STATE_BIG);
					}
				} else {
					if (getViewState(mLockScreenBtn) == STATE_BIG) {
						mLockScreenImg.startAnimation(mSmallAnimation);
						setViewState(mLockScreenBtn, STATE_NORMAL);
					}
				}
			}
			break;
		// 手势被取消（如滚动面板拦截）：放大的图标缩回，不发消息
		case MotionEvent.ACTION_CANCEL:
			// Unlike the other branches, this one walks all five buttons regardless of the enable
			// switches.
			View[] btns = { mThemeBtn, mWallpaperBtn, mRingBtn, mFontBtn, mLockScreenBtn };
			ImageView[] imgs = { mThemeImg, mWallpaperImg, mRingImg, mFontImg, mLockScreenImg };
			for (int i = 0; i < btns.length; i++) {
				// The getTag() null check skips buttons that were never tagged, such as a disabled
				// font or lock-screen button, which would otherwise throw while being unboxed in
				// getViewState.
				if (btns[i] != null && btns[i].getTag() != null && getViewState(btns[i]) == STATE_BIG) {
					imgs[i].startAnimation(mSmallAnimation);
					setViewState(btns[i], STATE_NORMAL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Theme
			Animation themeAni = AnimationUtils.loadAnimation(mContext,
					R.anim.new_home_four_icn_small);
			// Only a button that is still big when the finger lifts counts as tapped. A button the
			// finger slid off during ACTION_MOVE has already been reset to normal, so lifting
			// outside every button sends no message.
			if (getViewState(mThemeBtn) == STATE_BIG) {
				// 延迟处理必须在动画完成后
				themeAni.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mAnimationHandler.sendEmptyMessage(MSG_THEME);
					}
				});
				mThemeImg.startAnimation(themeAni);
				// The state is reset right away, not when the animation ends, so a new touch
				// during the shrink sees this button as normal.
				setViewState(mThemeBtn,STATE_NORMAL);
			}

			// Wallpaper
			Animation wallpaperAni = themeAni;
			if (getViewState(mWallpaperBtn) == STATE_BIG) {
				// 延迟处理必须在动画完成后
				wallpaperAni.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mAnimationHandler.sendEmptyMessage(MSG_WALLPAPER);
					}
				});
				mWallpaperImg.startAnimation(themeAni);
				setViewState(mWallpaperBtn,STATE_NORMAL);
			}

			// Ring
			Animation ringAni = themeAni;
			if (getViewState(mRingBtn) == STATE_BIG) {
				// 延迟处理必须在动画完成后
				ringAni.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mAnimationHandler.sendEmptyMessage(MSG_RING);
					}
				});
				mRingImg.startAnimation(themeAni);
				setViewState(mRingBtn,STATE_NORMAL);
			}
			// Font
			Animation fontAni = themeAni;
			if (isFontEnable) {
				if (getViewState(mFontBtn) == STATE_BIG) {
					// 延迟处理必须在动画完成后
					fontAni.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mAnimationHandler.sendEmptyMessage(MSG_FONT);
						}
					});
					mFontImg.startAnimation(themeAni);
					setViewState(mFontBtn,STATE_NORMAL);
				}
			}
			// Lock Screen
			Animation lockScreenAni = themeAni;
			if (isLockScreenEnable) {
				if (getViewState(mLockScreenBtn) == STATE_BIG) {
					// 延迟处理必须在动画完成后
					lockScreenAni.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mAnimationHandler
									.sendEmptyMessage(MSG_LOCKSCREEN);
						}
					});
					mLockScreenImg.startAnimation(themeAni);
					setViewState(mLockScreenBtn,STATE_NORMAL);
				}
			}
			break;
		default:
			break;
		}
	}

	// 工具类

	/*
	 * 记录各个view的状态 tag 获取tag
	 */
	private int getViewState(View mView) {
		// The tag must have been set through setViewState first. A null tag makes the Integer
		// unboxing throw NullPointerException.
		return (Integer) mView.getTag();
	}

	private void setViewState(View mView,int mState){
		// The int state is autoboxed into an Integer and stored in the tag, which getViewState
		// reads back.
		mView.setTag(mState);
	}
	
	// 上报log
	public void LOGD(String mtype) {
		// Writes at info level under the tag "Ani"; isInArea calls it for every hit test.
		Log.i("Ani", mtype);
	}

	// 判断是否在区域内
	private boolean isInArea(int x_start, int y_start, MotionEvent mMotionEvent) {
		// The hit box runs from the button's top-left screen corner out to the icon width and
		// height. For example, a button at (100, 200) with a 90×90 px icon contains a touch at raw
		// (150, 250).
		int x_end = x_start + this.width;
		int y_end = y_start + this.height;
		// getRawX and getRawY are screen coordinates, like the button positions they are compared
		// with, wherever the view that received the event sits.
		int x_axis = (int) mMotionEvent.getRawX();
		int y_axis = (int) mMotionEvent.getRawY();
		boolean isIn = false;
		LOGD("X Area ----- > " + x_start + "~~" + x_end);
		LOGD("Y Area ----- > " + y_start + "~~" + y_end);
		LOGD("Current XY Value --- >" + x_axis + "," + y_axis);
		// The comparisons are strict, so a touch exactly on an edge, such as raw x equal to
		// x_start, counts as outside.
		if (x_start < x_axis && x_end > x_axis && y_start < y_axis
				&& y_end > y_axis) {
			isIn = true;
			LOGD("In Area");
		}
		return isIn;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 45 dp at
		// density 2.0 gives 90.5, which becomes 90.
		return (int) (dpValue * scale + 0.5f);
	}
}
