/*
 * Runs a modem service-mode screen. onCreate picks a mode from the "keyString" extra and sends an
 * enter request through the phone's raw OEM RIL call. Each reply arrives in mHandler as an 11-row
 * text screen that fills mStrings and the list. AnalisysString then stops, finishes the activity,
 * or schedules an EVENT_TICK that re-queries with the last service-mode code, so the display
 * refreshes in a loop of request, reply and delayed tick. Row taps, the menu dialogs and the right
 * pad key send key presses; END, Home and Back send an end request for the mode entered and close
 * the screen, while OemCommands packs each request into a byte frame.
 */
package com.android.serviceModeApp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import ril.Phone;
import ril.PhoneFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The activity keeps all service-mode state itself: the last request code, the mode type used on
 * entry, and the current screen text shared by the handler, the list and the click listeners.
 */
public class serviceModeApp extends Activity {
    /**
     * The "what" code of the Message handed to every raw OEM request, so each reply, whatever was
     * sent, lands in the same handler case.
     */
    private static final int QUERT_SERVM_DONE = 1008;
    /**
     * A delayed message that triggers a refresh query; it is removed before key presses and end
     * requests, so a pending refresh cannot go out after them.
     */
    private static final int EVENT_TICK = 1001;
    /**
     * The number of screen rows read from each reply; it must match the length of mStrings,
     * because the parse loop writes mStrings[i] for every i below it.
     */
    private static final int MAX_CURSOR_ROW = 11;
    /**
     * The code most recently passed to SendData, including codes that produced no request;
     * EVENT_TICK re-sends with it, so a refresh after a key press is again a key-press frame, now
     * with query set.
     */
    private char currentSVMode;
    /**
     * Only SendData's enter case writes this; END, Home and Back compare it with
     * OEM_SM_TYPE_MONITOR to choose the end frame, and any other value ends as
     * OEM_SM_TYPE_TEST_MANUAL.
     */
    private char currentModeTypeForEnd; //mode type entered, used when ending the mode

