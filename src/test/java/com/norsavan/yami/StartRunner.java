/*
 * Launches the app the way a phone would, starting at the loading screen. It follows each activity
 * that the previous one starts, taking one branch for the welcome pager and one for the home
 * screen. Each screen is drawn into a bitmap and written as a numbered PNG. The helper server is
 * started before anything else, because `TestSupport.server()` also points the app at its URL.
 * `settle` advances the main looper so that network replies and pager scrolls finish before a
 * screen is saved.
 */
package com.norsavan.yami;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsavan.yami.home.HomeAcitivity;
import com.norsavan.yami.home.LoadingActivity;
import com.norsavan.yami.home.Touches;
import com.norsavan.yami.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

/**
 * 像手机一样启动应用：服务器替身在本进程中运行，从启动页 LoadingActivity 起跟着每个打开的页面走
 * （启动页、第一次运行的欢迎页逐页滑完、首页），打印每个画面的名字，并把画面存成 target/screens/ 下的 PNG。
 * 不在平常的测试中运行，只由 README 里的启动命令运行。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRunner {

	/**
	 * Output folder, relative to the working directory.
	 */
	private final File mDir = new File("target/screens");
	/**
	 * Running count of saved screens. It prefixes each file name, so the files sort in the order
	 * the screens were captured.
	 */
	private int mCount;

	@Test
	public void start() throws Exception {
		// Calling `server()` here starts the helper server and sets the `yami.server` property
		// before any activity sends a request.
		System.out.println("服务器替身: " + TestSupport.server().getBaseUrl());
		mDir.mkdirs();

		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		save("LoadingActivity", activity.getWindow().getDecorView());
		// The loop ends in two ways: a screen starts no further activity, or the home screen is
		// reached.
		while (true) {
			settle(activity, 600);
			// Robolectric does not launch started activities by itself. The next `Intent` is read
			// from the shadow and built by hand on the following line.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			// The class comes from the intent's component name and is checked with `asSubclass`,
			// so a non-Activity target fails at once. The intent is passed so the new activity
			// sees its extras.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			if (activity instanceof WelcomeActivity) {
				swipeThrough(activity);
			} else if (activity instanceof HomeAcitivity) {
				showHome((HomeAcitivity) activity);
				// The home screen is the last stop, so the walk ends here even if it starts
				// another activity.
				break;
			} else {
				save(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
			}
		}
	}

	/** 欢迎页逐页存图并向左滑，滑过最后一页即离开 */
	private void swipeThrough(Activity welcome) throws IOException {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewPagers);
		// The page counter only numbers the file names. The loop stops when a swipe past the last
		// page has made the welcome activity call `finish`.
		for (int page = 1; !welcome.isFinishing(); page++) {
			save("WelcomeActivity 第" + page + "页", welcome.getWindow().getDecorView());
			Touches.swipeLeft(pager);
			settle(welcome, 1000);
		}
	}

	/** 首页等翻页和横幅载入后存两张：首页本身和盖在上面的横幅对话框 */
	private void showHome(HomeAcitivity home) throws IOException {
		// The dialog is captured before waiting, on the assumption that the home screen opened it
		// during setup.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> {
			TextView name = (TextView) home.findViewById(R.id.cooker_viewpageritem_cookername);
			// The wait needs two things: the cook name on the current page has some text, and the
			// dialog's `viewflow` holds at least one child. Together these mean both network loads
			// have been bound.
			return name != null && name.length() > 0 && ((ViewGroup) dialog.findViewById(R.id.viewflow)).getChildCount() > 0;
		});
		settle(home, 1000);
		save("HomeAcitivity", home.getWindow().getDecorView());
		save("HomeAcitivity 横幅对话框 MyHomeDialog", dialog.getWindow().getDecorView());
	}

	/** 让时钟走 millis 毫秒，并给网络回应和动画留出时间 */
	private void settle(Activity activity, long millis) {
		// Fifty rounds of 20 ms give about one second of real time for network threads to post
		// their replies, and each reply is drained on the main looper.
		for (int i = 0; i < 50; i++) {
			TestSupport.idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Moves the virtual clock forward so that delayed posts and animations up to `millis` run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// 画一次，让翻页的滚动走完
		View decor = activity.getWindow().getDecorView();
		// A throwaway draw makes a pager that is scrolling compute its next scroll step. The
		// result is discarded.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		TestSupport.idle();
	}

	private void save(String name, View decor) throws IOException {
		mCount++;
		// Only the text before the first space goes into the file name. For example,
		// `"WelcomeActivity 第2页"` saved as the third screen becomes `03-WelcomeActivity.png`,
		// while the full name still appears in the printed line.
		File file = new File(mDir, String.format("%02d-%s.png", mCount, name.split(" ")[0]));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("画面 " + mCount + ": " + name + " -> " + file.getPath());
	}
}
