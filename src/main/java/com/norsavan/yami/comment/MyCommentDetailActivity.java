/*
 * Shows one of the user's comments with its replies and attached images, loaded from the server by
 * comment id, and lets the user reply to it, reply to a reply, or delete the comment or their own
 * replies. onCreate reads the id from the intent and calls loadData. A successful response stores
 * the comment in mData and installs a one-row Myadapter, whose row nests a ReplyAdapter and an
 * ImageAdapter. postComment sends a reply and appends the server's new reply to mData's list
 * before redrawing. Deletions go through OnlineUtils with mHandler or mRePlyHandler, which on
 * message 2011 either finish the activity or drop one reply from the list shared with
 * ReplyAdapter.
 */
package com.norsavan.yami.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.norsavan.yami.R;
import com.norsavan.yami.utils.AppData;
import com.norsavan.yami.utils.ConstantUtils;
import com.norsavan.yami.utils.OnlineUtils;
import com.norsavan.yami.volley.GsonRequest;
import com.norsavan.yami.volley.RequestManager;
import com.norsavan.yami.widget.CustomProgress;
import com.norsavan.yami.widget.NoScrollGridview;
import com.norsavan.yami.widget.NoScrollListView;
import com.norsavan.yami.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is also the click listener for the send button under the list.
 */
public class MyCommentDetailActivity extends Activity implements View.OnClickListener {

