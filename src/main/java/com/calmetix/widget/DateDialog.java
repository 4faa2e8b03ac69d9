/*
 * Lets the user pick a year, month and day on three wheels, keeping the day wheel's length in step
 * with the month and the leap year. The year wheel spans 1900 to the given calendar's year, and
 * setData starts the wheels on that calendar's date. The year and month change listeners each
 * rebuild the day adapter from the other wheel's current position, and getSetCalendar turns the
 * three positions back into a Calendar.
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
import com.calmetix.widget.wheel.OnWheelChangedListener;
import com.calmetix.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateDialog extends Dialog {
	private Context mContext;
	private View.OnClickListener mClickListener;
	private WheelView dialog_date_wv_year;
	private WheelView dialog_date_wv_month;
	private WheelView dialog_date_wv_day;
	private Calendar mCalendar;
	private Button dialog_date_btn_use;
	/**
	 * Month numbers are kept 1-based as strings, so the checks pass String.valueOf(index + 1);
	 * February is in neither list and falls through to the leap-year test.
	 */
	private String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
	private String months_small[] = { "4", "6", "9", "11" };// 大小月存储数组
	private List<String> lstMonthBig = Arrays.asList(months_big);
	private List<String> lstMonthSmall = Arrays.asList(months_small);
	private static int START_YEAR = 1900;// 定义起始年份
	/**
	 * Static, so it is shared by every DateDialog and reset from each one's calendar in onCreate;
	 * it is also the year wheel's last value.
	 */
	private static int END_YEAR;// 定义结束年份
	
	public DateDialog(Context context, Calendar calendar,
			View.OnClickListener OnClickListener) {
		super(context, R.style.CustomDialog);
		this.setContentView(R.layout.dialog_date);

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
		dialog_date_wv_year = (WheelView) findViewById(R.id.dialog_date_wv_year);
		dialog_date_wv_month = (WheelView) findViewById(R.id.dialog_date_wv_month);
		dialog_date_wv_day = (WheelView) findViewById(R.id.dialog_date_wv_day);
		dialog_date_btn_use = (Button) findViewById(R.id.dialog_date_btn_use);
		dialog_date_btn_use.setOnClickListener(mClickListener);

		dialog_date_wv_year.addChangingListener(wheelListener_year);
		dialog_date_wv_month.addChangingListener(wheelListener_month);
		
		END_YEAR = mCalendar.get(Calendar.YEAR);

		adjustView();

		initData();

	}

	private void adjustView() {
		final int textSize = CommonUtils.dip2px(mContext, 15);
		dialog_date_wv_year.textSize = textSize;
		dialog_date_wv_month.textSize = textSize;
		dialog_date_wv_day.textSize = textSize;
	}
	
	/**
	 * 初始化如轮控件的数据
	 */
	private void initData() {
		dialog_date_wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		dialog_date_wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		setData(this.mCalendar);
	}
	
	private void setData(Calendar cal){
		if(cal != null){
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// 设置年份
			dialog_date_wv_year.setCurrentItem(END_YEAR - START_YEAR);
			// 设置月份
			dialog_date_wv_month.setCurrentItem(month);
			// 设置天数
			if (lstMonthBig.contains(String.valueOf(month + 1))) {// 如果是大月份，则天数为31天
				dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (lstMonthSmall.contains(String.valueOf(month + 1))) {// 如果是小月份，则天数为30天
				dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				// Leap rule: divisible by 4 but not by 100, or divisible by 400; 1900 gets 28 days
				// and 2000 gets 29.
				if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))// 否则为28或29
					dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
			// Day of month is 1-based and the item index 0-based, so day 15 selects index 14.
			dialog_date_wv_day.setCurrentItem(day - 1);
		}
	}

	// 日期change监听
	private final OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// newValue is the year wheel's index, so index 0 means 1900; the month comes from the
			// month wheel's current position.
			final int year_num = newValue + START_YEAR;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (lstMonthBig.contains(String.valueOf(dialog_date_wv_month
					.getCurrentItem() + 1))) {// 如果是大月份，则天数为31天
				dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (lstMonthSmall.contains(String
					.valueOf(dialog_date_wv_month.getCurrentItem() + 1))) {// 如果是小月份，则天数为30天
				dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if (((year_num % 4 == 0) && (year_num % 100 != 0))
						|| (year_num % 400 == 0))// 否则为28或29
					dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
	};
	// 月份change监听
	private final OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Index 1 becomes month 2, February, which goes to the leap test using the year
			// wheel's current position plus 1900.
			final int month_num = newValue + 1;
			// 判断大小月及是否闰年,用来确定"日"的数据
			if (lstMonthBig.contains(String.valueOf(month_num))) {// 如果是大月份，则天数为31天
				dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 31));
			} else if (lstMonthSmall.contains(String.valueOf(month_num))) {// 如果是小月份，则天数为30天
				dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				if ((((dialog_date_wv_year.getCurrentItem() + START_YEAR) % 4 == 0) && ((dialog_date_wv_year
						.getCurrentItem() + START_YEAR) % 100 != 0))
						|| ((dialog_date_wv_year.getCurrentItem() + START_YEAR) % 400 == 0))// 否则为28或29
					dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 29));
				else
					dialog_date_wv_day.setAdapter(new NumericWheelAdapter(1, 28));
			}
		}
	};
	
	public Calendar getSetCalendar(){
		// Starts from the current moment, so set(year, month, day) replaces only the date and the
		// time-of-day fields stay as they are now; month stays 0-based, so month index 1 is
		// February and day index 27 is the 28th.
		Calendar c = Calendar.getInstance();
		int year = dialog_date_wv_year.getCurrentItem() + START_YEAR;
		int month = dialog_date_wv_month.getCurrentItem();
		int day =  dialog_date_wv_day.getCurrentItem() + 1;
		c.set(year, month, day);
		return c;
	}
}
