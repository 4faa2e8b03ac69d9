/*
 * Shows a list of string-resource items as a full-width popup tied to an anchor view. The
 * constructor reads the anchor's screen position once and sets the window's gravity and offset.
 * onCreate then fills whichever of the layout's two containers matches that direction, and each
 * tap reports the item's index to the listener along with the dialog.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmetix.R;
import com.calmetix.common.CommonUtils;

public class ListDialog2 extends Dialog {
	
	private int[] items;
	private OnItemClickListener mOnItemClickListener;
	private RelativeLayout list_dialog2_rl;
	private LinearLayout list_dialog2_ll_container;
	private Context mContext;
	/**
	 * 0 means the list opens below the anchor and 1 means above it; onCreate uses this value to
	 * choose the container.
	 */
	private int showType=0;
	/**
	 * Screen y of the anchor's top edge, read when the dialog is constructed, so the anchor should
	 * already be laid out by then.
	 */
	private int showY;

	public ListDialog2(Context context,int[] items,View pView,OnItemClickListener onItemClickListener) {
		super(context,R.style.Theme_list_dialog);
		mContext=context;
		int[] location = new int[2];
		pView.getLocationOnScreen(location);
		showY=location[1];
		this.items=items;
		mOnItemClickListener=onItemClickListener;
		WindowManager.LayoutParams wl= getWindow().getAttributes();
		// Anchor view in the lower half: show above it, otherwise below it
		if(showY>CommonUtils.getScreenHeight(mContext)/2){
			showType=1;
			wl.gravity=Gravity.BOTTOM; 
			wl.x = 0;
			// This offset is measured from the bottom edge, so the dialog's bottom meets the
			// anchor's top: on a 1920 px screen with the anchor at 1200, y is 720.
			wl.y = CommonUtils.getScreenHeight(mContext)-showY;
		}else{
			wl.gravity=Gravity.TOP; 
			wl.x = 0;
			// This offset is measured from the top, so the dialog starts just under the anchor's
			// bottom edge.
			wl.y = showY+pView.getHeight();
		}
		
		wl.width=WindowManager.LayoutParams.MATCH_PARENT;
		wl.height=WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(wl);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_list_dialog2);
		if(showType==0){
			list_dialog2_rl=(RelativeLayout) findViewById(R.id.list_dialog2_rl_down);
			list_dialog2_ll_container=(LinearLayout) findViewById(R.id.list_dialog2_down_ll_container);
		}else{
			list_dialog2_rl=(RelativeLayout) findViewById(R.id.list_dialog2_rl_up);
			list_dialog2_ll_container=(LinearLayout) findViewById(R.id.list_dialog2_up_ll_container);
		}
		list_dialog2_rl.setVisibility(View.VISIBLE);
		LayoutInflater listflater=LayoutInflater.from(mContext);
		for (int i = 0; i < items.length; i++) {
			TextView item=(TextView) listflater.inflate(R.layout.item_list_dialog2, null);
			// Each entry of items is a string resource id, not text.
			item.setText(mContext.getResources().getString(items[i]));
			item.setTag(i);
			LinearLayout.LayoutParams ip=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			ip.gravity=Gravity.CENTER;
			list_dialog2_ll_container.addView(item,ip);
			// Dividers go only between entries, so n items get n - 1 lines, each 1 dp tall with 10
			// dp side margins.
			if(i!=items.length-1){
				View bottom_line=new View(mContext);
				bottom_line.setBackgroundColor(mContext.getResources().getColor(R.color.bottom_menu_line));
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(mContext, 1));
				lp.leftMargin=CommonUtils.dip2px(mContext, 10);
				lp.rightMargin=CommonUtils.dip2px(mContext, 10);
				list_dialog2_ll_container.addView(bottom_line,lp);
			}
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the loop index, so position indexes into items; the dialog
					// does not dismiss itself here.
					mOnItemClickListener.itemClick(ListDialog2.this,(Integer)v.getTag());
				}
			});
		}
	}
	
	public interface OnItemClickListener{
		void itemClick(Dialog dialog,int position);
	}
	
}
