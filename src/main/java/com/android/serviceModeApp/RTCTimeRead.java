/*
 * Shows the real-time clock's date and time in one TextView, each read once in onCreate as the
 * first line of its sysfs file; nothing refreshes them while the screen stays open.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;

public class RTCTimeRead extends Activity {

	// Constants
	private final static String LOG_TAG = "RTCTimeRead";
	private final static String RTC_DATE_FILE = "/sys/class/rtc/rtc0/date";
	private final static String RTC_TIME_FILE = "/sys/class/rtc/rtc0/time";

	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtc_time);

		mTextView = (TextView) findViewById(R.id.rtc_time);
		mTextView.setText(" RTC Date: " + getStringFromFile(RTC_DATE_FILE) + "\n"
				+ " RTC Time: " + getStringFromFile(RTC_TIME_FILE) + "\n");
	}

	/**
	 * Returns the file's first line without its terminator, null if the file is empty, and an
	 * empty string when opening or reading throws, so a missing file shows as blank.
	 */
	private String getStringFromFile(String file_name) {

		String result;
		try {
			BufferedReader in = new BufferedReader(new FileReader(file_name));

			result = in.readLine();
			in.close();
		} catch (Exception e) {
			result = "";
			Log.e(LOG_TAG, "Can't open " + file_name);
		}

		return result;
	}
}
