/*
 * Robolectric tests for sign-in, the profile page, nickname, phone number, avatar upload and
 * sign-out. They drive real activities through their views and read the outcome back from
 * ConstantUtils' saved state. Most tests first store user 1 with signInAsUser1 and open
 * PersonalActivity. They click a row, capture the intent it started for a result, build that page
 * from the same intent with follow, and hand the page's result back with giveBack. Asynchronous
 * answers are awaited by polling TestSupport.waitUntil on a toast, dialog text or isFinishing.
 * setUp calls server() then reset() before every test, and tearDown removes every registered SMS
 * event handler.
 */
package com.norsavan.yami.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.wxapi.WXEntryActivity;
import com.norsavan.yami.wxapi.WXEntryActivityUpdateTel;
import com.norsavan.yami.wxapi.WXEntryConfirmTelActivity;

import cn.smssdk.SMSSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

/** 登录、个人信息、昵称、手机号、头像、退出登录 */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		// 短信替身的回调登记是静态的，别让本测试的页面收到下一个测试的短信事件
		SMSSDK.unregisterAllEventHandler();
	}

	/** 本地保存用户 1（小雅）的登录信息 */
	private static void signInAsUser1() {
		// Writes the saved profile directly instead of going through SMS login, so each profile
		// test starts signed in as id 1 with the name and phone that later assertions compare
		// against.
		PersonalInfoItem item = new PersonalInfoItem();
		item.setId("1");
		item.setUserName("小雅");
		item.setUserTel("13800000001");
		ConstantUtils.savePersonalInfo(item);
	}

	/**
	 * The view is cast to TextView, so id must name a TextView or a subclass such as EditText in
	 * the activity's current layout.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 打开 from 刚以 startActivityForResult 启动的页面 */
	private static <T extends Activity> T follow(IntentForResult started, Class<T> cls) {
		// Fails fast if the row launched a different activity than expected, then builds the page
		// from that same intent so it sees the extras the caller put in.
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started.intent).setup().get();
	}

	/** 把 page 的结果交回 from */
	private static void giveBack(Activity from, IntentForResult started, Activity page) {
		// Feeds the page's result code and result intent into from's onActivityResult under the
		// original request, as the system does when the page finishes; the page must already have
		// set its result.
		shadowOf(from).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	@Test
	public void signInWithSmsCode() {
		// A bare Activity is enough as the host because only the login dialog and the activity it
		// starts are under test.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ConstantUtils.showLoginDialog(host);
		// The dialog's right button is expected to start WXEntryActivity from the host.
		ShadowDialog.getLatestDialog().findViewById(R.id.basedialog_rightTextView).performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
		WXEntryActivity login = Robolectric.buildActivity(WXEntryActivity.class, started).setup().get();
		// The next button starts disabled before any number or code has been entered.
		assertFalse(login.findViewById(R.id.btn_next).isEnabled());

		// The number is typed with spaces, as a user might, and the returned code is what the
		// later submit sends.
		String code = TestSupport.requestCode(login, "138 0000 0001");
		// 验证码错误：提示，不登录
		TestSupport.submitCode(login, code.equals("0000") ? "1111" : "0000");
		// The wrong code always differs from the real one, because 1111 is chosen exactly when the
		// real code is 0000; the toast is polled because verification answers asynchronously.
		TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ConstantUtils.isLogined());

		TestSupport.submitCode(login, code);
		TestSupport.waitUntil(login::isFinishing);
		// The login page finishes with result code 0 on success, the same code the web bridge
		// tests hand back after a login.
		assertEquals(0, shadowOf(login).getResultCode());
		assertTrue(ConstantUtils.isLogined());
		assertEquals("1", ConstantUtils.getUserId());
		PersonalInfoItem saved = ConstantUtils.getPersonalInfoItem();
		assertEquals("小雅", saved.getUserName());
		assertEquals("13800000001", saved.getUserTel());
		// Only the suffix is compared, so the check holds whatever prefix the saved avatar path
		// carries.
		assertTrue(saved.getAvatarImage().endsWith("img/user1.png"));
	}

	@Test
	public void profileShowsSavedInfoAndSiteRowReturnsDefaultAddress() {
		signInAsUser1();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("小雅", text(personal, R.id.personal_item2_right_text));
		assertEquals("13800000001", text(personal, R.id.personal_item3_right_text));
		// The address row starts empty because signInAsUser1 saves no address.
		assertEquals("", text(personal, R.id.personal_item4_right_text));

		personal.findViewById(R.id.personallist_site_layout).performClick();
		IntentForResult started = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(2015, started.requestCode);
		AddressManagerActivity manager = follow(started, AddressManagerActivity.class);
		// Waiting for the manager's result intent before finishing ensures giveBack hands over the
		// address and not a null intent.
		TestSupport.waitUntil(() -> shadowOf(manager).getResultIntent() != null);
		manager.finish();
		giveBack(personal, started, manager);
		// The returned default address is both shown on the row and saved locally.
		assertEquals("北京市朝阳区望京西园", text(personal, R.id.personal_item4_right_text));
		assertEquals("北京市朝阳区望京西园", ConstantUtils.getAdress());
	}

	@Test
	public void nicknameIsSavedAndShown() {
		signInAsUser1();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.personallist_nickname_layout).performClick();
		IntentForResult started = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(2014, started.requestCode);
		AvatarEditActivity edit = follow(started, AvatarEditActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.tel_edit);
		// The edit page opens prefilled with the current name.
		assertEquals("小雅", name.getText().toString());

		// 空昵称服务器不收：提示失败，页面留着，本机的名字不变
		name.setText("");
		// The save action lives in the custom action bar view, not in the activity's layout.
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_right_title).performClick();
		// The latest dialog's message view is held and polled, since its text changes only after
		// the server answers.
		TextView shown = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
		TestSupport.waitUntil(() -> "上传失败，请重试".equals(shown.getText().toString()));
		assertFalse(edit.isFinishing());
		assertEquals("小雅", ConstantUtils.getUserName());

		name.setText("雅米小厨");
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_right_title).performClick();
		TestSupport.waitUntil(edit::isFinishing);
		// The new name is saved locally before the page finishes, so it can be checked before
		// giveBack runs.
		assertEquals("雅米小厨", ConstantUtils.getUserName());
		giveBack(personal, started, edit);
		assertEquals("雅米小厨", text(personal, R.id.personal_item2_right_text));
	}

	@Test
	public void phoneNumberChangeReturnsTelRequestCode() {
		signInAsUser1();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.personallist_telnumber_layout).performClick();
		IntentForResult started = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(2013, started.requestCode);
		WXEntryActivityUpdateTel update = follow(started, WXEntryActivityUpdateTel.class);

		// Typed without spaces this time; requesting and submitting the code go through the same
		// helper steps as sign-in.
		TestSupport.submitCode(update, TestSupport.requestCode(update, "13911112222"));
		TestSupport.waitUntil(update::isFinishing);
		// 网页的 bridgeBinding 等的就是 102（TELREQUEST）
		assertEquals(102, shadowOf(update).getResultCode());
		giveBack(personal, started, update);
		assertEquals("13911112222", text(personal, R.id.personal_item3_right_text));
	}

	/** 短信服务取验证码失败、异常不带信息：提示网络异常，页面不崩 */
	@Test
	public void codeRequestFailingWithoutMessageShowsNetworkError() {
		signInAsUser1();
		WXEntryActivityUpdateTel update = Robolectric.buildActivity(WXEntryActivityUpdateTel.class).setup().get();
		// 短信服务的回调（afterGet）就是这样把结果交给主线程的
		update.mHandler.obtainMessage(update.SENDMSGEND, SMSSDK.RESULT_ERROR, 0, new Throwable()).sendToTarget();
		// Runs the queued message on the main looper before the toast is read.
		TestSupport.idle();
		assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
	}

	@Test
	public void confirmingANumberAnotherUserHasIsRefused() {
		signInAsUser1();
		WXEntryConfirmTelActivity confirm = Robolectric.buildActivity(WXEntryConfirmTelActivity.class).setup().get();
		// The number is expected to be bound to another account on the server, so user 1's saved
		// phone must stay as it was.
		TestSupport.submitCode(confirm, TestSupport.requestCode(confirm, "13800000002"));
		TestSupport.waitUntil(() -> "该手机号已被其他用户绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(confirm.isFinishing());
		assertEquals("13800000001", ConstantUtils.getPersonalInfoItem().getUserTel());
	}

	@Test
	public void avatarIsCroppedAndUploaded() throws IOException {
		signInAsUser1();
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.personallist_avatarimage_layout).performClick();
		// Picks the gallery button in the avatar source dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_galley).performClick();
		IntentForResult pick = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1011, pick.requestCode);

		shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(1013, crop.requestCode);
		// The crop is told to write to the file named by EXTRA_OUTPUT; taking its path lets the
		// test control whether a cropped image exists.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());

		// 裁剪结果读不到：上传失败
		cropped.delete();
		// With the file deleted, the crop still reports RESULT_OK but there is nothing to read.
		shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Dialog failed = ShadowDialog.getLatestDialog();
		// Waits for the dialog to close, then checks the last message it held.
		TestSupport.waitUntil(() -> !failed.isShowing());
		assertEquals("上传失败，请重试", ((TextView) failed.findViewById(R.id.message)).getText().toString());

		cropped.getParentFile().mkdirs();
		// Writes a small real JPEG through ImageIO on the JVM so the upload has a readable image
		// at the crop's output path.
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
		shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, null);
		Dialog uploading = ShadowDialog.getLatestDialog();
		// The uploading text is checked at once, before the upload's answer arrives.
		assertEquals("正在上传…", ((TextView) uploading.findViewById(R.id.message)).getText().toString());
		TestSupport.waitUntil(() -> !uploading.isShowing());
		assertEquals("上传成功", ((TextView) uploading.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void signOutClearsTheLogin() {
		signInAsUser1();
		// An address is saved so the test can show sign-out clears it as well.
		ConstantUtils.saveAdress("北京市朝阳区望京西园");
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		personal.findViewById(R.id.personal_loginout_button).performClick();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((TextView) exit.findViewById(R.id.basedialog_title)).getText().toString());
		// The left button is the confirm choice in this dialog.
		exit.findViewById(R.id.basedialog_leftTextView).performClick();
		TestSupport.waitUntil(() -> !exit.isShowing());
		assertEquals("已退出登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// Advances the main looper by one second so the delayed clearing and finish after the
		// message have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(ConstantUtils.isLogined());
		assertEquals("", ConstantUtils.getAdress());
		assertTrue(personal.isFinishing());
	}
}
