/*
 * Binds a list of Message objects to the rows of a chat list, one row layout per message that
 * holds both a received (left) and a sent (right) bubble. getView shows only the side chosen by
 * isSend, fills in the content for the message's content type, and shows a day header whenever the
 * calendar day differs from the previous row's. Each bind also marks received messages read and
 * sends read receipts through MessageCenter; these are queued in unreadMsgReceiptList until
 * setXmppManager supplies the connection. A long press opens the shared PopupWindowManager bar,
 * whose buttons are rewired to the pressed message for copy, delete, forward, modify and
 * take-back. Taps on images, locations, videos and voice bars open activities or start playback,
 * and resend and edit requests go to the two host listener interfaces.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.activity.LocationShareActivity;
import com.calmetix.activity.PreviewActivity;
import com.calmetix.activity.TrunToActivity;
import com.calmetix.activity.VideoActivity;
import com.calmetix.aidl.IXmppManager;
import com.calmetix.center.MessageCenter;
import com.calmetix.common.CommonUtils;
import com.calmetix.common.Constants;
import com.calmetix.common.ImageUtils;
import com.calmetix.common.RecordPlayer;
import com.calmetix.db.MessageOperate;
import com.calmetix.entity.ImageItem;
import com.calmetix.entity.Message;
import com.calmetix.utils.DirManager;
import com.calmetix.utils.ParseEmojiMsgUtil;
import com.calmetix.utils.PopupWindowManager;
import com.calmetix.widget.HeadImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The list itself reports a single view type, so every recycled row can be handed any message; the
 * left/right split is made inside each row by toggling visibility.
 */
public class ChatListAdapter extends BaseAdapter {
    /**
     * Used for inflating, database and receipt calls, resource lookups and starting every activity
     * opened from a row.
     */
    private Context mContext;
    /**
     * Holds the caller's list by reference, not a copy, so the delete button's remove and the read
     * flags set in checkUnreadMsg change the caller's data directly.
     */
    private List<Message> mMessageList;
    /**
     * Performs the read update in the database, the read receipts and the take-back request; the
     * adapter never talks to the database for these itself.
     */
    private MessageCenter mMessageCenter;
    /**
     * Stays null until setXmppManager is called. While it is null, receipts are queued instead of
     * sent, and take-back passes the field exactly as it stands.
     */
    private IXmppManager mXmppManager;
    /**
     * Receives the sent message picked with the popup's Modify button; the host decides what
     * editing means.
     */
    private InputTextContentListener mInputTextContentListener;
    /**
     * One popup manager for the whole list. Its buttons are fields shared by all rows, so each
     * long press replaces their click listeners with ones bound to the pressed message.
     */
    private PopupWindowManager mPwManger;
    private View container;
    private LayoutInflater mInflater;
    /**
     * When true, left head pictures and head clicks use the group member's picture and id, and
     * right head pictures use the message's group member picture instead of the module-based own
     * picture.
     */
    private Boolean isGroup = false;
    /**
     * When true, checkUnreadMsg does nothing, so messages viewed this way stay unread and send no
     * receipt.
     */
    private Boolean isPeep = false;
    /**
     * These two values are only produced by the private getItemViewType(Message) below and only
     * compared inside this class.
     */
    private static final int ITEM_LEFT = 0;// receive message
    private static final int ITEM_RIGHT = 1;// send message
    // 还未发送已读回执
    private List<Message> unreadMsgReceiptList = new ArrayList<Message>();
    /**
     * Optional; while it is null, tapping the failure icon of a sent message does nothing.
     */
    private ResendMsgListener mResendMsgListener;

