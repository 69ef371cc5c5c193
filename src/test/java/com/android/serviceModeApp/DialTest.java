/*
 * Checks, for each listed secret code, which activity its broadcast starts and that the code is
 * passed along as the keyString extra.
 */
package com.android.serviceModeApp;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialTest {

    @Test
    public void eachCodeOpensItsScreen() throws Exception {
        String[] screens = {
            "197328640 serviceModeApp", "0011 serviceModeApp", "0228 BatteryStatus",
            "32489 serviceModeApp", "2580 serviceModeApp", "232337 serviceModeApp",
            "232331 serviceModeApp", "232332 serviceModeApp", "0782 RTCTimeRead",
            "9090 serviceModeApp", "0599 serviceModeApp", "7284 serviceModeApp",
            "4238378 serviceModeApp", "0283 serviceModeApp", "1575 serviceModeApp",
            "6984125* serviceModeApp", "2886 serviceModeApp", "2767*2878 serviceModeApp",
            "2454 PhoneDump", "7451 PhoneDump", "7450 PhoneDump", "03 UniqueNumber",
        };
        for (String screen : screens) {
            // Each entry is the code and the simple class name, separated by one space; codes may
            // contain '*'.
            String code = screen.split(" ")[0];
            Intent intent = Dial.dial(code);
            // The code is the assertion message, so a failure names the code that opened the wrong
            // screen.
            assertEquals(code, "com.android.serviceModeApp." + screen.split(" ")[1],
                    intent.getComponent().getClassName());
            assertEquals(code, intent.getStringExtra("keyString"));
        }
        // These four codes are checked for their target class only; the last two name classes of
        // other packages.
        assertEquals("com.android.serviceModeApp.Sec_Ril_Dump", Dial.dial("745").getComponent().getClassName());
        assertEquals("com.android.serviceModeApp.SysDump", Dial.dial("9900").getComponent().getClassName());
        assertEquals("com.sec.android.app.GpsSetup2.GpsSetup", Dial.dial("1472365").getComponent().getClassName());
        assertEquals("com.android.settings.BandMode", Dial.dial("2263").getComponent().getClassName());
    }
}
