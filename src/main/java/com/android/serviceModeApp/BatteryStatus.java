/*
 * Shows a live battery readout. Once started, a handler tick every two seconds reads integers from
 * battery sysfs files and rewrites one text view with voltage, VF ADC, SOC, temperature,
 * temperature ADC and average charge current. onStart writes "1" to the test-mode file and posts
 * the first tick, and onStop removes pending ticks and writes "0", so polling and the test-mode
 * flag cover the time between start and stop. onResume saves and overrides the system screen-off
 * timeout, brightness and end-button setting. onPause writes back the saved timeout and brightness
 * and sets the end-button value to 2.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;

public class BatteryStatus extends Activity {

	// Constants
	private final static String LOG_TAG = "BatteryStatus";
	/**
	 * Message code for the self-rescheduling refresh in mHandler; onStop cancels the loop by
	 * removing messages with this code.
	 */
	private final static int EVENT_TICK = 1;
	private final static String FG_SOC_FILE = "/sys/class/power_supply/battery/fg_soc";
	private final static String FG_POINT_LVL_FILE = "/sys/class/power_supply/battery/fg_point_level";

	private final static String ADC_VOLTAGE_FILE = "/sys/class/power_supply/battery/batt_vol";
	private final static String ADC_VOLTAGE_RAW_FILE = "/sys/class/power_supply/battery/batt_vol_adc";
	private final static String ADC_VOLTAGE_AVERAGE_FILE = "/sys/class/power_supply/battery/batt_vol_adc_aver";
	private final static String ADC_VOLTAGE_CAL_FILE = "/sys/class/power_supply/battery/batt_vol_adc_cal";

	private final static String ADC_TEMP_AVERAGE_FILE = "/sys/class/power_supply/battery/batt_temp_adc_aver";
	private final static String ADC_TEMP_RAW_FILE = "/sys/class/power_supply/battery/batt_temp_adc";
	private final static String ADC_TEMP_CAL_FILE = "/sys/class/power_supply/battery/batt_temp_adc_cal";

	private final static String TEMP_POLLING_FILE = "/sys/class/power_supply/battery/batt_test_mode";
	private final static String BATT_TEMP_FILE = "/sys/class/power_supply/battery/batt_temp";

	private final static String AVG_CHG_CURRENT = "/sys/class/power_supply/battery/batt_chg_current_aver";
	private final static String CHG_CURRENT = "/sys/class/power_supply/battery/batt_chg_current";
	private final static String VF_ADC = "/sys/class/power_supply/battery/batt_v_f_adc";

	private int paverage_temp_adc = 0;
	private int cnt = 0;
	private int battFirst = 1;
	private int old_temp_adc_average = 0;
	int[] ptemp_adc = new int[15];

	private TextView mTextView;
	/**
	 * Brightness read in onResume so onPause can restore it; falls back to 20 when the setting
	 * does not exist.
	 */
	private int mOldBrightness;

	/**
	 * Timeout read in onResume (30000 ms if unset) and written back in onPause.
	 */
	private int screenTimeOut = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_status);

		mTextView = (TextView) findViewById(R.id.view_status);
		mTextView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		setPollingStatusToFile(TEMP_POLLING_FILE, true);

		Message msg = mHandler.obtainMessage(EVENT_TICK);
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Read before overwriting: -1 is written next, and onPause restores whatever was read
			// here.
			screenTimeOut = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 30 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mOldBrightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			mOldBrightness = 20;
			e.printStackTrace();
		}
		setBrightness(20);

		try {
			Log.d(LOG_TAG, "Setting end button inactive");
			Settings.System.putInt(getContentResolver(), "end_button_behavior",
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, screenTimeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setBrightness(mOldBrightness);

		try {
			Log.d(LOG_TAG, "Setting end button Active");
			Settings.System.putInt(getContentResolver(), "end_button_behavior",
					2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		mHandler.removeMessages(EVENT_TICK);
		setPollingStatusToFile(TEMP_POLLING_FILE, false);
		super.onStop();
		return;
	}

	/**
	 * Writes the brightness setting only while the screen is on. With the screen off, or with no
	 * power service, nothing changes, so the restore in onPause can also be skipped. Failures are
	 * logged, not thrown.
	 */
	private void setBrightness(int brightness) {
		PowerManager power = (PowerManager) getSystemService(POWER_SERVICE);
		if (power != null) {
			try {
				if (power.isScreenOn()) {
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
				}
			} catch (Exception e) {
				Log.e("StatusBarPolicy", "setBrightness err:" + e.toString());
			}
		}
	}

	/**
	 * Parses the first line of a file as an int. Any failure yields 0: a missing file, an empty
	 * file (readLine gives null and parseInt throws) or non-numeric text. So a 0 on screen may
	 * mean the file could not be read.
	 */
	private int getIntFromFile(String file_name) {

		int result;
		try {
			BufferedReader in = new BufferedReader(new FileReader(file_name));

			String value = in.readLine();
			in.close();
			result = Integer.parseInt(value);
		} catch (Exception e) {
			result = 0;
			Log.e(LOG_TAG, "Can't open " + file_name);
		}

		return result;

	}

	/**
	 * Replaces the file's content with "1" or "0"; returns 1 on success and 0 if opening or
	 * writing fails.
	 */
	private int setPollingStatusToFile(String file_name, boolean status) {
		int result;
		try {
			FileWriter writer = new FileWriter(file_name, false);
			BufferedWriter out = new BufferedWriter(writer);

			if (status == true)
				out.write("1");
			else
				out.write("0");

			out.close();
			result = 1;
		} catch (Exception e) {
			result = 0;
			Log.e(LOG_TAG, "Can't open " + file_name);
		}

		return result;
	}

	/**
	 * Reads every value afresh on each tick and replaces the whole text, so nothing carries over
	 * between refreshes.
	 */
	void updateBatteryStatus() {

		String status = "";
		int volt = getIntFromFile(ADC_VOLTAGE_FILE);
		int raw_volt = getIntFromFile(ADC_VOLTAGE_RAW_FILE);
		int cal_volt = getIntFromFile(ADC_VOLTAGE_CAL_FILE);
		int average_volt = getIntFromFile(ADC_VOLTAGE_AVERAGE_FILE);
		int temp = getIntFromFile(BATT_TEMP_FILE);
		int temp_adc = getIntFromFile(ADC_TEMP_RAW_FILE);
		int temp_adc_cal = getIntFromFile(ADC_TEMP_CAL_FILE);
		int temp_adc_ver = getIntFromFile(ADC_TEMP_AVERAGE_FILE);
		int chg_current = getIntFromFile(CHG_CURRENT);
		int vf_adc = getIntFromFile(VF_ADC);
		String temp_string = Integer.toString(temp);
		int soc_bas = getIntFromFile("/sys/class/power_supply/battery/capacity");
		int fg_soc = getIntFromFile(FG_SOC_FILE);
		int ic_level = getIntFromFile(FG_POINT_LVL_FILE);
		int batt_chg_current_aver = getIntFromFile(AVG_CHG_CURRENT);

		status += " Voltage:  " + volt + " (mV) \n";

		status += " VF ADC:  " + vf_adc + "\n";
		status += " SOC Level: " + fg_soc + " (%)\n";

		// temperature is reported in tenths of a degree
		status += " Temperature: " + (temp < 0 ? "-" : "")
				+ String.format("%02d", Math.abs(temp / 10)) + "."
				+ String.format("%d", Math.abs(temp % 10)) + " ('C)\n";
		// The temperature row above splits tenths, and the sign comes from temp itself. For temp
		// -123, temp/10 is -12 and temp%10 is -3, printed as "-12.3". For temp 5 the %02d pad
		// gives "00.5". For temp -5, temp/10 is 0, so only the temp < 0 check supplies the minus,
		// giving "-00.5".
		status += " Temp ADC: " + temp_adc + "\n";

		status += " Batt ICHG current: " + batt_chg_current_aver + "\n";

		// Multi-line mode is needed because status holds newline-separated rows.
		mTextView.setSingleLine(false);
		mTextView.setText(status);
		mTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Each EVENT_TICK refreshes the view and posts the next tick 2000 ms later, so the loop keeps
	 * running until onStop removes the pending message.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EVENT_TICK:
				updateBatteryStatus();
				Message newMsg = mHandler.obtainMessage(EVENT_TICK);
				mHandler.sendMessageDelayed(newMsg, 2000);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Only BACK reaches the default handling; every other key is reported as consumed and so does
	 * nothing on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

}
