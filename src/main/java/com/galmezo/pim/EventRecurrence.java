package com.galmezo.pim;

import android.text.format.Time;

/**
 * One recurrence rule of a calendar event, written out by toString as the RRULE text of the
 * calendar provider (e.g. "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE"). Unset parts (0, null or a zero
 * count) are left out.
 */
public class EventRecurrence {
	public static final int SECONDLY = 1;
	public static final int MINUTELY = 2;
	public static final int HOURLY = 3;
	public static final int DAILY = 4;
	public static final int WEEKLY = 5;
	public static final int MONTHLY = 6;
	public static final int YEARLY = 7;

	public static final int SU = 0x010000;
	public static final int MO = 0x020000;
	public static final int TU = 0x040000;
	public static final int WE = 0x080000;
	public static final int TH = 0x100000;
	public static final int FR = 0x200000;
	public static final int SA = 0x400000;

	private static final String[] FREQ_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY",
			"WEEKLY", "MONTHLY", "YEARLY"};
	private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

	public Time startDate;
	public int freq;
	public String until;
	public int count;
	public int interval;
	public int wkst;

	public int[] byday;
	public int[] bydayNum;
	public int bydayCount;
	public int[] bymonthday;
	public int bymonthdayCount;
	public int[] bymonth;
	public int bymonthCount;

	public void setStartDate(Time date) {
		startDate = date;
	}

	/** Maps a Time week day (Time.SUNDAY..Time.SATURDAY) to its SU..SA flag. */
	public static int timeDay2Day(int day) {
		if (day < Time.SUNDAY || day > Time.SATURDAY) {
			throw new RuntimeException("bad day of week: " + day);
		}
		return SU << day;
	}

	private static String dayName(int day) {
		for (int i = 0; i < DAY_NAMES.length; i++) {
			if (day == (SU << i)) {
				return DAY_NAMES[i];
			}
		}
		throw new IllegalArgumentException("bad day argument: " + day);
	}

	private static void appendList(StringBuilder sb, String name, int[] values, int n) {
		if (n <= 0 || values == null) {
			return;
		}
		sb.append(';').append(name).append('=');
		for (int i = 0; i < n; i++) {
			sb.append(i > 0 ? "," : "").append(values[i]);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("FREQ=").append(FREQ_NAMES[freq]);
		if (until != null && until.length() > 0) {
			sb.append(";UNTIL=").append(until);
		}
		if (count != 0) {
			sb.append(";COUNT=").append(count);
		}
		if (interval != 0) {
			sb.append(";INTERVAL=").append(interval);
		}
		if (wkst != 0) {
			sb.append(";WKST=").append(dayName(wkst));
		}
		if (bydayCount > 0 && byday != null) {
			sb.append(";BYDAY=");
			for (int i = 0; i < bydayCount; i++) {
				if (i > 0) {
					sb.append(',');
				}
				if (bydayNum != null && bydayNum[i] != 0) {
					sb.append(bydayNum[i]);
				}
				sb.append(dayName(byday[i]));
			}
		}
		appendList(sb, "BYMONTHDAY", bymonthday, bymonthdayCount);
		appendList(sb, "BYMONTH", bymonth, bymonthCount);
		return sb.toString();
	}
}
