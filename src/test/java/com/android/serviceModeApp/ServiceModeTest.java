/*
 * Drives the serviceModeApp screen against the modem model in ril.Phone. Codes are dialled, the
 * looper runs so replies and refreshes arrive, and the rows of the screen's list are read back.
 * The model's fifth and sixth rows echo the keys it received and the number of refresh queries it
 * saw. answer skips the modem and hands the screen's handler a raw reply, and type fills and
 * confirms a menu's input dialog.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ril.PhoneFactory;

@RunWith(RobolectricTestRunner.class)
public class ServiceModeTest {

    private static Object row(Activity activity, int i) {
        return ((ListView) activity.findViewById(R.id.list)).getAdapter().getItem(i);
    }

    /** Dials the code and lets the modem's first screen arrive. */
    private static Activity enter(String code) throws Exception {
        Activity activity = Dial.open(Dial.dial(code));
        Dial.run(1);
        return activity;
    }

    /** Hands the screen a modem answer of these rows, each 2 header bytes and 32 characters. */
    private static void answer(serviceModeApp activity, String... rows) {
        // 11 rows of 34 bytes, the layout the modem model builds. Text starts 2 bytes into each
        // row and both header bytes stay 0, so row 1's text begins at byte 36.
        byte[] buf = new byte[11 * 34];
        for (int i = 0; i < rows.length; i++) {
            System.arraycopy(rows[i].getBytes(), 0, buf, i * 34 + 2, rows[i].length());
        }
        // The reply is posted to the screen's own handler with what 1008, without going through
        // the modem.
        activity.mHandler.obtainMessage(1008, new AsyncResult(null, buf, null)).sendToTarget();
        Dial.run(0);
    }

    private static void type(Activity activity, String menu, int field, String text) {
        Dial.menu(activity, menu);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dial.run(0);
    }

    @Test
    public void dialling0011ShowsTheMonitorScreen() throws Exception {
        Activity activity = enter("0011");

        assertEquals("MODE 03 SUB 00", row(activity, 0));
    }

    @Test
    public void dialling0599EntersTheRrcVersionMode() throws Exception {
        Activity activity = enter("0599");

        assertEquals("MODE 01 SUB 14", row(activity, 0));
    }

    @Test
    public void theMonitorRefreshesEveryOneAndAHalfSecondsUntilTheModeEnds() throws Exception {
        Activity activity = enter("0011");
        // With refreshes 1.5 seconds apart, the query count is 0 after the first second, 1 after
        // two and 2 after four.
        assertEquals("QUERY 0", row(activity, 5));
        Dial.run(1);
        assertEquals("QUERY 1", row(activity, 5));
        Dial.run(2);
        assertEquals("QUERY 2", row(activity, 5));

        // Ends the mode directly on the shared modem and sends the reply to an unrelated handler.
        // The screen learns of it from its next refresh, which returns the End service mode row,
        // and then it closes.
        PhoneFactory.getDefaultPhone().invokeOemRilRequestRaw(new byte[] {1, 2, 4, 3},
                new Handler(Looper.getMainLooper()).obtainMessage());
        Dial.run(2);
        assertEquals("End service mode", row(activity, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClosedScreenStopsRefreshing() throws Exception {
        ActivityController<serviceModeApp> screen =
                Robolectric.buildActivity(serviceModeApp.class, Dial.dial("0011")).setup();
        assertEquals("QUERY 0", row(screen.get(), 5));

        // After destroy, three seconds would cover two refreshes, yet the query count must not
        // move.
        screen.pause().stop().destroy();
        Dial.run(3);
        assertEquals("QUERY 0", row(screen.get(), 5));
    }

    @Test
    public void aMenuWaitsForATappedRow() throws Exception {
        Activity activity = Dial.open(Dial.dial("197328640"));
        Dial.run(5);
        // A mode other than the monitor lists numbered key rows and is not refreshed: after five
        // seconds the query count is still 0.
        assertEquals("[2] KEY 2", row(activity, 2));
        assertEquals("QUERY 0", row(activity, 5));

        ListView list = activity.findViewById(R.id.list);
        // Tapping list position 2, the row [2] KEY 2, sends key 2.
        list.performItemClick(null, 2, 2);
        Dial.run(0);
        assertEquals("KEYS 2", row(activity, 4));
    }

    @Test
    public void readsAOneCharacterScreenAndTapsAPaddedRowNumber() throws Exception {
        serviceModeApp activity = (serviceModeApp) enter("197328640");
        answer(activity, "5");
        assertEquals("5", row(activity, 0));

        answer(activity, "MENU", "[ 2] KEY 2");
        ((ListView) activity.findViewById(R.id.list)).performItemClick(null, 1, 1);
        Dial.run(0);
        assertEquals("KEYS 2", row(activity, 4));
    }

    @Test
    public void theMenuSendsKeysAndEndsTheMonitor() throws Exception {
        Activity activity = enter("0011");

        // An empty key input records no key.
        type(activity, "Key Input", R.id.key_values, "");
        assertEquals("KEYS ", row(activity, 4));
        type(activity, "Key Input", R.id.key_values, "a1");
        // Key input a1 is recorded as A, 1 and a final S.
        assertEquals("KEYS A1S", row(activity, 4));
        Dial.menu(activity, "Back");
        // Back removes the last recorded key.
        assertEquals("KEYS A1", row(activity, 4));
        type(activity, "Select", R.id.select_row, "3");
        assertEquals("KEYS A13", row(activity, 4));
        type(activity, "Select", R.id.select_row, "");
        // An empty row number sends nothing.
        assertEquals("KEYS A13", row(activity, 4));

        Dial.menu(activity, "Help");
        assertEquals(activity.getString(R.string.help_subscript), Dial.dialogMessage());

        Dial.menu(activity, "END");
        assertEquals("End service mode", row(activity, 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightSendsTheBackKeyAndHomeOrBackEndTheMode() throws Exception {
        Activity activity = Dial.open(Dial.dial("0011"));
        type(activity, "Key Input", R.id.key_values, "7");
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        Dial.run(0);
        // Key input 7 adds 7 and S, as a1 did above, so the back key sent for DPAD_RIGHT leaves
        // KEYS 7.
        assertEquals("KEYS 7", row(activity, 4));

        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        Dial.run(0);
        assertEquals("End service mode", row(activity, 0));
        assertTrue(activity.isFinishing());

        activity = Dial.open(Dial.dial("0011"));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dial.run(0);
        assertEquals("End service mode", row(activity, 0));
        assertTrue(activity.isFinishing());
    }
}