    /**
     * Eleven empty rows, so the list, IsOnlyKeyNumberDisplay and the click handler see strings
     * rather than null before the first reply arrives.
     */
    private String[] mStrings = {
                 "",
                 "",
                 "",
                 "",
                 "",
                 "",
                 "",
                 "",
                 "",
                 "",
                 ""
            };
    private ListView list;
    private Phone phone = null;
    private OemCommands mOem = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * replies and ticks run on the same thread as the menu and key callbacks that also touch
     * mStrings.
     */
    public Handler mHandler = new Handler () {

        // Two messages drive the refresh loop: a reply is parsed and analysed, which may post a
        // tick, and a tick sends a query whose reply comes back here.
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case QUERT_SERVM_DONE:
                    Log.i("ServiceMode", "in QUERT_SERVM_DONE");

                    AsyncResult ar = (AsyncResult) msg.obj;

                    // A failed request ends this pass without rescheduling, so the periodic
                    // refresh stops until a key press or menu action sends a new request.
                    if (ar.exception != null) {
                        Log.i("ServiceMode", "Exception Occur!!!");
                        break;
                    }

                    // With no result, mStrings and the list keep their previous text and no tick
                    // is posted.
                    if (ar.result == null) {
                        Log.i("ServiceMode", "ar.result == NULL! - it does not need to refresh");
                        break;
                    }

                    // each row is 2 header bytes followed by up to 32 characters, ended by 0
                    byte[] buf = (byte[])ar.result;

                    // Rows are fixed-size records of 34 bytes: row i starts at offset i*34. For
                    // example, row 2 starts at byte 68 and its text runs from byte 70 to at most
                    // byte 101, so a full reply holds 11*34 = 374 bytes unless every row ends
                    // early with a zero.
                    for (int i = 0; i < MAX_CURSOR_ROW; i++) {
                        String subs = "";
                        for (int m = 0; m < 2 + 16 * 2; m ++) {
                            // Offsets 0 and 1 of each row are the header bytes and are skipped, so
                            // text starts at offset 2.
                            if (m!= 0 && m != 1) {
                                // A zero byte ends the row text early; the break leaves only the
                                // inner loop, so the next row is still read at its own fixed
                                // offset rather than after the zero.
                                if (buf[i * (2 + 16 * 2) +m] == 0) {
                                    Log.i("ServiceMode", "break");
                                    break;
                                }
                                // Each byte is cast to a char one at a time, so the text is read
                                // as a single-byte character set.
                                subs += (char)buf[i * (2 + 16 * 2) +m];
                            }
                        }
                        mStrings[i] = subs;
                        Log.i("ServiceMode", mStrings[i]);
                    }

                    // Analysis runs after all 11 rows are replaced, so its checks of rows 0 and 1
                    // always see the new screen.
                    AnalisysString();
                    break;

                case EVENT_TICK:
                    Log.i("ServiceMode", "EVENT_TICK!");
                    // The tick repeats the last request code with empty mode, sub type and key,
                    // and with OEM_SM_QUERY set. After an enter request this goes through
                    // SendData's enter case again, which sets currentModeTypeForEnd to
                    // OEM_SM_DUMMY.
                    SendData(currentSVMode, mOem.OEM_SM_DUMMY,
                             mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY,
                             mOem.OEM_SM_QUERY);
                    break;

                default:
                    break;

            }

        }
    };

    /**
     * A new adapter is built over mStrings on every reply, so the list shows whatever the last
     * parse left in the array.
     */
    private void Update() {
        Log.i("ServiceMode", "Update!");
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.testmode_list, R.id.testModeList, mStrings));
    }

    /**
     * Builds the frame that matches svcMode, remembers svcMode for later refresh ticks, and sends
     * the frame with a reply Message for mHandler. Parameters a given frame does not use are
     * ignored: the end frame reads only modetype, and the key frame reads only keycode and query.
     */
    private void SendData(char svcMode, char modetype, char subtype, char keycode, char query) {

        byte [] data = null;

        //parameter check
        switch (svcMode) {
            // The numeric cases mirror the OemCommands message constants, since a char switch here
            // cannot use those instance fields as case labels.
            case 1: // OEM_SM_ENTER_MODE_MESSAGE
               data = mOem.getServMEnterData(svcMode, modetype, subtype, query);
               // Stored on every enter frame, including those sent by refresh ticks, whose
               // modetype is OEM_SM_DUMMY.
               currentModeTypeForEnd = modetype;
               break;
            case 2: // OEM_SM_END_MODE_MESSAGE
               data = mOem.setEndModeData(svcMode, modetype);
               break;
            case 3: // OEM_SM_PROCESS_KEY_MESSAGE
               Log.i("ServiceMode", "SendData -setPressKeyData ");
               data = mOem.setPressKeyData(svcMode, keycode, query);
               break;
            // Code 4 builds no frame, so it falls through to the null check below and sends
            // nothing.
            case 4: // OEM_SM_GET_DISPLAY_DATA_MESSAGE
               break;
            default:
                Log.i("ServiceMode", "Switch err - default : " + svcMode);
                break;
        }

        // Set before the null check, so even an unsent code becomes the code that later ticks
        // repeat.
        currentSVMode = svcMode;

        // Without a frame there is no request and so no reply, which means no further tick is
        // scheduled from this call.
        if (data == null) {
            Log.i("ServiceMode", " err - data is NULL");
            return;
        }

        // The reply comes back as a QUERT_SERVM_DONE message whose obj is an AsyncResult that
        // holds an exception or the byte result parsed above.
        phone.invokeOemRilRequestRaw(data,  mHandler.obtainMessage(QUERT_SERVM_DONE));
    }


    /**
     * True when row 1 is empty and row 0 has a digit from '1' to '9' as its second character ('0'
     * is excluded because the range is exclusive and ':' follows '9'). For example, row 0 " 5"
     * with an empty row 1 gives true, while " 0" gives false.
     */
    private boolean IsOnlyKeyNumberDisplay() {
        if (mStrings[0].length() > 1 && mStrings[1].length() == 0 &&
                mStrings[0].charAt(1) > '0' && mStrings[0].charAt(1) < ':') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Updates the list first, then picks one follow-up by checking the screen in order. Rows with
     * a bracketed entry stop refreshing, an "End service mode" row finishes the activity, a
     * key-number screen refreshes after 200 ms, and any other screen refreshes after 1500 ms.
     */
    private void AnalisysString() {
        Update();
        // Since && binds tighter than ||, this is true when row 0 holds both brackets or row 1
        // holds both brackets.
        if (mStrings[0].contains("[") && mStrings[0].contains("]") ||
            mStrings[1].contains("[") && mStrings[1].contains("]")) {
            Log.i("ServiceMode", " Do not need refresh ");
        } else if (mStrings[0].contains("End service mode")) {
            //end service Mode
            Log.i("ServiceMode", "End Service Mode !");
            // No tick is posted on this path, and onDestroy clears anything that is still queued.
            finish();
        } else if (IsOnlyKeyNumberDisplay()) {
            //only the KeyNumber display
            mHandler.sendEmptyMessageDelayed(EVENT_TICK, 200);
        } else {
            //otherwise refresh periodically
            mHandler.sendEmptyMessageDelayed(EVENT_TICK, 1500);
        }
    }

    /**
     * Maps a row number to the digit character sent as a key code. Both 0 and 10 give '0', so
     * tapping a "[10]" row sends '0'; any value outside 0 to 10 gives the char 0, which is the
     * same as OEM_SM_DUMMY.
     */
    private char ParseKeyValueToIPCDefineValue(int key) {
        // KEY数值传到 IPC 里的标准数值 0~9
        char rtn_key;

        switch (key) {
            case 0:
            case 10: rtn_key = '0'; break;
            case 1: rtn_key = '1'; break;
            case 2: rtn_key = '2'; break;
            case 3: rtn_key = '3'; break;
            case 4: rtn_key = '4'; break;
            case 5: rtn_key = '5'; break;
            case 6: rtn_key = '6'; break;
            case 7: rtn_key = '7'; break;
            case 8: rtn_key = '8'; break;
            case 9: rtn_key = '9'; break;
            default: rtn_key= 0; break;
        }
        return rtn_key;
    }

    /**
     * Upper-cases the letters a to f and passes every other character through unchanged. For
     * example, "3b" becomes '3' and 'B', while 'S' or 'x' stays as typed.
     */
    private char ParseKeyValueForModem(char key) {
        //KEY数值转换为IPC 键盘 键值
        char rtn_key = key;

        switch (key) {
            case 'A':
            case 'a': rtn_key= 'A'; break;
            case 'B':
            case 'b': rtn_key= 'B'; break;
            case 'C':
            case 'c': rtn_key= 'C'; break;
            case 'D':
            case 'd': rtn_key= 'D'; break;
            case 'E':
            case 'e': rtn_key= 'E'; break;
            case 'F':
            case 'f': rtn_key= 'F'; break;
            default:
        }
        Log.i("ServiceMode", "rtn_key is " + rtn_key);

        return rtn_key;
    }


/////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base class must run first, before the content view and the views below are used.
        super.onCreate(savedInstanceState);

        Intent startingIntent = getIntent();
        // The extra selects which mode to enter; an unmatched value only logs below and sends no
        // request.
        String keyString = startingIntent.getStringExtra("keyString");
        Log.i("ServiceMode", "keyString is " + keyString);

        setContentView(R.layout.main);

        // Every request in this activity goes through this phone object, so it must be set before
        // the first SendData call below.
        phone = PhoneFactory.getDefaultPhone();

        // Created before any SendData call, since SendData and the mode constants read its fields.
        mOem = new OemCommands();

        list = (ListView) findViewById(R.id.list);

        String msg = "Right-hardkey :Back.   Please use the Menukey.";
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

        // Each recognised code sends one enter frame: "0011" enters OEM_SM_TYPE_MONITOR, and every
        // other code enters OEM_SM_TYPE_TEST_MANUAL with its own sub type. Some codes share a sub
        // type, so they enter the same mode.
        if (keyString.equals("197328640")) {
            // manual test mode
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                     mOem.OEM_SM_TYPE_TEST_MANUAL,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("0011")){
            // monitor mode
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                     mOem.OEM_SM_TYPE_MONITOR,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("32489")){
            // ciphering protection
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                     mOem.OEM_SM_TYPE_TEST_MANUAL,
                     mOem.OEM_SM_TYPE_SUB_CIPHERING_PROTECTION_ENTER,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("2580")){
            // integrity protection
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                     mOem.OEM_SM_TYPE_TEST_MANUAL,
                     mOem.OEM_SM_TYPE_SUB_INTEGRITY_PROTECTION_ENTER,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("9090")) {
            // USB/UART diag control
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                    mOem.OEM_SM_TYPE_TEST_MANUAL,
                    mOem.OEM_SM_TYPE_SUB_USB_UART_DIAG_CONTROL_ENTER,
                    mOem.OEM_SM_DUMMY,
                    mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("0599")) {
            // RRC version
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                    mOem.OEM_SM_TYPE_TEST_MANUAL,
                    mOem.OEM_SM_TYPE_SUB_RRC_VERSION_ENTER,
                    mOem.OEM_SM_DUMMY,
                    mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("7284")) {
            // USB/UART diag control
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                    mOem.OEM_SM_TYPE_TEST_MANUAL,
                    mOem.OEM_SM_TYPE_SUB_USB_UART_DIAG_CONTROL_ENTER,
                    mOem.OEM_SM_DUMMY,
                    mOem.OEM_SM_DUMMY);
        }  else if (keyString.equals("4238378")) {
            // GCF test mode
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                    mOem.OEM_SM_TYPE_TEST_MANUAL,
                    mOem.OEM_SM_TYPE_SUB_GCF_TESTMODE_ENTER,
                    mOem.OEM_SM_DUMMY,
                    mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("0283")) {
            // GSM factory audio loopback
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                    mOem.OEM_SM_TYPE_TEST_MANUAL,
                    mOem.OEM_SM_TYPE_SUB_GSM_FACTORY_AUDIO_LB_ENTER,
                    mOem.OEM_SM_DUMMY,
                    mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("1575")) {
            // GPS one SS test
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                    mOem.OEM_SM_TYPE_TEST_MANUAL,
                    mOem.OEM_SM_TYPE_SUB_GPSONE_SS_TEST_ENTER,
                    mOem.OEM_SM_DUMMY,
                    mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("6984125*")) {
            // auto answer test
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                     mOem.OEM_SM_TYPE_TEST_MANUAL,
                     mOem.OEM_SM_TYPE_SUB_TST_AUTO_ANSWER_ENTER,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY);
        }  else if (keyString.equals("2886")) {
            // auto answer test
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                     mOem.OEM_SM_TYPE_TEST_MANUAL,
                     mOem.OEM_SM_TYPE_SUB_TST_AUTO_ANSWER_ENTER,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY);
        } else if (keyString.equals("2767*2878")) {
            // NV reset
            SendData(mOem.OEM_SM_ENTER_MODE_MESSAGE,
                     mOem.OEM_SM_TYPE_TEST_MANUAL,
                     mOem.OEM_SM_TYPE_SUB_TST_NV_RESET_ENTER,
                     mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY);
        } else {
            // With no enter request, no reply arrives and no tick is posted, so the list stays at
            // its eleven empty rows.
            Log.i("ServiceMode", "err -strange value");
        }

        // a tapped row sends its [number] as a key press
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only rows containing both '[' and ']' react; other rows ignore the tap.
            @Override
            public void onItemClick(AdapterView parent,
                    View v, int position, long id) {
                Log.i("ServiceMode", "In setOnItemClickListener!!");
                Log.i("ServiceMode", "position is :" + position);
                Log.i("ServiceMode", "id is : " + id);

                // The row text is read from mStrings at the tapped position, which lines up with
                // the list because the adapter is built straight from that array.
                String l_string = mStrings[position];
                String strRc = "  ";

                // Takes the text between the first '[' and the first ']'. For example, "[3]
                // Version" gives "3", which becomes key '3', and "[ 5]" gives " 5", which trim
                // turns into 5.
                if (l_string.contains("[") && l_string.contains("]")) {
                    int index2 = l_string.indexOf("]");
                    int index1 = l_string.indexOf("[");

                    Log.i("ServiceMode", "index2 is : " + index2);
                    Log.i("ServiceMode", "index1 is : " + index1);
                    String s = l_string.substring(index1 + 1, index2);
                    Log.i("ServiceMode", "num is " + s);
                    // Exactly two spaces marks a blank slot, so the tap sends nothing; any other
                    // text goes on to be parsed as a number.
                    if (s.equals(strRc)) {
                        Log.i("ServiceMode", "Empty number : [  ]");
                        return;
                    }
            //convert the String to number
                    int line = Integer.parseInt(s.trim());
                    Log.i("ServiceMode", "line is " + line);
                    // A number above 10 maps to the char 0 and is still sent as the key code.
                    char value = ParseKeyValueToIPCDefineValue(line);
                    SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,
                             mOem.OEM_SM_DUMMY, value, mOem.OEM_SM_DUMMY);
                }
            }
        });

    }

