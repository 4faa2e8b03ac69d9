/*
 * Shows a small action menu for a chat message as a popup. One layout is used for messages on the
 * left and another for those on the right. The constructor creates a PopupWindow sized to its
 * content, inflates both layouts once and finds their buttons and divider lines; callers attach
 * click handlers through the public button fields. showPopupWindow puts in the layout for the
 * chosen side and shows it near the given point. It also shows or hides copy (and, on the right,
 * modify) by the message's content type. dismiss hides the popup.
 */
package com.calmetix.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.common.Constants;
import com.calmetix.entity.Message;

/**
 * Each instance owns one PopupWindow, and the two layouts take turns as its content.
 */
public class PopupWindowManager {

	/** 上下文 */
    private Context mContext;
    /** popupwindow对象 */
    private PopupWindow mPopupWindow;
    /** 布局加载器 */
    private LayoutInflater mInflater;
    /** 左布局 */
    private View popupWindowLeft;
    /** 右布局 */
    private View popupWindowRight;
    /** 左边复制 */
    public TextView leftCopyBtn;
    /** 右边复制 */
    public TextView rightCopyBtn;
    /** 左边转发 */
    public TextView leftTurnSendBtn;
    /** 右边转发 */
    public TextView rightTurnSendBtn;
    /** 左边删除 */
    public TextView leftDeleteBtn;
    /** 右边删除 */
    public TextView rightDeleteBtn;
    /** 右边修改 */
    public TextView rightModifyBtn;
	/** 右边撤回 */
	public TextView rightTakebackBtn;

    /** 出现在左边 */
    public static final int SHOW_LEFT = 0;
    /** 出项在右边 */
    public static final int SHOW_RIGHT = 1;
	/** 左边复制的分割线 */
	private View tv_copy_left_line;
	/** 右边复制的分割线 */
	public View tv_copy_right_line;
	/** 右边转发的分割线 */
	public View tv_retransmission_right_line;
	/** 右边删除的分割线 */
	public View tv_delete_right_line;
	/** 右边修改的分割线 */
	public View tv_amend_right_line;

    /**
     * 初始化上下文，以及popupwindow的各个参数
     * @param context
     */
    public PopupWindowManager(Context context) {
        mContext = context;
        mPopupWindow = new PopupWindow(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // A PopupWindow needs a background before touches outside it can dismiss it; an empty
        // BitmapDrawable provides one that draws nothing.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initView uses mInflater, so it must run after the inflater is fetched.
        initView();
    }
    /**
     * 初始化左右两部分的view
     */
    private void initView() {
        // Both layouts are inflated once and reused on every show, so visibility set during one
        // show lasts until the next show sets it again.
        popupWindowLeft = mInflater.inflate(R.layout.speak_popwindow_left, null);
        popupWindowRight = mInflater.inflate(R.layout.speak_popwindow_right, null);
		/********************************初始化左边的组件视图**********************************/
        leftCopyBtn = (TextView) popupWindowLeft.findViewById(R.id.tv_copy_left);
        // The left layout has only copy, forward and delete; modify and take-back exist only in
        // the right layout.
        leftTurnSendBtn = (TextView) popupWindowLeft.findViewById(R.id.tv_retransmission_left);
        leftDeleteBtn = (TextView) popupWindowLeft.findViewById(R.id.tv_delete_left);
		//左边的分割线
		tv_copy_left_line= popupWindowLeft.findViewById(R.id.tv_copy_left_line);
		/********************************初始化右边的组件视图**********************************/
        rightCopyBtn = (TextView) popupWindowRight.findViewById(R.id.tv_copy_right);
        rightTurnSendBtn = (TextView) popupWindowRight.findViewById(R.id.tv_retransmission_right);
        rightDeleteBtn = (TextView) popupWindowRight.findViewById(R.id.tv_delete_right);
        rightModifyBtn = (TextView) popupWindowRight.findViewById(R.id.tv_amend_right);
        // showPopupWindow never changes take-back or the forward and delete dividers; they keep
        // what the layout or callers set.
        rightTakebackBtn = (TextView) popupWindowRight.findViewById(R.id.tv_back_right);
		//右边边的分割线
		tv_copy_right_line = popupWindowRight.findViewById(R.id.tv_copy_right_line);
		tv_retransmission_right_line = popupWindowRight.findViewById(R.id.tv_retransmission_right_line);
		tv_delete_right_line = popupWindowRight.findViewById(R.id.tv_delete_right_line);
		tv_amend_right_line = popupWindowRight.findViewById(R.id.tv_amend_right_line);

    }

	/**
	 * 弹出弹窗
	 * @param message 消息对象
	 * @param showType 弹出的类型
	 * @param parent 布局
	 * @param x 横坐标
	 * @param y 纵坐标
     */
    public void showPopupWindow(Message message,int showType, View parent, int x, int y) {
        // A showType other than SHOW_LEFT or SHOW_RIGHT matches no case, so nothing is shown.
        switch (showType) {
            case SHOW_LEFT:
                mPopupWindow.setContentView(popupWindowLeft);
                // The position is taken from the top-left of the window holding parent, moved 120
                // pixels up; for example, y = 500 places the popup's top at 380.
                mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x,
                        y - 120);

				/**************************仅文本消息显示左边的复制*******************************/
                if (message.getContentType() == Constants.MESSAGE_CONTENT_TYPE_DEFAULT) {
					// Copy and its divider appear only for MESSAGE_CONTENT_TYPE_DEFAULT. The else
					// branch hides them so that an earlier show cannot leave them visible for
					// other content.
					leftCopyBtn.setVisibility(View.VISIBLE);
					tv_copy_left_line.setVisibility(View.VISIBLE);
                }else{
                    leftCopyBtn.setVisibility(View.GONE);
                    tv_copy_left_line.setVisibility(View.GONE);
                }
                break;
            case SHOW_RIGHT:
                mPopupWindow.setContentView(popupWindowRight);
				/**************************仅文本消息显示右边的复制和修改*******************************/
                if (message.getContentType() == Constants.MESSAGE_CONTENT_TYPE_DEFAULT) {
                    // On the right, modify follows the same rule as copy, and each is shown or
                    // hidden together with its divider.
                    rightCopyBtn.setVisibility(View.VISIBLE);
					tv_copy_right_line.setVisibility(View.VISIBLE);
					rightModifyBtn.setVisibility(View.VISIBLE);
					tv_amend_right_line.setVisibility(View.VISIBLE);

                }else{
                    rightCopyBtn.setVisibility(View.GONE);
                    tv_copy_right_line.setVisibility(View.GONE);
					rightModifyBtn.setVisibility(View.GONE);
					tv_amend_right_line.setVisibility(View.GONE);

                }
                // The right side is shown after its visibility changes, with the same 120-pixel
                // upward shift as the left side.
                mPopupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x,
                        y - 120);
                break;
        }

    }

    /**
     * 隐藏 popupwindow
     */
    public void dismiss(){
        // Hides whichever layout is current; both views stay inflated for the next show.
        mPopupWindow.dismiss();
    }
}
