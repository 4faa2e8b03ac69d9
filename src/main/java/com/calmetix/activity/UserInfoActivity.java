/*
 * Shows one user's profile: the signed-in user's own, which can be edited, or another user's,
 * which is read-only and gets a friends/message bar. onCreate decides ownership and phone
 * visibility, then initViews, setEvents and initData run in that order, and UserInfoTask fills the
 * shared mInfo that almost every handler reads. On the user's own profile, the action-bar button
 * toggles operate_state between viewing and editing. Row clicks then open dialogs or pickers that
 * write straight into mInfo, and saving sends the whole mInfo through ChangeUserInfoTask. Photo
 * and avatar changes return through onActivityResult and upload right away; the photo grid's
 * trailing empty ImageItem acts as the "+" add button.
 */
package com.calmetix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.adapter.UserPhotoAdapter;
import com.calmetix.common.CommonUtils;
import com.calmetix.db.FriendOperate;
import com.calmetix.entity.Friend;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.UserInfo;
import com.calmetix.map.location.AbsLocationManager;
import com.calmetix.map.location.LocationInfo;
import com.calmetix.map.location.LocationManagerFactory;
import com.calmetix.task.ChangeUserInfoTask;
import com.calmetix.task.DeletePhotoTask;
import com.calmetix.task.HisFriendTask;
import com.calmetix.task.UploadPhotoTask;
import com.calmetix.task.UploadUserHeadTask;
import com.calmetix.task.UserInfoTask;
import com.calmetix.utils.ToastUtil;
import com.calmetix.widget.ActionBar;
import com.calmetix.widget.CustomDialog;
import com.calmetix.widget.DateDialog;
import com.calmetix.widget.EditDialog;
import com.calmetix.widget.ListDialog;
import com.calmetix.widget.LoadingDialog;
import com.calmetix.widget.RubberScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

   private ActionBar uinfo_actionbar;
   private ImageView uinfo_iv_head;
   private GridView uinfo_gv_photos;
   //列表滚动相关
   private ImageView uinfo_iv_logo;
   private RubberScrollView uinfo_scrollview;
   //底部控件
   private LinearLayout user_info_ll_bottom;
   private RelativeLayout uinfo_rl_nickname,uinfo_rl_phonenum,uinfo_rl_signature,uinfo_rl_gender,
                          uinfo_rl_birthday,uinfo_rl_address,uinfo_rl_lives_in,uinfo_rl_intro,
                          uinfo_rl_company,uinfo_rl_school,uinfo_rl_location;
   private ImageView uinfo_iv_edit_nickname,uinfo_iv_edit_signature,uinfo_iv_edit_gender,
                     uinfo_iv_edit_birthday,uinfo_iv_edit_address,uinfo_iv_edit_lives_in,
                     uinfo_iv_edit_intro,uinfo_iv_edit_company,uinfo_iv_edit_school;
   private TextView uinfo_tv_nickname_value,uinfo_tv_account_value,uinfo_tv_phonenum_value,
   				   uinfo_tv_signature_value,uinfo_tv_gender_value,uinfo_tv_birthday_value,
   				   uinfo_tv_age_value,uinfo_tv_constellation_value,uinfo_tv_email_value,
   				   uinfo_tv_address_value,uinfo_tv_lives_in_value,uinfo_tv_intro_value,
                   uinfo_tv_company_value,uinfo_tv_school_value,uinfo_tv_location_value;
   //-->底部
   private TextView user_info_tv_friends,user_info_tv_send_msg;
   
   private EditDialog mEditDialog;
   private ListDialog mListDialog,mPhotoDialog;
   private LoadingDialog mLoadingDialog;
   private DateDialog mDateDialog;
   
   /**
    * Request codes that onActivityResult uses to tell apart the album picks for a gallery photo or
    * avatar and the two address pickers.
    */
   private static final int REQUEST_CODE_PHOTO = 100;
   private static final int REQUEST_CODE_HEAD = 101;
   private static final int REQUEST_CODE_ADDRESS = 102;
   private static final int REQUEST_CODE_LIVES_IN = 103;
   
   /**
    * operate_state is 0 while viewing and 1 while editing; edit_item_code records which text field
    * the shared EditDialog is editing (1 nickname, 2 signature, 3 intro, 4 company, 5 school).
    */
   private int operate_state = 0,edit_item_code = 0;
   /**
    * enable is true only on the user's own profile and gates the "+" tile and the photo
    * view/delete menu; phoneVisible decides whether the phone row is shown.
    */
   private boolean enable = false,phoneVisible = false;
   
   private UserPhotoAdapter mUserPhotoAdapter;
   /**
    * Stays null until UserInfoTask succeeds, which is why several click handlers return early when
    * it is null.
    */
   private UserInfo mInfo;
   
   private String user_id = "",friend_id = "";

   //各月星座分界日及对应星座
   private static final int[] dayArr = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
   /**
    * Paired with dayArr, which holds for each month the first day of the next sign: a day before
    * dayArr[m-1] maps to starArr[m-1], otherwise to starArr[m]. The thirteenth entry repeats
    * capricorn so late December can index starArr[12]. The strings are resource names resolved at
    * display time.
    */
   public static final String[] starArr = new String[]{ "star_capricorn", "star_bottle", "star_pisces", "star_aries",
       "star_taurus", "star_gemini", "star_cancer", "star_lion", "star_virgin", "star_scales",
       "star_scorpio", "star_archer", "star_capricorn" };
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_user_info);
      
      // The extras must contain friend_id; a profile counts as the user's own when that id equals
      // the signed-in user's id.
      user_id = MyApplication.mUser.getUserid();
      friend_id = getIntent().getExtras().getString("friend_id");
      
      //判断用户是自己还是好友
      if(user_id.equals(friend_id)){//自己
         enable = true;
         phoneVisible = true;
      }else{
        // For another user, the phone row stays visible only if FriendOperate reports them as a
        // contact friend.
        phoneVisible = new FriendOperate().isContactFriend(mContext,friend_id);//判断是否为通讯好友
      }
      
      initViews();
      setEvents();
      initData();
   }
   
   @Override
   protected void onPause() {
      // mEditDialog is created in initViews during onCreate, so it exists by the time the activity
      // pauses.
      mEditDialog.changeInputMethodState(false);
      super.onPause();
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
      //相册选图返回
      if(requestCode == REQUEST_CODE_PHOTO&&resultCode == RESULT_OK){
         // The loading dialog is shown before the async upload and dismissed in both callbacks.
         mLoadingDialog.show();
         final String filePath = intent.getExtras().getString("clip_path");
         new UploadPhotoTask(new UploadPhotoTask.SuccessCallback() {
            @Override
            public void success(String photo_url) {
               mLoadingDialog.dismiss();
               //更新页面UI
               ImageItem ii = new ImageItem();
               ii.setPhotoPath(photo_url);
               // Inserts the new photo just before the last element, which is the "+" tile, so the
               // tile stays at the end.
               mInfo.getPics().add(mInfo.getPics().size()-1, ii);
               // Caps the gallery at eight photos: with seven photos plus "+", the insert makes
               // nine items and the "+" is dropped, leaving eight real photos.
               if(mInfo.getPics().size()==9)
                  mInfo.getPics().remove(mInfo.getPics().size()-1);//移去最后一个元素（"+"图标）
               //重新设置网格布局参数
               viewPhotos(mInfo.getPics().size(),mInfo.getPics());
            }
         }, new UploadPhotoTask.FailCallback() {
            @Override
            public void fail() {
               ToastUtil.getToast(UserInfoActivity.this, R.string.toast_upload_photo_fail).show();
               mLoadingDialog.dismiss();
            }
         }).execute(new String[]{user_id,filePath});
      }else if(requestCode == REQUEST_CODE_HEAD&&resultCode == RESULT_OK){//换头像
         mLoadingDialog.show();
         final String filePath = intent.getExtras().getString("clip_path");
         new UploadUserHeadTask(new UploadUserHeadTask.SuccessCallback() {
            @Override
            public void success(String headUrl) {
                mLoadingDialog.dismiss();
                ToastUtil.getToast(UserInfoActivity.this, R.string.toast_upload_headpic_success).show();
                //更新UI
                String uhUrl = com.calmetix.net.HttpConfig.FILE_URL + headUrl;
                ImageLoader.getInstance().displayImage(uhUrl, uinfo_iv_head,MyApplication.mApp.getOptions(R.drawable.default_headpic));
                //刷新用户头像
                MyApplication.mUser.setHeadpic(uhUrl);
            } 
         }, new UploadUserHeadTask.FailCallback() {
            @Override
            public void fail(){
                mLoadingDialog.dismiss();
                ToastUtil.getToast(UserInfoActivity.this, R.string.toast_upload_headpic_fail).show();
            }
         }).execute(filePath,user_id);
      }else if(requestCode == REQUEST_CODE_ADDRESS&&resultCode == RESULT_OK&&intent!=null){//家乡地址
         // The pickers return their result in the "address" extra; the value is kept in mInfo and
         // only reaches the server on the next save.
         mInfo.setAddress(intent.getExtras().getString("address"));
         uinfo_tv_address_value.setText(mInfo.getAddress());
      }else if(requestCode == REQUEST_CODE_LIVES_IN&&resultCode == RESULT_OK&&intent!=null){//现居住地
         mInfo.setLivesIn(intent.getExtras().getString("address"));
         uinfo_tv_lives_in_value.setText(mInfo.getLivesIn());
      }
      super.onActivityResult(requestCode, resultCode, intent);
   }
   
   private void initViews(){
      uinfo_actionbar = (ActionBar)findViewById(R.id.uinfo_actionbar);
      //头
      uinfo_iv_head = (ImageView)findViewById(R.id.uinfo_iv_head);
      uinfo_gv_photos = (GridView)findViewById(R.id.uinfo_gv_photos);
      //伸缩背景
      uinfo_iv_logo = (ImageView)findViewById(R.id.uinfo_iv_logo);
      //伸缩可滚动列表
      uinfo_scrollview = (RubberScrollView)findViewById(R.id.uinfo_scrollview);
      //底部控件
      user_info_ll_bottom=(LinearLayout)findViewById(R.id.user_info_ll_bottom);
      
      uinfo_rl_nickname = (RelativeLayout)findViewById(R.id.uinfo_rl_nickname);
      uinfo_rl_phonenum = (RelativeLayout)findViewById(R.id.uinfo_rl_phonenum);
      uinfo_rl_signature = (RelativeLayout)findViewById(R.id.uinfo_rl_signature);
      uinfo_rl_gender = (RelativeLayout)findViewById(R.id.uinfo_rl_gender);
      uinfo_rl_birthday = (RelativeLayout)findViewById(R.id.uinfo_rl_birthday);
      uinfo_rl_address = (RelativeLayout)findViewById(R.id.uinfo_rl_address);
      uinfo_rl_lives_in = (RelativeLayout)findViewById(R.id.uinfo_rl_lives_in);
      uinfo_rl_intro = (RelativeLayout)findViewById(R.id.uinfo_rl_intro);
      uinfo_rl_company = (RelativeLayout)findViewById(R.id.uinfo_rl_company);
      uinfo_rl_school = (RelativeLayout)findViewById(R.id.uinfo_rl_school);
      uinfo_rl_location = (RelativeLayout)findViewById(R.id.uinfo_rl_location);
      
      uinfo_iv_edit_nickname = (ImageView)findViewById(R.id.uinfo_iv_edit_nickname);
      uinfo_iv_edit_signature = (ImageView)findViewById(R.id.uinfo_iv_edit_signature);
      uinfo_iv_edit_gender = (ImageView)findViewById(R.id.uinfo_iv_edit_gender);
      uinfo_iv_edit_birthday = (ImageView)findViewById(R.id.uinfo_iv_edit_birthday);
      uinfo_iv_edit_address = (ImageView)findViewById(R.id.uinfo_iv_edit_address);
      uinfo_iv_edit_lives_in = (ImageView)findViewById(R.id.uinfo_iv_edit_lives_in);
      uinfo_iv_edit_intro = (ImageView)findViewById(R.id.uinfo_iv_edit_intro);
      uinfo_iv_edit_company = (ImageView)findViewById(R.id.uinfo_iv_edit_company);
      uinfo_iv_edit_school = (ImageView)findViewById(R.id.uinfo_iv_edit_school);
      
      uinfo_tv_nickname_value = (TextView)findViewById(R.id.uinfo_tv_nickname_value);
      uinfo_tv_account_value = (TextView)findViewById(R.id.uinfo_tv_account_value);
      uinfo_tv_phonenum_value = (TextView)findViewById(R.id.uinfo_tv_phonenum_value);
      uinfo_tv_signature_value = (TextView)findViewById(R.id.uinfo_tv_signature_value);
      uinfo_tv_gender_value = (TextView)findViewById(R.id.uinfo_tv_gender_value);
      uinfo_tv_birthday_value = (TextView)findViewById(R.id.uinfo_tv_birthday_value);
      uinfo_tv_age_value = (TextView)findViewById(R.id.uinfo_tv_age_value);
      uinfo_tv_constellation_value = (TextView)findViewById(R.id.uinfo_tv_constellation_value);
      uinfo_tv_email_value = (TextView)findViewById(R.id.uinfo_tv_email_value);
      uinfo_tv_address_value = (TextView)findViewById(R.id.uinfo_tv_address_value);
      uinfo_tv_lives_in_value = (TextView)findViewById(R.id.uinfo_tv_lives_in_value);
      uinfo_tv_intro_value = (TextView)findViewById(R.id.uinfo_tv_intro_value);
      uinfo_tv_company_value = (TextView)findViewById(R.id.uinfo_tv_company_value);
      uinfo_tv_school_value = (TextView)findViewById(R.id.uinfo_tv_school_value);
      uinfo_tv_location_value = (TextView)findViewById(R.id.uinfo_tv_location_value);
      //底部查看他的好友 发消息 
      user_info_tv_friends = (TextView)findViewById(R.id.user_info_tv_friends);
      user_info_tv_send_msg = (TextView)findViewById(R.id.user_info_tv_send_msg);
      
      //信息编辑框
      mEditDialog = new EditDialog(this, new EditDialogBtnClickListener());
      //性别选择框
      int[] items = new int[]{R.string.man,R.string.woman};
      // Item positions 0 and 1 map to gender values 0 and 1 in ListDialogItemClickListener.
      mListDialog = new ListDialog(this, R.style.Theme_sheet_dialog, items, new ListDialogItemClickListener());
      //日期选择框
      mDateDialog = new DateDialog(this, new GregorianCalendar(), new DateUseListener());
      //加载对话框
      mLoadingDialog = new LoadingDialog(this);
      
      // Another user's profile hides the edit/save text in the action bar and shows the bottom
      // friends/message bar instead.
      if(!enable){
         uinfo_actionbar.setRightTextVisibility(View.GONE);
         user_info_ll_bottom.setVisibility(View.VISIBLE);
      }
      if(!phoneVisible){
         uinfo_rl_phonenum.setVisibility(View.GONE);
      }
   }
   
   private void setEvents(){
      // The phone and location rows get no ItemClickListener here; location gets its own listener
      // once its address has been resolved.
      uinfo_rl_nickname.setOnClickListener(new ItemClickListener());
      uinfo_rl_signature.setOnClickListener(new ItemClickListener());
      uinfo_rl_gender.setOnClickListener(new ItemClickListener());
      uinfo_rl_birthday.setOnClickListener(new ItemClickListener());
      uinfo_rl_address.setOnClickListener(new ItemClickListener());
      uinfo_rl_lives_in.setOnClickListener(new ItemClickListener());
      uinfo_rl_intro.setOnClickListener(new ItemClickListener());
      uinfo_rl_company.setOnClickListener(new ItemClickListener());
      uinfo_rl_school.setOnClickListener(new ItemClickListener());
      uinfo_gv_photos.setOnItemClickListener(new PhotoItemClickLestener());
      // Tapping the avatar opens the blog list for this profile once UserInfoActivity's load has
      // set mInfo.
      uinfo_iv_head.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(mInfo==null)
               return;
            Intent intent = new Intent(mContext, BlogActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("classify", 4);
            bundle.putParcelable("basis_user", mInfo);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
         }
      });
      // RubberScrollView is given the stretchable header image, and its listener swaps that header
      // for the hidden logo variant.
      uinfo_scrollview.setHeader(uinfo_iv_logo);
      uinfo_scrollview.setOnTurnListener(new ScrollViewTurnListener());
      
      //返回键
      uinfo_actionbar.setLeftBtnListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finishPage();
         }
      });
      
      //完成修改
      uinfo_actionbar.setRightBtnListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(mInfo==null)
               return;
            // The first press enters edit mode and shows the pencil icons; the second press leaves
            // edit mode and uploads mInfo.
            if(operate_state==0){//编辑
               operate_state = 1;
               uinfo_actionbar.setRightText(R.string.btn_save);
               indicatorVisibility(View.VISIBLE);
            }else{//保存
               operate_state = 0;
               uinfo_actionbar.setRightText(R.string.btn_edit);
               indicatorVisibility(View.GONE);
               // Edit mode is left before the upload finishes; on failure only a toast appears,
               // and the local edits stay in mInfo and on screen.
               mLoadingDialog.show();
               //上传更改
               new ChangeUserInfoTask(new ChangeUserInfoTask.SuccessCallback() {  
                  @Override
                  public void success() {
            	   // Only age and nickname are copied to the app-wide user object after a
            	   // successful save.
            	   MyApplication.mUser.setAge(mInfo.getAge());
            	   MyApplication.mUser.setNickname(mInfo.getNickname());
                     mLoadingDialog.dismiss();

                  }
               }, new ChangeUserInfoTask.FailCallback() {
                  @Override
                  public void fail() {
                     ToastUtil.getToast(UserInfoActivity.this, R.string.toast_change_info_fail).show();
                     mLoadingDialog.dismiss();
                  }
               }).execute(mInfo);
            }
         }
      });
      
      //查看TA的好友
      user_info_tv_friends.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             if(mInfo!=null){
               // Loads the viewed user's friend list and opens SearchResultActivity with a "from"
               // marker; a failed load does nothing visible.
               new HisFriendTask(new HisFriendTask.SuccessCallback() {
                  @Override
                  public void success(ArrayList<Friend> friends) {
                    Bundle bund = new Bundle();
                    bund.putString("from", "UserInfoActivity");
                    bund.putParcelableArrayList("friend_list", friends);
                    redictToActivity(SearchResultActivity.class, bund);
                  }
               }, new HisFriendTask.FailCallback() {
                @Override
                public void fail() {
                }
            }).execute(mInfo.getUserid());
         }
      }});
      
      user_info_tv_send_msg.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(mInfo==null)
               return;
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_group", false);
            bundle.putString("other_side_id", mInfo.getUserid());
            bundle.putString("other_side_name", mInfo.getNickname());
            bundle.putString("other_side_headpic", mInfo.getHeadpic());
            // The session id is the signed-in user's id followed by the other user's id, for
            // example "12" and "34" give "1234", so the order of concatenation matters.
            bundle.putString("session_id", MyApplication.mUser.getUserid()+mInfo.getUserid());
            redictToActivity(ChatActivity.class, bundle);
         }
      });
   }
   
   private void initData(){
      mLoadingDialog.show();
   // Passes both the signed-in id and the viewed id; the callbacks assign mInfo and always dismiss
   // the loading dialog.
   new UserInfoTask(new UserInfoTask.SuccessCallback() {
         @Override
         public void success(UserInfo info) {
            mLoadingDialog.dismiss();
            mInfo = info;
            //加上一个"+"号图标，仅限自己的资料
            List<ImageItem> pics = mInfo.getPics();
            // Appends an empty ImageItem as the "+" tile only on the user's own profile with fewer
            // than eight photos; a full gallery of eight gets no tile.
            if(pics.size()<8&&enable)
               pics.add(new ImageItem());
            mInfo.setPics(pics);
            viewData(mInfo);
         }
      }, new UserInfoTask.FailCallback() {
         @Override
         public void fail() {
              mLoadingDialog.dismiss(); 
         }
      }).execute(user_id,friend_id);
   }
   
   /**
    * Toggles the pencil icons of the nine editable rows; phone and location have no icon because
    * they are not editable here.
    */
   private void indicatorVisibility(int visibility){
      uinfo_iv_edit_nickname.setVisibility(visibility);
      uinfo_iv_edit_signature.setVisibility(visibility);
      uinfo_iv_edit_gender.setVisibility(visibility);
      uinfo_iv_edit_birthday.setVisibility(visibility);
      uinfo_iv_edit_address.setVisibility(visibility);
      uinfo_iv_edit_lives_in.setVisibility(visibility);
      uinfo_iv_edit_intro.setVisibility(visibility);
      uinfo_iv_edit_company.setVisibility(visibility);
      uinfo_iv_edit_school.setVisibility(visibility);
   }
   
   private void viewData(UserInfo info){
      uinfo_tv_nickname_value.setText(info.getNickname());
      uinfo_tv_account_value.setText(info.getUserid());
      uinfo_tv_phonenum_value.setText(info.getPhone());
      uinfo_tv_signature_value.setText(info.getSignature());
      // Gender 0 shows "man"; any other value shows "woman".
      if(info.getGender()==0)
         uinfo_tv_gender_value.setText(R.string.man);
      else
         uinfo_tv_gender_value.setText(R.string.woman);
      uinfo_tv_birthday_value.setText(info.getBirthday());
      // Appending "" makes a String, because setText(int) would treat the age as a string resource
      // id.
      uinfo_tv_age_value.setText(info.getAge()+"");
      // The constellation is stored as a resource name such as "star_aries" and resolved to a
      // string resource; an empty value leaves the row's default text.
      if(info.getConstellation().length()>0)
         uinfo_tv_constellation_value.setText(CommonUtils.getResouceId(this, info.getConstellation(), "string"));
      uinfo_tv_email_value.setText(info.getEmail());
      uinfo_tv_address_value.setText(info.getAddress());
      uinfo_tv_lives_in_value.setText(info.getLivesIn());
      uinfo_tv_intro_value.setText(info.getIntro());
      uinfo_tv_company_value.setText(info.getCompany());
      uinfo_tv_school_value.setText(info.getSchool());
      ImageLoader.getInstance().displayImage(info.getHeadpic(), uinfo_iv_head,MyApplication.mApp.getOptions(R.drawable.default_headpic));
      // The grid's height and contents are recalculated from the current picture list, "+" tile
      // included.
      viewPhotos(info.getPics().size(),info.getPics());
      
      //获取位置信息
      final LocationInfo locationInfo = new LocationInfo(info.getLatitude(),info.getLongitude());
      // Reverse-geocodes the stored coordinates using the location manager chosen by
      // CommonUtils.locationMode; the row gets its arrow icon and becomes clickable only after an
      // address arrives.
      LocationManagerFactory.create(this, CommonUtils.locationMode(this)).getAddressInfo(locationInfo, new AbsLocationManager.AddressInfoCallback() {
         @Override
         public void callback(String address) {
            uinfo_tv_location_value.setText(address);
            uinfo_tv_location_value.setCompoundDrawablesWithIntrinsicBounds(null, null,mContext.getResources().getDrawable(R.drawable.egz_x), null);
            uinfo_rl_location.setOnClickListener(new View.OnClickListener() {//显示在地图上
               @Override
               public void onClick(View v) {
            	     Intent intent = new Intent(mContext, LocationShareActivity.class);
                  // LocationShareActivity receives the position as one "latitude,longitude"
                  // string.
                  intent.putExtra("latlng",locationInfo.getLatitude()+","+locationInfo.getLongitude());
                  mContext.startActivity(intent);
               }
            });
         }
      });
   }
   
   /**
    * size only sets the height; the list is handed to the adapter only when it is first created,
    * and later calls reload mInfo.getPics().
    */
   private void viewPhotos(int size,List<ImageItem> list){
      //在代码中设置GridView的高度
      int height = CommonUtils.dip2px(this, 80.0F);
      // One row is 80dp; more than four items need a second row plus a 5dp gap, so five items give
      // 165dp (converted to pixels).
      if(size>4)//超过一行
         height = height*2+CommonUtils.dip2px(this, 5.0F);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
      uinfo_gv_photos.setLayoutParams(layoutParams);
      
      if(mUserPhotoAdapter==null){
         mUserPhotoAdapter = new UserPhotoAdapter(this,list);
         uinfo_gv_photos.setAdapter(mUserPhotoAdapter);
      }else{
         mUserPhotoAdapter.setList(mInfo.getPics());
         mUserPhotoAdapter.notifyDataSetChanged();
      }
   }
   
   /**
    * Opens the album in single-pick mode for a new avatar, only on the user's own profile; the
    * clipped image comes back as REQUEST_CODE_HEAD in onActivityResult.
    */
   class HeadClickListener implements View.OnClickListener{
      @Override
      public void onClick(View v) {
         if(enable){
            Bundle bundle = new Bundle();
            bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);
            redictToActivity(AlbumActivity.class,REQUEST_CODE_HEAD, bundle);
         }
      }
   }
   
   class ItemClickListener implements View.OnClickListener{
      @Override
      public void onClick(View v) {
         // Row taps do nothing unless edit mode is on.
         if(operate_state==0)
            return;
         switch (v.getId()) {
         case R.id.uinfo_rl_nickname:
            mEditDialog.show();
            mEditDialog.configEditText(20,true);
            mEditDialog.setTitle(R.string.dialog_title_nickname);
            mEditDialog.setEditText(mInfo.getNickname());
            // Set after configuring the dialog so that EditDialogBtnClickListener knows which
            // mInfo field to write when the dialog is confirmed.
            edit_item_code = 1;
            break;
         case R.id.uinfo_rl_signature:
            mEditDialog.show();
            mEditDialog.configEditText(50,false);
            mEditDialog.setTitle(R.string.dialog_title_signature);
            mEditDialog.setEditText(mInfo.getSignature());
            edit_item_code = 2;
            break;
         case R.id.uinfo_rl_gender:
            mListDialog.show();
            break;
         case R.id.uinfo_rl_birthday:
            mDateDialog.show();
            break;
         case R.id.uinfo_rl_intro:
            mEditDialog.show();
            mEditDialog.configEditText(50,false);
            mEditDialog.setTitle(R.string.dialog_title_intro);
            mEditDialog.setEditText(mInfo.getIntro());
            edit_item_code = 3;
            break;
         case R.id.uinfo_rl_company:
            mEditDialog.show();
            mEditDialog.configEditText(50,true);
            mEditDialog.setTitle(R.string.dialog_title_company);
            mEditDialog.setEditText(mInfo.getCompany());
            edit_item_code = 4;
            break;
         case R.id.uinfo_rl_school:
            mEditDialog.show();
            mEditDialog.configEditText(50,true);
            mEditDialog.setTitle(R.string.dialog_title_school);
            mEditDialog.setEditText(mInfo.getSchool());
            edit_item_code = 5;
            break;
         case R.id.uinfo_rl_address:
            // Both location rows open the same country picker; the request code decides whether
            // the result becomes the hometown or the current residence.
            redictToActivity(AdsCountryActivity.class,REQUEST_CODE_ADDRESS, null);
            break;
         case R.id.uinfo_rl_lives_in:
            redictToActivity(AdsCountryActivity.class,REQUEST_CODE_LIVES_IN, null);
            break;
            default:
            break;
         }
      }
   }
   
   class EditDialogBtnClickListener implements EditDialog.OnDailogBtnClick{
      @Override
      public void onClick(int which_click_code) {
         // Only button code 1 applies the text; any other code just closes the dialog.
         if(which_click_code==1){
            switch (edit_item_code) {
            case 1:
               // An empty nickname returns before dismiss(), so the dialog stays open and the old
               // nickname is kept.
               if(mEditDialog.getEditText().length()==0)
                  return;
               // Prefixing "A" before trim() shields leading whitespace, so only trailing
               // whitespace is removed: "  bob  " becomes "A  bob" and then "  bob".
               mInfo.setNickname(("A"+mEditDialog.getEditText()).trim().substring(1));
               uinfo_tv_nickname_value.setText(mInfo.getNickname());
               break;
            case 2:
               mInfo.setSignature(("A"+mEditDialog.getEditText()).trim().substring(1));
               uinfo_tv_signature_value.setText(mInfo.getSignature());
               break;
            case 3:
               mInfo.setIntro(("A"+mEditDialog.getEditText()).trim().substring(1));
               uinfo_tv_intro_value.setText(mInfo.getIntro());
               break;
            case 4:
               mInfo.setCompany(("A"+mEditDialog.getEditText()).trim().substring(1));
               uinfo_tv_company_value.setText(mInfo.getCompany());
               break;
            case 5:
               mInfo.setSchool(("A"+mEditDialog.getEditText()).trim().substring(1));
               uinfo_tv_school_value.setText(mInfo.getSchool());
               break;
            default:
               break;
            }
         }
         mEditDialog.dismiss();
      }
   }
   
   class ListDialogItemClickListener implements ListDialog.OnItemClickListener{
      @Override
      public void itemClick(int position) {
         // Only the man/woman positions change mInfo; the dialog closes in every case.
         switch (position) {
         case 0:
            mInfo.setGender(0);
            uinfo_tv_gender_value.setText(R.string.man);
            break;
         case 1:
            mInfo.setGender(1);
            uinfo_tv_gender_value.setText(R.string.woman);
            break;
         default:
            break;
         }
         mListDialog.dismiss();
      }
   }
   
   class PhotoItemClickLestener implements AdapterView.OnItemClickListener{
      @Override
      public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
         // On another user's profile the list has no "+" tile, so the tapped index goes straight
         // to the preview.
         if(!enable)
            cutoverPage(position,mInfo.getPics());
         else{
            //点击"+"号图标，弹出相册
            if(mInfo.getPics().get(position).getPhotoPath()==null){
               Bundle bundle = new Bundle();
               bundle.putInt("operate_code", AlbumActivity.OPERATE_SINGLE);//只选一张图片的标志
               redictToActivity(AlbumActivity.class,REQUEST_CODE_PHOTO, bundle);
               return;
            }
            int[] items = new int[]{R.string.dialog_menu_view,R.string.dialog_menu_delete};
            // A new view/delete menu is built for each tap, and its callbacks capture this tap's
            // position.
            mPhotoDialog = new ListDialog(UserInfoActivity.this, R.style.Theme_sheet_dialog, items, new ListDialog.OnItemClickListener() {
               @Override
               public void itemClick(int index) {
                  switch (index) {
                  case 0:
                     List<ImageItem> showImtes = new ArrayList<ImageItem>();
                     int size = mInfo.getPics().size();
                     // Counts the real photos to preview: at eight items the last one is either a
                     // photo (eight photos) or the "+" tile (seven photos); below eight the last
                     // item is always the tile and is dropped.
                     if(size==8){
                        if(mInfo.getPics().get(7).getPhotoPath()==null)
                           size = 7;
                        else
                           size = 8;
                     }else
                        size--;   //去掉"+"图标
                     for (int i = 0; i < size; i++) {
                        // Copies only the paths into new ImageItems for the preview list, so the
                        // preview never receives the "+" tile.
                        ImageItem ii = new ImageItem();
                        ii.setPhotoPath(mInfo.getPics().get(i).getPhotoPath());
                        showImtes.add(ii);
                     }
                        cutoverPage(position,showImtes);
                     mPhotoDialog.dismiss();
                     break;
                  case 1:
                     mPhotoDialog.dismiss();
                     mLoadingDialog.show();
                     new DeletePhotoTask(new DeletePhotoTask.SuccessCallback() {  
                        @Override
                        public void success() {
                           // Runs after the async delete, but the path passed to execute below was
                           // read when the task was created, before this removal.
                           mInfo.getPics().remove(position);
                           //防止删除图片后没有"+"图标
                           if(mInfo.getPics().get(mInfo.getPics().size()-1).getPhotoPath()!=null)
                              mInfo.getPics().add(new ImageItem());
                           viewPhotos(mInfo.getPics().size(), mInfo.getPics());
                           mLoadingDialog.dismiss();
                        }
                     }, new DeletePhotoTask.FailCallback() {
                        @Override
                        public void fail() {
                           mLoadingDialog.dismiss();
                        }
                     }).execute(user_id,mInfo.getPics().get(position).getPhotoPath().replace(com.calmetix.net.HttpConfig.FILE_URL, ""));
                     break;
                  default:
                     break;
                  }
               }
            });
            mPhotoDialog.show();
         }
      }
      
      private void cutoverPage(int index,List<ImageItem> showImages){
         Bundle bundle = new Bundle();
         bundle.putInt("show_index", index);
         // The cast requires the passed list to be an ArrayList; the preview list built in the
         // view branch is one.
         bundle.putParcelableArrayList("show_images", (ArrayList) showImages);
         redictToActivity(PreviewActivity.class, bundle);
      }
   }
   
   class DateUseListener implements View.OnClickListener{
      @Override
      public void onClick(View v) {
         // Calendar.MONTH is zero-based, hence the +1; the birthday string is not zero-padded, so
         // month 6 day 5 ends in "-6-5".
         Calendar set = mDateDialog.getSetCalendar();
         int year = set.get(Calendar.YEAR);
         int month = set.get(Calendar.MONTH)+1;
         int day = set.get(Calendar.DAY_OF_MONTH);
         String birthday = year+"-"+month+"-"+day;
         mInfo.setBirthday(birthday);
         uinfo_tv_birthday_value.setText(mInfo.getBirthday());
         //转化星座
         String str;
         // Example: month 3 day 25 gives dayArr[2] = 21, and 25 is not below 21, so starArr[3]
         // ("star_aries") is used; month 12 day 25 uses starArr[12].
         if (day < dayArr[month - 1])
            str = starArr[month - 1];
         else
            str = starArr[month];
         mInfo.setConstellation(str);
         uinfo_tv_constellation_value.setText(CommonUtils.getResouceId(UserInfoActivity.this, mInfo.getConstellation(), "string"));
         //刷新年龄
         set = Calendar.getInstance();
         int cYear = set.get(Calendar.YEAR);
         int cMonth = set.get(Calendar.MONTH)+1;
         int cDay = set.get(Calendar.DAY_OF_MONTH);
         // Starts from the difference in years and subtracts one if this year's birthday is still
         // ahead: birth month 6 day 15 checked on month 6 day 10 turns a difference of 34 into 33.
         int age = cYear-year;
         if(cMonth<=month){ 
            if(cMonth==month){ 
               if(cDay<day)
                  age--;
            }else
               age--;
         }
         // A birthday set in the future would give a negative age, which is clamped to 0.
         mInfo.setAge((age<0)?0:age);
         uinfo_tv_age_value.setText(mInfo.getAge()+"");
         mDateDialog.dismiss();
      }
   }
   
   //编辑状态下退出需确认
   private void finishPage(){
      if(operate_state==1){      
         // Leaving while in edit mode asks for confirmation, because unsaved changes in mInfo
         // would be lost; choice 1 finishes the activity.
         final CustomDialog customDialog = new CustomDialog(this, R.string.dialog_uinfo_exit,R.string.dialog_uinfo_exit_tip);
         customDialog.setOnDialogSelectId(new CustomDialog.OnDialogSelectId() {
            @Override
            public void onClick(int which, Dialog dialog) {
               customDialog.dismiss();
               if(which==1)
                  finish();
            }
         });
         customDialog.show();
      }else
         finish();
   }
   
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back is intercepted only in edit mode so that it goes through the same confirmation as the
      // action-bar back button.
      if(keyCode==KeyEvent.KEYCODE_BACK&&operate_state==1){
         finishPage();
         return true;
      }
      return super.onKeyDown(keyCode,event);
   }
   
   class ScrollViewTurnListener implements RubberScrollView.OnTurnListener{
      @Override
      public void onTurn() {
      }

      @Override
      public void hiddenornot(boolean hascut) {
         // When the callback reports true, the stretchable header image is hidden and the
         // uinfo_iv_logo_hidden view is shown; false reverses the swap.
         if(hascut){
            uinfo_iv_logo.setVisibility(View.GONE);
            findViewById(R.id.uinfo_iv_logo_hidden).setVisibility(View.VISIBLE);
         }else{
            uinfo_iv_logo.setVisibility(View.VISIBLE);
            findViewById(R.id.uinfo_iv_logo_hidden).setVisibility(View.GONE);
         }
      }
   }
}
