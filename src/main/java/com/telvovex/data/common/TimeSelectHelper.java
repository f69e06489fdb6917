/*
 * Shows Android date and time picker dialogs and reports the chosen moment as epoch milliseconds
 * plus Chinese display text through a callback. getInstance returns one shared instance but
 * replaces the static context and callback on every call, so whichever caller asked last receives
 * later results. showDialog seeds the picker from the five year-to-minute fields, the current
 * clock or a given time; the picker listeners write the choice back into those fields, rebuild the
 * milliseconds and text, then call selectComplate. Because both dialogs share the fields, a date
 * pick followed by a time pick yields one combined moment.
 */
package com.telvovex.data.common;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeSelectHelper {
	private static TimeSelectHelper _instance;
	private static Context _context;
	public static final int DIALOG_TIME = 0;
	public static final int DIALOG_DATE = 1;
	private static SelectTimeCallBack _selectTimeCallBack;

	public TimeSelectHelper() {

	}

	public static TimeSelectHelper getInstance(Context context, SelectTimeCallBack selectTimeCallBack) {
		_context = context;
		_selectTimeCallBack = selectTimeCallBack;
		if (_instance == null)
			_instance = new TimeSelectHelper();

		return _instance;
	}

	public abstract static class SelectTimeCallBack {
		public abstract void selectComplate(long existTime, String curTime, int dialogType);
	}

	public long getSelectAfterTime() {
		return mLongDateTime;
	}

	public String getSelectTimeDescribe() {
		return mDateTime;
	}

	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	private long mLongDateTime;
	private String mDateTime;

	public Calendar initDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		return c;
	}	

	/**
	 * Rebuilds the time from the fields, dropping seconds and milliseconds, so a clock reading of
	 * 9:07:42 gives 9:07:00; it also overwrites the fields with the current time.
	 */
	public long getCurrentDate() {
		initDateTime();
		return new GregorianCalendar(mYear, mMonth, mDay, mHour, mMinute)
				.getTimeInMillis();
	}

	/**
	 * Keeps seconds, unlike getCurrentDate, and lets Calendar roll over the day: at 23:00, adding
	 * 2 gives 01:00 on the next day. The fields keep the unshifted current time.
	 */
	public long addFieldWithHour(int hour) {
		final Calendar c = initDateTime();
		c.add(Calendar.HOUR_OF_DAY, hour);
		return c.getTimeInMillis();
	}

	/**
	 * A date dialog first reloads the fields from the clock while a time dialog keeps the stored
	 * date; a positive existTime then overrides all five fields, and the -1 from showDialog(int)
	 * skips that step.
	 */
	protected Dialog onCreateDialog(int id, long existTime) {

		if (id == DIALOG_DATE)
			initDateTime();
		if (existTime > 0 ) {
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(existTime);
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mHour = c.get(Calendar.HOUR_OF_DAY);
			mMinute = c.get(Calendar.MINUTE);
		}
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TIME:
			// false asks the picker for a 12-hour display.
			dialog = new TimePickerDialog(_context, mTimeSetListener, mHour,
					mMinute, false);
			break;
		case DIALOG_DATE:
			dialog = new DatePickerDialog(_context, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Month is stored zero-based, so it is shown plus one; minutes are padded to two digits while
	 * hours are not, so hour 9 and minute 7 end in 9:07. The milliseconds are rebuilt from the
	 * same fields with seconds at zero.
	 */
	private void buildDateDescrible() {
		StringBuilder sb = new StringBuilder();
		sb.append(mYear)
				.append("年")
				.append(mMonth + 1)
				.append("月")
				.append(mDay)
				.append("日")
				.append("  ")
				.append(mHour)
				.append(":");
		if (mMinute < 10)
			sb.append("0" + mMinute);
		else
			sb.append(mMinute);
		mLongDateTime = new GregorianCalendar(mYear, mMonth, mDay, mHour,
				mMinute).getTimeInMillis();
		mDateTime = sb.toString();		
	}

	/**
	 * Uses midnight of the stored day for the milliseconds and returns date-only text without
	 * updating the stored description.
	 */
	public String buildBirthdayDescrible() {
		StringBuilder sb = new StringBuilder();
		mLongDateTime = new GregorianCalendar(mYear, mMonth, mDay, 0, 0)
		.getTimeInMillis();
		sb.append(mYear).append("年").append(mMonth + 1).append("月").append(mDay).append("日");
		return sb.toString();
	}
	/**
	 * buildDateDescrible stores text that includes the held hour and minute, but the callback gets
	 * the date-only text built below.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			buildDateDescrible();
			final StringBuilder sb = new StringBuilder();
			sb.append(mYear).append("年")
				.append(mMonth + 1).append("月")
				.append(mDay).append("日");
			if (_selectTimeCallBack != null)
				_selectTimeCallBack.selectComplate(mLongDateTime,sb.toString(), DIALOG_DATE);
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			buildDateDescrible();
			if (_selectTimeCallBack != null)
				_selectTimeCallBack.selectComplate(mLongDateTime,mDateTime, DIALOG_TIME);

		}
	};

	public int getmYear() {
		return mYear;
	}

	/**
	 * Loads the fields from a millisecond value but leaves the stored milliseconds and text as
	 * they were until the next build.
	 */
	public void resetTime(long time) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
	}

	public void setmYear(int mYear) {
		this.mYear = mYear;
	}

	public int getmMonth() {
		return mMonth;
	}

	public void setmMonth(int mMonth) {
		this.mMonth = mMonth;
	}

	public int getmDay() {
		return mDay;
	}

	public void setmDay(int mDay) {
		this.mDay = mDay;
	}

	public int getmHour() {
		return mHour;
	}

	public void setmHour(int mHour) {
		this.mHour = mHour;
	}

	public int getmMinute() {
		return mMinute;
	}

	public void setmMinute(int mMinute) {
		this.mMinute = mMinute;
	}

	public long getmLongDateTime() {
		return mLongDateTime;
	}

	public void setmLongDateTime(long mLongDateTime) {
		this.mLongDateTime = mLongDateTime;
	}

	public String getmDateTime() {
		return mDateTime;
	}

	public void setmDateTime(String mDateTime) {
		this.mDateTime = mDateTime;
	}

	public void showDialog(int type) {
		Dialog dialog = onCreateDialog(type, -1);
		dialog.show();

	}

	public void showDialog(int type, long existTime) {
		Dialog dialog = onCreateDialog(type, existTime);
		dialog.show();
	}
}
