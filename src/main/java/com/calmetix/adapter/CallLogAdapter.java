/*
 * Adapts a list of CallLog records to ListView rows inflated from item_calllog, showing the
 * avatar, name, local date and a direction icon. Taps on a row's call button go to a
 * caller-supplied OnClickListener with that record's user id. getView reuses convertView and a
 * ViewHolder stored in its tag so child lookups happen once per inflated row.
 */
package com.calmetix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calmetix.MyApplication;
import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.entity.CallLog;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {

	private Context mContext;
	private List<CallLog> callLogs;
	private LayoutInflater inflater;
	private OnClickListener clickListener;

	public CallLogAdapter(Context context, List<CallLog> callLogs, OnClickListener clikListener) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.callLogs = callLogs;
		this.clickListener = clikListener;
	}

	/**
	 * Only replaces the list reference, so the caller must call notifyDataSetChanged for the
	 * ListView to redraw.
	 */
	public void setData(List<CallLog> callLogs) {
		this.callLogs = callLogs;
	}

	@Override
	public int getCount() {
		return callLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return callLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its children cached in a ViewHolder attached with setTag. A
		// recycled row gets the same holder back through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the layout's root layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_calllog, null);
			viewHolder.calllog_iv_headpic = (ImageView) convertView.findViewById(R.id.calllog_iv_headpic);
			viewHolder.calllog_tv_nickname = (TextView) convertView.findViewById(R.id.calllog_tv_nickname);
			viewHolder.calllog_iv_type = (ImageView) convertView.findViewById(R.id.calllog_iv_type);
			viewHolder.calllog_tv_date = (TextView) convertView.findViewById(R.id.calllog_tv_date);
			viewHolder.calllog_ibt_call = (ImageButton) convertView.findViewById(R.id.calllog_ibt_call);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final CallLog callLog = callLogs.get(position);
		ImageLoader.getInstance().displayImage(callLog.getHead(), viewHolder.calllog_iv_headpic, MyApplication.mApp.getOptions(R.drawable.default_headpic, 10));
		viewHolder.calllog_tv_nickname.setText(callLog.getName());
		viewHolder.calllog_tv_date.setText(CommonUtils.localTimestampToTime(mContext, callLog.getDate()));
		// Types 1 and 2 both set the normal name color, which undoes the red that type 3 leaves on
		// a recycled row. A type outside 1 to 3 sets neither, so the row keeps the color and icon
		// from its previous binding.
		if (callLog.getType() == 1) {// 呼入电话
			viewHolder.calllog_tv_nickname.setTextColor(mContext.getResources().getColor(R.color.tab_menu_text));
			viewHolder.calllog_iv_type.setImageResource(R.drawable.call_callin);
		} else if (callLog.getType() == 2) {// 呼出电话
			viewHolder.calllog_tv_nickname.setTextColor(mContext.getResources().getColor(R.color.tab_menu_text));
			viewHolder.calllog_iv_type.setImageResource(R.drawable.call_callout);
		} else if (callLog.getType() == 3) {// 未接电话
			viewHolder.calllog_tv_nickname.setTextColor(Color.RED);
			viewHolder.calllog_iv_type.setImageResource(R.drawable.call_miss);
		}
		viewHolder.calllog_ibt_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener captures this row's CallLog, so the tap reports the user id bound
				// at that time rather than a position.
				clickListener.onClick(callLog.getUserId());
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView calllog_iv_headpic;
		TextView calllog_tv_nickname;
		ImageView calllog_iv_type;
		TextView calllog_tv_date;
		ImageButton calllog_ibt_call;
	}

	/**
	 * The callback gets the user id of the call log entry whose call button was tapped.
	 */
	public interface OnClickListener {
		void onClick(String uid);
	}

}
