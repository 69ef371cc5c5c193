/*
 * Asks the modem, through a raw OEM RIL request, to write a radio dump log named after the current
 * minute into /data, then lets the user copy that file to /sdcard, view it, clear the radio logcat
 * buffer or open a log file list. A Copy Data click runs getCurrentTime, which fills the month,
 * day, hour and min fields and the static rildump_time. SendData then turns those fields into a
 * request packet through OemCommands and sends it with a callback message. mHandler receives the
 * modem's answer, reports the file size and only then enables the SD card copy and view buttons.
 * Later actions rebuild the file name from rildump_time.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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

public class Sec_Ril_Dump extends Activity
{
   
    private TextView mTextView;
    
    private Button mCopyData;
    private Button mCopySDCard;
    private Button mViewLog;
    private Button mClearLog;
    private Button mExit;
    
    private Phone phone = null;
    /**
     * Static timestamp in the form four-digit year followed by two-digit month, day, hour and
     * minute (12 characters in all), used in every dump file name; null until the first Copy Data
     * click in this process.
     */
    public static String rildump_time;
    /**
     * Two-digit strings shared with OemCommands, which parses them back into the numbers sent to
     * the modem.
     */
    String month;
    String day;
    String hour;
    String min;
    private String RilLogMessage = "";
    
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    private String inFile;
    private String outFile;
    
    /**
     * Copy chunk for the SD card copy, reused across clicks.
     */
    private byte buf[] = new byte[1024];
    /**
     * Size in bytes of the dump file found after a successful request.
     */
    private long file_len;
    private String dialog_message;
    
    private AlertDialog.Builder builder;
    private Context context;
    
    
    ProgressDialog progressDialog;
    
    private OemCommands mOem = null;
    
    /**
     * Returns the timestamp of the most recent dump request, or null if none was made.
     */
    public static String getRilDumpTime() {
    	return rildump_time;
    }

	// These are the message identifiers, to separate out the different operations that can be performed
	private static final int EVENT_TICK = 1001;
	/**
	 * Passed as the callback for the OEM request, so its reply carries an AsyncResult in m.obj.
	 */
	private static final int EVENT_RIL_DUMP_DONE = 1009;
	
	public Handler mHandler = new Handler( ) 
	{
		public void handleMessage(Message m) 
		{
			switch( m.what )
			{
				// Only logged.
				case EVENT_TICK:
					Log.i("RilDump", "EVENT_TICK!");
					break;
				case EVENT_RIL_DUMP_DONE:
					// A non-null exception means the modem rejected or failed the request; the SD
					// copy and view buttons stay disabled.
					if (((AsyncResult) m.obj).exception != null) {
						Log.i("RilDump", "Ril dump fail");
						DisplayMessageDialog("Copy Fail!!");
						break;
					}
					Log.i("RilDump", "Ril dump Success");

					// The file is checked once the modem has answered that the dump is written.
					inFile = "/data/" + "dump_"+ rildump_time + ".log";
					File file = new File(inFile);
					// File.length() gives 0 for a missing file, so this path can report 0Kb.
					file_len = file.length();

					// Integer division truncates, e.g. 2500 bytes shows as 2Kb.
					dialog_message = "Copy success!" + "\n\n" + "File size : " + (file_len/1024)+"Kb" 
					+ "\n" + "Saved Location :" +"\n"+ file.getAbsoluteFile();
					DisplayMessageDialog(dialog_message);

					// Enabling these only after a reported success keeps the copy and view actions
					// from running before a dump name exists.
					mCopySDCard.setEnabled(true);
					mViewLog.setEnabled(true);
					break;
			}
		}
	};
    
    //click event listener
    private View.OnClickListener mClicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
        	//data copy click
        	if( v == mCopyData ) {
        		// Must run before SendData: StartSysDumpData parses the fields set here, and the
        		// same timestamp names the file later.
        		getCurrentTime();
                SendData( mOem.OEM_SYSDUMP_LOGCAT );
                Log.i("RilDump", "data copy clicked");
			}
        	
        	// view data click
        	if (v == mViewLog){
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setClass(context , ViewRilLog.class);
				// Required because the start is made through the stored context rather than as a
				// plain in-task launch.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("key", "ViewRilLog");
				context.startActivity(i);

			}
        	
        	// clear log data click
        	if (v == mClearLog){

        		// Runs on the UI thread and blocks until logcat exits; the dialog appears whatever
        		// the outcome, because commandLineReport swallows errors.
        		commandLineReport("logcat -b radio -c -d");
        		DisplayMessageDialog("Clear Ril Log");
			}
        	
        	// exit click
        	if (v == mExit) {
        		finish();
        	}
        	
        	// sd card copy click
        	if (v == mCopySDCard) {
        		
        		// make the dump file accessible for copying
        		commandLineReport("chmod 600 /data/" + "dump_"+ rildump_time + ".log");
        		
        		inFile = "/data/" + "dump_"+ rildump_time + ".log";
        		// Reuses rildump_time so the copy on the card has the same name as the dump in
        		// /data.
        		outFile = "/sdcard/" + "dump_"+ rildump_time + ".log";
        		Log.i("RilDump", "InFile : "+inFile +"   "+"\n"+"OutFile : "+outFile);
        		try {
					fis = new FileInputStream(inFile);
					fos = new FileOutputStream(outFile);
					int count;
					// read returns -1 only at end of file; each pass writes just the bytes read,
					// so a short final chunk is not padded.
					while ((count = fis.read(buf)) > -1) {
						fos.write(buf, 0, count);
					}

					DisplayMessageDialog("SD Card copy success!! ");
					
				} catch (FileNotFoundException e) {
					Log.i("RilDump", "cannot open file : " + outFile);
					Log.i("RilDump", "Ril FAIL!!!" + "Dump COPY TO SD Card !!! SD CARD Not Available" + "\n");
					DisplayMessageDialog("Copy Fail!!\n" + "Check your SD Card!! ");
				} catch (Exception e)
				{
					e.printStackTrace();
					// Removes a partly written copy after a read or write error.
					new File(outFile).delete();
					DisplayMessageDialog("Copy Fail!!\n" + "Check your SD Card!! ");
				} finally {
					// Each stream is closed in its own try so a failure closing one still closes
					// the other.
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ee) {
						}
					}
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception ee) {
						}
					}
				}
        		
        		
			}
        
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ril_dump_main);

        // Get the main reference
        phone = PhoneFactory.getDefaultPhone();
        
        mOem = new OemCommands();

        // Locate the UI elements
        mTextView = (TextView) findViewById(R.id.ril_dump_label);
        
        //tool bar
        mCopyData = (Button) findViewById(R.id.copy_to_data);
        mCopySDCard = (Button) findViewById(R.id.copy_to_sdcard);
        mViewLog = (Button) findViewById(R.id.view_log);
        mClearLog = (Button) findViewById(R.id.clear_log);
        mExit = (Button) findViewById(R.id.exit);
        
        // disable buttons before copy log
        mCopySDCard.setEnabled(false);
        mViewLog.setEnabled(false);
        
        // set listener on buttons
        mCopyData.setOnClickListener(mClicked);
        mCopySDCard.setOnClickListener(mClicked);
        mViewLog.setOnClickListener(mClicked);
        mClearLog.setOnClickListener(mClicked);
        mExit.setOnClickListener(mClicked);
      
        progressDialog = new ProgressDialog(this);
               
        // A single builder is reused; each DisplayMessageDialog call overwrites its settings and
        // shows a new dialog.
        builder= new AlertDialog.Builder(this);        
        context = this;
        
    }
    //send the dump request with the current date to the modem
    private void SendData( int mFlag) {

		byte data[]= mOem.StartSysDumpData(mFlag);
		if(data == null) {
			// Reached only when building the packet threw an IOException; no request is sent and
			// no dialog appears.
			Log.i("RilDump", " err - data is NULL");
		} else {
			// mHandler shows the result and enables the other buttons once the modem answers.
			phone.invokeOemRilRequestRaw(data, mHandler.obtainMessage(EVENT_RIL_DUMP_DONE));
		}
	}

    //get current time    
    private void getCurrentTime(){
    	
    	Calendar cal = Calendar.getInstance();
    
    	// Pads to two digits, e.g. 7 becomes "07".
    	DecimalFormat df = new DecimalFormat("00");
    	
    	// Calendar.MONTH counts from 0, so January (0) becomes "01".
    	month = df.format(cal.get(Calendar.MONTH)+1); 	
    	day = df.format(cal.get(Calendar.DAY_OF_MONTH));
    	hour =  df.format(cal.get(Calendar.HOUR_OF_DAY));
    	min =  df.format(cal.get(Calendar.MINUTE));
    	
    	// The int year is concatenated with the padded strings to form the timestamp.
    	rildump_time = cal.get(Calendar.YEAR)+ month + day + hour + min;
    	
    	Log.i("RilDump", "Ril Dump Time : " + rildump_time);
     }
    
    //run a shell command and wait for it
    private void commandLineReport(String command) {
        Runtime r = Runtime.getRuntime();
        try {
                // exec splits the string on spaces and runs it without a shell, so pipes or
                // redirection would not work here.
                Process p = r.exec(command);

                // Blocks the calling thread, which here is always the UI thread.
                p.waitFor();
                p.destroy();
        }
        catch(Exception e) {
                // Failures go only to standard error; the caller is not told.
                System.err.println("// Exception from");
                System.err.println(e.toString());
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
      
    }
       
    private void DisplayMessageDialog( String message )
    {
    	// Called from both the click listener and mHandler, so always on the thread that owns the
    	// activity.
    	builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("Ril Dump");
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setCancelable(true);
		builder.show();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Clearing first keeps the file list item from being added twice if the menu is rebuilt.
		menu.clear();

		// Feature menu
		menu.add(0, 1, 0, R.string.file_open);

		return true;
	}
    
   
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent i = null;
        boolean handled = false;
        
        switch (item.getItemId())
        {
       
	        case 1 :
	    			i =  new Intent(Intent.ACTION_MAIN);
	    			i.setClass(context, LogFileList.class);
	    			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			i.putExtra("key", "LogFileList");
	    			context.startActivity(i);
	           
	            handled = true;
	            break;
	       
        }       
        
        // False for unknown ids lets the framework keep handling the selection.
        return handled;
    }

    
	private final DialogInterface.OnClickListener mOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Closes this activity when attached to a dialog button.
			finish();				
		}
	};		
	
	
	private class OemCommands {

		/**
		 * Builds a seven-byte packet: this tag, the flag, the constant 7, then month, day, hour
		 * and minute; the year is not sent.
		 */
		final int OEM_SYSDUMP_FUNCTAG = 0x07;
		final int OEM_SYSDUMP_SAVE = 0x01;
		final int OEM_SYSDUMP_SD_CARD_SAVE = 0x02;
		final int OEM_SYSDUMP_LOGCAT = 0x03;
		
		byte[] StartSysDumpData(int flag) {

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			try {
				dos.writeByte(OEM_SYSDUMP_FUNCTAG);
				dos.writeByte(flag);
				dos.writeByte(7);
				// parseInt turns "03" back into 3; every value is below 60, so it fits in the
				// single byte writeByte keeps.
				dos.writeByte(Integer.parseInt(month));
				dos.writeByte(Integer.parseInt(day));
				dos.writeByte(Integer.parseInt(hour));
				dos.writeByte(Integer.parseInt(min));

			} catch (IOException ex) {
				Log.d("RilDump", "IOException in getServMQueryData!!!");
				// SendData treats a null packet as a failure and skips the request.
				return null;
			}

			return bos.toByteArray();
		}
	}

		

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Passes every key unchanged to the default handling.
		return super.onKeyDown(keyCode, event);
	}
    
}
