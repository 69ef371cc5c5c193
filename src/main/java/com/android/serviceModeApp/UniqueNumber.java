/*
 * Shows one read-only entry whose title becomes the raw reply to a single OEM RIL request sent
 * when the screen is created. onCreate sends the request and builds the preference screen, and
 * mHandler receives the reply and replaces the placeholder title.
 */
package com.android.serviceModeApp;

import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import ril.Phone;
import ril.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UniqueNumber extends PreferenceActivity {

    private Preference UNIQUENUMPref;
    private Phone mPhone = null;
    private String result;

    /**
     * Sends a three-byte request whose third byte, 3, equals its byte count. If writing fails,
     * nothing is sent. The reply comes back as message 2010.
     */
    private void sendOemData() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);

        try {
            dos.writeByte(17);
            dos.writeByte(12);
            dos.writeByte(3);
        } catch (IOException ignored) {
            return;
        }
        mPhone.invokeOemRilRequestRaw(os.toByteArray(), mHandler.obtainMessage(2010));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mPhone = PhoneFactory.getDefaultPhone();
        // The request goes out before the screen exists. Its reply is delivered through mHandler's
        // queue on this thread, so it is handled after onCreate has created UNIQUENUMPref.
        sendOemData();
    
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
    
        PreferenceCategory uniquenum = new PreferenceCategory(this);
        uniquenum.setTitle("Unique Number");
        root.addPreference(uniquenum);
       
        UNIQUENUMPref = new Preference(this);
        UNIQUENUMPref.setTitle("None");
        UNIQUENUMPref.setSelectable(false);
        root.addPreference(UNIQUENUMPref);
    
        this.setPreferenceScreen(root);
    }
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2010:
                Log.i("UniqueNumber", "GET_UNIQUE_NUMBER response incoming!!");
                    AsyncResult ar = (AsyncResult)msg.obj;
                    // ar.exception is not examined. Any non-null byte array is decoded with the
                    // platform default charset and shown as it is, while a null result leaves the
                    // title as "None".
                    byte[] buf = (byte[]) ar.result;
                
                    if (buf != null) {
                        result = new String(buf);
                        UNIQUENUMPref.setTitle(result);
                        Log.d("Morrow", "######## result = " + result + "##########");
                    }
                break;
            }
        }
    };

}
