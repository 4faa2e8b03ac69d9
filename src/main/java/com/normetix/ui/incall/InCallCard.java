/*
 * Shows one SIP call on an in-call card: it inflates the layout, binds its controls, and redraws
 * them each time setCallState receives a SipCallSession. Each update refreshes the caller's
 * nickname and picture from a friends content provider, sets the status text, timer and
 * answer/hang-up buttons for the invite state, and adds, shows or hides a video render surface
 * when the "use_video" preference was on at construction. Button clicks and the mic and speaker
 * checkboxes become IOnCallActionTrigger codes, which go with the current session to the listener
 * set by setOnTriggerListener. terminate detaches the video window from the call.
 */
package com.normetix.ui.incall;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.normetix.R;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipUri;
import com.normetix.models.CallerInfo;
import com.normetix.service.IMeService;
import com.normetix.utils.ExtraPlugins;
import com.normetix.utils.Log;
import com.normetix.utils.PreferencesProviderWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.webrtc.videoengine.ViERenderer;

/**
 * Serves as the click listener for the three call buttons; its two MenuBuilder.Callback methods do
 * nothing.
 */
public class InCallCard extends FrameLayout implements View.OnClickListener, MenuBuilder.Callback {
	private static final String THIS_FILE = "InCallCard";
	private static final int LOAD_CALLER_INFO = 0;

	private Context mContext;
	/**
	 * Filled once in the constructor with plugins that answer the call-plugin intent action.
	 */
	private Map<String, ExtraPlugins.DynActivityPlugin> incallPlugins;
	private PreferencesProviderWrapper prefs;
	//控件面板
    private ImageView in_call_iv_head;
    private TextView in_call_tv_nickname;
    private TextView in_call_tv_status;
    private Chronometer in_call_chm_time;

    private Button in_call_btn_couple;
    private Button in_call_btn_decline;
    private LinearLayout in_call_ll_answer;
    private CheckBox in_call_cb_mike;
    private CheckBox in_call_cb_speaker;
    private Button in_call_btn_connect;

    //透过参数，把数据传给实现界面
    private SipCallSession callInfo;
    private SurfaceView renderView;


	//记住上次显示的信息
	private String cachedRemoteUri = "";
	/**
	 * These two start values are also what setCallState restores when it gets a null session.
	 */
	private int cachedInvState = -1;
	private int cachedMediaState = 4;
	private boolean cachedVideo = false;
	/**
	 * True while the render surface is shown; it only changes inside the canVideo branch, so it
	 * stays false when video is off.
	 */
	private boolean hasVideo = false;
	/**
	 * Read once here, so changing the preference later does not affect a card that already exists.
	 */
	private boolean canVideo = false;

	private IOnCallActionTrigger onTriggerListener;

	public InCallCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
        // Attaching the views to this FrameLayout must happen before initControllerView, whose
        // findViewById calls search these children.
        mInflater.inflate(R.layout.in_call, this, true); //把子项加过来

        prefs = new PreferencesProviderWrapper(context);
        canVideo = prefs.getPreferenceBooleanValue("use_video");

        initControllerView();

