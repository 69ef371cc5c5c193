/*
 * Checks that the phone-dump codes 7451, 7450 and 2454 each close their screen once the looper
 * runs, and which toast each leaves.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneDumpTest {

    private static Activity dump(String code) throws Exception {
        // Toasts are cleared first so the null check for 2454 cannot see the toast of the code
        // before it.
        ShadowToast.reset();
        Activity activity = Dial.open(Dial.dial(code));
        Dial.run(0);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void eachCodeSendsItsRequestAndCloses() throws Exception {
        dump("7451");
        assertEquals("Phone dump mode enable", ShadowToast.getTextOfLatestToast());
        dump("7450");
        assertEquals("Phone dump mode disable", ShadowToast.getTextOfLatestToast());
        dump("2454");
        assertNull(ShadowToast.getLatestToast());
    }
}