    /**
     * All collaborators come in through the constructor except the XMPP manager and the resend
     * listener, which have their own setters and may arrive later.
     */
    public ChatListAdapter(Context context, List<Message> messageList,
                           boolean isGroup, boolean isPeep, View container, MessageCenter messageCenter,
                           InputTextContentListener inputTextContentListener) {
        super();
        this.mContext = context;
        this.mMessageList = messageList;
        this.isGroup = isGroup;
        this.container = container;
        this.mMessageCenter = messageCenter;
        this.mInputTextContentListener = inputTextContentListener;
        this.isPeep = isPeep;
        mPwManger = new PopupWindowManager(mContext);
        // The inflater is fetched once here and reused for every new row in getView.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The field is assigned before the loop, so the queued receipts and every later checkUnreadMsg
     * call use the same manager. Queued messages are sent in the order they were first drawn.
     */
    public void setXmppManager(IXmppManager xmppManager) {
        this.mXmppManager = xmppManager;
        for (Message message : unreadMsgReceiptList) {
            mMessageCenter.sendReadMsgReceipt(mContext, message.getSessionId(),
                    message.getOtherSideId(), message.getOtherSideName(),
                    message.getOtherSideHeadpic(), message.getMark(),
                    mXmppManager);
        }
        // Clearing after the loop means each queued message is receipted exactly once by this
        // call; later unread messages go out immediately because mXmppManager is now set.
        unreadMsgReceiptList.clear();
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must refresh
     * the list itself after calling this.
     */
    public void setData(List<Message> list) {
        this.mMessageList = list;
    }

    @Override
    public int getCount() {
        // The count always reflects the current list, including removals made by the popup's
        // delete button.
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when a message above is deleted and must not
        // be used as a message identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = mMessageList.get(position);

        ViewHolder viewHolder;
        // A new row is inflated only when the list has no view to recycle. Its child views are
        // looked up once and cached in a ViewHolder stored as the tag, and recycled rows read that
        // tag back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_msg, null);

            // Both bubbles are looked up for every row because a recycled row can later hold a
            // message from either side.
            viewHolder.msg_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_tv_time);

            viewHolder.msg_left = (LinearLayout) convertView
                    .findViewById(R.id.msg_left);
            viewHolder.msg_left_headpic = (HeadImageView) convertView
                    .findViewById(R.id.msg_left_iv_headpic);
            viewHolder.msg_left_chatContent = (TextView) convertView
                    .findViewById(R.id.msg_left_tv_text);
            viewHolder.msg_left_chat_image = (ImageView) convertView
                    .findViewById(R.id.msg_left_iv_img);
            viewHolder.msg_left_rl_record = (RelativeLayout) convertView
                    .findViewById(R.id.msg_left_rl_record);
            viewHolder.msg_left_iv_record = (ImageView) convertView
                    .findViewById(R.id.msg_left_iv_record);
            viewHolder.msg_left_tv_record = (TextView) convertView
                    .findViewById(R.id.msg_left_tv_record);
            viewHolder.msg_left_tv_time = (TextView) convertView
                    .findViewById(R.id.msg_left_tv_time);
            viewHolder.msg_left_iv_video_play = (ImageView) convertView
                    .findViewById(R.id.msg_left_iv_video_play);

            viewHolder.msg_right = (LinearLayout) convertView
                    .findViewById(R.id.msg_right);
            viewHolder.msg_right_headpic = (ImageView) convertView
                    .findViewById(R.id.msg_right_iv_headpic);
            viewHolder.msg_right_chat_content = (TextView) convertView
                    .findViewById(R.id.msg_right_tv_text);
            viewHolder.msg_right_chat_image = (ImageView) convertView
                    .findViewById(R.id.msg_right_iv_img);
            viewHolder.msg_right_rl_record = (RelativeLayout) convertView
                    .findViewById(R.id.msg_right_rl_record);
            viewHolder.msg_right_iv_record = (ImageView) convertView
                    .findViewById(R.id.msg_right_iv_record);
            viewHolder.msg_right_tv_record = (TextView) convertView
                    .findViewById(R.id.msg_right_tv_record);
            viewHolder.msg_right_tv_msg_status = (TextView) convertView
                    .findViewById(R.id.msg_right_tv_msg_status);
            viewHolder.msg_right_img_msg_status = (ImageView) convertView
                    .findViewById(R.id.msg_right_img_msg_status);
            viewHolder.msg_right_tv_msg_time = (TextView) convertView
                    .findViewById(R.id.msg_right_tv_msg_time);
            viewHolder.msg_right_iv_video_play = (ImageView) convertView.findViewById(R.id.msg_right_iv_video_play);
            
            // The tag is what the else branch casts back, so every row inflated here must get its
            // holder before it is returned.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // full date so that month and year changes also count as a new day
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // getTime() is in seconds and SimpleDateFormat needs milliseconds. The long literal keeps
        // the product in long arithmetic even if getTime returns an int.
        long time = message.getTime() * 1000L;
        // The eight digits compare as an integer in the same order as the days, because year
        // digits outrank month digits and month digits outrank day digits. The format uses the
        // default time zone, so the day boundary is local midnight.
        int day = Integer.parseInt(sdf.format(time));
        // Rows after the first compare their day with the row just above; the first row has
        // nothing above it and always shows the header.
        if (position > 0) {
            Message preMsg = mMessageList.get(position - 1);
            long preTime = preMsg.getTime() * 1000L;
            int preDay = Integer.parseInt(sdf.format(preTime));
            // The header appears only when this message's day number is strictly greater. The same
            // day gives 0 and hides it, and a previous message from a later day gives a negative
            // value and also hides it.
            if ((day - preDay) > 0) {
                viewHolder.msg_tv_time.setVisibility(View.VISIBLE);
                // CommonUtils.toDay receives the raw seconds value, not the millisecond value used
                // for the comparison.
                viewHolder.msg_tv_time.setText(CommonUtils.toDay(mContext,
                        message.getTime()));
            } else {
                // GONE has to be set explicitly because a recycled row may still show the header
                // from its previous message.
                viewHolder.msg_tv_time.setVisibility(View.GONE);
            }
        } else {
            viewHolder.msg_tv_time.setVisibility(View.VISIBLE);
            viewHolder.msg_tv_time.setText(CommonUtils.toDay(mContext,
                    message.getTime()));
        }

        // This runs on every bind, so a received message is marked read and receipted when its row
        // is first laid out, not when the list is loaded. Rows never drawn stay unread.
        checkUnreadMsg(message);
        // showStyle sets up the visible views first, and setEvent then attaches the long-press
        // handler to whichever of them is meant for this content type.
        showStyle(viewHolder, message);
        setEvent(viewHolder, message);

        return convertView;
    }

    private void checkUnreadMsg(Message message) {
        // Only received, unread messages are acted on, and nothing is marked or receipted while
        // isPeep is true. The read flag is updated by mark in the database and on the row's
        // message, so a redraw before the list is reloaded does not act again, whether or not a
        // receipt can be sent yet.
        if (!message.isSend() && !message.isRead() && !isPeep) { //未读
            mMessageCenter.updateMsgReadByMark(mContext, message.getMark());
            message.setRead(true);
            // Group messages are marked read locally but never produce a receipt.
            if (!message.isGroup()) {// 不是群聊发送已读回执
                // A receipt is sent at once when a connection is available. Otherwise it waits in
                // unreadMsgReceiptList until setXmppManager drains it.
                if (mXmppManager != null) {
                    mMessageCenter.sendReadMsgReceipt(mContext,
                            message.getSessionId(), message.getOtherSideId(),
                            message.getOtherSideName(),
                            message.getOtherSideHeadpic(), message.getMark(),
                            mXmppManager);
                } else {
                    unreadMsgReceiptList.add(message);// 现还未绑定服务，服务绑定后将所有未发已读回执发送后再清除
                }
            }
        }
    }

    /**
     * Chooses which view of the row receives the long-press popup: the text view for type 1, the
     * image view for types 2, 4, 5 and 8, the voice bar for type 3. Every other content type falls
     * through to the text view.
     */
    private void setEvent(final ViewHolder viewHolder, final Message message) {
        // Every case, including default, assigns triggerView, so setShowPopupEvent always gets a
        // view that belongs to this message's visible side.
        View triggerView;
        switch (message.getContentType()) {
            case Constants.MESSAGE_CONTENT_TYPE_DEFAULT:
                // The side follows isSend: received messages use the left views and sent messages
                // the right ones.
                if (getItemViewType(message) == ITEM_LEFT) {
                    triggerView = viewHolder.msg_left_chatContent;
                } else {
                    triggerView = viewHolder.msg_right_chat_content;
                }
                break;
            case Constants.MESSAGE_CONTENT_TYPE_IMAGE:
            case Constants.MESSAGE_CONTENT_TYPE_LOCAL:
                if (getItemViewType(message) == ITEM_LEFT) {
                    triggerView = viewHolder.msg_left_chat_image;
                } else {
                    triggerView = viewHolder.msg_right_chat_image;
                }
                break;
            // Stickers are shown in the same image view as pictures, so the long press is attached
            // to that view too.
            case Constants.MESSAGE_CONTENT_TYPE_CHARTLET:
                if (getItemViewType(message) == ITEM_LEFT) {
                    triggerView = viewHolder.msg_left_chat_image;
                } else {
                    triggerView = viewHolder.msg_right_chat_image;
                }
                break;
            // The whole voice bar takes the long press, the same layout that starts playback on a
            // normal tap.
            case Constants.MESSAGE_CONTENT_TYPE_VOICE:
                if (getItemViewType(message) == ITEM_LEFT) {
                    triggerView = viewHolder.msg_left_rl_record;
                } else {
                    triggerView = viewHolder.msg_right_rl_record;
                }
                break;
            case Constants.MESSAGE_CONTENT_TYPE_VIDEO:
                if (getItemViewType(message) == ITEM_LEFT) {
                    triggerView = viewHolder.msg_left_chat_image;
                } else {
                    triggerView = viewHolder.msg_right_chat_image;
                }
                break;
            default:
                if (getItemViewType(message) == ITEM_LEFT) {
                    triggerView = viewHolder.msg_left_chatContent;
                } else {
                    triggerView = viewHolder.msg_right_chat_content;
                }
                break;
        }

        // setOnLongClickListener replaces whatever long-press listener this view had from an
        // earlier bind, so the popup always acts on the message currently shown.
        setShowPopupEvent(triggerView, message);
    }

    /**
     * On a long press the popup is placed at the pressed view's window position, and its buttons
     * are then bound to this message. Returning true consumes the press, so the view's normal
     * click does not fire as well.
     */
    private void setShowPopupEvent(final View v, final Message message) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int location[] = new int[2];
                // location[0] is x and location[1] is y in window coordinates; both go straight to
                // showPopupWindow to anchor the bar.
                v.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标

                // The item type tells the popup manager which bar to show, left or right. The
                // buttons wired below must belong to that same side.
                mPwManger.showPopupWindow(message, getItemViewType(message), v,
                        location[0], location[1]);

                // Received messages get only copy, delete and forward. Sent messages get those
                // three plus modify and take back.
                if (getItemViewType(message) == ITEM_LEFT) {
                    operateBarBasic(mPwManger.leftCopyBtn, mPwManger.leftDeleteBtn,
                            mPwManger.leftTurnSendBtn, message);
                } else {
                    operateBarBasic(mPwManger.rightCopyBtn, mPwManger.rightDeleteBtn,
                            mPwManger.rightTurnSendBtn, message);

                    // 修改
                    mPwManger.rightModifyBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The chosen sent message is handed to the host's listener, and the
                            // popup is then closed.
                            mInputTextContentListener.setMessage(message);

                            // dismiss popupWindow
                            mPwManger.dismiss();
                        }
                    });

                    // 撤回
                    mPwManger.rightTakebackBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new cancel message is built for the same other side, with empty
                            // default content, the original's group flag and the original's mark,
                            // which ties the cancel to the message being taken back.
                            Message sendMessage = new Message(message.getOtherSideId(),
                                    message.getOtherSideName(),
                                    message.getOtherSideHeadpic(), Constants.MESSAGE_TYPE_CHAT_CANCEL,
                                    Constants.MESSAGE_CONTENT_TYPE_DEFAULT, "",
                                    message.isGroup(), message.getMark());

                            // The second argument is passed as null and the XMPP manager as
                            // currently set; MessageCenter does the sending.
                            mMessageCenter.takeBackMsg(mContext, null, mXmppManager,
                                    sendMessage);

                            // dismiss popupWindow
                            mPwManger.dismiss();
                        }
                    });
                }

                // Consuming the long press keeps the tap listeners set in showStyle from also
                // firing.
                return true;
            }
        });
    }

    /**
     * Wires the three buttons that both sides share. Every handler finishes by dismissing the
     * popup, so each action closes the bar even when it does nothing else.
     */
    private void operateBarBasic(View copyView, View deleteView,
                                 View trunView, final Message message) {
        // 复制
        copyView.setOnClickListener(new View.OnClickListener() {// 复制
            @Override
            public void onClick(View v) {
                // Only plain text content is copied to the clipboard; for pictures, voice, video
                // and the rest the button just closes the popup.
                if (message.getContentType() == Constants.MESSAGE_CONTENT_TYPE_DEFAULT) {
                    MyApplication.mApp.setClipboard(message.getContent());
                }

                // dismiss popupWindow
                mPwManger.dismiss();
            }
        });

        // 删除
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is deleted by mark before the in-memory list is touched.
                // remove(Object) then drops the first element equal to this message, and
                // notifyDataSetChanged redraws the rows that are left.
                new MessageOperate().deleteByMark(mContext, message.getMark(), true);
                mMessageList.remove(message);
                ChatListAdapter.this.notifyDataSetChanged();

                // dismiss popupWindow
                mPwManger.dismiss();
            }
        });

        // 转发
        trunView.setOnClickListener(new View.OnClickListener() {// 转发
            @Override
            public void onClick(View v) {
                // The whole Message goes in the intent, which compiles only because Message is
                // Serializable or Parcelable; the forwarding screen reads it under the key
                // "message".
                Intent intent = new Intent(mContext, TrunToActivity.class);
                intent.putExtra("message", message);
                mContext.startActivity(intent);

                // dismiss popupWindow
                mPwManger.dismiss();
            }
        });
    }

    /**
     * Caches every child view of one inflated row. Both sides are kept because showStyle picks the
     * side per bind and hides the other.
     */
    private class ViewHolder {
        // timer
        public TextView msg_tv_time;
        // left
        public LinearLayout msg_left;
        /**
         * Only the left head picture is a HeadImageView, which takes the head click targets set in
         * showStyle; the right one is a plain ImageView with no click handling here.
         */
        public HeadImageView msg_left_headpic;
        public TextView msg_left_chatContent;
        public ImageView msg_left_chat_image;
        public RelativeLayout msg_left_rl_record;
        public ImageView msg_left_iv_record;
        public TextView msg_left_tv_record;
        public TextView msg_left_tv_time;
        public ImageView msg_left_iv_video_play;
        // right
        public LinearLayout msg_right;
        public ImageView msg_right_headpic;
        public TextView msg_right_chat_content;
        public ImageView msg_right_chat_image;
        public RelativeLayout msg_right_rl_record;
        public ImageView msg_right_iv_record;
        public TextView msg_right_tv_record;
        /**
         * Shows the read or unread label for successfully sent single-chat messages; it is hidden
         * when sending failed.
         */
        public TextView msg_right_tv_msg_status;
        /**
         * Visible only after a failed send, when it works as the resend button wired in
         * msgStatusShow.
         */
        public ImageView msg_right_img_msg_status;
        public TextView msg_right_tv_msg_time;
        public ImageView msg_right_iv_video_play;
    }

    /**
     * This is an overload taking a Message, not an override of BaseAdapter's getItemViewType(int),
     * so the ListView itself still sees one view type.
     */
    private int getItemViewType(Message message) {
        return message.isSend() ? ITEM_RIGHT : ITEM_LEFT;
    }

    /**
     * First updates the send-status views, then switches on content type. Each case shows one
     * side, hides the other, sets all four content views' visibility, the time, the content and
     * the head picture. Because rows are recycled, every case must reset every view it does not
     * use.
     */
    private void showStyle(ViewHolder viewHolder, Message message) {
        msgStatusShow(viewHolder, message);

        // The emoji-parsed text is built for every message but is only displayed in the text case.
        SpannableString spannableString = ParseEmojiMsgUtil.getExpressionString(
                mContext, message.getContent());

        switch (message.getContentType()) {
            case Constants.MESSAGE_CONTENT_TYPE_DEFAULT:
                // Hiding the other side each time matters because the recycled row may last have
                // shown a message from that side.
                if (getItemViewType(message) == ITEM_LEFT) {
                    viewHolder.msg_left.setVisibility(View.VISIBLE);
                    viewHolder.msg_right.setVisibility(View.GONE);

                    // All four content views get an explicit visibility because the recycled row
                    // may have held a picture, voice or video message before.
                    viewHolder.msg_left_chatContent.setVisibility(View.VISIBLE);
                    viewHolder.msg_left_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_left_chatContent.setText(spannableString);
                    viewHolder.msg_left_chat_image.setVisibility(View.GONE);
                    viewHolder.msg_left_iv_video_play.setVisibility(View.GONE);

                    // The time under the bubble is formatted from the seconds value by
                    // CommonUtils.toMessageTime.
                    viewHolder.msg_left_tv_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));

                    // In a single chat, the left head shows the other side's picture. Only in this
                    // text case do nearby-module messages get the three-argument head click
                    // listener with name and module; the other content types always use the
                    // one-argument form.
                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                message.getOtherSideHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        if (message.getModule() == Constants.MESSAGE_FOR_NEARBY) {
                            viewHolder.msg_left_headpic.setHeadClickListener(
                                    message.getOtherSideId(), message.getOtherSideName(),
                                    message.getModule());
                        } else {
                            viewHolder.msg_left_headpic.setHeadClickListener(message
                                    .getOtherSideId());
                        }
                    } else {
                        // In a group chat the sender is the group member, so both the picture and
                        // the click target come from the member fields.
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getGroupMemberId());
                    }
                } else {
                    viewHolder.msg_right.setVisibility(View.VISIBLE);
                    viewHolder.msg_left.setVisibility(View.GONE);

                    viewHolder.msg_right_chat_content.setVisibility(View.VISIBLE);
                    viewHolder.msg_right_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_right_chat_content.setText(spannableString);
                    viewHolder.msg_right_chat_image.setVisibility(View.GONE);
                    viewHolder.msg_right_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_right_tv_msg_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));

                    // The own head picture in a single chat is picked by
                    // CommonUtils.MyHeadpicByModule from the message's module; no head click
                    // listener is set on the right side.
                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                CommonUtils.MyHeadpicByModule(message.getModule()),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    }
                }
                break;
            // Pictures: the content is the image URI and getExpandPar may carry the original size,
            // which setImgViewSize uses to size the view.
            case Constants.MESSAGE_CONTENT_TYPE_IMAGE:
                if (getItemViewType(message) == ITEM_LEFT) {
                    viewHolder.msg_left.setVisibility(View.VISIBLE);
                    viewHolder.msg_right.setVisibility(View.GONE);

                    viewHolder.msg_left_chatContent.setVisibility(View.GONE);
                    viewHolder.msg_left_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_left_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_left_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_left_tv_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    // The view is sized before loading starts, so the placeholder and the loaded
                    // picture fill the same box.
                    setImgViewSize(viewHolder.msg_left_chat_image, message);
                    // The load is deferred by 50 ms through a Handler created on the thread
                    // running getView, the UI thread for a list. Received pictures use the
                    // loading_img2 placeholder and sent ones loading_img.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(
                                    message.getContent(),
                                    viewHolder.msg_left_chat_image,
                                    MyApplication.mApp.getOptions(
                                            R.drawable.loading_img2, 30));
                        }
                    }, 50);

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                message.getOtherSideHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getOtherSideId());
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getGroupMemberId());
                    }

                    // A tap opens the full-screen preview with this single picture; a new listener
                    // object is made on every bind.
                    viewHolder.msg_left_chat_image
                            .setOnClickListener(new ImageClickListener(message
                                    .getContent()));
                } else {
                    viewHolder.msg_right.setVisibility(View.VISIBLE);
                    viewHolder.msg_left.setVisibility(View.GONE);

                    viewHolder.msg_right_chat_content.setVisibility(View.GONE);
                    viewHolder.msg_right_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_right_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_right_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_right_tv_msg_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    setImgViewSize(viewHolder.msg_right_chat_image, message);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(
                                    message.getContent(),
                                    viewHolder.msg_right_chat_image,
                                    MyApplication.mApp.getOptions(
                                            R.drawable.loading_img, 30));
                        }
                    }, 50);

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                CommonUtils.MyHeadpicByModule(message.getModule()),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    }
                    viewHolder.msg_right_chat_image
                            .setOnClickListener(new ImageClickListener(message
                                    .getContent()));
                }
                break;
            // Stickers: the content is a drawable resource name, resolved by getIdentifier in this
            // app's package and shown directly, without the image loader.
            case Constants.MESSAGE_CONTENT_TYPE_CHARTLET:
                if (getItemViewType(message) == ITEM_LEFT) {
                    viewHolder.msg_left.setVisibility(View.VISIBLE);
                    viewHolder.msg_right.setVisibility(View.GONE);

                    viewHolder.msg_left_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_left_chatContent.setVisibility(View.GONE);
                    viewHolder.msg_left_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_left_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_left_tv_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    // WRAP_CONTENT replaces any fixed size a recycled row kept from a picture,
                    // location or video message, so the sticker shows at its own size.
                    android.widget.RelativeLayout.LayoutParams rlp = new android.widget.RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.msg_left_chat_image.setLayoutParams(rlp);
                    viewHolder.msg_left_chat_image.setImageResource(mContext
                            .getResources().getIdentifier(message.getContent(),
                                    "drawable", mContext.getPackageName()));
                    // The background and the click listener are cleared because the same image
                    // view may have carried a bubble background and a preview or video listener
                    // from an earlier bind.
                    viewHolder.msg_left_chat_image.setBackgroundDrawable(null);
                    viewHolder.msg_left_chat_image.setOnClickListener(null);

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                message.getOtherSideHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getOtherSideId());
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getGroupMemberId());
                    }
                } else {
                    viewHolder.msg_right.setVisibility(View.VISIBLE);
                    viewHolder.msg_left.setVisibility(View.GONE);

                    viewHolder.msg_right_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_right_chat_content.setVisibility(View.GONE);
                    viewHolder.msg_right_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_right_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_right_tv_msg_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    android.widget.RelativeLayout.LayoutParams rlp = new android.widget.RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.msg_right_chat_image.setLayoutParams(rlp);
                    viewHolder.msg_right_chat_image
                            .setImageResource(mContext.getResources()
                                    .getIdentifier(message.getContent(),
                                            "drawable", mContext.getPackageName()));
                    viewHolder.msg_right_chat_image.setBackgroundDrawable(null);
                    viewHolder.msg_right_chat_image.setOnClickListener(null);

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                CommonUtils.MyHeadpicByModule(message.getModule()),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    }
                }
                break;
            // Voice: the record bar is the only content view shown, and the picture and text views
            // are hidden.
            case Constants.MESSAGE_CONTENT_TYPE_VOICE:
                if (getItemViewType(message) == ITEM_LEFT) {
                    viewHolder.msg_left.setVisibility(View.VISIBLE);
                    viewHolder.msg_right.setVisibility(View.GONE);

                    viewHolder.msg_left_chatContent.setVisibility(View.GONE);
                    viewHolder.msg_left_chat_image.setVisibility(View.GONE);
                    viewHolder.msg_left_rl_record.setVisibility(View.VISIBLE);
                    viewHolder.msg_left_iv_video_play.setVisibility(View.GONE);

                    // The label shows getExpandPar() with a ” mark appended.
                    viewHolder.msg_left_tv_record.setText(message.getExpandPar()
                            + "”");
                    viewHolder.msg_left_tv_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    // The record icon's background must be an AnimationDrawable or this cast
                    // throws. The listener gets the content as the recording to play and drives
                    // that animation while it plays.
                    viewHolder.msg_left_rl_record.setOnClickListener(new RecordClickListener(
                            message.getContent(),
                            (AnimationDrawable) viewHolder.msg_left_iv_record
                                    .getBackground()));

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                message.getOtherSideHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getOtherSideId());
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getGroupMemberId());
                    }
                } else {
                    viewHolder.msg_right.setVisibility(View.VISIBLE);
                    viewHolder.msg_left.setVisibility(View.GONE);

                    viewHolder.msg_right_chat_content.setVisibility(View.GONE);
                    viewHolder.msg_right_chat_image.setVisibility(View.GONE);
                    viewHolder.msg_right_rl_record.setVisibility(View.VISIBLE);
                    viewHolder.msg_right_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_right_tv_record.setText(message.getExpandPar()
                            + "”");
                    viewHolder.msg_right_tv_msg_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    viewHolder.msg_right_rl_record.setOnClickListener(new RecordClickListener(
                            message.getContent(),
                            (AnimationDrawable) viewHolder.msg_right_iv_record
                                    .getBackground()));

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                CommonUtils.MyHeadpicByModule(message.getModule()),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    }
                }
                break;
            // Locations: the content is loaded into the picture view, and getExpandPar holds the
            // value passed on to the location screen.
            case Constants.MESSAGE_CONTENT_TYPE_LOCAL:
                if (getItemViewType(message) == ITEM_LEFT) {
                    viewHolder.msg_left.setVisibility(View.VISIBLE);
                    viewHolder.msg_right.setVisibility(View.GONE);

                    viewHolder.msg_left_chatContent.setVisibility(View.GONE);
                    viewHolder.msg_left_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_left_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_left_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_left_tv_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    // setImgViewSize reads sizes only for CONTENT_TYPE_IMAGE, so a location always
                    // gets the fixed chat_img_size square and its getExpandPar is never parsed as
                    // a size.
                    setImgViewSize(viewHolder.msg_left_chat_image, message);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(
                                    message.getContent(),
                                    viewHolder.msg_left_chat_image,
                                    MyApplication.mApp.getOptions(
                                            R.drawable.loading_img2, 30));
                        }
                    }, 50);
                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                message.getOtherSideHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getOtherSideId());
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getGroupMemberId());
                    }
                    // A tap opens LocationShareActivity with getExpandPar under the key "latlng";
                    // the picture itself is not passed.
                    viewHolder.msg_left_chat_image
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent mIntent = new Intent(mContext,
                                            LocationShareActivity.class);
                                    mIntent.putExtra("latlng",
                                            message.getExpandPar());
                                    mContext.startActivity(mIntent);
                                }
                            });

                } else {
                    viewHolder.msg_right.setVisibility(View.VISIBLE);
                    viewHolder.msg_left.setVisibility(View.GONE);

                    viewHolder.msg_right_chat_content.setVisibility(View.GONE);
                    viewHolder.msg_right_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_right_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_right_iv_video_play.setVisibility(View.GONE);

                    viewHolder.msg_right_tv_msg_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    setImgViewSize(viewHolder.msg_right_chat_image, message);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(
                                    message.getContent(),
                                    viewHolder.msg_right_chat_image,
                                    MyApplication.mApp.getOptions(
                                            R.drawable.loading_img, 30));
                        }
                    }, 50);
                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                CommonUtils.MyHeadpicByModule(message.getModule()),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    }

                    viewHolder.msg_right_chat_image
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent mIntent = new Intent(mContext,
                                            LocationShareActivity.class);
                                    mIntent.putExtra("latlng",
                                            message.getExpandPar());
                                    mContext.startActivity(mIntent);
                                }
                            });
                }
                break;
            // Video: the picture view shows a thumbnail with the play overlay on top, the only
            // case where msg_*_iv_video_play is visible.
            case Constants.MESSAGE_CONTENT_TYPE_VIDEO:
                if (getItemViewType(message) == ITEM_LEFT) {
                    viewHolder.msg_left.setVisibility(View.VISIBLE);
                    viewHolder.msg_right.setVisibility(View.GONE);

                    viewHolder.msg_left_chatContent.setVisibility(View.GONE);
                    viewHolder.msg_left_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_left_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_left_iv_video_play.setVisibility(View.VISIBLE);

                    viewHolder.msg_left_tv_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    // Like locations, videos get the fixed square size because only picture
                    // messages are sized from getExpandPar.
                    setImgViewSize(viewHolder.msg_left_chat_image, message);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String thumPath = message.getExpandPar();
                            if (thumPath.startsWith(DirManager.getRootDir())) {
                                thumPath = "file:///" + thumPath;
                            }

                            ImageLoader.getInstance().displayImage(
                                    thumPath, viewHolder.msg_left_chat_image,
                                    MyApplication.mApp.getOptions(
                                            R.drawable.loading_img2, 30));
                        }
                    }, 50);

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                message.getOtherSideHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getOtherSideId());
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_left_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                        viewHolder.msg_left_headpic.setHeadClickListener(message
                                .getGroupMemberId());
                    }
                    // The click listener gets the unprefixed thumbnail value, not the file URI
                    // built for the loader, together with the video content.
                    viewHolder.msg_left_chat_image
                            .setOnClickListener(new VideoClickListener(message
                                    .getContent(), message.getExpandPar()));

                } else {
                    viewHolder.msg_right.setVisibility(View.VISIBLE);
                    viewHolder.msg_left.setVisibility(View.GONE);

                    viewHolder.msg_right_chat_content.setVisibility(View.GONE);
                    viewHolder.msg_right_chat_image.setVisibility(View.VISIBLE);
                    viewHolder.msg_right_rl_record.setVisibility(View.GONE);
                    viewHolder.msg_right_iv_video_play.setVisibility(View.VISIBLE);

                    viewHolder.msg_right_tv_msg_time.setText(CommonUtils
                            .toMessageTime(mContext, message.getTime()));
                    setImgViewSize(viewHolder.msg_right_chat_image, message);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String thumPath = message.getExpandPar();
                            if (thumPath.startsWith(DirManager.getRootDir())) {
                                thumPath = "file:///" + thumPath;
                            }

                            ImageLoader.getInstance().displayImage(
                                    thumPath, viewHolder.msg_right_chat_image,
                                    MyApplication.mApp.getOptions(
                                            R.drawable.loading_img, 30));
                        }
                    }, 50);

                    if (!isGroup) {
                        ImageLoader.getInstance().displayImage(
                                CommonUtils.MyHeadpicByModule(message.getModule()),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    } else {
                        ImageLoader.getInstance().displayImage(
                                message.getGroupMemberHeadpic(),
                                viewHolder.msg_right_headpic,
                                MyApplication.mApp.getOptions(
                                        R.drawable.default_headpic, 10));
                    }
                    viewHolder.msg_right_chat_image
                            .setOnClickListener(new VideoClickListener(message
                                    .getContent(), message.getExpandPar()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only sent messages are handled; received messages change nothing here because showStyle
     * hides the whole right side for them. A successful send shows the label and time, and a
     * failed one shows only the resend icon.
     */
    private void msgStatusShow(ViewHolder viewHolder, final Message message) {
        if (message.isSend()) {
            if (message.isSendSucc()) {// 判断是否发送成功
                // The read and unread text is set only for single chats, since group messages
                // never get read receipts.
                if(!message.isGroup()){
                    if (message.isRead()) {
                        viewHolder.msg_right_tv_msg_status
                                .setText(R.string.read);
                    } else {
                        viewHolder.msg_right_tv_msg_status
                                .setText(R.string.unread);
                    }
                }

                viewHolder.msg_right_tv_msg_status.setVisibility(View.VISIBLE);
                viewHolder.msg_right_tv_msg_time.setVisibility(View.VISIBLE);
                viewHolder.msg_right_img_msg_status.setVisibility(View.GONE);
            } else {// 发送失败后重新发送
                // On failure the status icon replaces the label and time, and tapping it hands the
                // message to the host's resend listener, when one is set.
                viewHolder.msg_right_img_msg_status.setVisibility(View.VISIBLE);
                viewHolder.msg_right_tv_msg_status.setVisibility(View.GONE);
                viewHolder.msg_right_tv_msg_time.setVisibility(View.GONE);
                viewHolder.msg_right_img_msg_status
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mResendMsgListener != null) {
                                    mResendMsgListener.sendMessage(message);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Wraps one picture path in a one-item list, the form PreviewActivity expects under
     * "show_images", with "show_index" 0 pointing at that only item.
     */
    private class ImageClickListener implements View.OnClickListener {
        private List<ImageItem> mImages;

        private ImageClickListener(String imgPath) {
            ImageItem imageItem = new ImageItem();
            imageItem.setPhotoPath(imgPath);
            mImages = new ArrayList<ImageItem>();
            mImages.add(imageItem);
        }

        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("show_index", 0);
            // The cast holds because mImages is always created as an ArrayList in the constructor.
            bundle.putParcelableArrayList("show_images", (ArrayList<ImageItem>) mImages);

            Intent mIntent = new Intent(mContext, PreviewActivity.class);
            mIntent.putExtras(bundle);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * Opens VideoActivity with the video content under "url" and the thumbnail under "thumUrl",
     * both exactly as given at bind time.
     */
    private class VideoClickListener implements View.OnClickListener {
        private String mUrl;
        private String thumUrl;

        private VideoClickListener(String videoUrl, String thumUrl) {
            mUrl = videoUrl;
            this.thumUrl = thumUrl;
        }

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(mContext, VideoActivity.class);
            intent.putExtra("url", mUrl);
            intent.putExtra("thumUrl", thumUrl);
            mContext.startActivity(intent);
        }
    }

    /**
     * Every caller gets the fixed chat_img_size square unless the message is a picture whose
     * getExpandPar is not empty. Example: "640,480" splits into "640" and "480", each goes through
     * CommonUtils.px2dip, the pair is scaled by ImageUtils.showImgSize, and the two results are
     * truncated to ints for the new params.
     */
    private void setImgViewSize(View view, Message message) {
        android.widget.RelativeLayout.LayoutParams rlp = new android.widget.RelativeLayout.LayoutParams((int) mContext.getResources()
                .getDimension(R.dimen.chat_img_size),
                (int) mContext.getResources().getDimension(R.dimen.chat_img_size));

        if (message.getContentType() == Constants.MESSAGE_CONTENT_TYPE_IMAGE
                && !TextUtils.isEmpty(message.getExpandPar())) {
            // The value must be at least two comma-separated integers. One part throws
            // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException
            // from Integer.valueOf; either escapes getView.
            String[] imgSize = message.getExpandPar().split(",");

            float width = CommonUtils.px2dip(mContext, Integer.valueOf(imgSize[0]));
            float height = CommonUtils.px2dip(mContext, Integer.valueOf(imgSize[1]));
            float[] showImgSize = ImageUtils.showImgSize(mContext, width, height);
            width = showImgSize[0];
            height = showImgSize[1];

            rlp = new android.widget.RelativeLayout.LayoutParams(
                    (int) width, (int) height);
        }
        // Setting the params on every bind replaces whatever size the recycled view had before,
        // including the WRAP_CONTENT left by a sticker.
        view.setLayoutParams(rlp);
    }

    /**
     * Called with the failed sent message when the user taps its failure icon; the host performs
     * the actual resend.
     */
    public interface ResendMsgListener {
        public void sendMessage(Message message);
    }

    /**
     * May be called at any time; the resend click looks up the field when tapped, so a listener
     * set after binding still takes effect.
     */
    public void setResendMsgListener(ResendMsgListener resendMsgListener) {
        this.mResendMsgListener = resendMsgListener;
    }

    /**
     * Implemented by the host, which gets the sent message chosen with the popup's Modify button.
     */
    public interface InputTextContentListener {
        public void setMessage(Message message);
    }

    /**
     * Starts playback of one recording and keeps the row's record icon animation in step with the
     * player's callbacks.
     */
    class RecordClickListener implements View.OnClickListener {
        private String recordUrl = "";
        private AnimationDrawable anim;

        public RecordClickListener(String recordUrl, AnimationDrawable anim) {
            this.recordUrl = recordUrl;
            this.anim = anim;
        }

        @Override
        public void onClick(View v) {
            // The player is a shared instance from getInstance(mContext); it starts the animation
            // through startAnim, and a failure or the end of playback stops it.
            RecordPlayer.getInstance(mContext).play(recordUrl, new RecordPlayer.OnPlayListener() {
                @Override
                public void onFail() {
                    anim.stop();
                    // stop() alone freezes the animation on its current frame, so frame 0 is
                    // selected to return the icon to its idle look; completion below does the
                    // same.
                    anim.selectDrawable(0);
                }

                @Override
                public void onComplete() {
                    anim.stop();
                    anim.selectDrawable(0);
                }

                @Override
                public void startAnim() {
                    anim.start();
                }
            });
        }
    }
}
