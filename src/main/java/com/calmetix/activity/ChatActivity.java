/*
 * Shows one conversation, either with a person or with a group, and lets the user send text,
 * emoji, stickers, voice clips, photos, drawings, locations and videos. onCreate first reads the
 * launch extras. It then registers a content observer that reloads the session's rows from the
 * database whenever the message URI changes, and a connectivity receiver that resends failed
 * outgoing messages. After that it builds the views and listeners and loads the list. onStart
 * binds the IM service, whose IXmppManager is handed to MessageCenter on every send and to the
 * adapter, and a SIP service used for calls. Every new outgoing message passes through
 * sendChatMsg, which keeps the returned task and message so the video upload dialog can cancel
 * them.
 */
package com.calmetix.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normetix.api.ISipService;
import com.normetix.api.SipProfile;
import com.normetix.api.SipProfileState;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calmetix.R;
import com.calmetix.activity.fragment.ChartletFragment;
import com.calmetix.adapter.ChatListAdapter;
import com.calmetix.adapter.FaceSelectedListener;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.BlogCenter;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.common.ImageUtils;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.Message;
import com.calmetix.entity.UserBasic;
import com.calmetix.service.IMService;
import com.calmetix.task.DeferMessageTask;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.EmojiParser;
import com.calmetix.utils.LogController;
import com.calmetix.utils.NetworkUtil;
import com.calmetix.utils.ParseEmojiMsgUtil;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.UploadFileDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Receives sticker and emoji picks from ChartletFragment through callback. It also serves as the
 * click listener that setEvent registers with setOnClickListener(this) on the bottom bar and
 * extension views.
 */
public class ChatActivity extends BaseActivity implements FaceSelectedListener {
	/**
	 * mHandler handles this message code by reading an int "progress" and a long "length" from the
	 * message data and passing them to the upload dialog.
	 */
	public static final int HANDLER_UPLOAD_DIALOG_PROGRESS = 101;

	private LinearLayout chat_container;
	private ActionBar mActionBar;
	private PullToRefreshListView mListView;
	private LinearLayout chat_bottom_bar;
	private ImageView chat_bottom_iv_face;
	private ImageView chat_bottom_iv_extend;
	private EditText chat_bottom_et_input;
	private Button chat_bottom_btn_ok;
	private Button chat_bottom_btn_voice;
	private RelativeLayout chat_rl_bottom_function_area;

	private LinearLayout chat_ll_bottom_video;
	private Button chat_video_btn_shoot;
	private Button chat_video_btn_album;

	private ImageView chat_voice_view_image;
	private ImageView chat_voice_view_cancle;

	private RelativeLayout chat_voice_show_view;
	private TextView chat_voice_view_tv_hint;

	private LayoutInflater mInflater;
	/**
	 * Reads and deletes the stored chat rows. refreshData builds the displayed list from it.
	 */
	private MessageOperate mMessageOperate = new MessageOperate();
	private MessageCenter mMessageCenter = new MessageCenter();
	private ChatListAdapter mChatListAdapter;

	private String otherSideId;
	private String otherSideName;
	private String otherSideHeadpic;
	/**
	 * Built when the adapter asks to edit a message. While isModify is true, the next text send
	 * goes to modifyMsg with this object instead of creating a new message.
	 */
	private Message modifyMessage = null;
	private String sessionId;
	private String content;
	private int contentType;
	private int messageType;
	private boolean isGroup = false;
	/**
	 * These two flags record which panel the shared function area last held. Together with the
	 * area's visibility, showFace and showExtend use them to decide whether a tap hides the area
	 * or switches its content. No code path sets both flags to true.
	 */
	private boolean isShowExpand = false;
	private boolean isShowChartlet = false;
	private boolean isModify = false;
	/**
	 * Set by logic: 2 or 3 for a group, depending on isGroupOrJiuTuan, and 4 for a one-to-one
	 * chat. It stays 1 when that check returns anything else. It is passed to BlogActivity and to
	 * checkNewBlog.
	 */
	private int classify = 1;

	private static final int INPUT_TYPE_TEXT = 0;
	private static final int INPUT_TYPE_VOICE = 1;
	/**
	 * Decides what chat_bottom_btn_ok does on the next tap. INPUT_TYPE_TEXT sends the typed text
	 * and then switches to voice mode. INPUT_TYPE_VOICE swaps the text field for the hold-to-talk
	 * button.
	 */
	private int inputType = INPUT_TYPE_TEXT;

	/**
	 * Replaced as a whole by refreshData rather than changed in place. The adapter sees a new list
	 * only after setData.
	 */
	private List<com.calmetix.entity.Message> mMessageList;

	private IXmppManager mXmppManager;
	private XMPPServiceConnection mXMPPServiceConnection = new XMPPServiceConnection();

	private DeferMessageTask mDefermessageTask;
	private NetChangeReceiver mNetChangeReceiver;
	private UploadFileDialog mUploadFileDialog;