        incallPlugins = ExtraPlugins.getDynActivityPlugins(context, "com.normetix.sipcall.action.HANDLE_CALL_PLUGIN");
		
	}
	/**
	 * Every id looked up here must exist in the in_call layout, because listeners are set on the
	 * results without null checks.
	 */
	private void initControllerView(){
		in_call_iv_head = (ImageView) findViewById(R.id.in_call_iv_head);
		in_call_tv_nickname = (TextView) findViewById(R.id.in_call_tv_nickname);
		in_call_tv_status = (TextView) findViewById(R.id.in_call_tv_status);
		in_call_chm_time = (Chronometer) findViewById(R.id.in_call_chm_time);
		
		
		
		in_call_ll_answer = (LinearLayout) findViewById(R.id.in_call_ll_answer);

		in_call_cb_mike = (CheckBox) findViewById(R.id.in_call_cb_mike);
		in_call_cb_speaker = (CheckBox) findViewById(R.id.in_call_cb_speaker);
		
		in_call_btn_couple = (Button) findViewById(R.id.in_call_btn_couple);
		in_call_btn_decline = (Button) findViewById(R.id.in_call_btn_decline);
		in_call_btn_connect = (Button) findViewById(R.id.in_call_btn_connect);

		
		// Checkbox listeners also fire when the state is changed from code, so any such change
		// still sends a mute or speaker event.
		in_call_cb_mike.setOnCheckedChangeListener(new MikeCheckedChange());
		in_call_cb_speaker.setOnCheckedChangeListener(new SpeakerCheckedChange());
		
		//下面button的监听
		in_call_btn_couple.setOnClickListener(this);
		in_call_btn_decline.setOnClickListener(this);
		in_call_btn_connect.setOnClickListener(this);
	}

	/**
	 * Synchronized on the card. Example with canVideo true: the first update with call id 3 and
	 * video creates the renderer and binds it to call 3. Later video updates only make it visible
	 * again, and an update without video hides it and shows the head image.
	 */
	synchronized public void setCallState(SipCallSession aCallInfo) {
		callInfo = aCallInfo;
		//针对当前callinfo无效的情况
		if (callInfo == null) {
			//Not yet set, just initialize in call screen
			updateElapsedTimer();
			// Name and avatar are not cleared here, because cachedRemoteUri is not reset.
			cachedInvState = -1;
			cachedMediaState = 4;
			cachedVideo = false;
		} else {
			updateRemoteName();//更新显示的名称
			updateElapsedTimer();//开始记录时间

			// The session values are cached only after the name and timer updates have run with
			// the new session.
			cachedInvState = callInfo.getCallState();
			cachedMediaState = callInfo.getMediaStatus();
			cachedVideo = callInfo.mediaHasVideo();
			
			if (canVideo) {
			    //检测媒体和callinfo
				if (callInfo.getCallId() < 0 || !cachedVideo) {
				    //不能传输媒体，或没有获得callinfo；
				    //如果视频窗口是有的，那么就不显示视频了
					if (renderView != null) {
                        renderView.setVisibility(View.GONE);
                        in_call_iv_head.setVisibility(View.VISIBLE);
					}
					hasVideo=false;
					//没有视频，就去掉
				}else{
				    //检查视频
					if (renderView == null) {
						// Created at most once per card; every later update only toggles its
						// visibility.
						renderView = ViERenderer.CreateRenderer(getContext(), true);
						in_call_iv_head.setVisibility(GONE);
						RelativeLayout callCardContainer = (RelativeLayout) findViewById(R.id.call_card_container);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        // Fills the container from its top and sides down to the call_action_bar.
                        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
                        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
                        layoutParams.addRule(RelativeLayout.ABOVE, R.id.call_action_bar);
                        renderView.setLayoutParams(layoutParams);
						// Index 0 puts the surface first among the container's children, so the
						// others draw on top of it.
						callCardContainer.addView(renderView, 0);
						Log.d(THIS_FILE, "Render window added");
						
						// Binds this surface to the call id; terminate passes null to undo this.
						IMeService.setVideoWindow(callInfo.getCallId(), renderView, false);
						View endCallBar = findViewById(R.id.end_call_bar);
						ViewGroup.LayoutParams params = endCallBar.getLayoutParams();
						// Runs only when the surface is first added, so the end_call_bar height
						// stays WRAP_CONTENT afterwards.
						params.height = LayoutParams.WRAP_CONTENT;
						endCallBar.setLayoutParams(params);
					} else {
						renderView.setVisibility(View.VISIBLE);
						in_call_iv_head.setVisibility(View.GONE);
					}
					hasVideo = true;
				}
			}
			// Called on every non-null update, and reports false whenever the preference is off.
			if(onTriggerListener!=null){
				onTriggerListener.onDisplayVideo(hasVideo && canVideo);
			}
		}
	}
	/**
	 * Does nothing when the remote contact is null or equals the cached one, ignoring case.
	 * Otherwise it looks up the simplified contact. A missing nickname shows "UNKNOWN", and a
	 * picture path of one character or less falls back to the placeholder drawable.
	 */
	private void updateRemoteName(){
		String aRemoteUri = callInfo.getRemoteContact();
		if (aRemoteUri != null) {
			if (!aRemoteUri.equalsIgnoreCase(cachedRemoteUri)) {
				cachedRemoteUri = aRemoteUri;

				// Only update if remote URI has changed
				String simpleContact = SipUri.getDisplayedSimpleContact(aRemoteUri);
				Map <String,String>  mapUserInfo = getUserInfo(simpleContact);
				in_call_tv_nickname.setText(mapUserInfo.get("nickname")==null?"UNKNOWN":mapUserInfo.get("nickname"));
				String imagePath = mapUserInfo.get("headpic");
				if(imagePath!=null&&imagePath.length()>1){
					ImageLoader.getInstance().displayImage(imagePath,in_call_iv_head, getOptions(R.drawable.ic_contact_picture_holo_dark));
				}else{
					in_call_iv_head.setImageResource(R.drawable.ic_contact_picture_holo_dark);
				}
			}
		}
		if (cachedInvState == callInfo.getCallState()&& cachedMediaState == callInfo.getMediaStatus()) {		}
	}

	/**
	 * 透过显示头像
	 */
	private DisplayImageOptions getOptions(int head){
		// Uses the same drawable while loading, for an empty URI and on failure. RGB_565 stores
		// two bytes per pixel instead of four, at the cost of alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(head)	//加载图片时的图片
		.showImageForEmptyUri(head)	//没有图片资源时的默认图片
		.showImageOnFail(head)	//加载失败的图片
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	//获取需要的数据
	private Map<String, String> getUserInfo(String account) {  
		// Matches friend_id against the account and reads only the first row. With no row or a
		// null cursor it returns an empty map, so the caller's get calls return null. The cursor
		// is closed on both paths.
		ContentResolver resolver = mContext.getContentResolver();  
		String friendsUri = "content://com.calmetix.provider/friend";  
		Uri uri = Uri.parse(friendsUri);
		Cursor cursor = resolver.query(uri,new String[]{"headpic","nickname"},"friend_id = ?", new String[]{account}, null );
		Map<String, String> map ;  
		if (cursor != null && cursor.moveToFirst()) { 
			int headpicColumn = cursor.getColumnIndex("headpic");
			int nicknameColumn = cursor.getColumnIndex("nickname");

			String headpic = cursor.getString(headpicColumn); 
			String nickname = cursor.getString(nicknameColumn); 
			map = new HashMap<String, String>();
			map.put("headpic", headpic);
			map.put("nickname", nickname);  
		}else{
			map = new HashMap<String, String>(); 
		}
		if (cursor != null) {
			cursor.close();
		}
		return map;  
	}

	/**
	 * 更新记录时间
	 */
	private void updateElapsedTimer() {
		// Tick elapsed time display
		if (callInfo == null) {
			// With no session, the chronometer is stopped but left visible and showing its last
			// value.
			in_call_chm_time.stop();
			in_call_chm_time.setVisibility(View.VISIBLE);
		} else {
			// Chronometer bases use the SystemClock.elapsedRealtime timebase, so getConnectStart
			// must use that clock for the elapsed time to be correct.
			in_call_chm_time.setBase(callInfo.getConnectStart());
			int state = callInfo.getCallState();
			android.util.Log.i(THIS_FILE, ""+callInfo.getCallId());
			
			switch (state) {
			case SipCallSession.InvState.NULL:
				in_call_chm_time.setVisibility(View.GONE);
				in_call_tv_status.setText(R.string.call_state_null);
				break;
			case SipCallSession.InvState.CALLING:
				in_call_chm_time.setVisibility(View.GONE);
				in_call_tv_status.setText(R.string.call_state_calling);
				break;
			case SipCallSession.InvState.INCOMING:
				in_call_chm_time.setVisibility(View.GONE);
				in_call_tv_status.setText(R.string.call_state_incoming);
				break;
			// An incoming early call shows the answer panel and hides the hang-up button; an
			// outgoing one does the reverse.
			case SipCallSession.InvState.EARLY:
				in_call_chm_time.setVisibility(View.GONE);
				in_call_tv_status.setText(R.string.call_state_early);
				if(callInfo.isIncoming()){
					in_call_btn_couple.setVisibility(View.GONE);
					in_call_ll_answer.setVisibility(View.VISIBLE);
				}else{
					in_call_btn_couple.setVisibility(View.VISIBLE);
					in_call_ll_answer.setVisibility(View.GONE);
				}
				break;
			case SipCallSession.InvState.CONNECTING:
				in_call_btn_couple.setVisibility(View.VISIBLE);//挂断可见，接听面板隐藏
				in_call_ll_answer.setVisibility(View.GONE);
				in_call_chm_time.setVisibility(View.GONE);
				in_call_tv_status.setText(R.string.call_state_connecting);
				break;
			case SipCallSession.InvState.CONFIRMED:
				// The status text hidden here is shown again only in the DISCONNECTED case.
				in_call_tv_status.setVisibility(View.GONE);
				// Holding the call stops the chronometer, and start resumes counting from the same
				// base, so the display stays measured from connect start.
				if(callInfo.isLocalHeld()){
					in_call_chm_time.stop();
					in_call_chm_time.setVisibility(View.GONE);
				} else {
					in_call_chm_time.start();
					in_call_chm_time.setVisibility(View.VISIBLE);
				}
				
				in_call_btn_couple.setVisibility(View.VISIBLE);//挂断可见
				in_call_ll_answer.setVisibility(View.GONE);
				//麦克和扬声器都可用
				in_call_cb_mike.setEnabled(true);
				in_call_cb_speaker.setEnabled(true);
				break;
			case SipCallSession.InvState.DISCONNECTED:
				in_call_tv_status.setVisibility(View.VISIBLE);
				in_call_tv_status.setText(R.string.call_state_disconnected);
				in_call_chm_time.stop();
				in_call_chm_time.setVisibility(View.GONE);
				in_call_cb_mike.setEnabled(false);
				in_call_cb_speaker.setEnabled(false);
				break;
			default:
				break;
			}
		}

		}//更新时间结束

	/**
	 * Pairs a CallerInfo with the card it belongs to.
	 */
	private class LoadCallerInfoMessage {
		CallerInfo callerInfo;
		InCallCard target;

		LoadCallerInfoMessage(InCallCard callCard, CallerInfo ci) {
			callerInfo = ci;
			target = callCard;
		}
	}

	public void setOnTriggerListener(IOnCallActionTrigger listener) {
		onTriggerListener = listener;
	}

	/**
	 * Events are dropped when no listener is set, and the session passed along may be null.
	 */
	private void dispatchTriggerEvent(int whichHandle) {
		if (onTriggerListener != null) {
			onTriggerListener.onTrigger(whichHandle, callInfo);
		}
	}

	/**
	 * Acts only if a render surface was created and a session is known; it passes a null window
	 * for the current call id.
	 */
	public void terminate() {
		if (callInfo != null && renderView != null) {
			IMeService.setVideoWindow(callInfo.getCallId(), null, false);
		}
	};

	@Override
	public void onMenuModeChange(MenuBuilder menu) {
		
	}

	@Override
	public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
		return false;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Hang-up declines a call that is incoming and not yet confirmed, ends any call that has
		// not ended, and sends nothing for an ended call or a null session. The button is disabled
		// after every click, even when nothing was sent.
		if(vid==R.id.in_call_btn_couple){
			if (callInfo != null) {
				if(callInfo.isBeforeConfirmed()&&callInfo.isIncoming()){
					dispatchTriggerEvent(IOnCallActionTrigger.DONT_TAKE_CALL);//挂起电话
				}else if(!callInfo.isAfterEnded()){
					dispatchTriggerEvent(IOnCallActionTrigger.TERMINATE_CALL);//挂断电话
				}
			}
			in_call_btn_couple.setEnabled(false);
		}else if(vid==R.id.in_call_btn_decline){
			dispatchTriggerEvent(IOnCallActionTrigger.DONT_TAKE_CALL);//挂起电话
			in_call_btn_decline.setEnabled(false);
		}else if(vid==R.id.in_call_btn_connect){
			dispatchTriggerEvent(IOnCallActionTrigger.TAKE_CALL);//回应电话
			in_call_btn_connect.setEnabled(false);
		}
	}
	/**
	 * 麦克
	 */
	class MikeCheckedChange implements android.widget.CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Checked sends MUTE_ON and unchecked sends MUTE_OFF; this class only maps the state
			// to a code.
			if(isChecked){//开启麦克,就会发出声音
				dispatchTriggerEvent(IOnCallActionTrigger.MUTE_ON);
			}else{
				dispatchTriggerEvent(IOnCallActionTrigger.MUTE_OFF);
			}
			
		}
		
	}
	
	class SpeakerCheckedChange implements android.widget.CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			// Checked sends SPEAKER_ON and unchecked sends SPEAKER_OFF; the audio routing itself
			// is left to the listener.
			if(isChecked){//开启扬声器
				dispatchTriggerEvent(IOnCallActionTrigger.SPEAKER_ON);
			}else{
				dispatchTriggerEvent(IOnCallActionTrigger.SPEAKER_OFF);
			}
		}
		
	}
	
	
}