///////////////////////////////////////////////////////////////////////////

    private class OemCommands {
           /* serviceMode command function tags */
          final char OEM_SERVM_FUNCTAG = 0x01;  /* Tag for serviceMode IPC Commands  */
          /**
           * Fills unused mode, sub type and key slots, and equals the char that
           * ParseKeyValueToIPCDefineValue returns for unknown rows.
           */
          final char OEM_SM_DUMMY =  0x00;
          /* IPC SERVICEMODE MESSAGES */
          final char OEM_SM_ENTER_MODE_MESSAGE      =        1;
          final char OEM_SM_END_MODE_MESSAGE          =    2;
          final char OEM_SM_PROCESS_KEY_MESSAGE      =      3;
          final char OEM_SM_GET_DISPLAY_DATA_MESSAGE = 4;

              /**Modem Test Modes Sub Type define */
          final char OEM_SM_TYPE_TEST_MANUAL =     0x01;
          final char OEM_SM_TYPE_NAM_EDIT =        0x02;
          final char OEM_SM_TYPE_MONITOR =         0x03;
          final char OEM_SM_TYPE_TEST_AUTO =       0x04;
          final char OEM_SM_TYPE_NAM_BASIC_EDIT =  0x05;
          final char OEM_SM_TYPE_PHONE_TEST =      0x06;
          final char OEM_SM_TYPE_OP_SP_MODE =      0x07;

          /** Service Mode Sub Type define */
          final char OEM_SM_TYPE_SUB_ENTER                      =              0x00;
          final char OEM_SM_TYPE_SUB_SW_VERSION_ENTER            =              0x01;
          final char OEM_SM_TYPE_SUB_FTA_SW_VERSION_ENTER       =             0x02;
          final char OEM_SM_TYPE_SUB_FTA_HW_VERSION_ENTER       =             0x03;
          final char OEM_SM_TYPE_SUB_ALL_VERSION_ENTER         =               0x04;
          final char OEM_SM_TYPE_SUB_BATTERY_INFO_ENTER         =             0x05;
          final char OEM_SM_TYPE_SUB_CIPHERING_PROTECTION_ENTER  =            0x06;
          final char OEM_SM_TYPE_SUB_INTEGRITY_PROTECTION_ENTER =             0x07;
          final char OEM_SM_TYPE_SUB_IMEI_READ_ENTER             =             0x08;
          final char OEM_SM_TYPE_SUB_BLUETOOTH_TEST_ENTER        =             0x09;
          final char OEM_SM_TYPE_SUB_VIBRATOR_TEST_ENTER        =           0x0A;
          final char OEM_SM_TYPE_SUB_MELODY_TEST_ENTER        =              0x0B;
          final char OEM_SM_TYPE_SUB_MP3_TEST_ENTER           =                 0x0C;
          final char OEM_SM_TYPE_SUB_FACTORY_RESET_ENTER      =                0x0D;
          final char OEM_SM_TYPE_SUB_FACTORY_PRECONFIG_ENTER  =                0x0E;
          /**
           * The sub type values skip 0x10.
           */
          final char OEM_SM_TYPE_SUB_TFS4_EXPLORE_ENTER     =                  0x0F;
          final char OEM_SM_TYPE_SUB_RSC_FILE_VERSION_ENTER =                0x11;
          final char OEM_SM_TYPE_SUB_USB_DRIVER_ENTER =                      0x12;
          final char OEM_SM_TYPE_SUB_USB_UART_DIAG_CONTROL_ENTER =           0x13;
          final char OEM_SM_TYPE_SUB_RRC_VERSION_ENTER =                     0x14;
          final char OEM_SM_TYPE_SUB_GPSONE_SS_TEST_ENTER =                  0x15;
          final char OEM_SM_TYPE_SUB_BAND_SEL_ENTER =                        0x16;
          final char OEM_SM_TYPE_SUB_GCF_TESTMODE_ENTER =                    0x17;
          final char OEM_SM_TYPE_SUB_GSM_FACTORY_AUDIO_LB_ENTER =             0x18;
          final char OEM_SM_TYPE_SUB_FACTORY_VF_TEST_ENTER =                 0x19;
          final char OEM_SM_TYPE_SUB_TOTAL_CALL_TIME_INFO_ENTER =            0x1A;
          final char OEM_SM_TYPE_SUB_SELLOUT_SMS_ENABLE_ENTER = 		0x1B;
          final char OEM_SM_TYPE_SUB_SELLOUT_SMS_DISABLE_ENTER = 	        0x1C;
          final char OEM_SM_TYPE_SUB_SELLOUT_SMS_TEST_MODE_ON = 	        0x1D;
          final char OEM_SM_TYPE_SUB_SELLOUT_SMS_PRODUCT_MODE_ON = 	        0x1E;
          final char OEM_SM_TYPE_SUB_GET_SELLOUT_SMS_INFO_ENTER = 	        0x1F;
          final char OEM_SM_TYPE_SUB_TST_AUTO_ANSWER_ENTER                 = 0x20;
          final char OEM_SM_TYPE_SUB_TST_NV_RESET_ENTER                    = 0x21;
          /*  SERVICEMODE ACTION(QUERRY) */
          final char OEM_SM_ACTION  = 0x00;
          final char OEM_SM_QUERY = 0x01;

          /**
           * Builds a 6-byte frame. For example, entering monitor mode from onCreate gives 01 01 06
           * 03 00 00: tag, enter code, length, mode type, sub type, query.
           */
          byte[] getServMEnterData (char svcMode, char modeType, char subType, char query) {
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              DataOutputStream dos = new DataOutputStream(bos);

              final char msgLength = 0x06; /* total length of the message */
              try {
                  // writeByte keeps only the low 8 bits of each char, so every field must fit in
                  // one byte.
                  dos.writeByte(OEM_SERVM_FUNCTAG);
                  dos.writeByte(svcMode);
                  dos.writeByte(msgLength);
                  dos.writeByte(modeType);
                  dos.writeByte(subType);
                  dos.writeByte(query);
              } catch (IOException e) {
                  Log.d("ServiceMode", "IOException in getServMQueryData!!!");
                  return null;
              }

              return bos.toByteArray();
          }

          /**
           * Builds a 5-byte frame. For example, key '3' from a row tap gives 01 03 05 33 00: tag,
           * key code, length, the ASCII byte of '3', query.
           */
          byte[] setPressKeyData (char svcMode, char keycode, char query) {
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              DataOutputStream dos = new DataOutputStream(bos);

              final int msgLength = 0x05;
              Log.i("ServiceMode", "keycode : " + keycode);

              try {
                  dos.writeByte(OEM_SERVM_FUNCTAG);
                  dos.writeByte(svcMode);
                  dos.writeByte(msgLength);
                  dos.writeByte(keycode);
                  dos.writeByte(query);

              } catch (IOException e) {
                  Log.d("ServiceMode", "IOException in getServMQueryData!!!");
                  return null;
              }

              return bos.toByteArray();
          }

          /**
           * Builds a 4-byte frame with no query byte. For example, ending monitor mode gives 01 02
           * 04 03.
           */
          byte[] setEndModeData (char svcMode, char modeType) {
              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              DataOutputStream dos = new DataOutputStream(bos);

              final int msgLength = 0x04;
              try {
                  dos.writeByte(OEM_SERVM_FUNCTAG);
                  dos.writeByte(svcMode);
                  dos.writeByte(msgLength);
                  dos.writeByte(modeType);
              } catch (IOException e) {
                  Log.d("ServiceMode", "IOException in getServMQueryData!!!");
                  return null;
              }

              return bos.toByteArray();
          }

    };

    //Menu 创建按纽
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items have ids 1 to 5, but onMenuItemSelected matches them by title, so a title here
        // must stay identical to the string compared there.
        Log.i("ServiceMode", "onCreateOptionsMenu occur");
        super.onCreateOptionsMenu(menu);
        // END and Back repeat the end and back actions of the Back and right pad keys for devices
        // that use the menu.
        menu.add(0, 1, 0, "END");
        menu.add(0, 2, 0, "Back");
        menu.add(0, 3, 0, "Key Input");
        menu.add(0, 4, 0, "Select");
        menu.add(0, 5, 0, "Help");

        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Each branch compares the item's title with the text set in onCreateOptionsMenu. Every
        // branch falls through to the base call at the end.
        if (item.getTitle().equals("END")){
            // The pending refresh is removed first, so it cannot send a query between the end
            // request and finish().
            mHandler.removeMessages(EVENT_TICK);
            if (currentModeTypeForEnd == mOem.OEM_SM_TYPE_MONITOR) {
                SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR,
                         mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY);
            } else {
                SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL,
                         mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY);
            }
            // The end request is sent before finish(), so its reply may arrive while the activity
            // is closing.
            finish();

        } else if (item.getTitle().equals("Back")) {
            //send the modem's back key
            Log.i("ServiceMode", "Back Button clicked");
            // Removing the pending tick stops a refresh query from reaching the modem before this
            // key; the key's own reply then restarts the refresh cycle.
            mHandler.removeMessages(EVENT_TICK);
            SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,
                     mOem.OEM_SM_DUMMY, '\\', mOem.OEM_SM_DUMMY);
        } else if (item.getTitle().equals("Key Input")) {

            // A new dialog view is inflated on each selection, so the text field starts empty
            // every time.
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.dialog_input, null);

            final EditText input = (EditText)textEntryView.findViewById(R.id.key_values);

            AlertDialog  alertDialog = new AlertDialog.Builder(this)
                        .setInverseBackgroundForced(true)
                        .setCancelable(false)
                        .setTitle(R.string.Dialog_title)     // set the Title content
                        .setMessage(R.string.Dialog_subscript)
                        .setPositiveButton(getString(R.string.Dialog_ok),  new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {

                                Log.i("ServiceMode", "OK Button clicked");
                                // Every character becomes its own key-press request, followed by a
                                // final 'S'. For example, "12ab" sends '1', '2', 'A', 'B', 'S',
                                // which is five requests, while an empty field sends nothing.
                                String num = input.getText().toString();
                                char modemKey;

                                int len = num.length();
                                if (len != 0) {
                                //send each typed character as a key press
                                    for (int j = 0; j < len; j ++) {
                                        char key = num.charAt(j);
                                        modemKey = ParseKeyValueForModem(key);
                                        // Each call sets currentSVMode to the key-press code, so
                                        // later ticks refresh with key-press frames.
                                        SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,
                                                 mOem.OEM_SM_DUMMY, modemKey, mOem.OEM_SM_DUMMY);
                                    }
                                 //  confirm the input with 'S'
                                    SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,
                                         mOem.OEM_SM_DUMMY, 'S', mOem.OEM_SM_DUMMY);
                                }
                                // Cleared after any OK, including an empty one.
                                input.setText("");
                         }})
                        .setNegativeButton(getString(R.string.Dialog_cancel), null).create();

            if (textEntryView != null) {
                alertDialog.setView(textEntryView);
            }
            alertDialog.show();
            } else if (item.getTitle().equals("Select")) {
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.dialog_select, null);
            // Lets the user send a row number as a key without tapping the row, using the same
            // mapping as the row tap.
            final EditText select = (EditText)textEntryView.findViewById(R.id.select_row);

            AlertDialog  alertDialog = new AlertDialog.Builder(this)
                        .setInverseBackgroundForced(true)
                        .setCancelable(false)
                        .setTitle(R.string.select_title)     // set the Title content
                        .setMessage(R.string.select_subscript)
                        .setPositiveButton(getString(R.string.select_ok),  new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {

                                Log.i("ServiceMode", "OK Button clicked");
                                String num = select.getText().toString();

                // convert the string to int parameter
                                int line;
                                try {
                                    // Unlike the row tap, a non-numeric entry is caught here; the
                                    // early return also skips clearing the field.
                                    line = Integer.parseInt(num);
                                } catch (NumberFormatException e) {
                                    Log.i("ServiceMode", "not a row number : " + num);
                                    return;
                                }
                                Log.i("ServiceMode", "line is " + line);
                                // For example, "10" sends '0', while "12" or "-1" sends the char
                                // 0.
                                char value = ParseKeyValueToIPCDefineValue(line);
                                SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,
                                         mOem.OEM_SM_DUMMY, value, mOem.OEM_SM_DUMMY);
                                // Cleared only after a number was sent.
                                select.setText("");
                         }})
                        .setNegativeButton(getString(R.string.select_cancel), null).create();
            if (textEntryView != null) {
                alertDialog.setView(textEntryView);
            }
            alertDialog.show();
        } else if (item.getTitle().equals("Help")) {
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.help, null);

            // An information dialog whose only button closes it; it sends nothing to the modem.
            AlertDialog  alertDialog = new AlertDialog.Builder(this)
                        .setInverseBackgroundForced(true)
                        .setCancelable(false)
                        .setTitle(R.string.help_title)     // set the Title content
                        .setMessage(R.string.help_subscript)
                        .setPositiveButton(getString(R.string.help_ok),  null)
                        .create();
            if (textEntryView != null) {
                alertDialog.setView(textEntryView);
            }
            alertDialog.show();
        }

        // Every branch, including the ones that call finish(), still passes the item to the base
        // class.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    protected void onDestroy() {
        // a closed screen no longer refreshes
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is checked directly, and every key, handled or not, is still passed to the
        // base class at the end.
        Log.i("ServiceMode", "DispatchKeyEvent(" + event + ")...");
        switch (keyCode)
        {
            // Home and Back do the same as the END menu item: stop the refresh, send the end frame
            // for the mode entered, then finish.
            case KeyEvent.KEYCODE_HOME:
            //home key ends service mode
                Log.i("ServiceMode", "End Service Mode !");
                mHandler.removeMessages(EVENT_TICK);
            // Only a monitor entry ends as monitor; every other entry, including one overwritten
            // by a refresh tick, ends as OEM_SM_TYPE_TEST_MANUAL.
            if (currentModeTypeForEnd == mOem.OEM_SM_TYPE_MONITOR) {
                SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR,
                         mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY);
            } else {
                SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL,
                         mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY);
            }
            finish();
                break;

            case KeyEvent.KEYCODE_BACK:
            //back key ends service mode
                mHandler.removeMessages(EVENT_TICK);
            if (currentModeTypeForEnd == mOem.OEM_SM_TYPE_MONITOR) {
                  SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_MONITOR,
                      mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY);
            } else {
                SendData(mOem.OEM_SM_END_MODE_MESSAGE, mOem.OEM_SM_TYPE_TEST_MANUAL,
                         mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY, mOem.OEM_SM_DUMMY);
            }
                finish();
                break;

            // The right pad key sends the same '\\' key as the Back menu item and leaves the
            // activity open.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            //send the modem's back key
                Log.i("ServiceMode", "KEYCODE_RIGHT");
                mHandler.removeMessages(EVENT_TICK);
                SendData(mOem.OEM_SM_PROCESS_KEY_MESSAGE, mOem.OEM_SM_DUMMY,
                         mOem.OEM_SM_DUMMY, '\\', mOem.OEM_SM_DUMMY);
                break;
        }

        // Back has already called finish() above; the base class still receives the event.
        return super.onKeyDown(keyCode, event);
    }
}
