/*
 * Shows the entry names of /data in a dialog when the activity is created. The names are joined
 * one per line. If /data is not a directory or has no entries, the dialog shows a fixed
 * placeholder text instead. The handler only logs its two message codes, and BACK finishes the
 * activity.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Scroller;

import com.android.internal.telephony.Phone;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LogFileList extends Activity {

	private static final int EVENT_TICK = 1001;
	private static final int EVENT_READ_RILDUMP_SUCCESS = 1009;

	private Phone phone = null;
	private FileInputStream fis = null;
	private FileOutputStream fos = null;
	private AlertDialog.Builder builder;
	private File rilLog = null;
	private String fileListName = null;
	private String[] fileList;
	private byte[] buf = new byte[1024];
	private Scroller mScroller = null;
	private static String rildump_time;

	BufferedInputStream mBis = null;
	DataInputStream mDis = null;
	BufferedReader in = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_log_list);
		builder = new AlertDialog.Builder(this);

		File oFile = new File("/data/");

		if (oFile.isDirectory()) {
			Log.i("LogFileList", "/data is Directory");
			fileList = oFile.list();
			for (int i = 0; i < fileList.length; i++) {
				// The null check starts the text from an empty string, so entries a and b give
				// "a\nb\n"; each pass logs the text built so far.
				fileListName = (fileListName == null ? "" : fileListName) + fileList[i] + "\n";
				Log.i("LogFileList", fileListName);
			}
		}

		// fileListName stays null when nothing was appended, which selects the placeholder
		// message.
		if (fileListName != null)
			DisplayMessageDialog(fileListName);
		else
			DisplayMessageDialog("fileListName is null");
	}

	public static String getRilDumpTime() {
		return rildump_time;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reuses the builder from onCreate. The OK button has no listener, so it only dismisses, and
	 * the dialog can also be cancelled with back.
	 */
	private void DisplayMessageDialog(String message) {
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * BACK finishes the activity and still passes the key on. The D-pad cases do nothing extra, so
	 * every key reaches the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case EVENT_TICK:
				Log.i("LogFileList", "EVENT_TICK!");
				break;

			case EVENT_READ_RILDUMP_SUCCESS:
				Log.i("LogFileList", "Ril dump Success");
				break;

			default:
				break;
			}
		}
	};

}
