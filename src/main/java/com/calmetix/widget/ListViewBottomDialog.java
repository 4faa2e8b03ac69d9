/*
 * Bottom-sheet dialog that lists strings through ListViewDailogAdapter and hands item clicks
 * straight to the caller's AdapterView listener. The content view is set in the constructor, so
 * the list view already exists when onCreate looks it up.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmetix.R;
import com.calmetix.adapter.ListViewDailogAdapter;

public class ListViewBottomDialog extends Dialog{
	
	private String[] mListItems;
	private ListViewDailogAdapter mDailogAdapter;
	private ListView dialog_listview_lv;
	private AdapterView.OnItemClickListener mItemClickListener;
	
	public ListViewBottomDialog(Context context, String[] listItems, AdapterView.OnItemClickListener onItemClickListener) {
		super(context, R.style.Theme_sheet_dialog);
		setContentView(R.layout.dialog_listview);
		getWindow().setGravity(Gravity.BOTTOM);
		Window dialogWindow=getWindow();
		WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		lp.gravity=Gravity.BOTTOM;
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		// The window is as wide as the screen, as tall as its content and pinned to the bottom
		// edge; touching outside it closes it.
		dialogWindow.setAttributes(lp);
		
		this.mListItems=listItems;
		this.mItemClickListener=onItemClickListener;
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog_listview_lv=(ListView) findViewById(R.id.dialog_listview_lv);
		mDailogAdapter=new ListViewDailogAdapter(getContext(),mListItems);
		dialog_listview_lv.setAdapter(mDailogAdapter);
		// The caller's listener gets the ListView's own click callbacks unchanged.
		dialog_listview_lv.setOnItemClickListener(mItemClickListener);
	}
	
}
