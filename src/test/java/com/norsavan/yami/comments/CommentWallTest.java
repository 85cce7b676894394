/*
 * Drives the cook comment wall end to end against the seeded helper server. Each test resets the
 * server data and logs in as user 1. Shared helpers open the wall for a cook id and wait until the
 * list holds the expected number of comment rows below its two header rows. The tests then cover
 * the following: paging with a pull-up; the action bar turning opaque once the list scrolls;
 * following and unfollowing; recovering after the server has been down; writing a comment with
 * picked pictures; the multipart body layout; and the full-screen picture viewer.
 */
package com.norsavan.yami.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norsavan.yami.R;
import com.norsavan.yami.TestSupport;
import com.norsavan.yami.comment.Comment;
import com.norsavan.yami.comment.CommentActivity;
import com.norsavan.yami.comment.CommentUploadActivity;
import com.norsavan.yami.comment.CommitCommentRequest;
import com.norsavan.yami.comment.SpaceImageDetailActivity;
import com.norsavan.yami.gallery.Bimp;
import com.norsavan.yami.utils.BaseRequest;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.widget.pulltorefresh.PullToRefreshListView;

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
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

/** 厨师评论墙：列表与翻页、渐显标题栏、关注、写评论（带图）、全屏看图 */
@RunWith(RobolectricTestRunner.class)
public class CommentWallTest {

	/** 列表前面的两行：下拉刷新的头和厨师信息头 */
	private static final int HEADERS = 2;

