/*
 * Service-mode screen that asks the modem, through raw OEM RIL requests, to save a system dump and
 * to report or change its debug-log and ramdump states, then copies the resulting log files from
 * /data/log to /sdcard. onCreate stamps the session time, sends three requests and wires every
 * button to the single mClicked listener. Replies come back to mHandler, told apart by the message
 * code each sender passed to obtainMessage. Replies to state queries update the static flags
 * bDbgEnable and iRamdumpMode and the button labels, while replies to state changes trigger a
 * fresh query. Three copy buttons stay disabled until the dump-info button has listed the expected
 * files.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import ril.Phone;
import ril.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;

public class SysDump extends Activity {

    private Button mCopyData;
    private Button mToggleDbgState;
    private Button mCopyLogcat;
    private Button mCopyDumpState;
    private Button mCopyDumpSys;
    private Button mCopyWatchdogDumpState;
    private Button mToggleRamdumpState;
    private Button mExit;
    private AlertDialog.Builder builder;
    private String location = null;
    /**
     * Static, so it is shared by every instance of the screen; DumpFileInfo counts its calls with
     * it and the OK listener resets it to zero.
     */
    private static int count = 0;
    /**
     * Header for the first results dialog. DumpFileInfo appends one line per file and clears the
     * text to an empty string after each dialog, so later dialogs carry no header.
     */
    private String location_info = "Saved Location : /data/log\n\n";

    /**
     * Static, so the last state the modem reported survives into a new instance of the screen
     * until the next query reply overwrites it.
     */
    private static boolean bDbgEnable = false;
    /**
     * Last ramdump level read back from the modem: 0, 1 or 2. The toggle button steps from this
     * value, so it must reflect the latest reply before the next press.
     */
    private static int iRamdumpMode = 0;
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    /**
     * Single 1 KB copy buffer reused by every WriteToSDcard call; the handler also logs its fourth
     * byte.
     */
    private byte[] buf=new byte[1024];
    private String inFile;
    private String outFile;
    private String dumpstate;
    private String watchdogDumpstate;
    private String maindump;
    private String dumpsys;

    /**
     * Session stamp built once in onCreate and used to name the dump files this screen looks for.
     */
    private String sysdump_time;
    String month;
    String day;
    String hour;
    String min;

    private Phone phone = null;

    private OemCommands mOem = null;

    /**
     * Resets the shared counter before closing the screen, so a later instance starts counting
     * DumpFileInfo calls from zero.
     */
    private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            count = 0;
            finish();
        }
    };

    /**
     * Builds the seven-byte request for cmd and picks the reply code by command: debug-state
     * queries get 1010, ramdump-state queries get 1011 and every other command gets 1009, which is
     * only logged. When the payload cannot be built, nothing is sent and no reply ever arrives.
     */
    private void SendData(int cmd) {
        byte [] data ;
        if ((data = mOem.StartSysDumpData(cmd)) == null ) {
            Log.i("sysDump", " err - data is NULL");

        } else {
            if ( cmd ==  mOem.OEM_DBG_STATE_GET)
                phone.invokeOemRilRequestRaw(data, mHandler.obtainMessage(1010));
            else if ( cmd ==  mOem.OEM_RAMDUMP_STATE_GET)
                phone.invokeOemRilRequestRaw(data, mHandler.obtainMessage(1011));
            else
                phone.invokeOemRilRequestRaw(data, mHandler.obtainMessage(1009));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_dump_main);
        
        phone = PhoneFactory.getDefaultPhone();
        mOem = new OemCommands();
        mCopyData = (Button) findViewById(R.id.copy_to_data2);
        mToggleDbgState = (Button) findViewById(R.id.dbg_state);
        mCopyLogcat = (Button) findViewById(R.id.copy_logcat);
        mCopyDumpState = (Button) findViewById(R.id.copy_dumpstate);
        mCopyDumpSys = (Button) findViewById(R.id.copy_dumpsys);
        mCopyWatchdogDumpState = (Button) findViewById(R.id.copy_watchdogdumpstate);
        mExit = (Button) findViewById(R.id.exit);
        mToggleRamdumpState = (Button) findViewById(R.id.ramdump_mode);

        // Two-digit zero padding. Calendar.MONTH counts from zero, so a month index of 2 becomes 3
        // and is formatted as "03". StartSysDumpData parses these strings back, so they must be
        // set before the first SendData call.
        DecimalFormat format = new DecimalFormat("00");
        Calendar cal = Calendar.getInstance();
        month = format.format(cal.get(Calendar.MONTH)+1);
        day = format.format(cal.get(Calendar.DAY_OF_MONTH));
        hour = format.format(cal.get(Calendar.HOUR_OF_DAY));
        min = format.format(cal.get(Calendar.MINUTE));
        // The year is followed by the four padded fields. A four-digit year plus "03", "07", "09"
        // and "05" gives a twelve-character stamp ending in 03070905.
        sysdump_time = cal.get(Calendar.YEAR)+month+day+hour+min;

        Log.i("sysDump", "sysdump_time : "+ sysdump_time);

        // The three requests go out back to back. Their replies arrive later on mHandler in
        // whatever order the modem answers, and until then the buttons keep their layout labels.
        SendData(mOem.OEM_RAMDUMP_STATE_GET);
        mToggleRamdumpState.setOnClickListener(mClicked);

        SendData(mOem.OEM_DBG_STATE_GET);

        SendData(mOem.OEM_SYSDUMP_SAVE);

        // These copy buttons stay off until DumpFileInfo has run; the watchdog copy button is left
        // enabled.
        mCopyLogcat.setEnabled(false);
        mCopyDumpState.setEnabled(false);
        mCopyDumpSys.setEnabled(false);
        mCopyData.setOnClickListener(mClicked);
        mToggleDbgState.setOnClickListener(mClicked);
        mCopyLogcat.setOnClickListener(mClicked);
        mCopyDumpState.setOnClickListener(mClicked);
        mCopyDumpSys.setOnClickListener(mClicked);
        mCopyWatchdogDumpState.setOnClickListener(mClicked);
        mExit.setOnClickListener(mClicked);
        builder = new AlertDialog.Builder(this);
    }

    /**
     * One listener serves every button. Each block compares the clicked view by identity, so
     * exactly one block runs per click.
     */
    private View.OnClickListener mClicked = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == mCopyData) {
                // The paths must use the same stamp as onCreate. A file from another minute is not
                // found, and it is listed as 0Kb because File.length returns 0 for a missing file.
                dumpstate = "/data/log/dumpState_"+ sysdump_time +".log";
                maindump = "/data/log/main_"+ sysdump_time +".log";
                watchdogDumpstate = "/data/log/dumpState_Watchdog.log";
                dumpsys = "/data/log/dumpSys_"+ sysdump_time +".log";
                // DumpFileInfo shows a dialog at every second call, so these four calls produce
                // two dialogs: one for logcat and dumpstate, then one for dumpsys and watchdog.
                DumpFileInfo(maindump ,"Logcat");
                DumpFileInfo(dumpstate ,"DumpState");
                DumpFileInfo(dumpsys ,"DumpSys");
                DumpFileInfo(watchdogDumpstate ,"watchdogDumpState");
            }

            // This only sends the opposite of the last reported state. bDbgEnable and the label
            // change only when the follow-up state query replies.
            if ( v == mToggleDbgState ) {
                if ( bDbgEnable )
                    EnableDebugLog(false);  // disable debug log
                else
                    EnableDebugLog(true);  // enable debug log
                }

            if ( v == mCopyLogcat ) {
                // commandLineReport runs this on the UI thread and waits for it. The chmod targets
                // only this session's file, while the loop below copies every main*.log in the
                // directory.
                commandLineReport("chmod 600 /data/log/main_"+ sysdump_time +".log");
                File logDir = new File("/data/log");
                // listFiles returns null when the directory is missing or unreadable; then nothing
                // is copied and no dialog is shown.
                File[] fileList = logDir.listFiles();
                // Local counter of copied files; it shadows the static count used by DumpFileInfo.
                int count = 0;
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        if (fileList[i].getName().startsWith("main") && (fileList[i].getName().endsWith(".log"))) {
                            inFile = "/data/log/" + fileList[i].getName();
                            outFile = "/sdcard/" + fileList[i].getName();
                            // The source is deleted only after a successful copy, so a failed copy
                            // leaves the original in /data/log. A failed delete is ignored, and
                            // the file still counts as copied.
                            if (WriteToSDcard(inFile,outFile, "Logcat")) {
                                count++;                                
                                try {
                                    fileList[i].delete();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    ResultMessage("Logcat: " + count  + " files copied to SD card !!");
                }
            }

            if ( v == mCopyDumpState ) {
                commandLineReport("chmod 600 /data/log/dumpState_"+ sysdump_time +".log");
                File logDir = new File("/data/log");
                File[] fileList = logDir.listFiles();
                int count = 0;
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        // startsWith is case-sensitive, so both spellings of the prefix are
                        // matched separately.
                        if ((fileList[i].getName().startsWith("dumpstate") && (fileList[i].getName().endsWith(".log"))) ||
                        	(fileList[i].getName().startsWith("dumpState") && (fileList[i].getName().endsWith(".log")))) {
                            inFile = "/data/log/" + fileList[i].getName();
                            outFile = "/sdcard/" + fileList[i].getName();
                            if (WriteToSDcard(inFile,outFile, "log")) {
                                count++;                                
                                try {
                                    fileList[i].delete();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    ResultMessage("Logcat: " + count  + " files copied to SD card !!");
                }
            }

            if ( v == mCopyDumpSys ) {
                commandLineReport("chmod 600 /data/log/dumpSys_"+ sysdump_time +".log");
                File logDir = new File("/data/log");
                File[] fileList = logDir.listFiles();
                int count = 0;
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        // Only the dumpSys prefix is matched, and every matching file in the
                        // directory is copied, not just this session's.
                        if (fileList[i].getName().startsWith("dumpSys") && (fileList[i].getName().endsWith(".log"))) {
                            inFile = "/data/log/" + fileList[i].getName();
                            outFile = "/sdcard/" + fileList[i].getName();
                            if (WriteToSDcard(inFile,outFile, "Logcat")) {
                                count++;                                
                                try {
                                    fileList[i].delete();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    ResultMessage("Logcat: " + count  + " files copied to SD card !!");
                }
            }

            if ( v == mCopyWatchdogDumpState ) {
                // The watchdog file has a fixed name, so it is copied without a directory scan. It
                // is not deleted afterwards, no result dialog is shown and the copy's outcome is
                // discarded.
                commandLineReport("chmod 600 /data/log/dumpState_Watchdog.log");
				inFile = "/data/log/dumpState_Watchdog.log";
				outFile = "/sdcard/dumpState_Watchdog.log";
				WriteToSDcard(inFile,outFile,"WatchdogDumpState");
			}

            if ( v == mToggleRamdumpState ) {

                // Cycles 0 to 1 to 2 and back to 0. The reply handler only ever stores one of
                // these three values, so a press always sends a request.
                if (iRamdumpMode == 0)
                    RamdumpMode(1);
                else if (iRamdumpMode == 1)
                    RamdumpMode(2);
                else if (iRamdumpMode == 2)
                    RamdumpMode(0);
                
            }

            if ( v == mExit ) {                
                finish();
            }
            
        
        }
    };

    /**
     * Runs on the thread that created it. msg.what is the code the sender passed to obtainMessage,
     * and msg.obj is read as an AsyncResult.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AsyncResult ar = (AsyncResult) msg.obj;
            byte[] temp;

            switch (msg.what) {
                case 1005:
                    if (ar.exception == null) {
                    	 Log.i("sysDump", "DUMPSTATE_DONE Success");
                   } else {
                    	 Log.i("sysDump", "DUMPSTATE_DONE fail");
                    }                 
                    break;

                // A mode-change reply does not carry the new state, so the state is queried again
                // and the 1011 case updates the label.
                case 1007:
                    Log.i("sysDump", "RAMDUMP_MODE_DONE");
                    SendData(mOem.OEM_RAMDUMP_STATE_GET);
                    break;

                case 1008:
                    Log.i("sysDump", "ENABLE_DBG_DONE");
                    SendData(mOem.OEM_DBG_STATE_GET);
                    break;
                    
                case 1009:
                    Log.i("sysDump", "Sys dump Success");                                   
                    break;
                    
                case 1010:
                    Log.d("sysDump", "QUERY_DBG_STATE_DONE : buf[3] : " + buf[3]);
                    if (ar.exception == null && ar.result != null) {
                        temp = (byte [])ar.result;
                        // The reply is accepted only when it echoes the function tag and the query
                        // command and its third byte is 4. The fourth byte then holds the state:
                        // zero means disabled and any other value means enabled.
                        if (temp[0] == mOem.OEM_SYSDUMP_FUNCTAG && temp[1] == mOem.OEM_DBG_STATE_GET && temp[2] == 4) {
                            if (temp[3] == 0) {
                                bDbgEnable = false;
                                mToggleDbgState.setText("Enable debug log");
                            } else {
                                bDbgEnable = true;
                                mToggleDbgState.setText("Disable debug log");
                            }
                        }
                        else {
                            Log.e("sysDump", "QUERY_DBG_STATE_DONE error#1");                                                                     
                        }
                    } else {
                        Log.e("sysDump", "QUERY_DBG_STATE_DONE error#2");                        
                    }
                    break;

                case 1011:
                    Log.d("sysDump", "QUERY_RAMDUMP_STATE_DONE : buf[3] : " + buf[3]);
                    if (ar.exception == null && ar.result != null) {
                        byte[] temp2 = (byte [])ar.result;
                        // Here the fourth byte must be 5, and the mode is read from the fifth byte
                        // rather than the fourth.
                        if (temp2[0] == mOem.OEM_SYSDUMP_FUNCTAG && temp2[1] == mOem.OEM_RAMDUMP_STATE_GET && temp2[3] == 5) {
                            Log.d("sysDump", "QUERY_RAMDUMP_STATE_DONE : state buf[4] : " + temp2[4]);
                            if (temp2[4] == 0) {
                                iRamdumpMode = 0;
                                mToggleRamdumpState.setText("Ramdump Mode Disabled/LOW");
                            } else if (temp2[4] == 1) { 
                                iRamdumpMode = 1;
                                mToggleRamdumpState.setText("Ramdump Mode Enabled/MID");
                            } else if (temp2[4] == 2) { 
                                iRamdumpMode = 2;
                                mToggleRamdumpState.setText("Ramdump Mode Enabled/HIGH");
                            } else { 
                                // A mode outside 0 to 2 resets the stored mode to 0, so the next
                                // press requests level 1.
                                iRamdumpMode = 0;
                                mToggleRamdumpState.setText("Fail to read Ramdump Mode");
                            } 
                        }
                        else {
                            Log.e("sysDump", "QUERY_RAMDUMP_STATE_DONE error#1");                                                                     
                        }
                    } else {
                        Log.e("sysDump", "QUERY_RAMDUMP_STATE_DONE error#2");                        
                    }
                    break;
                    
            }        
       
        }
    };


    /**
     * Runs one command without a shell and blocks until it exits. Runtime.exec splits the string
     * on whitespace, so no argument can contain spaces. Failures are only printed to standard
     * error, and the caller carries on.
     */
    private void commandLineReport(String command) {
        Runtime runtime = Runtime.getRuntime();
        Process proc = null;

        try {
            proc = runtime.exec(command);
            proc.waitFor();
            proc.destroy();
        } catch (Exception e) {
            System.err.println("// Exception from");
            System.err.println(e.toString());
        }
    }

    /**
     * Reuses the single builder created in onCreate, so each call overwrites the previous title
     * and message before showing a new dialog. The OK button just dismisses it.
     */
    private void ResultMessage(String location) {
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Dump Result");
        builder.setMessage(location);
        builder.setPositiveButton(android.R.string.ok,null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Appends the file name and its size in whole kilobytes; integer division makes a 2,047-byte
     * file show as 1Kb. When the shared counter reaches two, it shows the collected text, enables
     * the three copy buttons and resets both the text and the counter.
     */
    private void DumpFileInfo(String inFile, String DumpType) {
        File oFile = new File(inFile);
        count++;
        location = oFile.getName()+"(" + oFile.length()/1024+"Kb)\n";
        location_info = location_info+location;
        
        if (count == 2) {
            ResultMessage(location_info);
            mCopyLogcat.setEnabled(true);
            mCopyDumpState.setEnabled(true);
            mCopyDumpSys.setEnabled(true);
            location_info = "";
            count = 0 ;
        }
    }
    
    /**
     * Streams in to out through the shared buffer and returns true only when the whole file was
     * read and written. A missing source or an unopenable destination returns false without
     * logging, while other errors print a stack trace.
     */
    private boolean WriteToSDcard(String in, String out, String DumpType) {
        boolean bReturn = false;

        try {
            int len;
            fis = new FileInputStream(in);
            fos = new FileOutputStream(out);
            // read returns -1 at end of file, which ends the loop.
            while ((len = fis.read(buf)) > -1) {
                fos.write(buf, 0, len);
            }
            bReturn = true;
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            bReturn = false;
        } finally {
            if (fos != null) {
                try {
                    // sync forces the written bytes to the storage device before the stream is
                    // closed. Errors here are swallowed and leave bReturn as it was.
                    fos.getFD().sync();
                    fos.close();
                } catch (Exception e) {
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return bReturn;
    }

    /**
     * Sends four bytes: the function tag, the enable-log command, the value 4 (equal to the
     * request's byte count) and the 1/0 flag. The 1008 reply triggers a new state query, so the
     * stored state comes from the modem rather than from the requested value.
     */
    private void EnableDebugLog(boolean enable) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            dos.writeByte(mOem.OEM_SYSDUMP_FUNCTAG);
            dos.writeByte(mOem.OEM_ENABLE_LOG);
            dos.writeByte(4);
            if (enable)
                dos.writeByte(1);   // Enable log
            else
                dos.writeByte(0);   // Disable log
        } catch (IOException ex) {
        }

        phone.invokeOemRilRequestRaw(bos.toByteArray(), mHandler.obtainMessage(1008));
    }

    /**
     * Uses the same four-byte layout as EnableDebugLog with the mode byte last. The 1007 reply
     * re-queries the state, so iRamdumpMode is set from what the modem reports.
     */
    private void RamdumpMode(int mode) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        try {
            dos.writeByte(mOem.OEM_SYSDUMP_FUNCTAG);
            dos.writeByte(mOem.OEM_RAMDUMP_MODE);
            dos.writeByte(4);
            dos.writeByte(mode);
        } catch (IOException ex) {
        }

        phone.invokeOemRilRequestRaw(bos.toByteArray(), mHandler.obtainMessage(1007));
    }

    /**
     * An inner, non-static class, so StartSysDumpData can read the activity's month, day, hour and
     * min fields.
     */
    private class OemCommands {
        final int OEM_SYSDUMP_FUNCTAG = 0x07;
        final int OEM_SYSDUMP_SAVE = 0x01;
        final int OEM_SYSDUMP_SD_CARD_SAVE = 0x02;
		final int OEM_DBG_STATE_GET = 0x06;
		final int OEM_ENABLE_LOG = 0x07;
        final int OEM_RAMDUMP_MODE = 0x0a;
        final int OEM_RAMDUMP_STATE_GET = 0x0b;

        
        /**
         * Produces seven bytes: the tag, cmd, the value 7 (equal to the byte count), then month,
         * day, hour and min as single bytes, so "09" is written as 9. A null field makes parseInt
         * throw NumberFormatException, which is not caught here.
         */
        byte [] StartSysDumpData(int cmd) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            try {
                dos.writeByte(OEM_SYSDUMP_FUNCTAG);
                dos.writeByte(cmd);
                dos.writeByte(7);
                dos.writeByte(Integer.parseInt(month));
                dos.writeByte(Integer.parseInt(day));
                dos.writeByte(Integer.parseInt(hour));
                dos.writeByte(Integer.parseInt(min));
            } catch (IOException ex) {
                Log.d("sysDump", "IOException in getServMQueryData!!!");
                return null;
            }
            return bos.toByteArray();
        }        
        
    }

}
