/*
 * Sends one raw OEM request to the radio layer, chosen by the "keyString" extra, and closes after
 * the reply. onCreate gets the default phone and builds the request only when the extra is
 * present. The reply arrives in mHandler as EVENT_TICK, which shows a toast for 7451 or 7450 and
 * then finishes. With no extra, nothing is sent and the activity stays open.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import ril.Phone;
import ril.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PhoneDump extends Activity {

	private static final int EVENT_TICK = 1001;

	private Phone phone = null;

	// Constants. Don't change them!!!
	static int OEM_FUNCTION_ID_PHONE = 0x10;
	static int OEM_PHONE_RAM_DUMP = 0x01;
	static int OEM_PHONE_RESET = 0x02;
	static int OEM_PHONE_MAKE_CRASH = 0x03;
	static int OEM_PHONE_DUMP_MODE = 0x04;

	private String keyString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = PhoneFactory.getDefaultPhone();

		Intent intent = getIntent();
		keyString = intent.getStringExtra("keyString");

		if (keyString == null) {
			Log.i("PhoneDump", " err - data is NULL");
		} else {
			SendData();
		}
	}

	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_TICK:
				if (keyString.equals("7451"))
					Toast.makeText(PhoneDump.this,
							"Phone dump mode enable", Toast.LENGTH_LONG).show();
				else if (keyString.equals("7450"))
					Toast.makeText(PhoneDump.this,
							"Phone dump mode disable", Toast.LENGTH_LONG).show();

				finish();

				break;

			}
		}
	};

	/**
	 * Byte layout is the function ID, then per key the sub command and its arguments. 7451 gives
	 * 0x10 0x04 0x04 0x01, 7450 gives 0x10 0x04 0x04 0x00, and 2454 gives 0x10 0x03 0x03. Any
	 * other key sends only 0x10.
	 */
	private void SendData() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			dos.writeByte(OEM_FUNCTION_ID_PHONE); // Function ID
			
			if (keyString.equals("2454")) {
			// 2454
			dos.writeByte(OEM_PHONE_MAKE_CRASH); // sub cmd
			dos.writeByte(0x03);
			}
			else if (keyString.equals("7451")) // 7451
			{
				dos.writeByte(OEM_PHONE_DUMP_MODE); // sub cmd
				dos.writeByte(0x04);
				dos.writeByte(0x01);
			}
			else if (keyString.equals("7450")) // 7450
			{
				dos.writeByte(OEM_PHONE_DUMP_MODE); // sub cmd
				dos.writeByte(0x04);
				dos.writeByte(0x00);
			}
		} catch (IOException e) {
			Log.d("PhoneDump", "IOException in getServMQueryData!!!");
		}
		// Sends whatever bytes were written, even after an IOException; the reply message brings
		// EVENT_TICK back to mHandler.
		phone.invokeOemRilRequestRaw(bos.toByteArray(),
				mHandler.obtainMessage(EVENT_TICK));

		return;
	}

}
