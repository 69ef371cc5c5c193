/*
 * Turns a dialer secret-code broadcast into an activity launch. The code is taken from the host of
 * the broadcast's data URI and matched against a fixed chain of strings. Each match sets the
 * target either to a class in this package or to a component named by package and class. Most
 * branches copy the code into the "keyString" extra so the target can tell which code opened it.
 * The intent is then started in a new task.
 */
package com.android.serviceModeApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SecKeyStringBroadcastReceiver extends BroadcastReceiver 
{
  @Override
  public void onReceive(Context context, Intent intent) {
    // Only the secret-code action is handled; any other broadcast is ignored.
    if(intent.getAction().equals("android.provider.Telephony.SECRET_CODE"))
    {
      Intent in = new Intent(Intent.ACTION_MAIN);
	  String host=intent.getData().getHost();
      Log.i("ServiceMode", "host is "+host );
      if(host.equals("197328640"))
      {
    	  // Many codes share serviceModeApp, which receives the code in the extra to tell them
    	  // apart.
    	  in.setClass(context, serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("0011"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("0228"))
      {
    	  in.setClass(context, BatteryStatus.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("32489"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("2580"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("232337"))
      {
    	  in.setClass(context, serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("232331"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }					
      else if(host.equals("232332"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("0782"))
      {
    	  // 0782 opens RTCTimeRead, which is also given the code.
    	  in.setClass(context, RTCTimeRead.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("9090"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("0599"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("7284"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("4238378"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("0283"))
      {
    	  in.setClass(context, serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("1575"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("6984125*"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("2886"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("2767*2878"))
      {
    	  in.setClass(context,
					  serviceModeApp.class);
			in.putExtra("keyString", host);
      }
      else if(host.equals("1472365"))
    	  if("SPH-D700".compareTo("SPH-M910") == 0) 
      {
    	  in.setClassName("com.samsung.GpsSetup",
					  "com.samsung.GpsSetup.GpsSetup");
      }
    	  else
      {
    	  in.setClassName("com.sec.android.app.GpsSetup2",
					  "com.sec.android.app.GpsSetup2.GpsSetup");
      }
      

        // SS ril dump
      else if(host.equals("745"))
      {
    	  // The 745 and 9900 branches, like the branches that target a component by name, add no
    	  // keyString extra.
    	  in.setClass(context, Sec_Ril_Dump.class);
      }
        // sys dump
      else if(host.equals("9900"))
      {
    	  in.setClass(context, SysDump.class);
      }
	// band selection mode
      else if(host.equals("2263"))
      {
    	  // Targets a settings activity by package and class name rather than by a class from this
    	  // package.
    	  in.setClassName("com.android.settings",
					  "com.android.settings.BandMode");
      }
      else if(host.equals("2454")) // 2454 mCRASH
      {
          // 2454, 7451 and 7450 all go to PhoneDump, which relies on the extra to choose the
          // request it sends.
          in.setClass(context, PhoneDump.class);
		  in.putExtra("keyString", host);
      }

      else if(host.equals("7451")) // 7451
      {
          in.setClass(context, PhoneDump.class);
          in.putExtra("keyString", host);
      }
      else if(host.equals("7450")) // 7450
      {
          in.setClass(context, PhoneDump.class);
          in.putExtra("keyString", host);
      }      
      else if(host.equals("03"))
      {
    	  in.setClass(context, UniqueNumber.class);
			in.putExtra("keyString", host);
      }

     
      if(in != null)
      {
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(in);
      }
    }
  }
  
}
