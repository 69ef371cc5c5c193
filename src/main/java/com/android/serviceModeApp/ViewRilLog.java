/*
 * Shows a RIL dump log file in a text view. onCreate picks the file path from the launching
 * intent's "key" extra and opens it. It then starts a worker thread that reads every line into one
 * StringBuilder. The finished buffer goes back through mHandler as message 1010, which puts the
 * text in the view on the handler's thread. A progress dialog stays up while reading, and the
 * options menu offers a line count and a first-match text search over the loaded text, both
 * reported through one shared dialog builder.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.internal.telephony.Phone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ViewRilLog extends Activity {
   
    private Phone phone = null;
    private FileInputStream fis = null;
    private FileOutputStream fos = null;
    private File rilLog = null;
    private byte [] buf = new byte[1024];
    private Scroller mScroller = null;

    FileInputStream mFis = null;
    InputStreamReader mIsr = null;
    /**
     * Opened in onCreate, then read and closed by the worker thread.
     */
    BufferedReader in = null;

    private TextView mTextView; 
    
    private String inFile;
    private AlertDialog.Builder builder;
    private ProgressDialog progressDialog;
    
    /**
     * Bound to the looper of the thread that builds the activity, so message 1010 sent from the
     * worker thread updates mTextView there; codes 1009 and 1001 are only logged.
     */
    public Handler mHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what) {
                case 1009:
                    Log.i("ViewRilLog", "Ril dump Success");
                    break;
    			case 1001:
    				Log.i("ViewRilLog", "EVENT_TICK!");
    				break;
                case 1010:
                    Log.i("ViewRilLog", "print ril log");
                    // The buffer holds each file line followed by a newline, so the view shows the
                    // file line for line.
                    StringBuilder buff = (StringBuilder)msg.obj;
                    mTextView.setSingleLine(false);
                    mTextView.setText(buff);
                    mTextView.setVisibility(View.VISIBLE);
                    break;
    			default:
                    break;
    		}
        }
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_ril_log);

        String key = getIntent().getStringExtra("key");

        mTextView = (TextView)findViewById(R.id.ril_log);
        mTextView.setVisibility(View.VISIBLE);

        builder = new AlertDialog.Builder(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Ril Log...");
        progressDialog.setIndeterminate(true);
        // The progress dialog cannot be cancelled; the worker thread dismisses it once reading
        // ends, or the file open failure does.
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        try {
            // Either branch builds /data/dump_<time>.log from the dump time kept by the named
            // class; any other key leaves inFile unset.
            if(key.equals("ViewRilLog")) {
                inFile = "/data/dump_" + Sec_Ril_Dump.getRilDumpTime() + ".log";
            } else if(key.equals("LogFileList")) {
                inFile = "/data/dump_" + LogFileList.getRilDumpTime() + ".log";
            }
        	Log.i("ViewRilLog","inFile" + inFile);
            in = new BufferedReader(new InputStreamReader(new FileInputStream(inFile)));
            // Reading runs off the main thread so a large log does not block the UI while the
            // progress dialog shows.
            new Thread(new Runnable(){
				@Override
				public void run() {
					String line = null;
					StringBuilder buff = new StringBuilder();

					try {
						// Each line gets a trailing newline, so two lines "a" and "b" become
						// "a\nb\n".
						while((line = in.readLine()) != null) {
                            buff.append(line);
                            buff.append("\n");
                        }
					} catch (FileNotFoundException e) {
						DisplayMessageDialog("File open fail!");
						e.printStackTrace();
					} catch (IOException e) {
						// dialogs are shown on the UI thread, which has the looper they need
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DisplayMessageDialog("File open fail!");
							}
						});
						e.printStackTrace();
					} finally {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					// Runs after the finally block on both paths, so after an IOException the text
					// read up to that point is still sent.
					progressDialog.dismiss();
                    sendParsedString(buff);
				}
            }).start();

        } catch (FileNotFoundException e) {
            progressDialog.dismiss();
        	DisplayMessageDialog("File open fail!");
            e.printStackTrace();
        } catch (IOException e) {
        	DisplayMessageDialog("File open fail!");
            e.printStackTrace();
        }
    }

    /**
     * Hands the buffer to mHandler as message 1010 instead of touching the view, since this is
     * called from the worker thread.
     */
    private void sendParsedString(StringBuilder buff) {
        Message msg = mHandler.obtainMessage(1010, buff);
        msg.sendToTarget();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.clear();
        menu.add(0, 1, 0, R.string.move_to_end);
        menu.add(0, 2, 0, R.string.find_text);
        return true;
    }
  
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
  	  
        // Ids match those added in onCreateOptionsMenu; any other item returns false so default
        // handling applies.
        switch (item.getItemId()) {
  	    case 1:
            moveToEndofLog();
  	        return true;
        case 2:
            findText();    		
            return true;
  	    }
        return false;
    }

    private void moveToEndofLog() {
        // Only reports the TextView's line count in a dialog; no scrolling happens here.
        int LineCount = mTextView.getLineCount();
        DisplayMessageDialog("Line Count : " + LineCount);
    }

    private void findText() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this)
            .setTitle(R.string.find_text)
            .setView(input)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String text = input.getText().toString();
                    String[] lines = mTextView.getText().toString().split("\n");
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i].contains(text)) {
                            DisplayMessageDialog("Find Text : line " + (i + 1));
                            return;
                        }
                    }
                    DisplayMessageDialog("Find Text : not found");
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .show();
    }
	 
    /**
     * Reuses the single builder, so each call replaces the message and shows a new dialog.
     */
    private void DisplayMessageDialog(String message) {
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setCancelable(true);
		
        builder.show();
    }
  
    @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         switch(keyCode)
         {
         case KeyEvent.KEYCODE_BACK:
        	 // Back finishes the activity and still passes the key on to the default handling.
        	 finish();
             break;
         }
         
         return super.onKeyDown(keyCode, event);
     }
}
