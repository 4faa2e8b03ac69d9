/*
 * Offers a centred picker dialog whose wheels hold a day from a 30-day run, an hour and a minute,
 * and reports the pick as text. onCreate hands the caller's listener to the button, then getDate
 * fills dateList, which DataAdapter reads for the date wheel. getChooseTime reads the wheels, so
 * it works only after onCreate.
 */
package com.calmetix.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.calmetix.R;
import com.calmetix.common.CommonUtils;
import com.calmetix.widget.wheel.NumericWheelAdapter;
import com.calmetix.widget.wheel.WheelAdapter;
import com.calmetix.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateAndTimeDialog extends Dialog {
	private List<String> dateList = new ArrayList<String>();
	private Context mContext;
	private static final int MAX_DAY = 30;
	private WheelView dialog_date_time_wv_date;
	private WheelView dialog_date_time_wv_hour;
	private WheelView dialog_date_time_wv_minute;
	/**
	 * Held by reference, so the adds in getDate also move the caller's Calendar forward.
	 */
	private Calendar mCalendar;
	private Button dialog_date_time_btn_use;
	private View.OnClickListener mClickListener;

	public DateAndTimeDialog(Context context, Calendar calendar,
			View.OnClickListener OnClickListener) {
		super(context, R.style.CustomDialog);
		this.setContentView(R.layout.dialog_date_time);

		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);

		mContext = context;
		mClickListener = OnClickListener;
		mCalendar = calendar;
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog_date_time_wv_date = (WheelView) findViewById(R.id.dialog_date_time_wv_date);
		dialog_date_time_wv_hour = (WheelView) findViewById(R.id.dialog_date_time_wv_hour);
		dialog_date_time_wv_minute = (WheelView) findViewById(R.id.dialog_date_time_wv_minute);
		dialog_date_time_btn_use = (Button) findViewById(R.id.dialog_date_time_btn_use);
		// The dialog does not close itself on this click; the constructor's listener handles it
		// and may call getChooseTime.
		dialog_date_time_btn_use.setOnClickListener(mClickListener);

		adjustView();

		initData();

	}

	private void adjustView() {
		final int textSize = CommonUtils.dip2px(mContext, 15);
		dialog_date_time_wv_date.textSize = textSize;
		dialog_date_time_wv_hour.textSize = textSize;
		dialog_date_time_wv_minute.textSize = textSize;
	}

	/**
	 * 初始化如轮控件的数据
	 */
	private void initData() {
		// 获取指定日期后MAX_DAY天的日期
		getDate();
		dialog_date_time_wv_date.setAdapter(new DataAdapter());
		dialog_date_time_wv_hour.setAdapter(new NumericWheelAdapter(0, 23,
				"%02d"));
		dialog_date_time_wv_minute.setAdapter(new NumericWheelAdapter(0, 59,
				"%02d"));

	}

	/**
	 * 获取制定日期后X天
	 */
	private void getDate() {
		final SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < MAX_DAY; i++) {
			// 如果是第一天，就直接显示
			if (i != 0) {
				// Pass 0 keeps the start date and each later pass steps one day, so 30 passes give
				// the start day and the 29 days after it.
				mCalendar.add(Calendar.DATE, 1);
			}
			if (mCalendar.get(Calendar.DATE) == mCalendar
					.getActualMaximum(Calendar.DATE)) {
				System.out.println(mCalendar.get(Calendar.YEAR) + "-"
						+ mCalendar.get(Calendar.MONTH) + "-"
						+ mCalendar.get(Calendar.DATE));
				dateList.add(sim.format(mCalendar.getTime()));
				// Adding a month clamps the day, and day 0 then rolls back to the last day of the
				// previous month, so the calendar returns to the date just listed: 31 Jan, then 28
				// or 29 Feb, then 31 Jan again. The next pass's +1 day reaches the 1st.
				mCalendar.add(Calendar.MONTH, 1);
				mCalendar.set(Calendar.DAY_OF_MONTH, 0);
			} else {
				dateList.add(sim.format(mCalendar.getTime()));
			}
		}
	}

	// 获取选择时间
	public String getChooseTime() {
		// Builds "<date> <hour>:<minute>" from each wheel's current item text; the hour and minute
		// adapters are built with a %02d pattern.
		String rtn = dialog_date_time_wv_date.getTextItem(dialog_date_time_wv_date.getCurrentItem());
		rtn = rtn + " "+dialog_date_time_wv_hour.getTextItem(dialog_date_time_wv_hour.getCurrentItem());
		rtn = rtn + ":"+dialog_date_time_wv_minute.getTextItem(dialog_date_time_wv_minute.getCurrentItem());
		return rtn;
	}

	/**
	 * 日期适配器
	 * */
	private class DataAdapter implements WheelAdapter {

		@Override
		public int getItemsCount() {
			return dateList.size();
		}

		@Override
		public String getItem(int index) {

			return dateList.get(index);
		}

		@Override
		public int getMaximumLength() {
			// Every entry comes from the same yyyy-MM-dd pattern, so the first one's length serves
			// for all; an empty list gives 0.
			return dateList.size() == 0 ? 0 : dateList.get(0).length();
		}

	}
}
