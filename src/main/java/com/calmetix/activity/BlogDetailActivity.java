/*
 * Shows one blog post with its comments and their nested replies, and lets the signed-in user
 * comment or reply from a bottom bar. onCreate reads the extras, finds the views, attaches the
 * listeners and starts BlogDetailTask; its success callback shows the card and bottom bar and
 * fills them through fillContent. Tapping a comment's reply link or a reply line stores the target
 * comment, user and reply container in shared fields. The send button then posts a reply to that
 * target, or a new top-level comment when no target is set. The IM service is bound from onStart
 * to onStop, so sends can pass mXmppManager to BlogCenter.sendMessage.
 */
package com.calmetix.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.fragment.ChartletFragment;
import com.calmetix.adapter.FaceSelectedListener;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.BlogCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.Blog;
import com.calmetix.entity.Comment;
import com.calmetix.entity.Reply;
import com.calmetix.entity.UserBasic;
import com.calmetix.service.IMService;
import com.calmetix.task.BlogCommentReplyTask;
import com.calmetix.task.BlogDetailTask;
import com.calmetix.task.BlogDetailTask.FailCallback;
import com.calmetix.task.BlogDetailTask.SuccessCallback;
import com.calmetix.task.ReplyTask;
import com.calmetix.utils.EmojiParser;
import com.calmetix.utils.ExpressionUtil;
import com.calmetix.utils.ParseEmojiMsgUtil;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.LoadingDialog;
import com.calmetix.widget.MultimediaView;

import java.util.List;

public class BlogDetailActivity extends BaseActivity implements FaceSelectedListener {
	
	/**
	 * Id of the blog on screen, from the "blog_id" extra. It is used by the load, comment and
	 * reply requests and handed to ZanOrXuListActivity.
	 */
	private String blogId;
	/**
	 * Optional reply id from the "rep_id" extra. The reply whose id matches it gets its
	 * item_reply_view marker shown.
	 */
	private String repId;
	/**
	 * User from the "user" extra. Its id goes to BlogDetailTask, and it is the fallback reply
	 * target when no specific user was picked.
	 */
	private UserBasic user;
	/**
	 * Author of the loaded blog, set in fillContent. It stays null until the load succeeds, and
	 * the comment success path compares it with the signed-in user.
	 */
	private UserBasic blogUser;
	
	private ActionBar blog_detail_actionbar;
	private ImageView blog_detail_iv_headpic;
	private TextView blog_detail_tv_name;
	private TextView blog_detail_tv_edit;
	private TextView blog_detail_tv_time;
	private TextView blog_detail_tv_content;
	private TextView blog_detail_tv_location;
	private LinearLayout blog_detail_ll_container;
	private TextView blog_detail_tv_count;
	private RelativeLayout blog_detail_rl_good;
	private RelativeLayout blog_detail_rl_bad;
	private RelativeLayout blog_detail_rl_leave;
	private LinearLayout blog_detail_reply_ll_container;
	private LinearLayout blog_detail_ll_card;
	private TextView blog_detail_tv_tishi;
	private LinearLayout blog_detailbottom_bar;
	private LoadingDialog mLoadingDialog;

	// bottom bar 
	private EditText blog_detail_et_input;
	private Button blog_detailbtn_send;
	private ImageView blog_detail_iv_face;
	/**
	 * True while the chartlet panel is showing. The face icon flips it, and tapping the input
	 * clears it.
	 */
	private boolean isShowFace = false;
 	private LinearLayout blog_detail_face_ll_container;
	
 	private BlogCenter mBlogCenter;
	/**
	 * Comment the next send replies to. While it is null, send posts a top-level comment. It is
	 * set by tapping a reply link or reply line and cleared after a reply succeeds.
	 */
	private Comment replyComment;
	/**
	 * Replies container of replyComment's view, where a successful reply's line is appended.
	 */
	private LinearLayout replyContainerView;
	/**
	 * User the next reply addresses. When it is null at send time, user is used.
	 */
	private UserBasic replyUser;
	private ChartletFragment chatletFragment;
	
