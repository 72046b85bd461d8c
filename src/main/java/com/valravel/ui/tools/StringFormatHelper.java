/*
 * Formats second counts as zero-padded clock strings and formats dates through a fixed pattern,
 * the default pattern, a locale medium pattern and a local date-time pattern. The formatters and
 * the GMT calendar are instance fields shared by every call. Two of the methods set that calendar
 * on their formatter before formatting.
 */
package com.valravel.ui.tools;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class StringFormatHelper {
	final int sec_per_hour = 60 * 60;
	final int min_per_hour = 60;
	final int sec_per_min = 60;
	
	/**
	 * "MMMMM dd.y" gives the full month name, a two-digit day, a dot and the year.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMMM dd.y");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat();
	private DateFormat localeDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()); 
	private Calendar cal = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
	private SimpleDateFormat localDateTimeFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");

	/**
	 * Adds a zero only below 10, so 5 gives "05" and 12 stays "12"; values of 100 or more keep all
	 * their digits.
	 */
	private String padLeft(int value) {
		String strValue = String.valueOf(value);
		if (value < 10) {
			strValue = "0" + strValue;
		}
		return strValue;
	}

	/**
	 * Hours appear only when nonzero; e.g. 3725 gives h=1, m=62%60=2, s=5 and "01:02:05", while
	 * 125 gives "02:05".
	 */
	public String format(int durationSeconds) {
		int h = durationSeconds / sec_per_hour;
		int m = (durationSeconds / sec_per_min) % min_per_hour;
		int s = (durationSeconds) % sec_per_min;

		return MessageFormat.format("{0}{1}:{2}",
				h > 0 ? padLeft(h) + ":" : "", padLeft(m), padLeft(s));
	}

	public String format(String durationInSeconds) {
		// Apart from this parse, the logic matches the int overload; a non-numeric string throws
		// NumberFormatException.
		int durationSeconds = Integer.parseInt(durationInSeconds);
		int h = durationSeconds / sec_per_hour;
		int m = (durationSeconds / sec_per_min) % min_per_hour;
		int s = (durationSeconds) % sec_per_min;

		return MessageFormat.format("{0}{1}:{2}",
				h > 0 ? padLeft(h) + ":" : "", padLeft(m), padLeft(s));
	}
	
	public String format(Date date) {
		return dateFormat.format(date);
	}
	
	public String formatDateTime(Date dateTime) {
		// This uses the shared GMT calendar, so the output is in GMT rather than the device time
		// zone. formatLocalDateTime has no such calendar set.
		dateTimeFormat.setCalendar(cal);
		return dateTimeFormat.format(dateTime);
	}
	
	public String formatDateUsingLocale(Date date){
		// Like formatDateTime, the medium locale date is rendered in GMT through the shared
		// calendar.
		localeDateFormat.setCalendar(cal);
		return localeDateFormat.format(date);
	}
	
	public String formatLocalDateTime(Date dateTime) {
		return localDateTimeFormat.format(dateTime);
	}
	
}
