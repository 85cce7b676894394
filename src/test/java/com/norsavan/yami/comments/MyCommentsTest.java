/*
 * Tests the "my comments" list and the comment detail screen as seeded user 1. The detail screen
 * loads one comment into a single-row list; that row holds a nested list of replies. The tests
 * cover replying to the comment, replying to a reply through a dialog, deleting with confirmation,
 * and how the screens behave when the comment is missing or the server is down. The helpers wait
 * for the nested reply list to be bound and laid out, and confirm the shared delete dialog.
 */
package com.norsavan.yami.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.comment.MyCommentActivity;
import com.norsavan.yami.comment.MyCommentDetailActivity;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的评论 → 评论详情：回复、回复别人的回复、删除自己的回复和评论（种子用户 1「小雅」） */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {

	/**
	 * `server()` before `reset()`, so the server exists before it is reseeded. Saving user id 1
	 * acts as a login.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
		ConstantUtils.saveUserId("1");
	}

	private static MyCommentDetailActivity openDetail(Intent intent) {
		MyCommentDetailActivity detail = Robolectric.buildActivity(MyCommentDetailActivity.class, intent).setup().get();
		ListView list = detail.findViewById(R.id.base_listview);
		// The detail screen counts as loaded once its single row is laid out.
		TestSupport.waitUntil(() -> list.getChildCount() == 1);
		return detail;
	}

	/** 详情唯一一行里的回复列表 */
	private static ListView replies(MyCommentDetailActivity detail) {
		// The reply list is looked up again on each call, so the row that is currently bound is
		// always the one used.
		return ((ListView) detail.findViewById(R.id.base_listview)).getChildAt(0).findViewById(R.id.comment_reply_listview);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** 等回复有 count 条并摆上屏幕 */
	private static ListView waitReplies(MyCommentDetailActivity detail, int count) {
		// Both the adapter count and the laid-out child count must reach `count`, so rows can be
		// read with `getChildAt`.
		TestSupport.waitUntil(() -> replies(detail).getCount() == count && replies(detail).getChildCount() == count);
		return replies(detail);
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除吗？", text(dialog.getWindow().getDecorView(), R.id.basedialog_msg));
		// The left text view of the base dialog confirms the delete.
		dialog.findViewById(R.id.basedialog_leftTextView).performClick();
	}

	/** 列表（跳过下拉头）→ 自己的评论详情；回复评论、回复老周的回复；删除自己的评论后关闭详情 */
	@Test
	public void myCommentDetailRepliesAndDeletes() {
		ActivityController<MyCommentActivity> controller = Robolectric.buildActivity(MyCommentActivity.class).setup();
		MyCommentActivity mine = controller.get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.base_pull_listview)).getRefreshableView();
		// One pull header plus user 1's two seeded comments gives 3.
		TestSupport.waitUntil(() -> list.getCount() == 1 + 2 && list.getChildCount() == 1 + 2);
		assertEquals("王师傅人很好，做完还帮忙收拾了厨房。", text(list.getChildAt(1), R.id.mycomment_comment));
		assertEquals("老周", text(list.getChildAt(2), R.id.mycomment_name));
		// Position 1 is the first comment after the header. It opens the detail with comment id 3.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("3", open.getStringExtra(ConstantUtils.COMMENTID));

		MyCommentDetailActivity detail = openDetail(open);
		View row = ((ListView) detail.findViewById(R.id.base_listview)).getChildAt(0);
		assertEquals("小雅", text(row, R.id.textView_comment_name));
		assertEquals("来自王师傅的厨房", text(row, R.id.textView_comment_reply));
		// The delete link is visible only because this comment belongs to the logged-in user.
		assertEquals(View.VISIBLE, row.findViewById(R.id.textView_comment_delete).getVisibility());
		waitReplies(detail, 1);

		((EditText) detail.findViewById(R.id.comment_EditText1)).setText("欢迎再来");
		detail.findViewById(R.id.comment_button1).performClick();
		ListView replies = waitReplies(detail, 2);
		assertEquals("小雅:", text(replies.getChildAt(1), R.id.comment_reply_item_nametext));
		// After a successful send the input is cleared and the new reply is appended as the second
		// row.
		assertEquals("", ((EditText) detail.findViewById(R.id.comment_EditText1)).getText().toString());

		replies.performItemClick(replies.getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = dialog.findViewById(R.id.EditText1);
		// Clicking a reply opens a dialog whose hint names that reply's author. The new reply is
		// then shown as "小雅 回复老周".
		assertEquals("回复老周：", input.getHint().toString());
		input.setText("好的");
		dialog.findViewById(R.id.button1).performClick();
		replies = waitReplies(detail, 3);
		assertEquals("小雅 回复老周:", text(replies.getChildAt(2), R.id.comment_reply_item_nametext));
		assertEquals("好的", text(replies.getChildAt(2), R.id.comment_reply_item_contenttext));

		row.findViewById(R.id.textView_comment_delete).performClick();
		confirm();
		TestSupport.waitUntil(detail::isFinishing);
		// Deleting finishes the detail. Pausing and resuming the list reloads it, leaving the
		// header plus one comment.
		controller.pause().resume();
		TestSupport.waitUntil(() -> list.getCount() == 1 + 1 && list.getChildCount() == 1 + 1);
	}

	/** 删除自己的回复要确认；删掉最后一条回复时详情关闭 */
	@Test
	public void deletingTheLastReplyClosesDetail() {
		MyCommentDetailActivity detail = openDetail(new Intent().putExtra(ConstantUtils.COMMENTID, "1"));
		// The delete link is hidden because comment 1 is someone else's. The single reply is user
		// 1's, so clicking it offers a delete.
		assertEquals(View.GONE, detail.findViewById(R.id.textView_comment_delete).getVisibility());
		ListView replies = waitReplies(detail, 1);
		replies.performItemClick(replies.getChildAt(0), 0, 0);
		confirm();
		TestSupport.waitUntil(detail::isFinishing);
		// The reply adapter is empty when the detail closes.
		assertTrue(replies.getAdapter().getCount() == 0);
	}

	/** 断网时首次加载：转圈收起、露出列表可下拉，恢复后下拉取回 */
	@Test
	public void myCommentsRecoverFromNetworkFailure() throws Exception {
		PullToRefreshListView[] shown = new PullToRefreshListView[1];
		TestSupport.whileServerDown(() -> {
			MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
			PullToRefreshListView pulled = mine.findViewById(R.id.base_pull_listview);
			View loading = mine.findViewById(R.id.base_loading_bar);
			// Besides the spinner being gone, the list must be shown with a height. Otherwise the
			// later drag would have no room.
			TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE && pulled.isShown() && pulled.getHeight() > 0);
			shown[0] = pulled;
		});
		PullToRefreshListView ptr = shown[0];
		ListView list = ptr.getRefreshableView();
		TestSupport.pull(ptr, 50, ptr.getHeight() - 50);
		// A downward pull after the restart reloads the header plus two comments.
		TestSupport.waitUntil(() -> !ptr.isRefreshing() && list.getCount() == 1 + 2 && list.getChildCount() == 1 + 2);
	}

	/** 评论已不存在（详情没有 data）时不崩；详情没取到时点发送什么也不做 */
	@Test
	public void sendOnDetailThatDidNotLoadDoesNothing() throws Exception {
		MyCommentDetailActivity detail = Robolectric.buildActivity(MyCommentDetailActivity.class,
				new Intent().putExtra(ConstantUtils.COMMENTID, "999")).setup().get();
		// Fifty rounds of about 20 ms let the reply for comment 999 arrive and be handled.
		for (int i = 0; i < 50; i++) {
			TestSupport.idle();
			Thread.sleep(20);
		}
		((EditText) detail.findViewById(R.id.comment_EditText1)).setText("你好");
		detail.findViewById(R.id.comment_button1).performClick();
		TestSupport.idle();
		// No dialog at all means the send opened no progress dialog.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/** 回复失败（服务器拒收只有空格的回复；断网）：进度框关掉并提示，回复不变，输入留着 */
	@Test
	public void failedReplyClosesProgressAndTells() throws Exception {
		MyCommentDetailActivity detail = openDetail(new Intent().putExtra(ConstantUtils.COMMENTID, "1"));
		waitReplies(detail, 1);
		EditText edit = detail.findViewById(R.id.comment_EditText1);
		edit.setText("   ");
		detail.findViewById(R.id.comment_button1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The server rejects a reply of only spaces, which gives the first toast.
		TestSupport.waitUntil(() -> !progress.isShowing() && ShadowToast.shownToastCount() == 1);
		TestSupport.whileServerDown(() -> {
			edit.setText("好");
			detail.findViewById(R.id.comment_button1).performClick();
			// The same progress dialog instance is shown again for the second send.
			assertTrue(progress.isShowing());
			TestSupport.waitUntil(() -> !progress.isShowing() && ShadowToast.shownToastCount() == 2);
		});
		assertEquals("回复失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertEquals("好", edit.getText().toString());
		// Both failures leave the single seeded reply unchanged.
		waitReplies(detail, 1);
	}
}
