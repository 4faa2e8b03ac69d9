/*
 * Shows a bottom-anchored menu with one text row per string resource id in mItems. initView runs
 * in onCreate after the layout is set, adding each row with a thin divider after it, and a tap on
 * a row reports its position in mItems to OnItemClickListener.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.common.CommonUtils;

/**
 * 描述: 底部弹出列表
 */
public class ListDialog extends Dialog {
	private Context mContext;
	private LinearLayout dialog_list_ll_contanier;
	private OnItemClickListener mItemClickListener;
	/**
	 * String resource ids, one per row in order; must be non-null, and an empty array gives no
	 * rows.
	 */
	private int[] mItems;

	public ListDialog(Context context, int theme, int[] items,
			OnItemClickListener onItemClickListener) {
		super(context, theme);
		mContext = context;
		mItems = items;
		mItemClickListener = onItemClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list);
		initView();
	}

	private void initView() {
		dialog_list_ll_contanier = (LinearLayout) findViewById(R.id.dialog_list_ll_contanier);
		LayoutInflater infalter = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mItems.length; i++) {
			TextView textView = (TextView) infalter.inflate(R.layout.dialog_bottom_item, null);
			textView.setText(mContext.getResources().getString(mItems[i]));
			// The index is kept as the row's tag so the click handler reads the position back from
			// the tapped view.
			textView.setTag(i);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			dialog_list_ll_contanier.addView(textView,params);
			View bottom_line=new View(mContext);
			bottom_line.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_menu_line));
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(mContext, 1));
			dialog_list_ll_contanier.addView(bottom_line, params1);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The dialog stays open; the listener decides whether to dismiss it.
					mItemClickListener.itemClick((Integer)v.getTag());
				}
			});
		}
		getWindow().setGravity(Gravity.BOTTOM);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		/*
		 * lp.x与lp.y表示相对于原始位置的偏移
		 */
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The edited params are handed to the Dialog's onWindowAttributesChanged hook instead of
		// Window.setAttributes.
		onWindowAttributesChanged(lp);
		this.setCanceledOnTouchOutside(true);
	}

	public interface OnItemClickListener {
		public void itemClick(int position);
	}
}