    /**
     * Comes from the launching intent and is sent unchanged as the commentId request parameter; it
     * stays null if the extra is absent.
     */
    String commentId;
    private ListView mListView;
    private Drawable mDefaultDrawable;
    private int mCurrrentPage = 1;
    private boolean mBIsLoading;
    private LayoutInflater mInflater;
    /**
     * Shown before each post or delete request and dismissed by that request's response path,
     * error path or handler.
     */
    private CustomProgress mProgressDialog;
    private ProgressBar mLoadingProgressBar;
    /**
     * Set only by a successful load. onClick, the adapters and postComment all read it, and the
     * list adapter is only created after it is set.
     */
    private MyCommentDetailItem mData;
    private String REQUESTCOUNT = "20";
    private Button mCommentButton;
    private EditText mCommentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConstantUtils.initActionBar(R.string.comment_detail, MyCommentDetailActivity.this);
        setContentView(R.layout.comment_divider_listview_layout);
        mListView = (ListView) findViewById(R.id.base_listview);
        // Used as both the placeholder and the error image for avatars and grid images.
        mDefaultDrawable = getResources().getDrawable(R.drawable.comment_default_avatar);
        Intent intent = getIntent();
        commentId = intent.getStringExtra(ConstantUtils.COMMENTID);
        mInflater = LayoutInflater.from(MyCommentDetailActivity.this);
        mProgressDialog = CustomProgress.getDialog(MyCommentDetailActivity.this, null, true,
                null);
        mLoadingProgressBar = (ProgressBar) findViewById(R.id.city_list_progressbar);
        // Stays visible until loadData's response arrives carrying a comment.
        mLoadingProgressBar.setVisibility(View.VISIBLE);
        mCommentEditText = (EditText) findViewById(R.id.comment_EditText1);
        mCommentButton = (Button) findViewById(R.id.comment_button1);
        mCommentButton.setOnClickListener(this);
        // loadData only queues a request, so the list stays empty until its response sets the
        // adapter. initData only attaches a click logger, so the order of these two calls does not
        // matter.
        loadData();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the send button under the list is handled here.
        switch (v.getId()) {
            case R.id.comment_button1:
                // The text is sent untrimmed, unlike the dialog path in showCommentDialog, which
                // trims it.
                String comment = mCommentEditText.getText().toString();
                // Nothing is sent while mData is still null because the load has not finished or
                // has failed.
                if (!TextUtils.isEmpty(comment) && mData != null) {
                    // Replies go to the top-level comment; Integer.valueOf throws if the id is not
                    // numeric.
                    postComment(comment, Integer.valueOf(mData.getCommentId()));
                }
                break;

            default:
                break;
        }

    }

    private void initData() {
        // Clicks on the outer one-row list are only logged. Reply taps are handled by the nested
        // list's listener set in getView.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("xxx5", "position = " + position);
            }
        });
    }

    private void loadData() {
        String requestUrl = OnlineUtils.URL_OF_PLACE_MYCOMMENTDETAIL;

        mCurrrentPage = 1;
        // Both the current user id and the comment id go as request parameters. Gson parses the
        // reply into GetCommentsDetailRequest, whose data field holds the comment.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("commentId", commentId);
        GsonRequest<MyCommentDetailItem.GetCommentsDetailRequest> backgroundRequest = new GsonRequest<MyCommentDetailItem.GetCommentsDetailRequest>(
                requestUrl, MyCommentDetailItem.GetCommentsDetailRequest.class, null,
                new Response.Listener<MyCommentDetailItem.GetCommentsDetailRequest>() {

                    @Override
                    public void onResponse(MyCommentDetailItem.GetCommentsDetailRequest response) {
                        // On a null response, or one without the comment (it no longer exists), the
                        // progress bar stays visible and no adapter is set.
                        if (response != null && response.data != null) {
                            mLoadingProgressBar.setVisibility(View.GONE);
                            mData = response.data;
                            // A new adapter is made on each successful response; its single row
                            // reads mData directly rather than a copy.
                            mAdapter = new Myadapter();
                            mListView.setAdapter(mAdapter);

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged. mData then stays null, so the loading bar keeps
                        // spinning and the send button does nothing.
                        Log.d("xxx5", "loadCookerList .error = " + error.toString());

                    }
                }, params);
        // Queues the request with the application object; the listeners above fire later, after
        // onCreate has returned.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());

    }

    /**
     * Set in loadData's response. postComment calls notifyDataSetChanged on it, and it is non-null
     * whenever mData is.
     */
    private Myadapter mAdapter;

    /**
     * Adapter for the single header row that shows mData: author, text, time, the cook link, the
     * delete link, nested replies and an image grid.
     */
    class Myadapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public Myadapter() {
            mInflater = LayoutInflater.from(MyCommentDetailActivity.this);
        }

        @Override
        public int getCount() {
            // Always one row for the whole comment; the replies live in a nested list inside that
            // row.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the views are looked up once per inflated row and cached in its
            // tag.
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.my_listiview_item_comment_detail,
                        parent, false);
                holder = new Holder();
                holder.avartar = (RoundedImageView) convertView.findViewById(R.id.imageView1);
                holder.replyTextView = (TextView) convertView
                        .findViewById(R.id.textView_comment_reply);
                holder.name = (TextView) convertView.findViewById(R.id.textView_comment_name);
                holder.content = (TextView) convertView.findViewById(R.id.textView_comment_content);
                holder.del = (TextView) convertView.findViewById(R.id.textView_comment_delete);
                holder.replyLayout = (LinearLayout) convertView
                        .findViewById(R.id.comment_content_layout);
                holder.time = (TextView) convertView.findViewById(R.id.textView_comment_time);
                holder.mListView = (NoScrollListView) convertView
                        .findViewById(R.id.comment_reply_listview);
                holder.mGridview = (NoScrollGridview) convertView
                        .findViewById(R.id.comment_item_gridview);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Cancels any avatar load still pending for a reused row, so a late image cannot land
            // in it.
            if (holder.avartarRequest != null) {
                holder.avartarRequest.cancelRequest();
            }

            // Captured as final so the delete listener below can read the comment's id.
            final MyCommentDetailItem comment = mData;
            holder.name.setText(comment.getUserNickName());
            holder.content.setText(comment.getContent());
            holder.time.setText(comment.getCreateTime());

            // Wraps the cook's name between two resource strings.
            holder.replyTextView.setText(getString(R.string.yami_from) + comment.getCookName()
                    + getString(R.string.yami_cycle));

            // Opens CommentActivity for the cook this comment belongs to, passing its id as the
            // cookId extra.
            holder.replyTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyCommentDetailActivity.this, CommentActivity.class);
                    intent.putExtra("cookId", mData.getCookId());
                    startActivity(intent);
                }
            });
            // The delete link appears only to the comment's author. getUserId must be non-null
            // here, or equals throws.
            if (comment.getUserId().equals(ConstantUtils.getUserId())) {
                holder.del.setVisibility(View.VISIBLE);
                holder.del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With a single row, position is always 0.
                        showDelDialog(comment.getCommentId(), position);
                    }
                });
            } else {
                holder.del.setVisibility(View.GONE);

            }
            // Each draw builds a fresh ReplyAdapter and stores it in mReplyAdapter. Its
            // constructor also replaces the activity-level replyList, which mRePlyHandler removes
            // from after a reply is deleted.
            final ArrayList<MyCommentDetailItem.ReplyListItem> replyList = mData.getReplyList();
            if (replyList != null && replyList.size() > 0) {
                holder.replyLayout.setVisibility(View.VISIBLE);
                mReplyAdapter = new ReplyAdapter(replyList);
                holder.mListView.setAdapter(mReplyAdapter);

            } else if (replyList != null && replyList.size() == 0) {
                holder.replyLayout.setVisibility(View.GONE);
            }

            // Copied because the listener's own position parameter shadows the row position.
            final int mCurrentPosition = position;
            holder.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked position indexes the same list that the nested adapter draws.
                    MyCommentDetailItem.ReplyListItem replyListItem = replyList.get(position);
                    // Tapping your own reply offers to delete it. Tapping anyone else's opens the
                    // reply dialog with a hint naming them; Integer.valueOf throws if that reply's
                    // id is not numeric.
                    if (replyListItem.getUserId() != null
                            && replyListItem.getUserId().equals(ConstantUtils.getUserId())) {
                        // 弹出删除评论对话框
                        showDelReplyDialog(replyListItem.getCommentId(), position);
                    } else {
                        showCommentDialog(Integer.valueOf(replyListItem.getCommentId()),
                                mCurrentPosition, getString(R.string.yami_reply_someone,
                                        replyListItem.getUserNickName()));
                    }
                }
            });
            // Same visibility rule as the replies: a non-empty list shows the grid, an empty one
            // hides it, and null leaves it unchanged.
            final ArrayList<MyCommentDetailItem.ImageListItem> imageList = mData.getImageList();
            if (imageList != null && imageList.size() > 0) {
                ImageAdapter imageAdapter = new ImageAdapter(imageList);
                holder.mGridview.setVisibility(View.VISIBLE);
                holder.mGridview.setAdapter(imageAdapter);
            } else if (imageList != null && imageList.size() == 0) {
                holder.mGridview.setVisibility(View.GONE);
            }
            String url = comment.getUserHeadImage();
            if (holder.avartarRequest != null) {
                holder.avartarRequest.cancelRequest();
            }
            if (url != null) {
                // MAXSIZE is passed as both size limits for the avatar. The returned container is
                // kept so the next draw can cancel it.
                holder.avartarRequest = RequestManager.loadImage(url,
                        RequestManager.getImageListenerWithoutTransition(holder.avartar,
                                mDefaultDrawable, mDefaultDrawable), MAXSIZE, MAXSIZE);
            }

            return convertView;
        }

    }

    /**
     * Caches the views of the comment row plus its pending avatar request, so the request can be
     * cancelled when the row is reused.
     */
    private class Holder {
        private RoundedImageView avartar;
        private TextView name;
        private TextView time;
        private TextView content;
        private TextView del;
        public ImageLoader.ImageContainer avartarRequest;
        private TextView replyTextView;
        private LinearLayout replyLayout;
        private NoScrollListView mListView;
        private NoScrollGridview mGridview;
    }

    private ReplyAdapter mReplyAdapter;
    /**
     * Shared state, not owned by one adapter: every ReplyAdapter constructor overwrites it, and
     * mRePlyHandler removes from it.
     */
    private ArrayList<MyCommentDetailItem.ReplyListItem> replyList;

    /**
     * Draws each reply as a name line and a content line inside the comment row.
     */
    class ReplyAdapter extends BaseAdapter {
        public ReplyAdapter(ArrayList<MyCommentDetailItem.ReplyListItem> xreplyList) {
            // Stores into the activity field rather than into the adapter, so the newest
            // ReplyAdapter decides what every reader of replyList sees.
            replyList = xreplyList;
        }

        @Override
        public int getCount() {
            // Reads the shared field, so the count follows whichever list the latest constructor
            // set.
            return replyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // isEnabled is not overridden, so BaseAdapter still reports each row as enabled and
            // reply clicks are delivered.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RePlyHolder holder;
            if (convertView == null) {
                // Inflating with a null parent drops the root layout parameters of the item
                // layout.
                convertView = mInflater.inflate(R.layout.comment_replylist_item, null);
                holder = new RePlyHolder();
                holder.name = (TextView) convertView.findViewById(R.id.comment_reply_item_nametext);
                holder.content = (TextView) convertView
                        .findViewById(R.id.comment_reply_item_contenttext);
                convertView.setTag(holder);
            } else {
                holder = (RePlyHolder) convertView.getTag();
            }

            final MyCommentDetailItem.ReplyListItem replyListItem = replyList.get(position);
            // With a reply target the line reads "A <reply word> B:", where the word comes from a
            // resource; otherwise it reads just "A:".
            if (replyListItem.getReplyUserNickName() != null) {
                holder.name.setText(replyListItem.getUserNickName() + " "
                        + getString(R.string.comment_reply)
                        + replyListItem.getReplyUserNickName() + ":");
            } else {
                holder.name.setText(replyListItem.getUserNickName() + ":");
            }
            holder.content.setText(replyListItem.getContent());

            return convertView;
        }
    }

    private class RePlyHolder {
        private TextView name;
        private TextView content;
    }

    /**
     * Size limit passed for avatar loads; grid images are loaded without one.
     */
    private int MAXSIZE = 320;

    /**
     * Fills the grid with the comment's attached images; its constructor parameter holds images
     * despite its name.
     */
    class ImageAdapter extends BaseAdapter {
        private ArrayList<MyCommentDetailItem.ImageListItem> imageViewList;

        public ImageAdapter(ArrayList<MyCommentDetailItem.ImageListItem> replyList) {
            imageViewList = replyList;
        }

        @Override
        public int getCount() {
            return imageViewList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comment_item_gridview_item, parent,
                        false);
                holder = new ImageHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.comment_gridview_image);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }

            MyCommentDetailItem.ImageListItem replyListItem = imageViewList.get(position);
            // Cancels the earlier load for a recycled cell before starting the new one.
            if (holder.imageRequest != null) {
                holder.imageRequest.cancelRequest();
            }
            Log.d("xxx5", "replyListItem.getLocation() = " + replyListItem.getLocation());
            // A null location starts no load for this cell.
            if (replyListItem.getLocation() != null) {
                holder.imageRequest = RequestManager.loadImage(replyListItem.getLocation(),
                        RequestManager.getImageListenerWithoutTransition(holder.imageView,
                                mDefaultDrawable, mDefaultDrawable));
            }
            return convertView;
        }
    }

    private class ImageHolder {
        private ImageView imageView;
        public ImageLoader.ImageContainer imageRequest;
    }

    /**
     * Receives the result of a reply deletion. On 2011 it closes the progress dialog and removes
     * that reply from the shared list.
     */
    Handler mRePlyHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2011:
                    // arg2 carries the reply's position in the list. showDelReplyDialog passes
                    // that position as the last argument to delReplyComment.
                    int replyPosition = msg.arg2;
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // Example: with 3 replies and arg2 = 1, the middle reply is removed and the
                    // nested list redraws with 2.
                    if (replyList != null) {
                        replyList.remove(replyPosition);
                        // 刷新评论回复列表
                        mReplyAdapter.notifyDataSetChanged();
                    }
                    // Removing the last remaining reply closes the screen.
                    if (replyList.size() == 0) {
                        finish();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Opens a full-width input dialog at the bottom of the screen. Sending posts the text as a
     * reply to the given reply id, and hitiString becomes the input hint.
     */
    private void showCommentDialog(final int replyId, final int position, String hitiString) {
        Log.d("xxx5", "replyId = " + replyId);
        final Dialog dialog = new Dialog(MyCommentDetailActivity.this, R.style.CommentDialogStyle);
        View view = LayoutInflater.from(MyCommentDetailActivity.this).inflate(
                R.layout.dialog_comment_layout, null);
        final EditText contentEditText = (EditText) view.findViewById(R.id.EditText1);
        contentEditText.setHint(hitiString);
        Button sendButton = (Button) view.findViewById(R.id.button1);
        sendButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text made only of spaces is treated as empty and nothing is sent.
                String content = contentEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // The dialog closes at once; the result arrives later through postComment's
                    // listeners.
                    postComment(content, replyId);
                    dialog.dismiss();
                }
            }
        });
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Forces the soft keyboard open once the field gains focus.
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.setContentView(view);
        // Anchors the dialog to the bottom of the window; touching outside it cancels it.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.show();
        // The dismiss listener is attached after show() and does nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // 设置宽度全屏
        WindowManager windowManager = getWindowManager();
        // Sets the dialog's width to the display width after it has been shown.
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams);

    }

    /**
     * Shows the progress dialog, then posts userId, replyId and content. Both the send button and
     * the reply dialog use this method.
     */
    private void postComment(String comment, int replyId) {
        mProgressDialog.show();
        String requestUrl = OnlineUtils.URL_OF_COMMENT_REPLY;
        Log.d("xxx5", "loadCommentListFirst.url = " + requestUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", ConstantUtils.getUserId());
        params.put("replyId", String.valueOf(replyId));
        params.put("content", comment);
        GsonRequest<ReplyDetailRequest> backgroundRequest = new GsonRequest<ReplyDetailRequest>(
                requestUrl, ReplyDetailRequest.class, null, new Response.Listener<ReplyDetailRequest>() {

                    @Override
                    public void onResponse(ReplyDetailRequest response) {
                        // A response without the new reply means the server refused it.
                        if (response != null && response.data != null) {
                            // The response's data is the newly created reply.
                            MyCommentDetailItem.ReplyListItem replyListItem = response.data;
                            ArrayList<MyCommentDetailItem.ReplyListItem> replyList = mData.getReplyList();
                            // Appended to mData's list. notifyDataSetChanged below redraws the
                            // row, which builds a new ReplyAdapter from that list.
                            replyList.add(replyListItem);

                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            mAdapter.notifyDataSetChanged();
                            // Clears the main input box on success, even when the reply came from
                            // the dialog.
                            mCommentEditText.setText("");
                        } else if (response != null) {
                            mProgressDialog.dismiss();
                            Toast.makeText(MyCommentDetailActivity.this, "回复失败，请稍后再试",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The reply stays in the input box, so it can be sent again.
                        mProgressDialog.dismiss();
                        Toast.makeText(MyCommentDetailActivity.this, "回复失败，请稍后再试",
                                Toast.LENGTH_SHORT).show();
                    }
                }, params);
        // Queued the same way as the load request; the listeners run after this method returns.
        RequestManager.addRequest(backgroundRequest, AppData.getInstance());
    }

    /**
     * Asks for confirmation before deleting the whole comment. The left text is the OK action and
     * the right one cancels; the title is hidden and the message carries the prompt.
     */
    private void showDelDialog(final String commentId, final int position) {
        final Dialog dialog = ConstantUtils.showBaseDialog(MyCommentDetailActivity.this);
        TextView leftTextView = (TextView) dialog.findViewById(R.id.basedialog_leftTextView);
        TextView rightTextView = (TextView) dialog.findViewById(R.id.basedialog_rightTextView);
        TextView title = (TextView) dialog.findViewById(R.id.basedialog_title);
        TextView msg = (TextView) dialog.findViewById(R.id.basedialog_msg);
        leftTextView.setText(R.string.delete_OK);
        rightTextView.setText(R.string.delete_cancel);
        title.setText(R.string.delete_dialog_title);
        title.setVisibility(View.GONE);
        msg.setText(R.string.delete_dialog_title);
        leftTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This dialog is not dismissed on confirm. A 2011 message to mHandler finishes the
                // activity and closes the screen.
                mProgressDialog.show();
                OnlineUtils.delComment(MyCommentDetailActivity.this, commentId, mHandler, position);
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Same confirmation layout as showDelDialog, but it deletes one reply and reports the result
     * to mRePlyHandler.
     */
    private void showDelReplyDialog(final String commentId, final int position) {
        final Dialog dialog = ConstantUtils.showBaseDialog(MyCommentDetailActivity.this);
        TextView leftTextView = (TextView) dialog.findViewById(R.id.basedialog_leftTextView);
        TextView rightTextView = (TextView) dialog.findViewById(R.id.basedialog_rightTextView);
        TextView title = (TextView) dialog.findViewById(R.id.basedialog_title);
        TextView msg = (TextView) dialog.findViewById(R.id.basedialog_msg);
        leftTextView.setText(R.string.delete_OK);
        rightTextView.setText(R.string.delete_cancel);
        title.setText(R.string.delete_dialog_title);
        title.setVisibility(View.GONE);
        msg.setText(R.string.delete_dialog_title);
        leftTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                // The final argument is the reply's position, which mRePlyHandler later reads from
                // arg2 to remove that entry.
                OnlineUtils
                        .delReplyComment(MyCommentDetailActivity.this, commentId, mRePlyHandler, 0,
                                position);
                // Unlike showDelDialog, this dialog closes right away while the request runs.
                dialog.dismiss();
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Receives the result of deleting the whole comment. On 2011 it closes the progress dialog and
     * finishes the activity, since there is nothing left to show.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2011:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    finish();

                    break;

                default:
                    break;
            }
        }
    };

}