	/**
	 * The order matters: `server()` makes sure the server exists before `reset()` reseeds it.
	 * Saving user id 1 acts as a login.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		TestSupport.reset();
		ConstantUtils.saveUserId("1");
	}

	/**
	 * The wall takes the cook id as a string extra under `"cookId"`.
	 */
	private static CommentActivity openWall(String cookId) {
		Intent intent = new Intent().putExtra("cookId", cookId);
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	/** 等评论墙有 rows 条评论并摆上屏幕 */
	private static ListView waitRows(Activity wall, int rows) {
		// Counts go through the inner `ListView`, so both header rows are included.
		ListView list = ((PullToRefreshListView) wall.findViewById(R.id.wallpapershare_listview)).getRefreshableView();
		// The extra checks require the rows to be laid out, not just present in the adapter. For
		// rows > 0, at least one comment row (position ≥ 2) must be visible. With rows = 10 the
		// list count must be 12.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getCount() == HEADERS + rows
				&& list.getChildCount() > 0 && (rows == 0 || list.getLastVisiblePosition() >= HEADERS));
		return list;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 厨师信息在列表头；满一页（10）时上拉取第二页并接在后面；滚过头部后标题栏变成不透明 */
	@Test
	public void wallShowsCookPagesAndFadesInBar() throws Exception {
		// Nine posted comments plus the two seeded ones for cook 1 give 11 in total. That fills a
		// first page of 10 and leaves 1 for the second page.
		for (int i = 1; i <= 9; i++) {
			TestSupport.post("api/comment/upload", "userId", "2", "cookId", "1", "content", "第" + i + "条");
		}
		CommentActivity wall = openWall("1");
		PullToRefreshListView ptr = wall.findViewById(R.id.wallpapershare_listview);
		ListView list = waitRows(wall, 10);
		assertEquals("王师傅", text(wall, R.id.comment_haeder_name));
		assertEquals("130", text(wall, R.id.comment_haeder_fanscount));
		// The newest comment comes first, so the last posted one sits right below the headers.
		assertEquals("第9条", ((Comment) list.getItemAtPosition(HEADERS)).getContent());

		// 滚动监听一秒后才装上
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View bar = wall.findViewById(R.id.actionbar_layout);
		// The bar background starts fully transparent, with alpha 0.
		assertEquals(0, ((ColorDrawable) bar.getBackground()).getAlpha());
		// Jumping to the last row scrolls past the headers. Once that row is visible, the bar
		// alpha is expected to be 255.
		list.setSelection(list.getCount() - 1);
		TestSupport.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		assertEquals(255, ((ColorDrawable) bar.getBackground()).getAlpha());
		assertEquals(View.VISIBLE, wall.findViewById(R.id.actionbar_title).getVisibility());

		// An upward drag from near the bottom to y = 50 triggers the load-more action.
		TestSupport.pull(ptr, ptr.getHeight() - 50, 50);
		// The count goes to 2 + 11 = 13: the one remaining comment is appended after the first
		// page.
		TestSupport.waitUntil(() -> list.getCount() == HEADERS + 11 && !ptr.isRefreshing());
		assertEquals("第9条", ((Comment) list.getItemAtPosition(HEADERS)).getContent());
		// Row HEADERS + 9 is the tenth comment, the last one of page one, which here is a seeded
		// comment.
		assertEquals("王师傅人很好，做完还帮忙收拾了厨房。", ((Comment) list.getItemAtPosition(HEADERS + 9)).getContent());
	}

	/** 关注加一个粉丝（下拉重取后服务器也是已关注）；取消关注先确认；未登录时先要登录 */
	@Test
	public void followAndUnfollowCook() {
		// Cook 3 starts unfollowed with 300 fans.
		CommentActivity wall = openWall("3");
		PullToRefreshListView ptr = wall.findViewById(R.id.wallpapershare_listview);
		waitRows(wall, 0);
		TextView follow = wall.findViewById(R.id.comment_header_attention);
		ImageButton barButton = wall.findViewById(R.id.actionbar_right_button);
		assertEquals("关注", follow.getText().toString());

		follow.performClick();
		TestSupport.waitUntil(() -> "已关注".equals(follow.getText().toString()));
		// Following is reflected at once: 300 becomes 301, and the bar button switches to the
		// `focused` drawable.
		assertEquals("301", text(wall, R.id.comment_haeder_fanscount));
		assertEquals(R.drawable.focused, shadowOf(barButton.getDrawable()).getCreatedFromResId());
		// A downward drag reloads the wall from the server. The label staying "已关注" shows that the
		// follow was stored there.
		TestSupport.pull(ptr, 50, ptr.getHeight() - 50);
		TestSupport.waitUntil(() -> !ptr.isRefreshing());
		assertEquals("已关注", follow.getText().toString());

		barButton.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定不再关注这位厨师吗？", ((TextView) confirm.findViewById(R.id.basedialog_msg)).getText().toString());
		// In this dialog the left text view is the confirming action.
		confirm.findViewById(R.id.basedialog_leftTextView).performClick();
		TestSupport.waitUntil(() -> "关注".equals(follow.getText().toString()));
		assertEquals("300", text(wall, R.id.comment_haeder_fanscount));
		assertEquals(R.drawable.focus, shadowOf(barButton.getDrawable()).getCreatedFromResId());

		// After logging out, a click on follow only opens the login prompt. The title of that
		// prompt is what is checked.
		ConstantUtils.exitLogin();
		follow.performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals(wall.getString(R.string.msg_login),
				((TextView) login.findViewById(R.id.basedialog_title)).getText().toString());
	}

	/** 厨师不存在：服务器回的厨师信息没有 data，评论墙照常显示为未关注、没有评论 */
	@Test
	public void wallOfUnknownCookShowsNoComments() {
		CommentActivity wall = openWall("999");
		View noData = wall.findViewById(R.id.comment_nodata_layout);
		TestSupport.waitUntil(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("关注", text(wall, R.id.comment_header_attention));
	}

	/** 断网时首次加载：转圈收起，恢复后下拉重取；取消关注失败：进度框关掉，仍是已关注 */
	@Test
	public void wallRecoversFromNetworkFailures() throws Exception {
		// A one-element array carries the activity out of the lambda. It must be created inside
		// the outage so that its first load fails.
		CommentActivity[] opened = new CommentActivity[1];
		TestSupport.whileServerDown(() -> {
			opened[0] = openWall("1");
			View loading = opened[0].findViewById(R.id.comment_loading_progress);
			TestSupport.waitUntil(() -> loading.getVisibility() == View.GONE);
		});
		CommentActivity wall = opened[0];
		PullToRefreshListView ptr = wall.findViewById(R.id.wallpapershare_listview);
		// The server has been restarted with seed data, so the pull fetches cook 1's two seeded
		// comments. User 1 already follows this cook in the seed.
		TestSupport.pull(ptr, 50, ptr.getHeight() - 50);
		waitRows(wall, 2);
		TestSupport.waitUntil(() -> !ptr.isRefreshing());
		TextView follow = wall.findViewById(R.id.comment_header_attention);
		assertEquals("已关注", follow.getText().toString());

		TestSupport.whileServerDown(() -> {
			follow.performClick();
			// The first click opens the unfollow confirm. Its left button confirms, and the newest
			// dialog after that is the progress dialog.
			ShadowDialog.getLatestDialog().findViewById(R.id.basedialog_leftTextView).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			TestSupport.waitUntil(() -> !progress.isShowing());
		});
		assertEquals("已关注", follow.getText().toString());
		// Failure leaves the state as it was: still followed, with 130 fans.
		assertEquals("130", text(wall, R.id.comment_haeder_fanscount));
		follow.performClick();
		// Clicking again still asks to confirm an unfollow, which shows the follow state was not
		// flipped.
		assertEquals("确定不再关注这位厨师吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.basedialog_msg)).getText().toString());
	}

	/** 从相册选一张图（file: 地址） */
	private static void pickPicture(CommentUploadActivity upload, File dir, String name) throws Exception {
		// A real 40×30 PNG is written to the cache directory so that decoding the picked `file:`
		// URI succeeds.
		File file = new File(dir, name);
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		GridView grid = upload.findViewById(R.id.noScrollgridview);
		// The last grid cell is the add button. Clicking it starts an `ACTION_PICK` for a result.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The result is fed back by hand, with the file URI as data.
		shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** 写评论：空内容被拒；选两张图发出后回 104，评论墙重取并显示新评论和两张图 */
	@Test
	public void writeCommentWithTwoPictures() throws Exception {
		CommentActivity wall = openWall("2");
		waitRows(wall, 1);
		wall.findViewById(R.id.comment_layout).performClick();
		IntentForResult write = shadowOf(wall).getNextStartedActivityForResult();
		// The wall starts the editor for a result using `COMMENTUPLOAD`, and passes the cook id
		// along.
		assertEquals(CommentActivity.COMMENTUPLOAD, write.requestCode);
		assertEquals("2", write.intent.getStringExtra("cookId"));
		CommentUploadActivity upload = Robolectric.buildActivity(CommentUploadActivity.class, write.intent)
				.setup().get();
		EditText edit = upload.findViewById(R.id.comment_upload_editText);
		View send = upload.getActionBar().getCustomView().findViewById(R.id.actionbar_right_title);

		edit.setText("   ");
		send.performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// An all-space comment is rejected before any request and the editor stays open.
		assertFalse(upload.isFinishing());

		File dir = upload.getCacheDir();
		pickPicture(upload, dir, "a.png");
		pickPicture(upload, dir, "b.png");
		// `Bimp.bmp` is static and holds the picked bitmaps. The grid shows them plus the add
		// cell, so 2 pictures give 3 cells.
		assertEquals(2, Bimp.bmp.size());
		assertEquals(3, ((GridView) upload.findViewById(R.id.noScrollgridview)).getAdapter().getCount());
		edit.setText("提拉米苏真好吃");
		send.performClick();
		TestSupport.waitUntil(upload::isFinishing);
		assertEquals(CommentActivity.COMMENTUPLOADRESULT, shadowOf(upload).getResultCode());

		// Returning the editor's result code to the wall makes it reload. Cook 2 goes from its one
		// seeded comment to 2.
		shadowOf(wall).receiveResult(write.intent, shadowOf(upload).getResultCode(), null);
		ListView list = waitRows(wall, 2);
		Comment mine = (Comment) list.getItemAtPosition(HEADERS);
		assertEquals("提拉米苏真好吃", mine.getContent());
		assertEquals(2, mine.getImageList().size());
	}

	/** 两张图的请求体是合法的 multipart：每个分隔行前（第一个除外）都有 CRLF */
	@Test
	public void commentBodyIsValidMultipartForTwoPictures() throws Exception {
		// `Bimp.bmp` is static, so it is cleared to make sure exactly two bitmaps go into the
		// body.
		Bimp.bmp.clear();
		Bimp.bmp.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		Bimp.bmp.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		CommitCommentRequest<BaseRequest> request = new CommitCommentRequest<BaseRequest>("http://127.0.0.1/",
				null, "好", "1", BaseRequest.class, null, null, "1");
		// ISO-8859-1 maps each byte to one char, so the binary image bytes cannot break the text
		// search.
		String body = new String(request.getBody(), StandardCharsets.ISO_8859_1);
		String delimiter = "--" + request.getBodyContentType().split("boundary=")[1];
		assertTrue(body.startsWith(delimiter + "\r\n"));
		// Splitting on the delimiter gives n+1 pieces for n delimiters, so the left side counts
		// every delimiter except the first. The right side counts the delimiters that have CRLF in
		// front. The two are equal only if each later delimiter, including the closing one,
		// follows a CRLF.
		assertEquals(body.split(delimiter, -1).length - 2, body.split("\r\n" + delimiter, -1).length - 1);
		// Two `filename=` occurrences mean two file parts, one per bitmap.
		assertEquals(2, body.split("filename=").length - 1);
		assertTrue(body.endsWith("\r\n" + delimiter + "--\r\n\r\n"));
	}

	/** 点评论里的图片全屏查看；保存写到存储卡；返回键先缩回再关闭 */
	@Test
	public void fullScreenPictureSavesAndClosesOnBack() {
		CommentActivity wall = openWall("1");
		ListView list = waitRows(wall, 2);
		// Child indexes are relative to the first visible row, so this finds the row at adapter
		// position HEADERS, the first comment.
		View row = list.getChildAt(HEADERS - list.getFirstVisiblePosition());
		GridView grid = row.findViewById(R.id.comment_item_gridview);
		TestSupport.waitUntil(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent open = shadowOf(wall).getNextStartedActivity();
		assertEquals(SpaceImageDetailActivity.class.getName(), open.getComponent().getClassName());
		// The viewer is handed the full server URL of the first picture of that comment.
		assertEquals(TestSupport.server().getBaseUrl() + "img/comment3_a.png", open.getStringExtra("images"));
		assertTrue(open.getIntExtra("width", 0) > 0);

		SpaceImageDetailActivity detail = Robolectric.buildActivity(SpaceImageDetailActivity.class, open).setup().get();
		ImageButton save = detail.findViewById(R.id.comment_full_save);
		android.widget.ImageView image = detail.findViewById(R.id.comment_full_imageview);
		TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		save.performClick();
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().startsWith("已保存至:"));
		// The saved path follows the prefix in the toast, so the file can be checked on disk.
		File saved = new File(ShadowToast.getTextOfLatestToast().substring("已保存至:".length()));
		assertTrue(saved.isFile() && saved.length() > 0);

		// The first back press starts a shrink and does not finish. The finish comes after the
		// virtual clock has moved on by one second.
		detail.onBackPressed();
		assertFalse(detail.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(detail.isFinishing());
	}

	/** 图片还没加载出来（这里永远加载不出）时点保存：什么也不存 */
	@Test
	public void saveBeforePictureLoadsSavesNothing() {
		openWall("1");
		Intent open = new Intent().putExtra("images", TestSupport.server().getBaseUrl() + "none.png");
		SpaceImageDetailActivity detail = Robolectric.buildActivity(SpaceImageDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.comment_full_save).performClick();
		TestSupport.idle();
		// No toast at all means the save click showed nothing.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