	// xmpp 连接跟管理服务
	private IXmppManager mXmppManager;
	/**
	 * mXmppManager is null until the service connects and again after it disconnects. Sends pass
	 * it to sendMessage as it is at that moment.
	 */
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_detail);
		
		// logic must run first because initData reads blogId and user. initView must come before
		// setEvent because the listeners attach to the views it finds.
		logic();
		initView();
		setEvent();
		initData();
	}

	private void logic() {
		// Shown while initData loads and dismissed in both callbacks.
		mLoadingDialog = new LoadingDialog(this.mContext);
		Bundle bundle = getIntent().getExtras();
		blogId = bundle.getString("blog_id");				// blog_id
		repId = bundle.getString("rep_id");					// replyId
		user = bundle.getParcelable("user");				// to user
		mBlogCenter = new BlogCenter(mContext);
		
	}

	private void initView() {
		blog_detail_actionbar = (ActionBar) findViewById(R.id.blog_detail_actionbar);
		blog_detail_iv_headpic = (ImageView) findViewById(R.id.blog_detail_iv_headpic);
		blog_detail_tv_name = (TextView) findViewById(R.id.blog_detail_tv_name);
		blog_detail_tv_edit = (TextView) findViewById(R.id.blog_detail_tv_edit);
		blog_detail_tv_time = (TextView) findViewById(R.id.blog_detail_tv_time);
		blog_detail_tv_content = (TextView) findViewById(R.id.blog_detail_tv_content);
		blog_detail_tv_location = (TextView) findViewById(R.id.blog_detail_tv_location);
		blog_detail_tv_count = (TextView) findViewById(R.id.blog_detail_tv_count);
		blog_detail_rl_good = (RelativeLayout) findViewById(R.id.blog_detail_rl_good);
		blog_detail_rl_bad = (RelativeLayout) findViewById(R.id.blog_detail_rl_bad);
		blog_detail_rl_leave = (RelativeLayout) findViewById(R.id.blog_detail_rl_leave);
		blog_detail_ll_container = (LinearLayout) findViewById(R.id.blog_detail_ll_container);
		blog_detail_reply_ll_container = (LinearLayout) findViewById(R.id.blog_detail_reply_ll_container);
		// bottom bar
		blog_detail_et_input = (EditText) findViewById(R.id.blog_detailet_input);
		blog_detailbtn_send = (Button) findViewById(R.id.blog_detailbtn_send);
		blog_detail_iv_face = (ImageView) findViewById(R.id.blog_detail_iv_face);
		blog_detail_face_ll_container = (LinearLayout) findViewById(R.id.blog_detail_face_ll_container);
		blog_detail_tv_tishi = (TextView) findViewById(R.id.blog_detail_tv_tishi);
		blog_detail_ll_card = (LinearLayout) findViewById(R.id.blog_detail_ll_card);
		blog_detailbottom_bar = (LinearLayout) findViewById(R.id.blog_detailbottom_bar);
		
		// init fragment
		chatletFragment = new ChartletFragment(this, 1);
		
		// The chartlet fragment goes inside the face container, which stays hidden until the face
		// icon makes it visible.
		FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
		ft.add(R.id.blog_detail_face_ll_container, chatletFragment);
		ft.commit();
	}
	
	private void setEvent() {
		// This activity listens for clicks on these four views, and onClick tells them apart by
		// their ids.
		blog_detail_tv_count.setOnClickListener(this);
		blog_detailbtn_send.setOnClickListener(this);
		blog_detail_iv_face.setOnClickListener(this);
		blog_detail_et_input.setOnClickListener(this);
		
		blog_detail_actionbar.setLeftBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		blog_detail_et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action hides the keyboard. Returning false leaves the editor's
				// default handling in place.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					hideKeyboard();
				}
				return false;
			}
		});
		
	}
	
	private void initData() {
		// The card and bottom bar stay hidden unless loading succeeds. On failure only the hint
		// text becomes visible.
		mLoadingDialog.show();
		// The task is given the blog id, the extra user's id, the literal "1" and the signed-in
		// user's id, in that order.
		new BlogDetailTask(new SuccessCallback() {
			

			@Override
			public void success(Blog blog, List<Comment> replyList) {
				mLoadingDialog.dismiss();
				
				blog_detail_ll_card.setVisibility(View.VISIBLE);
				blog_detailbottom_bar.setVisibility(View.VISIBLE);
				
				fillContent(blog, replyList);
			}
		}, new FailCallback() {
			
			@Override
			public void fail() {
				mLoadingDialog.dismiss();
				blog_detail_tv_tishi.setVisibility(View.VISIBLE);
			}
		}).execute(blogId, user.getUserid(), "1", MyApplication.mUser.getUserid());
	}
	
	public void fillContent(final Blog blog, List<Comment> replyList) {
		// Kept so a later comment can decide whether to notify the author.
		blogUser = blog.getUser();
		ImageLoader.getInstance().displayImage(blog.getUser().getHeadpic(), blog_detail_iv_headpic, 
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
		blog_detail_tv_name.setText(blog.getUser().getNickname());
		// The edited marker is shown only when the edited flag is exactly 1.
		if(blog.getEdited() == 1) {
			blog_detail_tv_edit.setVisibility(View.VISIBLE);
		}
		blog_detail_tv_time.setText(CommonUtils.toTimeBefore(mContext, blog.getTime()));
		// Empty content hides the text view. Otherwise the text goes through two passes:
		// ParseEmojiMsgUtil turns it into a span, then ExpressionUtil renders that span.
		if(TextUtils.isEmpty(blog.getContent())) {
			blog_detail_tv_content.setVisibility(View.GONE);
		}else {
			SpannableString spanStr = ParseEmojiMsgUtil.getExpressionString(mContext, blog.getContent());
			blog_detail_tv_content.setText(ExpressionUtil.getExpressionString(mContext, spanStr, 0));
		}
		// Type 1 has no attachment. Any other type builds a MultimediaView from the appendix and
		// that type.
		if(blog.getType() != 1) {
			blog_detail_ll_container.setVisibility(View.VISIBLE);
			MultimediaView multimediaView = new MultimediaView(mContext, blog.getAppendix(), blog.getType());
			blog_detail_ll_container.addView(multimediaView);
		}else {
			blog_detail_ll_container.setVisibility(View.GONE);
		}
		// The location row is shown only when there is a non-empty address. Tapping it opens
		// LocationShareActivity with a "lat,lng" string such as "31.2,121.5".
		if(blog.getLocationInfo() != null && !TextUtils.isEmpty(blog.getLocationInfo().getAddress())) {
			blog_detail_tv_location.setVisibility(View.VISIBLE);
			blog_detail_tv_location.setText(blog.getLocationInfo().getAddress());
			blog_detail_tv_location.setOnClickListener(new OnClickListener() { 
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, LocationShareActivity.class);
					intent.putExtra("latlng", blog.getLocationInfo().getLatitude() + "," + blog.getLocationInfo().getLongitude());
					mContext.startActivity(intent);
				}
			});
		}else {
			blog_detail_tv_location.setVisibility(View.GONE);
		}
		
		// Comments are added in list order, and each one inflates its own view.
		if(replyList != null && replyList.size() > 0) {	// 渲染评论视图
			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (int i = 0; i < replyList.size(); i++) {
				addViewReplyList(inflater, replyList.get(i));
			}	
		}
		
		// For example, laud 3 and hiss 2 give "3" + the zan string + " " + "2" + the xu string.
		// When both are 0 the text is empty and the view's visibility is left as the layout set
		// it. Tapping the count opens the list.
		StringBuffer sb = new StringBuffer();
		if(blog.getLaud() > 0) {
			sb.append(blog.getLaud() + mContext.getResources().getString(R.string.reply_zan) + " ");
			blog_detail_tv_count.setVisibility(View.VISIBLE);
		}
		if(blog.getHiss() > 0) {
			sb.append(blog.getHiss() + mContext.getResources().getString(R.string.reply_xu));
			blog_detail_tv_count.setVisibility(View.VISIBLE);
		}
		blog_detail_tv_count.setText(sb.toString());
	}
	
	/**
	 * 添加评论视图列表
	 */
	@SuppressLint("InflateParams")
	public void addViewReplyList(LayoutInflater inflater, final Comment comment) {
		// Inflated with no parent and added to blog_detail_reply_ll_container at the end.
		View view = inflater.inflate(R.layout.item_comment, null);
		
		ImageView item_reply_iv_headpic = (ImageView) view.findViewById(R.id.item_comment_iv_headpic);
		TextView item_reply_tv_name = (TextView) view.findViewById(R.id.item_comment_tv_name);
		TextView item_reply_tv_content = (TextView) view.findViewById(R.id.item_comment_tv_content);
		TextView item_reply_tv_time = (TextView) view.findViewById(R.id.item_comment_tv_time);
		LinearLayout item_comment_ll_replies_container = (LinearLayout) view.findViewById(R.id.item_comment_ll_replies_container);
		TextView item_comment_tv_reply = (TextView) view.findViewById(R.id.item_comment_tv_reply);
		
		ImageLoader.getInstance().displayImage(
				comment.getUser().getHeadpic(), 
				item_reply_iv_headpic, 
				MyApplication.mApp.getOptions(R.drawable.default_headpic));
		item_reply_tv_name.setText(comment.getUser().getNickname());
		
		// Tapping the avatar opens BlogActivity for the comment author with category 4.
		item_reply_iv_headpic.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BlogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("classify", 4);
				bundle.putParcelable("basis_user", comment.getUser());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// Types 1 and 2 show fixed strings. Any other type shows its content with the emoji
		// parsed.
		if(comment.getType() == 1) {
			item_reply_tv_content.setText(getResources().getString(R.string.blog_comment_zan));
		}else if(comment.getType() == 2) {
			item_reply_tv_content.setText(getResources().getString(R.string.blog_comment_xu));
		}else {
			item_reply_tv_content.setText(ParseEmojiMsgUtil.getExpressionString(mContext, comment.getContent()));	
		}
		
		// Comment times use timestampToTime, while the blog and replies use toTimeBefore.
		item_reply_tv_time.setText(CommonUtils.timestampToTime(this.mContext, comment.getTime()));
		
		// Replies go into this comment's own container, which is also stored as a tag below so new
		// replies land here.
		if(comment.getReplies() != null && comment.getReplies().size() > 0) {
			item_comment_ll_replies_container.setVisibility(View.VISIBLE);
			for (Reply reply : comment.getReplies()) {
				addReplyToContainer(comment, item_comment_ll_replies_container, reply);
			}
		}
		
		// The signed-in user's own comments get no reply link. Other comments carry the comment
		// and its container as view tags, which the listener reads back on click.
		if(MyApplication.mUser.getUserid().equals(comment.getUser().getUserid())) {
			item_comment_tv_reply.setVisibility(View.GONE);
		}else {
			item_comment_tv_reply.setTag(R.id.tag_blog_comment, comment);
			item_comment_tv_reply.setTag(R.id.tag_blog_comment_view, item_comment_ll_replies_container);
			item_comment_tv_reply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click only picks the target and sets the hint. The reply is sent from
					// the send button, addressed to the comment's author.
					replyComment = (Comment) v.getTag(R.id.tag_blog_comment);
					replyUser = replyComment.getUser();
					replyContainerView = (LinearLayout) v.getTag(R.id.tag_blog_comment_view);
					blog_detail_et_input.setHint(getResources().getString(R.string.reply) + " " + replyComment.getUser().getNickname());
				}
			});
		}
		
		blog_detail_reply_ll_container.addView(view);
	}
	
	/**
	 * 添加回复列表视图
	 */
	private void addReplyToContainer(final Comment comment, final LinearLayout viewContainer, Reply reply) {

		// A comment that had no replies has a hidden container, so the first reply sent to it has
		// to make it visible.
		if(viewContainer.getVisibility() == View.GONE) {
			viewContainer.setVisibility(View.VISIBLE);
		}
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_reply, null);
		
		// Only the reply matching the "rep_id" extra is marked.
		if(!TextUtils.isEmpty(repId) && reply.getId().equals(repId)) {
			view.findViewById(R.id.item_reply_view).setVisibility(View.VISIBLE);
		}
		
		// The line reads "<author> <reply string> <addressee>: <content>    <relative time>", and
		// the whole line is then parsed for emoji.
		String text = 
				reply.getUser().getNickname() + " " + 
				mContext.getResources().getString(R.string.reply) + " " + 
				reply.getOtherSideUser().getNickname() + ": " + 
				reply.getContent() + "    " + 
				CommonUtils.toTimeBefore(mContext, reply.getTime());
		SpannableString showTextSpan = ParseEmojiMsgUtil.getExpressionString(mContext, text);
		TextView textView = (TextView) view.findViewById(R.id.item_reply_tv_content);
		textView.setText(showTextSpan);
		
		/*户不是回复贴子主人，则处理点击事件*/
		if(!MyApplication.mUser.getUserid().equals(reply.getUser().getUserid())) {
			textView.setTag(R.id.tag_blog_comment, comment);
			textView.setTag(R.id.tag_blog_comment_user, reply.getUser());
			textView.setTag(R.id.tag_blog_comment_view, viewContainer);
			
			textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					replyComment = (Comment) (v.getTag(R.id.tag_blog_comment));
					replyUser = (UserBasic) v.getTag(R.id.tag_blog_comment_user);
					replyContainerView = (LinearLayout) v.getTag(R.id.tag_blog_comment_view);
					blog_detail_et_input.setHint(getResources().getString(R.string.reply) + " " + replyUser.getNickname());
				}
			});
		}
		
		viewContainer.addView(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 加入xmpp连接
		bindService(new Intent(mContext, IMService.class), mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onStop() {
		// Unbinding here matches the bind in onStart, so each start and stop pair holds one
		// binding.
		super.onStop();
		// 解除绑定
		unbindService(mXMPPServiceConnection);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blog_detail_tv_count:
			Bundle bundle = new Bundle();
			bundle.putString("blog_id", blogId);
			redictToActivity(ZanOrXuListActivity.class, bundle);
			break;
		case R.id.blog_detail_iv_face:
			// 隐藏键盘
			hideKeyboard();
			// 显示表情
			if(!isShowFace) {
				blog_detail_face_ll_container.setVisibility(View.VISIBLE);
			}else {
				blog_detail_face_ll_container.setVisibility(View.GONE);
			}
			// Flips the flag to match the visibility just set.
			isShowFace = !isShowFace ? true : false;
			break;
		case R.id.blog_detailet_input:
			blog_detail_face_ll_container.setVisibility(View.GONE);
			isShowFace = false;
			break;
		// Nothing happens when the input is empty. With no replyComment the text goes out as a
		// top-level comment through ReplyTask; otherwise it goes as a reply through
		// BlogCommentReplyTask.
		case R.id.blog_detailbtn_send:
			// 文本
			if(!TextUtils.isEmpty(blog_detail_et_input.getText())) {
				if(replyComment == null) {
					// Outgoing text goes through convertToMsg and then parseEmoji. The success
					// callbacks repeat this on the same input, which is cleared only after they
					// run.
					String repStr = ParseEmojiMsgUtil.convertToMsg(blog_detail_et_input.getText(), this);
					repStr = EmojiParser.getInstance(this).parseEmoji(repStr);
					new ReplyTask(new ReplyTask.SuccessCallback() {
						
						@Override
						public void success() {
							// Builds a local Comment from the input and shows it right away, with
							// the current time and the signed-in user.
							Comment reply = new Comment();
							String repStr = ParseEmojiMsgUtil.convertToMsg(blog_detail_et_input.getText(), BlogDetailActivity.this);
							repStr = EmojiParser.getInstance(BlogDetailActivity.this).parseEmoji(repStr);
							reply.setContent(repStr);
							reply.setTime(CommonUtils.getCurrentTime());
							reply.setUser(MyApplication.mUser);
							addViewReplyList(LayoutInflater.from(mContext), reply);
							blog_detail_et_input.setText("");
							
							// The blog author is notified unless the current user wrote the blog.
							if(!MyApplication.mUser.getUserid().equals(blogUser.getUserid())) {
								// Code 4 with the blog id as payload.
								mBlogCenter.sendMessage(blogUser, blogId, 4, mXmppManager);
							}
						}
					}, new ReplyTask.FailCallback() {
						
						@Override
						public void fail() {
							ToastUtil.getToast(mContext, R.string.send_fail).show();
						}
					}).execute(MyApplication.mUser.getUserid(), blogId, repStr);
				}else {
					// Picking a comment through its reply link sets replyUser, so this fallback
					// applies only if it is still null.
					if(replyUser == null) {
						replyUser = user;
					}
					String repStr = ParseEmojiMsgUtil.convertToMsg(blog_detail_et_input.getText(), this);
					repStr = EmojiParser.getInstance(this).parseEmoji(repStr);
					new BlogCommentReplyTask(new BlogCommentReplyTask.SuccessCallback() {
						
						@Override
						public void success(String repId, long time) {
							
							// Uses the id and time returned by the server for the new reply.
							Reply reply = new Reply();
							reply.setId(repId);
							reply.setTime(time);
							reply.setOtherSideUser(replyUser);
							reply.setUser(MyApplication.mUser);
							String repStr = ParseEmojiMsgUtil.convertToMsg(blog_detail_et_input.getText(), BlogDetailActivity.this);
							repStr = EmojiParser.getInstance(BlogDetailActivity.this).parseEmoji(repStr);
							reply.setContent(repStr);
							
							addReplyToContainer(replyComment, replyContainerView, reply);
							// Notifies the addressee with code 5 and a "blogId,repId" payload.
							mBlogCenter.sendMessage(replyUser, blogId + "," + repId, 5, mXmppManager);
							
							// Clearing the target puts the next send back into top-level comment
							// mode.
							replyUser = null;
							replyComment = null;
							blog_detail_et_input.setHint("");
							blog_detail_et_input.setText("");
							
						}
					}, null).execute(MyApplication.mUser.getUserid(), replyUser.getUserid(), replyComment.getId(), repStr);
				}
			}
			break;
		default:
			break;
		}
		// super.onClick runs after the switch for every click, including ids the switch ignores.
		super.onClick(v);
	}
	
	/**
	 * 有新的表情被点中的回调接口的实现
	 */
	@Override
	public void callback(String codeStr) {
		// The chosen face is appended to the end of the text, not inserted at the cursor.
		blog_detail_et_input.append(EmojiParser.getInstance(this).addFace(this, codeStr));
	}
	
	/** 
	 * 隐藏键盘	
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)blog_detail_et_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The keyboard is hidden only when the input method manager reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow( blog_detail_et_input.getApplicationWindowToken() , 0);
		}
	}
	
	/**
	 * 连接xmpp
	 */
	private class XMPPServiceConnection implements ServiceConnection {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the binder into the IXmppManager proxy used by sendMessage.
			mXmppManager = IXmppManager.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
		}
		
	}
	
}
