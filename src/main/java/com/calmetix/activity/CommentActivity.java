package com.calmetix.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.CommentListAdapter;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.BlogCenter;
import com.calmetix.entity.Blog;
import com.calmetix.entity.Comment;
import com.calmetix.entity.UserBasic;
import com.calmetix.service.IMService;
import com.calmetix.task.BlogCommentReplyTask;
import com.calmetix.task.CommentListTask;
import com.calmetix.task.ReplyTask;
import com.calmetix.utils.EmojiParser;
import com.calmetix.utils.ParseEmojiMsgUtil;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments of one blog post, opened from the blog list with the post under "blog" or only its id
 * under "dev_id". Sending posts a comment, or, after a comment's "reply" was tapped, a reply to it
 * that is also announced to the addressed user; the list is then loaded again.
 */
public class CommentActivity extends BaseActivity {

	private String blogId;

	private ActionBar comment_actionbar;
	private ListView comment_lv;
	private EditText comment_et_input;
	private Button comment_btn_send;

	private CommentListAdapter mAdapter;
	// The reply target; while replyComment is null, sending posts a new comment.
	private Comment replyComment;
	private UserBasic replyUser;

	private IXmppManager mXmppManager;
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		Bundle bundle = getIntent().getExtras();
		// getExtras() returns null when the intent has no extras, so callers must always pass a
		// bundle. With neither "blog" nor "dev_id" in it, blogId is null.
		Blog blog = bundle.getParcelable("blog");
		blogId = blog != null ? blog.getId() : bundle.getString("dev_id");

		initView();
		setEvent();
		loadComments();
	}

	private void initView() {
		comment_actionbar = (ActionBar) findViewById(R.id.comment_actionbar);
		comment_lv = (ListView) findViewById(R.id.comment_lv);
		comment_et_input = (EditText) findViewById(R.id.comment_et_input);
		comment_btn_send = (Button) findViewById(R.id.comment_btn_send);

		mAdapter = new CommentListAdapter(this, new ArrayList<Comment>(), new CommentListAdapter.ReplyListener() {
			@Override
			public void onClick(Comment comment, UserBasic replyTo) {
				// The reply target stays set until a send succeeds. Tapping another "reply"
				// replaces it.
				replyComment = comment;
				replyUser = replyTo;
				comment_et_input.setHint(getResources().getString(R.string.reply) + " " + replyTo.getNickname());
			}
		});
		comment_lv.setAdapter(mAdapter);
	}

	private void setEvent() {
		comment_actionbar.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		comment_btn_send.setOnClickListener(this);
	}

	private void loadComments() {
		new CommentListTask(new CommentListTask.SuccessCallback() {
			@Override
			public void success(List<Comment> comments) {
				mAdapter.setData(comments);
				mAdapter.notifyDataSetChanged();
			}
		}, new CommentListTask.FailCallback() {
			@Override
			public void fail() {
				ToastUtil.getToast(mContext, R.string.toast_get_data_fial).show();
			}
		}).execute(blogId);
	}

	@Override
	public void onClick(View v) {
		// Empty input sends nothing. Every click, sent or not, still reaches the base onClick.
		if (v.getId() == R.id.comment_btn_send && !TextUtils.isEmpty(comment_et_input.getText())) {
			String text = ParseEmojiMsgUtil.convertToMsg(comment_et_input.getText(), this);
			text = EmojiParser.getInstance(this).parseEmoji(text);
			if (replyComment == null) {
				new ReplyTask(new ReplyTask.SuccessCallback() {
					@Override
					public void success() {
						afterSend();
					}
				}, new ReplyTask.FailCallback() {
					@Override
					public void fail() {
						ToastUtil.getToast(mContext, R.string.send_fail).show();
					}
				}).execute(MyApplication.mUser.getUserid(), blogId, text);
			} else {
				// The target user is taken now, because afterSend clears replyUser. The callback
				// must address the user picked when the reply was sent.
				final UserBasic to = replyUser;
				new BlogCommentReplyTask(new BlogCommentReplyTask.SuccessCallback() {
					@Override
					public void success(String repId, long time) {
						// Same notice as a reply sent from the post's detail screen: "blogId,repId"
						// with code 5.
						new BlogCenter(mContext).sendMessage(to, blogId + "," + repId, 5, mXmppManager);
						afterSend();
					}
				}, null).execute(MyApplication.mUser.getUserid(), to.getUserid(), replyComment.getId(), text);
			}
		}
		super.onClick(v);
	}

	private void afterSend() {
		// Clearing both fields returns the screen to new-comment mode. The reload then shows what
		// was just sent.
		replyComment = null;
		replyUser = null;
		comment_et_input.setText("");
		comment_et_input.setHint("");
		loadComments();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bound in onStart and unbound in onStop, so the binding lives only while the screen is
		// visible. The two calls must stay paired.
		bindService(new Intent(mContext, IMService.class), mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindService(mXMPPServiceConnection);
	}

	private class XMPPServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}
	}
}