	private View mChartletView;
	private View mExtendView;

	private AsyncTask asyncTask;
	/**
	 * The task and message from the most recent sendChatMsg call. The upload dialog's stop
	 * callback cancels this task and deletes this message's row.
	 */
	private Message sendingMessage;

	/**
	 * Taken from the extras and written into every message that sendChatMsg builds. isPoop is only
	 * passed on to the adapter.
	 */
	private int module;
	private boolean isPoop = false;

	private ContentObserver mRefreshObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogController.d(TAG, "onCreate");
		setContentView(R.layout.activity_chat);
		// logic must run first because sessionId, otherSideId and isGroup feed everything below.
		// It calls finish() when there is no peer id, but finish() only schedules the close, so
		// the remaining setup steps still run.
		logic();
		// The observer's Handler is created here on the main thread, so onChange is delivered
		// there later, after initView has set mListView.
		registObserver();
		// 注册网络监听
		registReceiver();
		initView();
		setEvent();
		// initData runs last because it needs both the views and the loaded list to build the
		// adapter.
		initData();
	}

	// 网络监听器
	private void registReceiver() {
		mNetChangeReceiver = new NetChangeReceiver();
		IntentFilter netChangeFilter = new IntentFilter();
		netChangeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is removed in onDestroy through unRegistReceiver.
		registerReceiver(mNetChangeReceiver, netChangeFilter);
	}

	private class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Resending happens only when the network is available. Broadcasts that report a lost
			// connection do nothing.
			boolean isNet = NetworkUtil.isAvailable(context);
			if (isNet) {
				for (com.calmetix.entity.Message message : mMessageList) {
					// 有些发送不出去！
					if (message.isSend() && !message.isSendSucc()) {
						message.setRecordUserId(otherSideId);
						mMessageCenter.resendChatMsg(mContext, mHandler, mXmppManager, message);
					}
				}
			}
		}

	}

	private void unRegistReceiver() {
		if (mNetChangeReceiver != null) {
			unregisterReceiver(mNetChangeReceiver);
		}
	}

	@Override
	protected void onStart() {
		LogController.d(TAG, "onStart");
		Intent serviceIntent = new Intent(mContext, IMService.class);
		// Both services are bound on every start. The IM binding is undone in onStop, while the
		// SIP binding is undone in onDestroy.
		bindService(serviceIntent, mXMPPServiceConnection, Context.BIND_AUTO_CREATE);
		// 绑定sip服务
		bindService(new Intent("com.normetix.service.IMeService").setPackage(getPackageName()), sipConnection, BIND_AUTO_CREATE);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/*
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void logic() {
		LogController.d(TAG, "logic");
		Bundle bundle = getIntent().getExtras();
		isGroup = bundle.getBoolean("is_group");
		otherSideId = bundle.getString("other_side_id");
		otherSideName = bundle.getString("other_side_name");
		otherSideHeadpic = bundle.getString("other_side_headpic");
		sessionId = bundle.getString("session_id");
		module = bundle.getInt("module", Constants.MESSAGE_FOR_DEFAULT);
		isPoop = bundle.getBoolean("is_poop", false);
		// This is the key that the photograph branch of onClick writes into this activity's
		// intent, so a path stored there is read back here.
		if (bundle.containsKey("tmp_img_path")) {
			tempPhotoPath = bundle.getString("tmp_img_path");
		}
		LogController.d(TAG, "logic isGroup:" + isGroup + "--otherSideId:" + otherSideId);
		if (TextUtils.isEmpty(otherSideId)) {
			finish();
		}
		if (isGroup) {
			// The 1 and 2 results map to classify 2 and 3. Any other result leaves the default of
			// 1.
			int result = mMessageCenter.isGroupOrJiuTuan(mContext, otherSideId);
			if (result == 1) {
				classify = 2;
			} else if (result == 2) {
				classify = 3;
			}
		} else {
			classify = 4;
		}
	}

	private void registObserver() {
		mRefreshObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				// The list is reloaded from the database and given to the adapter if it exists.
				// Selecting position size then scrolls the view to the newest row.
				refreshData();
				if (mChatListAdapter != null) {
					mChatListAdapter.setData(mMessageList);
					mChatListAdapter.notifyDataSetChanged();
				}
				mListView.getRefreshableView().setSelection(mMessageList.size());
				super.onChange(selfChange);
			}

		};
		// notifyForDescendants is true, so changes to any URI under MESSAGE_LIST_URI also trigger
		// a reload.
		getContentResolver().registerContentObserver(Constants.MESSAGE_LIST_URI, true, mRefreshObserver);
	}

	private void initView() {
		chat_container = (LinearLayout) findViewById(R.id.chat_container);
		mActionBar = (ActionBar) findViewById(R.id.chat_actionbar);
		mListView = (PullToRefreshListView) findViewById(R.id.chat_listview);
		chat_bottom_bar = (LinearLayout) findViewById(R.id.chat_bottom_bar);
		chat_bottom_iv_face = (ImageView) findViewById(R.id.chat_bottom_iv_face);
		chat_bottom_iv_extend = (ImageView) findViewById(R.id.chat_bottom_iv_extend);
		chat_bottom_et_input = (EditText) findViewById(R.id.chat_bottom_et_input);
		chat_bottom_btn_ok = (Button) findViewById(R.id.chat_bottom_btn_ok);
		chat_bottom_btn_voice = (Button) findViewById(R.id.chat_bottom_btn_voice);
		chat_rl_bottom_function_area = (RelativeLayout) findViewById(R.id.chat_rl_bottom_function_area);
		chat_voice_view_image = (ImageView) findViewById(R.id.chat_voice_view_image);
		chat_voice_view_cancle = (ImageView) findViewById(R.id.chat_voice_view_cancle);
		chat_video_btn_shoot = (Button) findViewById(R.id.chat_video_btn_shoot);
		chat_video_btn_album = (Button) findViewById(R.id.chat_video_btn_album);
		chat_ll_bottom_video = (LinearLayout) findViewById(R.id.chat_ll_bottom_video);
		chat_voice_show_view = (RelativeLayout) findViewById(R.id.chat_voice_show_view);
		chat_voice_view_tv_hint = (TextView) findViewById(R.id.chat_voice_view_tv_hint);
		// mExtendView and mChartletView are found in the layout here and are later moved into
		// chat_rl_bottom_function_area by showExtend and showFace.
		mExtendView = findViewById(R.id.chat_ll_bottom_expend);
		chat_extend_images = (TextView) findViewById(R.id.chat_extend_images);
		chat_extend_photograph = (TextView) findViewById(R.id.chat_extend_photograph);
		chat_extend_call = (TextView) findViewById(R.id.chat_extend_call);
		chat_extend_canvas = (TextView) findViewById(R.id.chat_extend_canvas);
		chat_extend_location = (TextView) findViewById(R.id.chat_extend_location);
		chat_extend_video = (TextView) findViewById(R.id.chat_extend_video);
		mChartletView = findViewById(R.id.chat_rl_bottom_face);
		ChartletFragment mChartletFragment = (ChartletFragment) getSupportFragmentManager().findFragmentById(
				R.id.chat_fragment_face);
		// The fragment comes from the layout, so it already exists after setContentView, and
		// sticker picks reach callback.
		mChartletFragment.setFaceSelectedListener(this);
	}

	private void setEvent() {
		mActionBar.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mActionBar.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the new-content marker that HANDLER_CHECK_NEW_BLOG turns on, then opens
				// the peer's page with classify and the peer's id, name and picture.
				mActionBar.showNewView(false);
				Intent intent = new Intent(mContext, BlogActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("classify", classify);
				bundle.putParcelable("basis_user",
						new UserBasic(otherSideId, otherSideName, otherSideHeadpic));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		chat_bottom_btn_ok.setOnClickListener(this);
		chat_bottom_iv_extend.setOnClickListener(this);
		chat_bottom_iv_face.setOnClickListener(this);
		chat_bottom_et_input.setOnClickListener(this);
		chat_extend_images.setOnClickListener(this);
		chat_extend_photograph.setOnClickListener(this);
		chat_extend_call.setOnClickListener(this);
		chat_extend_canvas.setOnClickListener(this);
		chat_extend_location.setOnClickListener(this);
		chat_extend_video.setOnClickListener(this);
		chat_video_btn_shoot.setOnClickListener(this);
		chat_video_btn_album.setOnClickListener(this);

		chat_bottom_et_input.setOnClickListener(this);

		chat_bottom_et_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a change that removes one character and leaves the field empty switches to
				// voice mode. For example, deleting the single "a" from "a" gives before=1 and
				// length=0, so the mode becomes VOICE. Clearing five characters at once gives
				// before=5, so the mode becomes TEXT. The onClick send path calls setText("") and
				// then forces VOICE itself, which overrides whatever this sets.
				if ((before == 1 && s.length() == 0)) {
					chat_bottom_btn_ok.setText(R.string.voice/* "语音" */);
					inputType = INPUT_TYPE_VOICE;
				} else {
					chat_bottom_btn_ok.setText(R.string.send/* "发送" */);
					inputType = INPUT_TYPE_TEXT;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		chat_bottom_et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					hideKeyboard();
				}
				// Returning false lets the default editor action run after the keyboard is hidden.
				return false;
			}
		});

		chat_bottom_et_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field gains focus, the video chooser and the function area close so
				// that the keyboard has the space, and both panel flags are reset.
				if (hasFocus) {
					chat_ll_bottom_video.setVisibility(View.GONE);
					if (chat_rl_bottom_function_area.getVisibility() == View.VISIBLE) {
						chat_rl_bottom_function_area.setVisibility(View.GONE);
						isShowChartlet = false;
						isShowExpand = false;
					}
				}
			}
		});

		chat_bottom_btn_voice.setOnTouchListener(new View.OnTouchListener() {
			// This is the y position of the press that is still in progress. It is kept on the
			// listener so that ACTION_MOVE can measure how far the finger has moved up.
			float startY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 识别动作
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startY = event.getY();
					startRecord();
					chat_voice_show_view.setVisibility(View.VISIBLE);
					chat_bottom_btn_voice.setText(R.string.btn_loosen_over/* "松开结束" */);
					break;
				case MotionEvent.ACTION_MOVE:
					// 当点击时当y轴的值>xxx个像素点的话，提示释放取消！相反则正常发送。
					if (startY - event.getY() > 200) {
						chat_voice_view_tv_hint.setText(R.string.btn_loosen_cancel_send/* "松开取消发送" */);
						chat_voice_view_image.setVisibility(View.GONE);
						chat_voice_view_cancle.setVisibility(View.VISIBLE);

					} else {
						chat_voice_view_tv_hint.setText(R.string.btn_move_up_cancel_send/* "手指上滑，取消发送" */);
						chat_voice_view_image.setVisibility(View.VISIBLE);
						chat_voice_view_cancle.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// The recorder keeps running for one more second after the finger lifts. The
					// measured voiceTime therefore includes that second, and the bubble is hidden
					// only when recording stops. A new press runs this at once, after it has moved
					// startY, so the press that is ending is kept here. A press the system takes
					// away (ACTION_CANCEL) stops the recording the same way but sends nothing.
					final float downY = startY;
					final float upY = event.getY();
					final boolean cancelled = event.getAction() == MotionEvent.ACTION_CANCEL;
					mPendingStopRecord = new Runnable() {

						@Override
						public void run() {
							mPendingStopRecord = null;
							// This is read before stopRecord, which clears mMediaRecorder. A
							// recording that failed to start therefore leaves this false and sends
							// nothing.
							boolean recorded = mMediaRecorder != null;
							stopRecord();
							chat_voice_show_view.setVisibility(View.GONE);
							chat_bottom_btn_voice.setText(R.string.btn_press_spack/* "按住说话" */);
							// Uses the same 200 px limit as the move hint. The clip length
							// voiceTime is passed as the expand parameter.
							if (recorded && !cancelled && downY - upY < 200) {
								sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_VOICE,
										voicePath, voiceTime + "");
							}
						}
					};
					mHandler.postDelayed(mPendingStopRecord, 1000);
					break;
				}
				// Consuming every event keeps the move and up events coming to this button.
				return true;
			}
		});
	}

	private void initData() {
		mActionBar.setTitle(otherSideName);

		// The list must be loaded before the adapter is built, because the constructor receives
		// it.
		refreshData();

		mChatListAdapter = new ChatListAdapter(mContext, mMessageList, isGroup, isPoop, chat_container, mMessageCenter,
				new ChatListAdapter.InputTextContentListener() {

					@Override
					public void setMessage(Message message) {
						// The copy keeps the original's peer data, content, group flag and mark,
						// but uses the modify message type. The content is then put into the input
						// field for editing.
						modifyMessage = new Message(message.getOtherSideId(), message
								.getOtherSideName(),
								message.getOtherSideHeadpic(), Constants.MESSAGE_TYPE_CHAT_MODIFY, Constants.MESSAGE_CONTENT_TYPE_DEFAULT, message.getContent(),
								message.isGroup(), message.getMark());
						chat_bottom_et_input.setText(message.getContent());
						isModify = true;
					}
				});

		mChatListAdapter.setResendMsgListener(new ChatListAdapter.ResendMsgListener() {

			@Override
			public void sendMessage(Message message) {
				message.setRecordUserId(otherSideId);
				mMessageCenter.resendChatMsg(mContext, mHandler, mXmppManager, message);
			}
		});
		mListView.setAdapter(mChatListAdapter);

		// The handler is passed so that a positive check can reach HANDLER_CHECK_NEW_BLOG, which
		// shows the marker in the action bar.
		new BlogCenter(mContext).checkNewBlog(otherSideId, classify, mHandler);
	}

	private void refreshData() {
		// An empty or unknown sessionId still replaces the list with whatever queryChatRecord
		// returns for it.
		mMessageList = mMessageOperate.queryChatRecord(mContext, sessionId);
	}

	/*
	 * (non-Javadoc)覆盖父类click方法
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_bottom_iv_face:
			showFace();
			hideKeyboard();
			break;
		case R.id.chat_bottom_iv_extend:
			showExtend();
			hideKeyboard();
			break;
		// Tapping the field hides the video chooser and the function area. Unlike the focus
		// listener, it clears only isShowExpand.
		case R.id.chat_bottom_et_input:
			chat_ll_bottom_video.setVisibility(View.GONE);
			if (chat_rl_bottom_function_area.getVisibility() == View.VISIBLE) {
				chat_rl_bottom_function_area.setVisibility(View.GONE);
				isShowExpand = false;
			}
			break;
		case R.id.chat_bottom_btn_ok:
			if (inputType == INPUT_TYPE_TEXT) {
				// Typed text goes through ParseEmojiMsgUtil and then EmojiParser before sending.
				// An empty field sends nothing but still resets the bar to voice mode below.
				if (!TextUtils.isEmpty(chat_bottom_et_input.getText())) {
					String msgStr = ParseEmojiMsgUtil.convertToMsg(chat_bottom_et_input.getText(),
							this);
					msgStr = EmojiParser.getInstance(this).parseEmoji(msgStr);
					if (isModify) {
						modifyMessage.setContent(msgStr);
						// A null handler is passed, so an edit sends no progress or dismiss
						// messages to this screen.
						mMessageCenter.modifyMsg(mContext, null, mXmppManager, modifyMessage);
						isModify = false;
					} else {
						sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_DEFAULT, msgStr, null);
					}
				}
				chat_bottom_btn_voice.setVisibility(View.GONE);
				chat_bottom_et_input.setVisibility(View.VISIBLE);
				chat_bottom_et_input.setText("");
				inputType = INPUT_TYPE_VOICE;
				chat_bottom_btn_ok.setText(R.string.voice/* "语音" */);
			} else if (inputType == INPUT_TYPE_VOICE) {
				inputType = INPUT_TYPE_TEXT;
				chat_bottom_btn_voice.setVisibility(View.VISIBLE);
				chat_bottom_et_input.setVisibility(View.GONE);
				chat_bottom_btn_ok.setText(R.string.send/* "发送" */);
			}
			break;
		case R.id.chat_extend_images:
			Bundle bundle = new Bundle();
			bundle.putInt("operate_code", AlbumActivity.OPERATE_CHAT_SINGLE);
			// AlbumActivity returns the picked image path as "img_path", which the
			// REQUEST_CODE_PHOTO branch reads.
			redictToActivity(AlbumActivity.class, REQUEST_CODE_PHOTO, bundle);

			break;
		case R.id.chat_extend_photograph:
			// Each photo gets a file name based on the current time. The path is also put into
			// this activity's intent under "tmp_img_path", the key that logic reads.
			tempPhotoPath = DirManager.getTmpImgDir() + System.currentTimeMillis() + ".jpg";
			setIntent(getIntent().putExtra("tmp_img_path", tempPhotoPath));
			CommonUtils.photograph(this, tempPhotoPath, REQUEST_CODE_CAMERA);
			break;
		case R.id.chat_extend_call:
			placeCallWithOption(null, otherSideId);
			break;
		case R.id.chat_extend_canvas:
			redictToActivity(DrawActivity.class, REQUEST_CODE_CANVAS, null);
			break;
		case R.id.chat_extend_location:
			redictToActivity(LocationShareActivity.class, REQUEST_CODE_LOCATION, null);
			break;
		case R.id.chat_extend_video:
			// The video chooser row replaces the function area, but the panel flags are left
			// unchanged.
			chat_rl_bottom_function_area.setVisibility(View.GONE);
			chat_ll_bottom_video.setVisibility(View.VISIBLE);
			break;
		case R.id.chat_video_btn_shoot:
			// The target path is kept in a field because REQUEST_CODE_SHOOT_VIDEO reads the file
			// back from it.
			tmpVideoPath = DirManager.getTmpImgDir() + System.currentTimeMillis() + ".mp4";
			CommonUtils.shootVideo(this, tmpVideoPath, REQUEST_CODE_SHOOT_VIDEO);
			chat_ll_bottom_video.setVisibility(View.GONE);
			break;
		case R.id.chat_video_btn_album:
			Intent intent = new Intent();
			intent.setType("video/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, REQUEST_CODE_VIDEO);
			chat_ll_bottom_video.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 显示表情
	 */
	private void showFace() {
		chat_ll_bottom_video.setVisibility(View.GONE);
		// If the area is visible and not holding the extension panel, it must be holding stickers,
		// so the tap hides it. If the area is hidden or holds the extension panel, the stickers
		// are shown instead.
		if (chat_rl_bottom_function_area.getVisibility() == View.VISIBLE && !isShowExpand) {
			chat_rl_bottom_function_area.setVisibility(View.GONE);
			isShowChartlet = false;
			isShowExpand = false;
		} else {
			chat_rl_bottom_function_area.setVisibility(View.VISIBLE);
			// The area's current child is removed first, so the panel being added is the only one
			// in the area.
			chat_rl_bottom_function_area.removeAllViews();
			chat_rl_bottom_function_area.addView(mChartletView);
			isShowChartlet = true;
			isShowExpand = false;
		}
	}

	/**
	 * 显示扩展项
	 */
	private void showExtend() {
		chat_ll_bottom_video.setVisibility(View.GONE);
		// Mirrors showFace: a second tap on the extension icon closes the area, while a tap made
		// while stickers are shown switches to the extension panel.
		if (chat_rl_bottom_function_area.getVisibility() == View.VISIBLE && !isShowChartlet) {
			chat_rl_bottom_function_area.setVisibility(View.GONE);
			isShowExpand = false;
			isShowChartlet = false;
		} else {
			chat_rl_bottom_function_area.setVisibility(View.VISIBLE);
			chat_rl_bottom_function_area.removeAllViews();
			chat_rl_bottom_function_area.addView(mExtendView);
			isShowExpand = true;
			isShowChartlet = false;
		}
	}

	/*
	 * 发送消息
	 */
	private void sendChatMsg(int contentType, String content, String expandPar) {
		// In a group, a failed checkProhibitSpeak shows a toast, and no message is built or sent.
		if (isGroup) {
			boolean result = mMessageCenter.checkProhibitSpeak(mContext, otherSideId);
			if (!result) {
				ToastUtil.getToast(mContext, R.string.toast_prohibit_speak).show();
				return;
			}
		}

		Message message = new Message(otherSideId, otherSideName, otherSideHeadpic,
				isGroup ? Constants.MESSAGE_TYPE_GROUP_CHAT : Constants.MESSAGE_TYPE_DEFAULT_CHAT, contentType, content, isGroup, null);
		message.setModule(module);
		if (expandPar != null)
			message.setExpandPar(expandPar);

		LogController.d(TAG, "sendChatMsg");
		// The task and its message are kept so the upload dialog's stop button can cancel an
		// in-progress video send and delete its row.
		asyncTask = mMessageCenter.chatMsg(mContext, mHandler, mXmppManager, message);
		sendingMessage = message;
	}

	@Override
	protected void onStop() {
		LogController.d(TAG, "onStop");
		// Only the IM service is unbound here, and it is bound again on the next onStart.
		unbindService(mXMPPServiceConnection);
		super.onStop();
	}

	private class XMPPServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mXmppManager = IXmppManager.Stub.asInterface(service);
			LogController.d(TAG, "onServiceConnected");
			// The adapter is built in onCreate, before onStart binds, so in the usual order it
			// already exists and gets the manager here.
			if (mXmppManager != null && mChatListAdapter != null) {
				mChatListAdapter.setXmppManager(mXmppManager);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mXmppManager = null;
			LogController.d(TAG, "onServiceDisconnected");
		}
	}

	/**
	 * Request codes for startActivityForResult. onActivityResult chooses the follow-up step by
	 * these codes.
	 */
	private static final int REQUEST_CODE_CAMERA = 10001;
	private static final int REQUEST_CODE_PHOTO = 10002;
	private static final int REQUEST_CODE_CANVAS = 10003;
	private static final int REQUEST_CODE_LOCATION = 10004;
	private static final int REQUEST_CODE_VIDEO = 10005;
	private static final int REQUEST_CODE_SHOOT_VIDEO = 10006;
	/**
	 * Created on the main thread with no looper argument, so every case runs on the UI thread and
	 * may touch views directly.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A video resent from a screen that sent none has no upload dialog, so progress, like
			// the two dismiss codes, checks for null first.
			case HANDLER_UPLOAD_DIALOG_PROGRESS:
				int progress = msg.getData().getInt("progress");
				long length = msg.getData().getLong("length");
				if (mUploadFileDialog != null) {
					mUploadFileDialog.setFileProgress(progress, length);
				}
				break;
			case Constants.HANDLER_SEND_MSG_SUCCESS:
				if (mUploadFileDialog != null) {
					mUploadFileDialog.dismiss();
				}
				break;
			case Constants.HANDLER_SEND_MSG_FAIL:
				if (mUploadFileDialog != null) {
					mUploadFileDialog.dismiss();
				}
				break;
			case Constants.HANDLER_CHECK_NEW_BLOG:
				mActionBar.showNewView(true);
				break;
			}
		}
	};

	/**
	 * Each run samples the microphone level once. updateMicStatus posts this runnable again until
	 * the recorder is released.
	 */
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	private MediaRecorder mMediaRecorder;
	private String voicePath;
	private Runnable mPendingStopRecord;

	private long startVoiceTime;
	private long voiceTime;

	public void startRecord() {
		Log.d(TAG, "startRecord");
		// A press made during the one-second delay after the previous release ends that recording
		// at once, possibly sending it, before the recorder is set up again.
		if (mPendingStopRecord != null) {
			mHandler.removeCallbacks(mPendingStopRecord);
			mPendingStopRecord.run();
		}
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		}
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Each recording has its own file: an earlier one may still wait for its upload or a resend.
		voicePath = DirManager.getRootDir() + System.currentTimeMillis() + ".amr";
		mMediaRecorder.setOutputFile(voicePath);
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// The start time is set only after start succeeds. On failure the recorder is released
			// and cleared, so stopRecord and the send check skip it.
			startVoiceTime = CommonUtils.getCurrentTime();
			updateMicStatus();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	public void stopRecord() {
		Log.d(TAG, "stopRecord");
		if (mMediaRecorder != null) {
			mMediaRecorder.stop();
			mMediaRecorder.release();
			mMediaRecorder = null;
			// The length is measured only when a recorder was running, so a failed start keeps the
			// previous voiceTime value.
			voiceTime = CommonUtils.getCurrentTime() - startVoiceTime;
		}
	}

	private void updateMicStatus() {
		if (mMediaRecorder != null) {
			// getMaxAmplitude reports the peak since the previous call, so each sample covers
			// about SPACE ms. Integer division by BASE, then 20*log10, gives the level, and the
			// level divided by 4 picks the image. For example, 1200/600=2 gives 6 dB, which is
			// bucket 1. 6000/600=10 gives 20 dB, which is bucket 5 and shows image 4. 32767/600=54
			// gives 34 dB, which is bucket 8, and no case handles it, so the image stays as it
			// was.
			int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
			int db = 0;// 分贝
			if (ratio > 1) {
				db = (int) (20 * Math.log10(ratio));
			}
			LogController.d("fenbeizhi" + db + "     " + Math.log10(ratio));
			switch (db / 4) {
			case 0:
				chat_voice_view_image.setImageResource(R.drawable.voice_talking_0);
				break;
			case 1:
				chat_voice_view_image.setImageResource(R.drawable.voice_talking_1);
				break;
			case 2:
				chat_voice_view_image.setImageResource(R.drawable.voice_talking_2);
				break;
			case 3:
				chat_voice_view_image.setImageResource(R.drawable.voice_talking_3);
				break;
			case 4:
				chat_voice_view_image.setImageResource(R.drawable.voice_talking_4);
				break;
			case 5:
				chat_voice_view_image.setImageResource(R.drawable.voice_talking_4);
				break;
			}

			// The chain of posts continues only while mMediaRecorder is non-null. After stopRecord
			// clears it, the next run ends the chain.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);

		}
	}

	private String tempPhotoPath = "";
	private String tmpVideoPath;
	/**
	 * Divisor for the amplitude, and the sampling interval in milliseconds.
	 */
	private int BASE = 600;
	private int SPACE = 100;// 间隔取样时间

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogController.d(TAG, "onActivityResult");
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CAMERA:
				final ImageItem imageItem2 = ImageUtils.imageHanlder(tempPhotoPath);
				// imageHanlder returns the path to send together with the image's width and
				// height.
				tempPhotoPath = imageItem2.getPhotoPath();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// The send runs one second later and reads tempPhotoPath at that moment,
						// not when it was posted.
						sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_IMAGE, tempPhotoPath, imageItem2.getWidth()
								+ "," + imageItem2.getHeight());
					}
				}, 1000);

				break;
			case REQUEST_CODE_PHOTO:
				tempPhotoPath = data.getStringExtra("img_path");
				ImageItem imageItem = ImageUtils.imageHanlder(tempPhotoPath);
				tempPhotoPath = imageItem.getPhotoPath();
				sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_IMAGE, tempPhotoPath, imageItem.getWidth() + ","
						+ imageItem.getHeight());
				break;
			case REQUEST_CODE_CANVAS:
				// Drawings are sent without width and height.
				tempPhotoPath = data.getStringExtra("draw_img");
				sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_IMAGE, tempPhotoPath, null);
				break;
			case REQUEST_CODE_LOCATION:
				// The location's image path becomes the content, and the "latlng" extra becomes
				// the expand parameter.
				tempPhotoPath = data.getStringExtra("img_path");
				String latlng = data.getStringExtra("latlng");
				sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_LOCAL, tempPhotoPath, latlng);
				break;

			case REQUEST_CODE_VIDEO:
				if (data != null) {
					Uri uri = data.getData();
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();

						// A missing DATA column or a null path ends the handling, so nothing is
						// sent.
						int pathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
						String path = pathIndex < 0 ? null : cursor.getString(pathIndex);
						if (path == null) {
							return;
						}

						int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
						String size = sizeIndex < 0 ? null : cursor.getString(sizeIndex);
						// The size comes from the SIZE column when it is present, and from the
						// file's length otherwise.
						long fileSize = size != null ? Long.parseLong(size) : new File(path).length();

						// The limit is 60*1024*1024 = 62,914,560 bytes. A larger file shows a
						// toast and is not sent.
						if (fileSize > 60 * 1024 * 1024) {

							ToastUtil.getToast(this, R.string.toast_file_size_large).show();
							return;
						}

						// 获取视频缩略图
						int id = cursor.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = false;
						options.inPreferredConfig = Bitmap.Config.ARGB_8888;
						Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
								getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, options);

						String smallPicPath = DirManager.getTmpImgDir() + System.currentTimeMillis()
								+ ".png";
						try {
							// A failure to write the thumbnail is only logged, and the video is
							// still sent with that thumbnail path.
							CommonUtils.bitmapToFile(bitmap, smallPicPath);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						// The dialog is created before the send, so progress and dismiss messages
						// from the send find it in mUploadFileDialog.
						mUploadFileDialog = new UploadFileDialog(this, 1,
								new UploadFileDialog.UploadListener() {

									@Override
									public void stop() {
										if (asyncTask != null) {
											asyncTask.cancel(true);
										}

										// The list is reloaded from the database by the content
										// observer, and the video's row is removed by its mark.
										new MessageOperate().deleteByMark(
												ChatActivity.this,
												sendingMessage.getMark(),
												true);
									}
								});
						mUploadFileDialog.show();
						mUploadFileDialog.setSizeVisible(View.GONE);
						mUploadFileDialog.setFileIndexImg(bitmap);
						sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_VIDEO, path, smallPicPath);
					}
				}

				break;

			case REQUEST_CODE_SHOOT_VIDEO:
				File vFile = new File(tmpVideoPath);

				// A file that does not exist has length 0, so it passes this check.
				if (vFile.length() > 60 * 1024 * 1024) {

					ToastUtil.getToast(this, R.string.toast_file_size_large).show();
					return;
				}

				Bitmap thumBitmap = getVideoThumbnail(vFile);
				String smallPicPath = DirManager.getTmpImgDir() + System.currentTimeMillis()
						+ ".png";
				try {
					CommonUtils.bitmapToFile(thumBitmap, smallPicPath);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				// Uses the same stop behaviour as the album branch: cancel the task, then delete
				// the row by its mark so the observer reloads the list.
				mUploadFileDialog = new UploadFileDialog(this, 1, new UploadFileDialog.UploadListener() {

					@Override
					public void stop() {
						if (asyncTask != null) {
							asyncTask.cancel(true);
						}
						new MessageOperate().deleteByMark(ChatActivity.this,
								sendingMessage.getMark(), true);
					}
				});
				mUploadFileDialog.show();
				mUploadFileDialog.setSizeVisible(View.GONE);
				mUploadFileDialog.setFileIndexImg(thumBitmap);
				sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_VIDEO, tmpVideoPath, smallPicPath);
				break;
			}
		}
	}

	/**
	 * Takes a MINI_KIND frame and scales it to 500x500 with extractThumbnail. The recycle option
	 * frees the intermediate bitmap.
	 */
	private Bitmap getVideoThumbnail(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(),
				MediaStore.Images.Thumbnails.MINI_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, 500, 500,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	public void callback(String codeStr) {
		ToastUtil.getToast(mContext, "codeStr:" + codeStr).show();
		// Codes starting with "emoji" are appended to the input as faces, and the text field is
		// brought back if the voice button was showing. Any other code is sent directly as a
		// sticker message whose content is the code.
		if (codeStr.startsWith("emoji")) {
			if (chat_bottom_et_input.getVisibility() == View.GONE
					&& chat_bottom_btn_voice.getVisibility() == View.VISIBLE) {
				chat_bottom_btn_voice.setVisibility(View.GONE);
				chat_bottom_et_input.setVisibility(View.VISIBLE);
			}
			chat_bottom_et_input.append(EmojiParser.getInstance(this).addFace(this, codeStr));
		} else {
			sendChatMsg(Constants.MESSAGE_CONTENT_TYPE_CHARTLET, codeStr, null);
		}
	}

	private ISipService sipService;

	private void placeCallWithOption(Bundle b, String account) {
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_STATUS_URI, null, null, null, null);
		if (c != null) {
			// Only the first row of the account status table decides whether a call may be placed.
			// With no row or an invalid state the method returns early with a toast.
			if (!c.moveToFirst() || !new SipProfileState(c).isValidForCall()) {
				c.close();
				ToastUtil.getToast(this, R.string.toast_bad_network).show();
				return;
			}
			c.close();
		}
		// With no SIP binding yet, nothing happens after the status check passes.
		if (sipService != null) {
			try {
				sipService.makeCallWithOptions(account, 2, b);
			} catch (RemoteException e) {

			}
		}
	}

	private ServiceConnection sipConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			sipService = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			sipService = null;
		}

	};

	private TextView chat_extend_images;
	private TextView chat_extend_photograph;
	private TextView chat_extend_call;
	private TextView chat_extend_canvas;
	private TextView chat_extend_location;
	private TextView chat_extend_video;

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) chat_bottom_et_input.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method reports itself active, using the input
		// field's window token.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(chat_bottom_et_input.getApplicationWindowToken(), 0);
		}

	}

	@Override
	protected void onDestroy() {
		LogController.d(TAG, "onDestroy");
		// Releases what onCreate and onStart left registered: the SIP binding, the network
		// receiver and the content observer.
		if (sipConnection != null) {
			unbindService(sipConnection);
		}
		unRegistReceiver();
		if (mRefreshObserver != null) {
			getContentResolver().unregisterContentObserver(mRefreshObserver);
		}
		super.onDestroy();
	}
}
